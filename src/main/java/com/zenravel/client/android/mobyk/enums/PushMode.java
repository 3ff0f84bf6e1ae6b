package com.zenravel.client.android.mobyk.enums;

/** Push registration mode (BuildConfig PUSH_MODE); the flag is the "isProd" value sent to the platform. */
public enum PushMode {
    PROD(1), DEV(0), MOBYVIEWER(1);

    private final Integer flag;

    PushMode(Integer flag) {
        this.flag = flag;
    }

    /** The "isProd" flag (chosen): 1 for the production push service (PROD and the viewer app), 0 for DEV. */
    public Integer getFlag() {
        return flag;
    }
}
