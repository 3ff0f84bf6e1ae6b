/*
 * Gson deserializer that builds a MobileKeySettingsJson backed by an org.json JSONObject from a
 * settings JSON object.
 */
package com.telnodex.ana.model.adapter;

import com.telnodex.ana.model.impl.MobileKeySettingsJson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileKeySettingsAdapter implements JsonDeserializer<MobileKeySettingsJson> {
    @Override
    public MobileKeySettingsJson deserialize(JsonElement jsonElement, Type typeOf, JsonDeserializationContext context) throws JsonParseException {
        try {
            // Bridges the two JSON libraries by printing the Gson tree as text and parsing it
            // again. getAsJsonObject throws IllegalStateException if the element is not an object.
            return new MobileKeySettingsJson(new JSONObject(jsonElement.getAsJsonObject().toString()));
        } catch (JSONException e) {
            // Wrapping the error lets an org.json parse failure surface as Gson's own exception
            // type.
            throw new JsonParseException(e);
        }
    }
}
