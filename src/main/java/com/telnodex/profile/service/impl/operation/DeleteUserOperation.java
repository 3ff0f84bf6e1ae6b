/*
 * Deletes the current account through IProfileApiManager.deleteUser, which takes only a
 * subscriber, and forwards the result to an optional callback. An onNext signal becomes
 * succeed(null), and onError is converted through AnaErrorCode.convert into failed. onCompleted is
 * ignored.
 */
package com.telnodex.profile.service.impl.operation;

import com.telnodex.ana.api.IProfileApiManager;
import com.telnodex.ana.exception.AnaErrorCode;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.service.ICallback;

import rx.Subscriber;

public class DeleteUserOperation extends ProfileOperation {
    private IProfileApiManager mProfileApiManager;

    public DeleteUserOperation(IProfileApiManager profileApiManager) {
        mProfileApiManager = profileApiManager;
    }

    public void execute(final ICallback<Void> callback) {
        step1_deleteUser(callback);
    }

    private void step1_deleteUser(final ICallback<Void> callback) {
            // The call has no surrounding catch, so anything deleteUser throws synchronously
            // propagates out of execute instead of reaching the callback.
            mProfileApiManager.deleteUser(new Subscriber<Void>() {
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
