/*
 * Wraps a single mobyt held as JSON under a "mobyt" object whose "mobytFields" array holds entries
 * shaped as {"mobytField": {"@uid", "value" or "values", "@refUid"}}. Reads go through
 * getContentByFieldId: positive ids are answered first from the per-instance display overrides and
 * then from mobytFields, while zero or negative ids map through SolrField to top-level attributes.
 * Writes go through insertMapping, which replaces or appends field entries in the JSON. Equality
 * and hash use only the uid, ordering uses the sort number given by the owning list, and
 * parcelling carries only the JSON text and that sort number.
 */
package com.zenravel.client.android.mobyk.object.mobyt;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.zenravel.client.android.mobyk.enums.SolrField;
import com.zenravel.client.android.mobyk.object.action.AbstractFormSubmitVo;
import com.zenravel.client.android.mobyk.object.action.collect.CollectMappingItemVo;
import com.zenravel.client.android.mobyk.object.referentiels.ItemReferentielVo;
import com.zenravel.client.android.mobyk.object.referentiels.ReferentielVo;
import com.zenravel.client.android.mobyk.services.referentiels.ReferentielsProxy;
import com.zenravel.client.android.mobyk.utils.ObjectConverterUtils;
import com.zenravel.client.android.mobyk.utils.TranslateUtils;
import com.zenravel.plugin.proxy.CustomContextApiFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe MobytVo est un wrapper du mobyt de zenravel. L'idee etant de faire de mobyt un objet castable dans son type d'objet.
 */
public class MobytVo implements Parcelable, Comparable<MobytVo> {

    private static final String TAG = "MobytFacade";

    /**
     * Root JSON; the accessors expect a "mobyt" object inside it and catch JSONException to return
     * null, 0 or "" instead of throwing.
     */
    private JSONObject mobytJSON;

    //Field not in mobyt;
    private HashMap<Integer, Object> mCustomFields = new HashMap<>();

    /**
     * Total count of the owning list, returned as text for NUMRESULTS; writeToParcel does not
     * write it.
     */
    private int nbMobyt;
    /**
     * Sort number used by compareTo; it is written to and read from the parcel.
     */
    private int num;

