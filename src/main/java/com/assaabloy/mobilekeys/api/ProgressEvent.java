package com.assaabloy.mobilekeys.api;

/** Progress of a running transaction, handed to a MobileKeysProgressCallback. */
public class ProgressEvent {
    private final ProgressType type;

    public ProgressEvent(ProgressType type) {
        this.type = type;
    }
}
