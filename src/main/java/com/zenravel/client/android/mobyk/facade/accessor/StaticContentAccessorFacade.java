/*
 * Looks up localized static text by key. Each key in the locales JSON maps to an array that
 * TranslateUtils reduces to a single string. The result is null when no locales are set, when the
 * key is absent, or when the value cannot be read as an array.
 */
package com.zenravel.client.android.mobyk.facade.accessor;

import android.util.Log;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.utils.TranslateUtils;
import com.zenravel.plugin.context.accessor.IStaticContentAccessor;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class StaticContentAccessorFacade implements IStaticContentAccessor {

    private static final String TAG = "StaticContentAccessor";
    private JSONObject locales;
    private WeakReference<MobyKActivity> refContext;

    public StaticContentAccessorFacade(MobyKActivity context) {
        this.refContext = new WeakReference<MobyKActivity>(context);
    }

    public MobyKActivity getContext() {
        MobyKActivity context = null;
        if (refContext.get() != null) {
            context = refContext.get();
        }
        return context;
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public String getStaticDataByKey(String key) {
        // has() guards the lookup, so a missing key returns null without an exception.
        if(locales != null && locales.has(key)) {
            try {
                return TranslateUtils.getTranslatedContent(locales.getJSONArray(key));
            } catch (JSONException e) {
                // A JSONException, such as a value that is not an array, is logged and the method
                // returns null.
                Log.e(TAG, "[getStaticDataByKey] failed to get key, key: " + key, e);
            }
        }

        return null;
    }

    /**
     * Locales must be set before lookups; until then every key resolves to null.
     */
    public void setLocales(JSONObject locales) {
        this.locales = locales;
    }
}
