package app.keystore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/** What the SDK keeps about this device's endpoint: Seos id, last sync time, download URL, installation id. */
public class DeviceInfo {
    private static final String PREFERENCES = "mobilekeys_device";
    private static final String SEOS_ID = "seosId";
    private static final String LAST_SYNC_TIME = "lastSyncTime";
    private static final String DIRECT_DOWNLOAD_URL = "directDownloadUrl";
    private static final String INSTALLATION_ID = "installationId";

    private final Context context;
    private final SharedPreferences preferences;

    public DeviceInfo(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return context;
    }

    /** Stores the endpoint's Seos id with the time of this sync (key "SEOSID.lastSyncTime"). */
    public void saveSeosId(String seosId, long syncTime) {
        preferences.edit().putString(SEOS_ID, seosId).putLong(seosId + "." + LAST_SYNC_TIME, syncTime).apply();
    }

    public String readSeosId() {
        return preferences.getString(SEOS_ID, null);
    }

    public long readLastSyncTime(String seosId) {
        return preferences.getLong(seosId + "." + LAST_SYNC_TIME, 0L);
    }

    public void saveDirectDownloadUrl(String url) {
        preferences.edit().putString(DIRECT_DOWNLOAD_URL, url).apply();
    }

    public String readDirectDownloadUrl() {
        return preferences.getString(DIRECT_DOWNLOAD_URL, null);
    }

    public String readInstallationId() {
        return preferences.getString(INSTALLATION_ID, null);
    }

    public void saveInstallationId(String installationId) {
        preferences.edit().putString(INSTALLATION_ID, installationId).apply();
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /** The device key (MixpanelTracker) is the three parts, the device's maker, model and OS release, and the serial number. */
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    /** The endpoint's serial number: its Seos id, null before the endpoint was set up. */
    public String getSerialNumber() {
        return readSeosId();
    }

    /** The version name of the app the SDK runs in. */
    public String getVersionName() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionName : null;
    }

    /** When the app was first installed, in milliseconds since the epoch (0 if unknown). */
    public long getInstallTimeMillis() {
        PackageInfo info = packageInfo();
        return info != null ? info.firstInstallTime : 0L;
    }

    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
