// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics, Fabric SDK, not served by Maven
// Central): only logException, which here writes the non-fatal exception to the Android log
// instead of sending it to the Crashlytics service.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal exception", throwable);
    }
}
