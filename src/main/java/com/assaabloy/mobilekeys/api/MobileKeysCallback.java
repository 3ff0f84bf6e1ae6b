package com.assaabloy.mobilekeys.api;

/** Result of an asynchronous mobile-keys transaction (setup, update, startup). */
public interface MobileKeysCallback {
    void handleMobileKeysTransactionCompleted();
    void handleMobileKeysTransactionFailed(MobileKeysException e);
}
