/*
 * Deletes a registered mobile by id through IProfileApiManager.deleteMobile and tells an optional
 * callback the outcome. execute keeps the id in mMobileId and calls the single step, which passes
 * it to the API with a subscriber. An emitted item maps to succeed(null). onError is converted
 * with AnaErrorCode.convert and maps to failed, and a SakErrorException thrown by the call itself
 * also maps to failed.
 */
package com.telnodex.profile.service.impl.operation;

import com.telnodex.ana.api.IProfileApiManager;
import com.telnodex.ana.exception.AnaErrorCode;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.service.ICallback;

import rx.Subscriber;

public class DeleteMobileOperation extends ProfileOperation {
    private IProfileApiManager mProfileApiManager;
    private String mMobileId;

    public DeleteMobileOperation(IProfileApiManager profileApiManager) {
        mProfileApiManager = profileApiManager;
    }

    public void execute(String mobileId, final ICallback<Void> callback) {
        mMobileId = mobileId;
        step1_deleteMobile(callback);
    }

    private void step1_deleteMobile(final ICallback<Void> callback) {
        try {
            mProfileApiManager.deleteMobile(mMobileId, new Subscriber<Void>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    failed(AnaErrorCode.convert("Failed to delete email", e), callback);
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

    /**
     * Null callbacks are skipped, so callers may ignore the result.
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
