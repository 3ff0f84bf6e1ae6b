/*
 * Turns JSON entities found by a Parser into mobyt JSON objects, one for each element under the
 * entity path. For each element, buildMobyt walks the family's mapping fields and resolves each
 * field's strings through searchValue. An optional per-field ICustomParser can adjust those
 * strings before the inherited type conversion. It then takes the mobyt uid from a chosen field
 * and wraps the result.
 */
package com.zenravel.appconnector.builder;

import android.util.Log;

import com.zenravel.appconnector.parser.JsonParserAndroid;
import com.zenravel.connector.model.mapping.MappingFamily;
import com.zenravel.connector.model.mapping.MappingField;
import com.zenravel.connector.model.mapping.MappingValue;
import com.zenravel.parser.builder.ICustomParser;
import com.zenravel.parser.exception.ParserException;
import com.zenravel.parser.model.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMobytBuilderAndroid extends MobytBuilder {
    private final String TAG = "JsonMobytBuilderAndroid";


    @Override
    public List<JSONObject> parseMobyt(Parser parser, String entity, MappingFamily mFamily, String feedId, int start, int max) throws ParserException {
        // A failing element is logged and dropped, so the list may be shorter than the element
        // list. A null element list gives an empty list.
        List<JSONObject> mobyts = new ArrayList<JSONObject>();
        List<?> nodes = parser.getElements(entity);
        JSONObject m;
        if (nodes != null) {
            try {
                for (Object item : nodes) {
                    try {
                        // Elements that print as "[]" are empty JSON arrays and produce no mobyt.
                        if (item != null && !"[]".equalsIgnoreCase(item.toString())) {

                            m = buildMobyt(mFamily.getFamId(), mFamily.getFields(), entity, mFamily.getMobytUid(), parser, item);
                            mobyts.add(m);
                        } else {
                            Log.w(TAG, "[parseMobyt] item invalid or null ignored");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "[parseMobyt] Failed to build Mobyt", e);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "[parseMobyt] Failed to build Mobyts", e);
                throw new ParserException("Failed to build jsonMobyt");
            }
        }
        return mobyts;
    }

    private JSONObject buildMobyt(Integer famId, List<MappingField> mFields, String entity, Integer mobytUid, Parser parser, Object item) throws Exception {
        JSONObject mbf;
        JSONArray mbfArray;
        JSONObject m = initMobytAttributes(famId);
        mbfArray = new JSONArray();
        Object value;
        ICustomParser fieldCustom = null;

        for (MappingField mf : mFields) {
            mbf = initMobytFieldAttributes(mf.getFid(), mf.getFidtype());

            if (customs != null) {
                fieldCustom = customs.get(mf.getFid());
            }

            // When the element is not a JSON object, such as a plain string inside an array, its
            // string form becomes the value of every mapped field.
            if (item instanceof JSONObject) {
                value = getValue(mf, (JSONObject) item, entity, parser, fieldCustom);
                setMobytFieldValue(mbf, value);
            } else {
                setMobytFieldValue(mbf, item.toString());
            }

            // titleId must be set before parsing, since compareTo throws on a null titleId. A
            // field stored under "values", or with a null value, has no "value" key and never
            // becomes the title.
            if (mf.getFid().compareTo(titleId) == 0 && mbf.has("value")) {
                m.put("title", mbf.get("value"));
            }

            addMobytField(mbfArray, mbf);
            fieldCustom = null;
        }

        // This must run after all fields are added, because it scans the finished array.
        // createMobyt keeps a uid set here and generates a random one only otherwise.
        findMobytUid(m, mbfArray, mobytUid);

        JSONObject mobyt = createMobyt(m, mbfArray);

        if (customiser != null) {
            customiser.mobytCustomiser(mobyt);
        }
        return mobyt;
    }

    private void findMobytUid(JSONObject m, JSONArray mbfArray, Integer mobytUid) throws JSONException {
        JSONObject tmp;
        if (mobytUid != null) {
            for (int i = 0; i < mbfArray.length(); i++) {

                tmp = mbfArray.getJSONObject(i).getJSONObject("mobytField");

                if (mobytUid.compareTo(tmp.getInt("@uid")) == 0) {
                    try {
                        if (!tmp.isNull("value")) {
                            m.put("@uid", tmp.get("value"));
                        } else if (!tmp.isNull("values")) {
                            JSONArray arr = tmp.getJSONArray("values");
                            if (arr.length() > 1) {
                                m.put("@uid", arr.get(0));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }


    private Object getValue(MappingField mf, JSONObject jsonItem, String entity, Parser parser, ICustomParser custom) throws ParserException {
        List<MappingValue> values = mf.getValues();
        ArrayList<String> items = new ArrayList<String>();
        for (MappingValue mappingValue : values) {
            // The parser must be a JsonParserAndroid, or this cast throws ClassCastException.
            searchValue(mappingValue.getName(), entity, (JsonParserAndroid) parser, jsonItem, items);
        }

        if (custom != null) {
            custom.executeCustom(parser, jsonItem, items, mf.getFid());
        }

        return getValue(items, mf.getFidtype(), mf.getConcat());
    }

    private void searchValue(String valueName, String entity, JsonParserAndroid parser, JSONObject item, ArrayList<String> items) throws ParserException {
        List<?> nodes;
        // Paths containing the entity are searched inside the current element, others with a null
        // context element. For example, entity "events" with "events/name" searches "name" in the
        // item.
        String name = valueName.replace(entity + "/", "");
        if (valueName.contains(entity)) {
            nodes = parser.getElements(name, item);
        } else {
            nodes = parser.getElements(name, null);
        }

        if (nodes != null && nodes.size() > 0) {
            if (nodes.size() > 1) {
                for (Object e : nodes) {
                    if (e != null) {
                        items.add(e.toString());
                    }
                }
            } else {
                items.add(nodes.get(0).toString());
            }
        }
    }

    @Override
    public Object getValue(String entity, Parser parser) throws ParserException{
        // Strips the first "/o/", so "/o/config" becomes "config". It returns the element only
        // when exactly one matches, otherwise null.
        List<JSONObject> elems = (List<JSONObject>) parser.getElements(entity.replaceFirst("/o/","") , null);
        return  elems.size() == 1 ?  elems.get(0) : null;
    }
}
