/*
 * Holds configuration shared by subclasses and helpers that assemble a mobyt JSON tree. A
 * subclass's parseMobyt starts the attributes with initMobytAttributes and builds one field object
 * per mapping field with initMobytFieldAttributes and setMobytFieldValue. It appends each field
 * with addMobytField and wraps the result with createMobyt, giving {"mobyt": {"@type", "@famId",
 * "@uid", "mobytFields": [{"mobytField": {...}}]}}. Titles, references and custom hooks apply only
 * after their setters are called.
 */
package com.zenravel.appconnector.builder;

import com.zenravel.appconnector.mobyt.customiser.IMobytCustomiser;
import com.zenravel.appconnector.model.mobyt.family.MobytFieldVo;
import com.zenravel.appconnector.task.generic.FieldTypeUtils;
import com.zenravel.connector.model.mapping.FieldType;
import com.zenravel.connector.model.mapping.MappingFamily;
import com.zenravel.connector.parser.enumeration.MobytTypeEnum;
import com.zenravel.parser.builder.ICustomParser;
import com.zenravel.parser.builder.IMobytBuilder;
import com.zenravel.parser.exception.ParserException;
import com.zenravel.parser.model.Parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MobytBuilder implements IMobytBuilder {

    /**
     * Keyed by field id. Values are cast to MobytFieldVo when a referent field needs its reference
     * uid.
     */
    protected HashMap<Integer, ?> mobytFamilies;
    protected Integer titleId;
    protected HashMap<Integer, ICustomParser> customs;
    protected IMobytCustomiser customiser;

    public void setMobytFamilies(HashMap<Integer, ?> mobytsService) {
        this.mobytFamilies = mobytsService;
    }

    public void setTitleId(Integer titleId) {
        this.titleId = titleId;
    }

    public void setCustomParsing(HashMap<Integer, ICustomParser> customs) {
        this.customs = customs;
    }

    public void setMobytCustomiser(IMobytCustomiser customiser) {
        this.customiser = customiser;
    }


    public List<JSONObject> getMobytsVo(MappingFamily mappingFamily, Parser parser, String uid, Integer appId, boolean manageReferent, boolean manageDefaultValue, int start, int max) throws ParserException {
        // Delegates with the family's own entity path and passes uid as the feed id.
        return (List<JSONObject>) parseMobyt(parser, mappingFamily.getEntity(), mappingFamily, uid, start, max);
    }

    protected JSONObject initMobytAttributes(Integer famId) throws JSONException {
        JSONObject m = new JSONObject();
        m.put("@type", MobytTypeEnum.MOBYT_CONTENT.getValue());
        m.put("@famId", famId);

        return m;
    }

    protected JSONObject initMobytFieldAttributes(Integer fid, Integer fidType) throws JSONException {
        JSONObject mbf = new JSONObject();
        mbf.put("@uid", fid);
        // @refUid is added only for REFERENT fields that have an entry in mobytFamilies.
        if (mobytFamilies != null && mobytFamilies.containsKey(fid) &&
                fidType.compareTo(FieldType.REFERENT.getValue()) == 0) {
            mbf.put("@refUid", getReferenceUid(fid));
        }
        return mbf;
    }

    protected JSONObject createMobyt(final JSONObject child, final JSONArray mobytFields) throws JSONException {
        final JSONObject mobyt = new JSONObject();
        // Keeps a uid already chosen from a field and otherwise assigns a random UUID. The passed
        // object is modified and nested, not copied.
        if (!child.has("@uid"))
            child.put("@uid", UUID.randomUUID().toString());
        child.put("mobytFields", mobytFields);
        mobyt.put("mobyt", child);
        return mobyt;
    }

    protected void addMobytField(JSONArray m, JSONObject mbf) throws JSONException {
        JSONObject parent = new JSONObject();
        parent.put("mobytField", mbf);
        m.put(parent);
    }

    protected void setMobytFieldValue(JSONObject mbf, Object value) throws JSONException {
        // A String[] goes under "values" and anything else under "value". org.json removes the key
        // when the value is null, so such a field has neither key.
        if (value instanceof String[]) {
            String[] valueStr = (String[]) value;
            JSONArray array = new JSONArray();
            for (String it : valueStr) {
                array.put(it);
            }
            mbf.put("values", array);
        } else {
            mbf.put("value", value);
        }
    }

    private Integer getReferenceUid(Integer fid) {
        return (mobytFamilies != null && mobytFamilies.containsKey(fid)) ?
                Integer.valueOf(((MobytFieldVo) mobytFamilies.get(fid)).getAttributes().getRefUid()) :
                0;
    }

    protected Object getValue(ArrayList<String> items, Integer type, String concat) {
        Object value;
        // A single string is converted as a scalar. Zero or several strings take the array path
        // with concat, so ["a","b"] is passed as a two-entry array.
        if (items.size() == 1) {
            value = FieldTypeUtils.getValue(FieldType.to(type), items.get(0));
        } else {
            String[] arr = new String[items.size()];
            value = FieldTypeUtils.getValue(FieldType.to(type), items.toArray(arr), concat);
        }
        return value;
    }

}
