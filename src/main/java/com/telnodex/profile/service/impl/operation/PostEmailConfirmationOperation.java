/*
 * Posts a confirmation request for an email address through
 * IProfileApiManager.postEmailConfirmation and tells an optional callback how it went. execute
 * keeps the request in mRequest and calls the single step, which hands it to the API with a
 * subscriber. onNext becomes succeed(null), onError becomes failed after AnaErrorCode.convert, and
 * onCompleted does nothing. A SakErrorException thrown while making the call is caught and also
 * sent to failed, so that exception reaches the callback instead of escaping execute.
 */
package com.telnodex.profile.service.impl.operation;

import com.telnodex.ana.api.IProfileApiManager;
import com.telnodex.ana.exception.AnaErrorCode;
import com.telnodex.ana.model.impl.EmailRequest;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.service.ICallback;

import rx.Subscriber;

public class PostEmailConfirmationOperation extends ProfileOperation {

    private IProfileApiManager mProfileApiManager;
    private EmailRequest mRequest;

    public PostEmailConfirmationOperation(IProfileApiManager profileApiManager) {
        mProfileApiManager = profileApiManager;
    }

    /**
     * @param request the email to confirm.
     * @param callback notified once the confirmation has been posted
     */
    public void execute(EmailRequest request, final ICallback<Void> callback) {
        mRequest = request;
        step1_postEmailConfirmation(callback);
    }

    private void step1_postEmailConfirmation(final ICallback<Void> callback) {
        try {
            mProfileApiManager.postEmailConfirmation(mRequest, new Subscriber<Void>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    failed(AnaErrorCode.convert("Failed to post email", e), callback);
                }

                @Override
                public void onNext(Void emailJson) {
                    success(callback);
                }
            });
        } catch (SakErrorException e) {
            failed(e, callback);
        }
    }

    private void success(ICallback<Void> pCallback) {
        if (null != pCallback) {
            pCallback.succeed(null);
        }
    }

    /**
     * Without a callback, failures are dropped silently.
     */
    private void failed(SakErrorException pException, ICallback<Void> pCallback) {
        if (null != pCallback) {
            pCallback.failed(pException);
        }
    }
}
