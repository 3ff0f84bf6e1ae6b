/*
 * Asks the API to start a password reset for the email in a ForgotPasswordRequest and reports the
 * outcome to an optional callback. Success is signalled from onCompleted rather than onNext, so
 * the callback fires only once the stream finishes, and any emitted GenericResponse is discarded.
 * onError and a synchronous SakErrorException both reach callback.failed, the former after
 * conversion by AnaErrorCode.convert.
 */
package com.telnodex.profile.service.impl.operation;

import com.telnodex.ana.api.IProfileApiManager;
import com.telnodex.ana.exception.AnaErrorCode;
import com.telnodex.ana.model.impl.ForgotPasswordRequest;
import com.telnodex.ana.model.impl.GenericResponse;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.service.ICallback;

import rx.Subscriber;

public class ForgotPasswordOperation extends ProfileOperation {


    private IProfileApiManager mProfileApiManager;

    public ForgotPasswordOperation(IProfileApiManager profileApiManager) {
        mProfileApiManager = profileApiManager;
    }

    public void execute(ForgotPasswordRequest request, final  ICallback<Void> callback) {
        try {
            mProfileApiManager.forgotPassword(request, new Subscriber<GenericResponse>() {
                @Override
                public void onCompleted() {
                    if (null != callback) {
                        callback.succeed(null);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (null != callback) {
                        callback.failed(AnaErrorCode.convert("Failed to forgot password", e));
                    }
                }

                @Override
                public void onNext(GenericResponse emailJson) {
                }
            });
        } catch (SakErrorException e) {
            if (null != callback) {
                callback.failed(e);
            }
        }
    }
}
