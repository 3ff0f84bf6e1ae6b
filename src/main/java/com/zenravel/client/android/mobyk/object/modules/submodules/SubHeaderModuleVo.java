/*
 * Module value object for the SUBHEADER type that adds a readable and writable position stored
 * inside the module JSON at module.position. Reads fall back to "top", and writes go into the same
 * nested object, so a value that was set is seen by later gets.
 */
package com.zenravel.client.android.mobyk.object.modules.submodules;

import android.util.Log;

import com.zenravel.client.android.mobyk.enums.ModuleType;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.modules.ModuleVo;

import org.json.JSONException;
import org.json.JSONObject;

public class SubHeaderModuleVo extends ModuleVo {

    private static final String TAG = SubHeaderModuleVo.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    /**
     * @param moduleJSON - module's content
     * @throws MobyKException
     */
    public SubHeaderModuleVo(JSONObject moduleJSON) throws MobyKException {
        super(moduleJSON);
    }

    @Override
    @Deprecated
    public ModuleType getType() {
        return ModuleType.SUBHEADER;
    }

    @Override
    public boolean containElement() {
        return true;
    }

    public String getPosition() {
        try {
            // A missing key and a JSON failure, such as no "module" object, both end at the "top"
            // default below; the error is logged, not thrown.
            if (this.jsonObjet.getJSONObject("module").has("position")) {
                return this.jsonObjet.getJSONObject("module").getString("position");
            }
        } catch (JSONException ex) {
            Log.e(TAG, "[getPosition] failed to get module position", ex);
        }
        return "top"; // default value
    }

    public void setPosition(String position) {
        try {
            JSONObject module = this.jsonObjet.getJSONObject("module");
            if (module != null) {
                // This writes into the shared JSON, so getPosition returns the value afterward;
                // JSON errors are logged and dropped.
                module.put("position", position);
            }
        } catch (JSONException ex) {
            Log.e(TAG, "[setPosition] failed to set position : " + position, ex);
        }
    }
}
