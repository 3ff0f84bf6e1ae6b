package com.telnodex.mykey;

/**
 * Build values that the engine reads by reflection (BuildConfigUtil): the application and snapshot
 * it shows, the platform token, debug mode and push mode.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.telnodex.mykey";
    public static final String APP_ID = "1";
    public static final String SNAPSHOT_UID = "local";
    public static final String TOKEN = "mykey-token";
    public static final String PUSH_MODE = "PROD";
}
