/*
 * Resolves font names to Typefaces from the app's assets using two process-wide static maps. One
 * maps names to asset paths read from fonts.json; the other caches typefaces already created.
 * Unknown names and failed loads fall back to the Arial typeface built from arial.ttf.
 */
package com.zenravel.client.android.mobyk.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FontUtils {
    private static final String TAG = "FontUtils";

    private static final String ASSETS_FONT_PATH = "app/fonts/";
    private static final String ASSETS_FONTS_PATH = ASSETS_FONT_PATH + "fonts.json";

    private static final HashMap<String, Typeface> CACHE = new HashMap<>();
    private static final HashMap<String, String> NAME_VALUE = new HashMap<>();

    public static Typeface getFont(Context context, String font) {
        Typeface type;
        AssetManager mngr = context.getAssets();

        // An empty name map triggers loading, so if fonts.json is missing or lists nothing,
        // loading and the Arial creation run again on every call.
        if (NAME_VALUE.isEmpty()) {
            loadMapFonts(context);
            CACHE.put("Arial", Typeface.createFromAsset(mngr, ASSETS_FONT_PATH + "arial.ttf"));
        }

        if (!CACHE.containsKey(font)) {
            // An unknown name is switched to Arial. If that load then fails for any reason, the
            // catch returns the cached Arial built from arial.ttf.
            if (!NAME_VALUE.containsKey(font)) font = "Arial";
            try {
                type = Typeface.createFromAsset(mngr, NAME_VALUE.get(font));
                CACHE.put(font, type);
            } catch (Exception e) {
                Log.e(TAG, "Failed to load font:" + font, e);
                type = CACHE.get("Arial");
            }
        } else {
            type = CACHE.get(font);
        }

        return type;
    }



    private static void loadMapFonts(Context context) {
        try {
            // Expects {"fonts":[{"name":..,"file":..}]}, with each file relative to app/fonts/. An
            // entry lacking either key throws, which ends the loop but keeps the entries already
            // added.
            JSONObject jsonObject = FileUtils.loadJSONInFile(context.getAssets().open(ASSETS_FONTS_PATH));

            if (jsonObject != null && jsonObject.has("fonts")) {
                JSONArray fonts = jsonObject.optJSONArray("fonts");
                if (fonts != null) {
                    JSONObject obj;
                    for (int i = 0; i < fonts.length(); i++) {
                        obj = fonts.getJSONObject(i);
                        if (obj != null) {
                            NAME_VALUE.put(obj.getString("name"), ASSETS_FONT_PATH + obj.getString("file")); // font name with file path
                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "error" , e);
        }

    }


}
