/*
 * Deletes an email address from the profile through IProfileApiManager.deleteEmail and reports the
 * outcome to an optional callback. execute stores the request in a field and then runs the single
 * step. The first onNext from the API subscriber produces succeed(null), while onError or a
 * SakErrorException thrown by the call itself produces failed. The response body is ignored and
 * onCompleted does nothing, so a stream that completes without emitting notifies no one.
 */
package com.telnodex.profile.service.impl.operation;

import com.telnodex.ana.api.IProfileApiManager;
import com.telnodex.ana.exception.AnaErrorCode;
import com.telnodex.ana.model.impl.EmailRequest;
import com.telnodex.ana.model.impl.GenericResponse;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.service.ICallback;

import rx.Subscriber;

public class DeleteEmailOperation extends ProfileOperation {

    private IProfileApiManager mProfileApiManager;
    private EmailRequest mRequest;

    public DeleteEmailOperation(IProfileApiManager profileApiManager) {
        mProfileApiManager = profileApiManager;
    }

    public void execute(EmailRequest request, final ICallback<Void> callback) {
        mRequest = request;
        step1_deleteEmail(callback);
    }

    private void step1_deleteEmail(final ICallback<Void> callback) {
        try {
            mProfileApiManager.deleteEmail(mRequest, new Subscriber<GenericResponse>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    failed(AnaErrorCode.convert("Failed to delete email", e), callback);
                }

                @Override
                public void onNext(GenericResponse emailJson) {
                    success(callback);
                }
            });
        } catch (SakErrorException e) {
            failed(e, callback);
        }
    }

    /**
     * A null callback is allowed, in which case the outcome is dropped.
     */
    private void success(ICallback<Void> pCallback) {
        if (null != pCallback) {
            pCallback.succeed(null);
        }
    }

    private void failed(SakErrorException pException, ICallback<Void> pCallback) {
        if (null != pCallback) {
            pCallback.failed(pException);
        }
    }
}
