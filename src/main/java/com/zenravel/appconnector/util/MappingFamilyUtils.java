/*
 * Turns a JSON mapping description into a MappingFamily holding its fields and each field's
 * values. Three builders call one another top-down: the family, then its "fields" array, then each
 * field's "values" array. Optional entries are read only when present and non-null. Each builder
 * catches JSONException itself, logs it with the JSON involved and returns what it had built so
 * far. A malformed part therefore yields a partial object instead of an exception.
 */
package com.zenravel.appconnector.util;

import android.util.Log;

import com.zenravel.connector.model.mapping.MappingFamily;
import com.zenravel.connector.model.mapping.MappingField;
import com.zenravel.connector.model.mapping.MappingValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MappingFamilyUtils {

    private static final String TAG = "MappingFamilyUtils";

    /**
     * séparation du JSON
     * @param json
     * @return family
     */
    public static MappingFamily mappingBuilder(JSONObject json) {
        MappingFamily mFamily = new MappingFamily();
        try {
            // "@famId" is required: if it is missing or not an int, the catch is reached before
            // any setter runs.
            mFamily.setFamId(json.getInt("@famId"));
            if (!json.isNull("@entity")){
              mFamily.setEntity(json.getString("@entity"));
            }
            if (!json.isNull("@mobytUid")){
              mFamily.setMobytUid(json.getInt("@mobytUid"));
            }
            // An error inside the field list is caught by mappingFieldBuilder, not here, so the
            // family still receives the fields parsed before that error.
            mFamily.setFields(MappingFamilyUtils.mappingFieldBuilder(json
                    .getJSONArray("fields")));
        } catch (JSONException e) {
            Log.e(TAG, "[mappingBuilder] Failed to build MappingFamily, json: " + json, e);
        }
        return mFamily;
    }

    public static List<MappingField> mappingFieldBuilder(JSONArray jsonArray) {
        List<MappingField> mFields = new ArrayList<MappingField>();
        try {
            JSONObject jsonItem;
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each array element wraps its field in a "field" object, e.g.
                // [{"field":{"@fid":1,...}}].
                jsonItem = jsonArray.getJSONObject(i).getJSONObject("field");
                MappingField mField = new MappingField();
                mField.setFid(jsonItem.getInt("@fid"));
                mField.setFidtype(jsonItem.getInt("@fidtype"));
                mField.setFiltrable(jsonItem.getBoolean("filtrable"));
                mField.setIndex(jsonItem.getBoolean("index"));
                mField.setValues(MappingFamilyUtils.mappingValueBuilder(jsonItem
                        .getJSONArray("values")));
                // A field is added only after all its keys were read, so the first bad item ends
                // the loop and the list keeps only the fields before it.
                mFields.add(mField);
            }
        } catch (JSONException e) {
            Log.e(TAG, "[mappingFieldBuilder] Failed to build MappingField, json: " + jsonArray, e);
        }
        return mFields;
    }

    public static List<MappingValue> mappingValueBuilder(JSONArray jsonArray) {
        List<MappingValue> values = new ArrayList<MappingValue>();
        try {
            JSONObject jsonItem;
            MappingValue valueItem;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonItem = jsonArray.getJSONObject(i).getJSONObject("value");
                valueItem = new MappingValue();
                // "format" and "parsing" may be absent or JSON null, but a missing "name" ends the
                // loop, returning the values read up to then.
                if (!jsonItem.isNull("format")){
                  valueItem.setFormat(jsonItem.getString("format"));
                }
                if (!jsonItem.isNull("parsing")){
                  valueItem.setParsing(jsonItem.getString("parsing"));
                }
                valueItem.setName(jsonItem.getString("name"));
                values.add(valueItem);
            }
        } catch (JSONException e) {
            Log.e(TAG, "[mappingValueBuilder] Failed to build MappingValue, json: " + jsonArray, e);
        }
        return values;
    }
}
