/*
 * Detects a change of app version code or SDK version between launches by storing the pair as one
 * string in SharedPreferences and comparing it on each updateState call.
 */
package app.keystore;

import android.content.SharedPreferences;

public class StartupStateTracker {

    private static final String STARTUP_STATE_KEY = "startupState";
    private final String appVersionCode;
    private final SharedPreferences sharedPreferences;

    public StartupStateTracker(String appVersionCode, SharedPreferences sharedPreferences) {
        this.appVersionCode =appVersionCode;
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * @return true and update state if state has changed or else false
     */
    public boolean updateState(int currentSdkVersion) {
        String state = sharedPreferences.getString(STARTUP_STATE_KEY, "");
        String newState = buildState(currentSdkVersion);
        // With nothing stored, the empty default never matches, so the first call returns true.
        // For example, stored 41|30 against new 42|30 returns true and stores 42|30.
        if (!state.equals(newState)) {
            // commit() writes synchronously before true is returned.
            sharedPreferences.edit().putString(STARTUP_STATE_KEY, newState).commit();
            return true;
        }
        return false;
    }

    /**
     * @return state in the format {appVersionCode}|{currentSdkVersion}
     */
    private String buildState(int currentSdkVersion) {
        return appVersionCode + "|" + currentSdkVersion;
    }
}
