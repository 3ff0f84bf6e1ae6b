package com.telnodex.commons.utils;

import android.content.Context;

import com.telnodex.commons.exception.SakErrorException;

/**
 * This class is used to generate an instance of ISetting
 */
public class SettingUtils {

    /**
     * resourceId must be a raw resource, because it is read through openRawResource, not the
     * assets folder.
     */
    public static ISettings build(Context context, int resourceId, boolean isEncrypted) throws SakErrorException {
        return SettingsFactory.loadSettingsFromAssets(context, resourceId, isEncrypted);
    }
}
