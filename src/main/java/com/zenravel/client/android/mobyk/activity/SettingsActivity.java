/*
 * Displays a read-only diagnostics screen. On create it fills labelled TextViews from the
 * activity_settings layout with app and snapshot ids, package version, build time, library
 * versions, configuration properties and credential resource strings. Each section is filled by
 * its own helper. Package lookups are wrapped so that a failure is logged and only leaves those
 * fields at their layout defaults.
 */
package com.zenravel.client.android.mobyk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.zenravel.client.android.mobyk.enums.PropertiesEnum;
import com.zenravel.client.android.mobyk.utils.PropertiesUtil;
import com.zenravel.mobyk.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsActivity extends Activity {

    private final String TAG = "SettingsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setAppInfo();
        setBuildInfo();
        setLibraryInfo();
        setSettingsInfo();
        setCredentials();
    }

    /**
     * Copies three string resources into their rows on the screen.
     */
    private void setCredentials(){
        TextView gcm = (TextView) findViewById(R.id.settings_gcm_value);
        TextView fb = (TextView) findViewById(R.id.settings_facebook_value);
        TextView map = (TextView) findViewById(R.id.settings_map_value);

        map.setText(getString(R.string.maps_api));
        gcm.setText(getString(R.string.sender_id));
        fb.setText(getString(R.string.facebook_app_id));
    }

    /**
     * Each value comes from PropertiesUtil by its PropertiesEnum key and is shown as returned.
     */
    private void setSettingsInfo(){
        TextView local_package = (TextView) findViewById(R.id.settings_local_package_value);
        TextView push_mode = (TextView) findViewById(R.id.settings_push_mode_value);
        TextView tracking_enabled = (TextView) findViewById(R.id.settings_tracking_enabled_value);
        TextView tracking_mode = (TextView) findViewById(R.id.settings_tracking_mode_value);
        TextView connector_mode = (TextView) findViewById(R.id.settings_connector_mode_value);
        TextView tracepot_mode = (TextView) findViewById(R.id.settings_tracepot_mode_value);

        local_package.setText(PropertiesUtil.getProperties(this, PropertiesEnum.LOCAL_PACKAGE));
        push_mode.setText(PropertiesUtil.getProperties(this, PropertiesEnum.PUSH_MODE));
        tracking_enabled.setText(PropertiesUtil.getProperties(this, PropertiesEnum.TRACKING));
        connector_mode.setText(PropertiesUtil.getProperties(this, PropertiesEnum.CONNECTOR_MODE));

    }

    private void setLibraryInfo(){
        TextView mobyk = (TextView) findViewById(R.id.settings_mobyk_value);
        TextView appConnector = (TextView) findViewById(R.id.settings_appconnector_value);

        // Both rows show the same literal string rather than a value read at runtime.
        mobyk.setText("12.6.33");
        appConnector.setText("12.6.33");
    }

    private void setBuildInfo(){
        try{
            // Uses day/month/year with 24-hour time, formatted in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            String packagename = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
            // lastUpdateTime is in epoch milliseconds and is wrapped in a Date for formatting. Any
            // exception here skips the rest of the block, so neither view in this method is
            // filled.
            long lastUpdateTime = getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;

            TextView name = (TextView) findViewById(R.id.settings_pName_value);
            name.setText(packagename);
            TextView last_install = (TextView) findViewById(R.id.settings_last_install_value);
            last_install.setText(sdf.format(new Date(lastUpdateTime)));

        }catch (Exception e){
            Log.e(TAG,"[setBuildInfo]",e);
        }
    }

    private void setAppInfo(){
        TextView appid = (TextView) findViewById(R.id.settings_appid_value);
        // The int is concatenated into a String because TextView.setText(int) would treat the
        // number as a string resource id.
        appid.setText(""+ MobyKActivity.currentApplicationId);
        TextView snapshotuid = (TextView) findViewById(R.id.settings_snapshot_value);
        snapshotuid.setText(MobyKActivity.currentSnapshotUid);
        // The id and snapshot rows are set outside the try, so they still appear if the package
        // lookup below fails.
        try{

            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            TextView name = (TextView) findViewById(R.id.settings_version_value);
            name.setText(versionName);
            TextView code = (TextView) findViewById(R.id.settings_code_value);
            // Converted to a String for the same reason as the application id, to avoid the
            // setText(int) resource lookup.
            code.setText(""+versionCode);

        }catch (Exception e){
            Log.e(TAG,"[setAppInfo]",e);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
