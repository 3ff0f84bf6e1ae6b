/*
 * Adds an email address to the profile through IProfileApiManager.postEmail and hands the created
 * address back as an IEmail. execute stores the request and runs the single step. On onNext, the
 * EmailJson reply is copied into a new Email through updateWithEmail and passed to succeed, while
 * onError and a synchronous SakErrorException go to failed. onCompleted does nothing, so the
 * callback hears only of emitted replies and errors.
 */
package com.telnodex.profile.service.impl.operation;

import com.telnodex.ana.api.IProfileApiManager;
import com.telnodex.ana.exception.AnaErrorCode;
import com.telnodex.ana.model.IEmail;
import com.telnodex.ana.model.impl.EmailJson;
import com.telnodex.ana.model.impl.EmailRequest;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.service.ICallback;
import com.telnodex.profile.model.impl.Email;

import rx.Subscriber;

public class PostEmailOperation extends ProfileOperation {

    private IProfileApiManager mProfileApiManager;
    private EmailRequest mRequest;

    public PostEmailOperation(IProfileApiManager profileApiManager) {
        mProfileApiManager = profileApiManager;
    }

    public void execute(EmailRequest request, final ICallback<IEmail> callback) {
        mRequest = request;
        step1_postEmail(callback);
    }

    private void step1_postEmail(final ICallback<IEmail> callback) {
        try {
            mProfileApiManager.postEmail(mRequest, new Subscriber<EmailJson>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    failed(AnaErrorCode.convert("Failed to post email", e), callback);
                }

                @Override
                public void onNext(EmailJson emailJson) {
                    // Converting here means callers receive the profile model's Email type rather
                    // than the API's EmailJson object.
                    Email email = new Email();
                    email.updateWithEmail(emailJson);
                    success(email, callback);
                }
            });
        } catch (SakErrorException e) {
            failed(e, callback);
        }
    }

    private void success(Email pEmail, ICallback<IEmail> pCallback) {
        if (null != pCallback) {
            pCallback.succeed(pEmail);
        }
    }

    private void failed(SakErrorException pException, ICallback<IEmail> pCallback) {
        if (null != pCallback) {
            pCallback.failed(pException);
        }
    }
}
