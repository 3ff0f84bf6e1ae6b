package com.telnodex.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenravel.client.android.mobyk.utils.ObscuredSharedPreferences;

/**
 * Stores objects as JSON strings in a private SharedPreferences file, one object per key. Only
 * fields marked {@code @Expose} are written and read. With {@code enc} the values go through
 * {@link ObscuredSharedPreferences} (obscured, device-bound). The {@code key} argument is not used
 * as key material: the caller's key is a placeholder for a hidden key, and none is invented here.
 *
 * @param <T> type of the stored objects
 */
public class PreferenceUtils<T> {

    private static final Gson GSON = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    private final SharedPreferences mPreferences;

    public PreferenceUtils(Context context, String file) {
        this(context, file, false, null);
    }

    public PreferenceUtils(Context context, String file, boolean enc, String key) {
        SharedPreferences preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        mPreferences = enc ? new ObscuredSharedPreferences(context, preferences) : preferences;
    }

    /**
     * @return the object stored under {@code key}, or null when there is none
     */
    public T loadJson(Class<T> clazz, String key) {
        String json = mPreferences.getString(key, null);
        return json != null ? GSON.fromJson(json, clazz) : null;
    }

    /**
     * Writes {@code value} under {@code key}; a null value removes the key.
     */
    public void saveJson(T value, String key) {
        if (value == null) {
            mPreferences.edit().remove(key).commit();
        }
        else {
            mPreferences.edit().putString(key, GSON.toJson(value)).commit();
        }
    }
}
