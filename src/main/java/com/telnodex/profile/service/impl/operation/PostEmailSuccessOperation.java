/*
 * Posts an EmailSuccessRequest through IProfileApiManager.postEmailSuccess and reports the outcome
 * to an optional callback. execute first rewrites the token inside the request and then sends it.
 * onNext maps to succeed(null), onError is converted with AnaErrorCode.convert and passed to
 * failed, and a SakErrorException thrown synchronously also reaches failed.
 */
package com.telnodex.profile.service.impl.operation;

import com.telnodex.ana.api.IProfileApiManager;
import com.telnodex.ana.exception.AnaErrorCode;
import com.telnodex.ana.model.impl.EmailSuccessRequest;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.service.ICallback;

import rx.Subscriber;

public class PostEmailSuccessOperation extends ProfileOperation {

    private IProfileApiManager mProfileApiManager;

    public PostEmailSuccessOperation(IProfileApiManager profileApiManager) {
        mProfileApiManager = profileApiManager;
    }

    /**
     * @param request the email success request to post.
     * @param callback notified once the request has been posted
     */
    public void execute(EmailSuccessRequest request, final ICallback<Void> callback) {
        // The token must be non-null, because replaceAll is called on it and a
        // NullPointerException is not caught here. The caller's request object is changed in
        // place. Only the uppercase sequence is matched: ab%3D%3D becomes ab==, but ab%3d stays as
        // it is.
        try {

            // Decode URL-encoded '=' characters in the token
            request.setToken(request.getToken().replaceAll("%3D", "="));

            mProfileApiManager.postEmailSuccess(request, new Subscriber<Void>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    failed(AnaErrorCode.convert("Failed to post email success", e), callback);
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

    private void failed(SakErrorException pException, ICallback<Void> pCallback) {
        if (null != pCallback) {
            pCallback.failed(pException);
        }
    }
}
