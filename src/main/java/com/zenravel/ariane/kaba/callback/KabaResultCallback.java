package com.zenravel.ariane.kaba.callback;

/**
 * A Kaba callback that also receives events with data: the synchronisation states ("START",
 * "CARDS", "COMPLETE", "FAILED") and the unlock progress (an UnlockEnum or a KabaException).
 */
public interface KabaResultCallback extends KabaCallback {

    void onSuccess(Object data);
}