    /**
     * Create empty MobytFacade
     */
    public MobytVo() {
        // Builds the skeleton so that the getters and insertMapping find both "mobyt" and
        // "mobytFields".
        mobytJSON = new JSONObject();
        try {
            mobytJSON.put("mobyt", new JSONObject());
            mobytJSON.getJSONObject("mobyt").put("mobytFields", new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Create new mobyt with a formMapping an initial version
     */
    public MobytVo(List<CollectMappingItemVo> mapping) {
        // mobytJSON is still null at this point, so insertMapping creates the root object itself.
        insertMapping(mapping);
    }

    /**
     * Construct MobytFacade by a json object
     */
    public MobytVo(JSONObject mobytJSON) {
        // Keeps the given object as is, so changes made through insertMapping are seen by anyone
        // else holding it.
        this.mobytJSON = mobytJSON;
    }

    public int getNbMobyt() {
        return nbMobyt;
    }

    public void setNbMobyt(int nbMobyt) {
        this.nbMobyt = nbMobyt;
    }

    /**
     * Insert a forms in the facade. Replace the existing field with the same uid if found
     */
    public void insertMapping(List<CollectMappingItemVo> listMapping) {
        try {
            JSONArray jsonArray = new JSONArray();
            if (this.mobytJSON != null) {
                // Reusing the existing array keeps fields that are not in the mapping; the put
                // below is needed when the root was just created.
                jsonArray = mobytJSON.getJSONObject("mobyt").getJSONArray("mobytFields");
            } else {
                mobytJSON = new JSONObject();
                mobytJSON.put("mobyt", new JSONObject());
            }
            mobytJSON.getJSONObject("mobyt").put("mobytFields", jsonArray);

            // The language is overwritten on every call with the current code from TranslateUtils.
            mobytJSON.getJSONObject("mobyt").put("lang", TranslateUtils.getCodeLanguage());
            for (CollectMappingItemVo mappingItem : listMapping) {
                // Items with neither value nor values are skipped, so this method cannot clear a
                // stored field.
                if (mappingItem.value != null || mappingItem.values != null) {
                    int indexFind = -1;
                    // The scan does not stop at the first match, so when two entries share a uid
                    // the last one is the one replaced.
                    for (int i = 0; i < mobytJSON.getJSONObject("mobyt").getJSONArray("mobytFields").length(); i++) {
                        if (mobytJSON.getJSONObject("mobyt").getJSONArray("mobytFields").getJSONObject(i).getJSONObject
                                ("mobytField").getInt("@uid") == mappingItem.getFieldId()) {
                            indexFind = i;
                        }
                    }

                    JSONObject mobytField = new JSONObject();
                    mobytField.put("mobytField", new JSONObject());
                    mobytField.getJSONObject("mobytField").put("@uid", mappingItem.getFieldId());
                    // Referentiel fields are stored as a "values" array, and a single value is
                    // wrapped: value "12" becomes ["12"].
                    if (mappingItem.elementValueType == AbstractFormSubmitVo.FormActionElementValueType.TYPE_REFERENTIEL) {

                        JSONArray values;
                        if (mappingItem.values == null) {
                            values = new JSONArray();
                            values.put(mappingItem.value);
                        } else {
                            values = mappingItem.values;
                        }
                        mobytField.getJSONObject("mobytField").put("values", values);
                        // @refUid is written only when positive; readers then see it as absent and
                        // skip the referentiel lookup.
                        if (mappingItem.getRefUid() > 0)
                            mobytField.getJSONObject("mobytField").put("@refUid", mappingItem.getRefUid());
                    } else {
                        mobytField.getJSONObject("mobytField").put("value", mappingItem.value);
                    }

                    if (indexFind < 0) {
                        mobytJSON.getJSONObject("mobyt").getJSONArray("mobytFields").put(mobytField);
                    } else {
                        // put at an index overwrites the entry in place, so field order is kept.
                        mobytJSON.getJSONObject("mobyt").getJSONArray("mobytFields").put(indexFind, mobytField);
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed existing entry, such as one without mobytField or @uid, ends the loop;
            // mapping items written before it stay in the JSON.
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the JSON text and the sort number are written; mCustomFields and nbMobyt are not
        // carried over.
        dest.writeString(this.mobytJSON.toString());
        dest.writeInt(this.num);
    }

    /**
     * Cree Parcelable pour la classe
     */
    public static final Creator<MobytVo> CREATOR = new Creator<MobytVo>() {
        @Override
        public MobytVo createFromParcel(Parcel in) {
                MobytVo mobyt = null;
                try {
                    // Reads in the same order as writeToParcel; if the JSON text fails to parse,
                    // the result is null and the sort number is not read.
                    mobyt = new MobytVo(new JSONObject(in.readString()));
                    mobyt.num = in.readInt();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return mobyt;
        }

        @Override
        public MobytVo[] newArray(int size) {
            throw new UnsupportedOperationException();
        }
    };

    public String getUid() {
        String value = null;
        try {
            // getString throws when @uid is absent, so this returns null; equals and hashCode call
            // it on every comparison, so all mobyts without a uid are equal.
            value =  mobytJSON.getJSONObject("mobyt").getString("@uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public void setUid(String uid) {
        try {
            mobytJSON.getJSONObject("mobyt").put("@uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public String getTitle() {
        try {
            if (mobytJSON.getJSONObject("mobyt").has("title")) {
                return mobytJSON.getJSONObject("mobyt").getString("title");
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Insert specific content in custom field for display
     */
    public void setMobytField(int fieldId, Object value) {
        // A null value removes the override, so reads fall back to the JSON content.
        if(value != null){
            mCustomFields.put(fieldId, value);
        }else{
            mCustomFields.remove(fieldId);
        }

    }

    /**
     * Update mobyt content with specific value, for display
     */
    public void updateContentField(int fieldId, Object value) {
        // Goes through insertMapping and so changes the stored JSON, unlike setMobytField, which
        // touches only the display overrides.
        List<CollectMappingItemVo> listMapping = new ArrayList<>();
        CollectMappingItemVo contentField = new CollectMappingItemVo();
        contentField.setField(fieldId);
        contentField.value = value;

        listMapping.add(contentField);
        this.insertMapping(listMapping);
    }

    public Integer getContentIdByFieldId(Integer fieldId) {
        try {
            // Looks in contents.content, a different structure from mobytFields, matching on
            // @attributes.fieldId; it returns 0 when there is no match or the structure is
            // missing.
            JSONArray mobytContents = mobytJSON.getJSONObject("mobyt").getJSONObject("contents").getJSONArray("content");
            for (int i = 0; i < mobytContents.length(); i++) {
                JSONObject mobytFieldI = mobytContents.getJSONObject(i);

                int fieldIdIJSON = mobytFieldI.getJSONObject("@attributes").getInt("fieldId");
                if (fieldIdIJSON == fieldId) {
                    return mobytFieldI.getJSONObject("@attributes").getInt("uid");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    protected Object getContentInMobytfields(Integer fieldId) {
        Object content;
        // A display override wins over the JSON even when the JSON holds a value for the same
        // field.
        if (mCustomFields.containsKey(fieldId)) {
            content = mCustomFields.get(fieldId);
        } else {
            try {
                JSONArray mobytFields = mobytJSON.getJSONObject("mobyt").getJSONArray("mobytFields");
                for (int i = 0; i < mobytFields.length(); i++) {
                    int fieldIdIJSON = mobytFields.getJSONObject(i).getJSONObject("mobytField").getInt("@uid");
                    if (fieldIdIJSON == fieldId) {
                        // The literal string "null" is treated as absent as well, and in that case
                        // the "values" array is checked next.
                        if (!mobytFields.getJSONObject(i).getJSONObject("mobytField").isNull("value") && !mobytFields.getJSONObject(i)
                                .getJSONObject("mobytField").getString("value").equals("null"))
                            return mobytFields.getJSONObject(i).getJSONObject("mobytField").getString("value");
                        else if (!mobytFields.getJSONObject(i).getJSONObject("mobytField").isNull("values")) {
                            List<ItemReferentielVo> returnList = new ArrayList<>();
                            content = returnList;

                            JSONArray arr = mobytFields.getJSONObject(i).getJSONObject("mobytField").getJSONArray("values");
                            // The referentiels proxy is fetched by name from the shared context
                            // facade on each call.
                            ReferentielsProxy referentielsProxy = (ReferentielsProxy)CustomContextApiFacade
                                    .getInstance().retrieveProxy("com.zenravel.proxy.referentiels");

                            ReferentielVo referentielVo = null;
                            // The referentiel is looked up only when @refUid is present; otherwise
                            // every key becomes a bare ItemReferentielVo.
                            if(!mobytFields.getJSONObject(i).getJSONObject("mobytField").isNull("@refUid")){
                                int refUid = mobytFields.getJSONObject(i).getJSONObject("mobytField").getInt("@refUid");
                                referentielVo = referentielsProxy.getReferentiel(refUid);
                            }

                            for (int j = 0; j < arr.length(); j++) {

                                ItemReferentielVo itemReferentielVo = null ;
                                if(referentielVo != null) {
                                    itemReferentielVo = referentielVo.getItemByUid(arr.getString(j));
                                }

                                // Keys not found in the referentiel are still listed, built from
                                // the raw key, so the list has one entry per element of "values".
                                if(itemReferentielVo == null) {
                                    itemReferentielVo = new ItemReferentielVo(arr.getString(j));
                                }
                                returnList.add(itemReferentielVo);
                            }
                            return content;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
            // Reached when no matching field has a usable value or values, or after a parse error;
            // callers then get an empty string rather than null.
            content = "";
        }
        return content;
    }

    public Object getContentByFieldId(Integer fieldId) {
        // Positive ids are form fields, and zero or negative ids are resolved through SolrField;
        // an unmapped id returns "".
        if (fieldId > 0) {
            return getContentInMobytfields(fieldId);
        } else {
            SolrField mobytSolrField = SolrField.getSolrField(fieldId);
            if (mobytSolrField != null) {
                switch (mobytSolrField) {
                    case MOBYT_UID:
                        return getUid();
                    case USER_UID:
                        return getUserUid();
                    case USER_LOGIN:
                        return getLogin();
                    case USER_EMAIL:
                        return getEmail();
                    case NUMRESULTS:
                        // Returns the list total as text, for example 40 becomes "40".
                        return String.valueOf(nbMobyt);
                }
            }
            return "";
        }
    }

    public String getStringContentByFieldId(Integer fieldId) {
        Object contentObject = getContentByFieldId(fieldId);

        return ObjectConverterUtils.parseObjectToString(contentObject);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only the uid, matching equals; both re-read the JSON on every call.
        result = prime * result + ((getUid() == null) ? 0 : getUid().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MobytVo other = (MobytVo)obj;
        // Two mobyts that both lack a uid count as equal.
        if (getUid() == null) {
            if (other.getUid() != null)
                return false;
        } else if (!getUid().equals(other.getUid()))
            return false;
        return true;
    }

    public void setSortNum(int num) {
        this.num = num;
    }

    public int getSorNum() {
        return this.num;
    }

    @Override
    public int compareTo(@NonNull MobytVo another) {
        int compareNum = another.num;

        // Ascending by sort number: 3 against 5 gives -1. Two items with different uids but the
        // same number compare as 0.
        return (this.num > compareNum ? 1 : (this.num < compareNum ? -1 : 0));
    }

    public int getMediaIdByFieldId(int fieldId) {
        try {
            // The has checks guard the lookup, so a mobyt without medias returns 0 instead of
            // logging an exception.
            if (mobytJSON.getJSONObject("mobyt").has("medias") && mobytJSON.getJSONObject("mobyt").getJSONObject("medias").has
                    ("media")) {
                JSONArray mobytContents = mobytJSON.getJSONObject("mobyt").getJSONObject("medias").getJSONArray("media");
                for (int i = 0; i < mobytContents.length(); i++) {
                    JSONObject mobytFieldI = mobytContents.getJSONObject(i);

                    int fieldIdIJSON = mobytFieldI.getJSONObject("@attributes").getInt("fieldId");
                    if (fieldIdIJSON == fieldId) {
                        return mobytFieldI.getJSONObject("@attributes").getInt("uid");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getReferentielIdByFieldId(int fieldId) {
        try {
            // Returns the @refUid of the first field with this uid that has one, otherwise 0.
            JSONArray mobytFields = mobytJSON.getJSONObject("mobyt").getJSONArray("mobytFields");
            for (int i = 0; i < mobytFields.length(); i++) {
                int fieldIdIJSON = mobytFields.getJSONObject(i).getJSONObject("mobytField").getInt("@uid");
                if (fieldIdIJSON == fieldId && !mobytFields.getJSONObject(i).getJSONObject("mobytField").isNull("@refUid")) {
                    return mobytFields.getJSONObject(i).getJSONObject("mobytField").getInt("@refUid");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return 0;
    }

    public JSONArray getReferentielKeysByFieldId(int fieldId) {
        try {
            JSONArray mobytFields = mobytJSON.getJSONObject("mobyt").getJSONArray("mobytFields");
            for (int i = 0; i < mobytFields.length(); i++) {
                int fieldIdIJSON = mobytFields.getJSONObject(i).getJSONObject("mobytField").getInt("@uid");
                if (fieldIdIJSON == fieldId && !mobytFields.getJSONObject(i).getJSONObject("mobytField").isNull("values")) {
                    // Returns the array held inside the mobyt JSON itself, or null when no field
                    // with this uid has values.
                    return mobytFields.getJSONObject(i).getJSONObject("mobytField").getJSONArray("values");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return null;
    }

    public JSONObject getJSON() {
        // Returns the live object that insertMapping and setUid modify.
        return mobytJSON;
    }

    public String getUserUid() {
        String userUid = null;
        try {
            // The top-level attribute takes precedence; otherwise the value comes from the field
            // lookup with the SolrField id and is cast to String.
            if (this.getJSON().getJSONObject("mobyt").has("@userUid")) {
                userUid = this.getJSON().getJSONObject("mobyt").getString("@userUid");
            } else {
                userUid = (String)this.getContentInMobytfields(SolrField.USER_UID.getFieldId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userUid;
    }

    public String getEmail() {
        String email = null;
        try {
            if (this.getJSON().getJSONObject("mobyt").has("email")) {
                email = this.getJSON().getJSONObject("mobyt").getString("email");
            } else {
                email = (String)this.getContentInMobytfields(SolrField.USER_EMAIL.getFieldId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return email;
    }

    public String getLogin() {
        String login = null;
        try {
            if (this.getJSON().getJSONObject("mobyt").has("login")) {
                login = this.getJSON().getJSONObject("mobyt").getString("login");
            } else {
                login = (String)this.getContentInMobytfields(SolrField.USER_LOGIN.getFieldId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return login;
    }

    public String getPublishDate() {
        try {
            // Returns the raw string as stored without parsing it, and null when the key is
            // absent; the date getters below follow the same pattern.
            if (this.getJSON().getJSONObject("mobyt").has("start")) {
                return this.getJSON().getJSONObject("mobyt").getString("start");
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getUnPublishDate() {
        try {
            if (this.getJSON().getJSONObject("mobyt").has("end")) {
                return this.getJSON().getJSONObject("mobyt").getString("end");
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getCreatedDate() {
        try {
            if (this.getJSON().getJSONObject("mobyt").has("created")) {
                return this.getJSON().getJSONObject("mobyt").getString("created");
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getUpdatedDate() {
        try {
            if (this.getJSON().getJSONObject("mobyt").has("lastModified")) {
                return this.getJSON().getJSONObject("mobyt").getString("lastModified");
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getState() {
        try {
            if (this.getJSON().getJSONObject("mobyt").has("state")) {
                return this.getJSON().getJSONObject("mobyt").getString("state");
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getScore() {
        try {
            if (this.getJSON().getJSONObject("mobyt").has("score")) {
                return this.getJSON().getJSONObject("mobyt").getString("score");
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getDistance() {

        try {
            if (this.getJSON().getJSONObject("mobyt").has("distance")) {
                return this.getJSON().getJSONObject("mobyt").getString("distance");
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getLanguage() {

        try {
            if (this.getJSON().getJSONObject("mobyt").has("language")) {
                return this.getJSON().getJSONObject("mobyt").getString("language");
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
