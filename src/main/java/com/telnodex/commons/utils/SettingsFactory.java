package com.telnodex.commons.utils;

import android.content.Context;

import com.telnodex.commons.R;
import com.telnodex.commons.exception.CommonsErrorCode;
import com.telnodex.commons.exception.SakErrorException;
import com.scottyab.aescrypt.AESCrypt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Factory for the creation of settings
 */
class SettingsFactory {

    /**
     * Generate the settings from assets
     * @param context current context
     * @param id Id of the resource to load
     * @param isEncrypted do we have to decrypt the json file
     * @return the setting gotten from the source
     * @throws SakErrorException if a problem occured
     */
    static ISettings loadSettingsFromAssets(Context context, int id, boolean isEncrypted) throws SakErrorException {
        try (InputStream is = context.getResources().openRawResource(id);
             // Decodes with the platform default charset, which is UTF-8 on Android.
             BufferedReader r = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder total = new StringBuilder();
            for (String line; (line = r.readLine()) != null; ) {
                // readLine strips line ends, so '\n' is added back. The text therefore always ends
                // with a newline.
                total.append(line).append('\n');
            }

            String settings = total.toString();

            if (isEncrypted) {
                // The key comes from the string resource settings_key, so the file must be
                // encrypted with that same key.
                settings = AESCrypt.decrypt(context.getString(R.string.settings_key), settings);
            }

            return new SettingsJson(new JSONObject(settings));
        } catch (JSONException | IOException | GeneralSecurityException e) {
            throw CommonsErrorCode.generateSettingsException("Failed to load settings", e);
        }
    }
}
