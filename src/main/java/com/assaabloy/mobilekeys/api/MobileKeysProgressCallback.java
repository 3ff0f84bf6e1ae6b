package com.assaabloy.mobilekeys.api;

/** A transaction callback that is also told the progress of the transaction. */
public interface MobileKeysProgressCallback extends MobileKeysCallback {
    void handleMobileKeysTransactionProgress(ProgressEvent event);
}
