/*
 * Describes one context variable: its key, label, value-type definition parsed by PathHelper,
 * scope and optional scope params. It is built either from a JSON entry or from separate values.
 * The containers compare its scope to their own to decide whether to store a value, and check
 * values against its definition.
 */
package com.zenravel.plugin.context.model;

import android.util.Log;

import com.zenravel.plugin.path.utils.PathHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class VariableDefinitionVo  {
    private static final String TAG = "VariableDefinitionVo";

    ObjectDefinitionVo definition;
    String key,label;
    org.json.JSONObject params;
    ScopeTypeEnum scopeType;

    /**
     * Expects {"definition": text, "label": text, "scope": {"type": text, "params": {...}}}. A
     * missing definition, label, scope or scope type throws JSONException. An absent or null
     * params leaves params null, and an unrecognised scope type becomes UNKNOW.
     */
    public VariableDefinitionVo(String key, JSONObject json) throws JSONException
    {
        this.key=key;
        this.definition=PathHelper.getObjectDefinition(json.getString("definition"));
        this.scopeType=ScopeTypeEnum.getScopeType(json.getJSONObject("scope").getString("type"));
        this.label=json.getString("label");
        if(!json.getJSONObject("scope").isNull("params"))
        {
            this.params=json.getJSONObject("scope").getJSONObject("params");
        }
    }

    /**
     * Unlike the JSON constructor, params may be passed as null directly and the scope is taken as
     * given.
     */
    public VariableDefinitionVo(String key, String definition, ScopeTypeEnum scopeType, JSONObject params, String label)
    {
        this.definition=PathHelper.getObjectDefinition(definition);
        this.key=key;
        this.label=label;
        this.params=params;
        this.scopeType=scopeType;
    }

    public ObjectDefinitionVo getDefinition() {
        return definition;
    }

    public String getKey() {
        return key;
    }

    public org.json.JSONObject getParams() {
        return params;
    }


    /**
     * Returns the named param, or null when params are absent or lack the name. A JSONException is
     * logged at debug level and also gives null.
     */
    public Object getParams(String params_name) {
        if (params != null && params.has(params_name)) {
            try {
                return params.get(params_name);
            } catch (JSONException ex) {
                Log.d(TAG,ex.getMessage());
            }
        }
        return null;
    }


    public ScopeTypeEnum getScopeType() {
        return scopeType;
    }

    public String getLabel() {
        return label;
    }
}
