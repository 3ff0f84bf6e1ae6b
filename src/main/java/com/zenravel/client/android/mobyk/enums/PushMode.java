package com.zenravel.client.android.mobyk.enums;

/** Push registration mode (BuildConfig PUSH_MODE); the flag is the "isProd" value sent to the platform. */
public enum PushMode {
    PROD(1), DEV(0), MOBYVIEWER(2);

    private final Integer flag;

    PushMode(Integer flag) {
        this.flag = flag;
    }

    /** Chosen values: 1 production, 0 development, 2 the viewer app. */
    public Integer getFlag() {
        return flag;
    }
}
