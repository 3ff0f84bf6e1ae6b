package com.zenravel.client.android.mobyk.activity;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Lifecycle hooks that MobyKActivity forwards to each plugin delegate. onBackPressed returns true
 * when the delegate has consumed the back press.
 */
public interface IActivityDelegate {

    void onCreate();

    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    boolean onBackPressed();
}
