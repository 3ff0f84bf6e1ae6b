/*
 * Base configuration holder that keeps the raw config JSON and works out which source type it
 * describes from "settings.sourceMur", falling back to UNKNOW.
 */
package com.zenravel.client.android.mobyk.object.auth;

import org.json.JSONException;
import org.json.JSONObject;

public class MurConfigVo {

    private static final String TAG = "MurConfigVo";

    public enum ConfigType {
        ZENRAVEL("ZENRAVEL"),
        DRUPAL("DRUPAL"),
        UNKNOW(null);
        private String typeName;

        ConfigType(String name) {
            typeName = name;
        }

        /**
         * Exact, case-sensitive match against each constant's name. UNKNOW, whose name is null, is
         * skipped and returned when nothing matches, including for a null name.
         */
        public static ConfigType getConfigType(String name) {
            for(ConfigType type : ConfigType.values()) {
                if(type.getType() != null && type.getType().equals(name)) {
                    return type;
                }
            }

            return ConfigType.UNKNOW;
        }

        private Object getType() {
            return typeName;
        }
    }

    protected ConfigType configType = ConfigType.UNKNOW;
    protected JSONObject json;

    /**
     * Throws JSONException when "settings" is missing. Without "sourceMur", configType stays
     * UNKNOW.
     */
    public MurConfigVo(JSONObject config) throws JSONException {
        this.json = config;

        if(config.getJSONObject("settings").has("sourceMur")) {
            configType = ConfigType.getConfigType(config.getJSONObject("settings").getString("sourceMur"));
        }
    }

    public ConfigType getConfigType() {
        return configType;
    }

    @Override
    public String toString() {
        return "MurConfigVo{" +
                "configType=" + configType +
                '}';
    }
}
