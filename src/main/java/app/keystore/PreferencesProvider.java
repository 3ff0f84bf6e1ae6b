package app.keystore;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's own shared preferences: the file DeviceInfo keeps the endpoint facts in. */
public final class PreferencesProvider {
    private PreferencesProvider() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return new DeviceInfo(context).getPreferences();
    }
}
