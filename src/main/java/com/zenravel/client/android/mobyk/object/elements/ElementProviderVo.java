/*
 * Describes where an element takes its values from: either a reference list identified by
 * "refUid", or entities located by "path" and "titlePath". The type and the matching fields are
 * read from JSON at construction and can be re-read with resetValues or changed through the
 * setters.
 */
package com.zenravel.client.android.mobyk.object.elements;

import org.json.JSONException;
import org.json.JSONObject;

public class ElementProviderVo {
    protected JSONObject mElementJSON;
    protected ElementProviderType mType;
    Integer mRefId;
    String mPath;
    String mTitlePath;

    public ElementProviderVo(JSONObject theElementJSON) throws JSONException {
        mElementJSON = theElementJSON;
        resetValues();
    }

    /**
     * Reads only the fields of the detected type. Values set earlier for the other type are kept,
     * not cleared. Throws JSONException when "type" or that type's required keys are missing.
     */
    public void resetValues() throws JSONException {
        mType = convertType(mElementJSON.getString("type"));
        switch(mType) {
            case REFERENTIEL:
                mRefId = mElementJSON.getInt("refUid");
                break;
            case ENTITIES:
                mPath = mElementJSON.getString("path");
                mTitlePath = mElementJSON.getString("titlePath");
                break;
        }
    }

    /**
     * Any string other than "ENTITIES", including a misspelled one, maps to REFERENTIEL, which
     * then requires "refUid". A null string would throw NullPointerException in the switch.
     */
    private ElementProviderType convertType(String theType) {
        ElementProviderType type;
        switch (theType) {
            case "ENTITIES":
                type = ElementProviderType.ENTITIES;
                break;
            case "REFERENTIEL":
            default:
                type = ElementProviderType.REFERENTIEL;
                break;
        }
        return type;
    }

    // Accessors
    public ElementProviderType getType() {
        return mType;
    }

    // Mutators
    public void setType(ElementProviderType theType) {
        mType = theType;
    }

    public Integer getRefId() {
        return mRefId;
    }

    public void setRefId(Integer theRefId) {
        mRefId = theRefId;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String thePath) {
        mPath = thePath;
    }

    public String getTitlePath() {
        return mTitlePath;
    }

    public void setTitlePath(String theTitlePath) {
        mTitlePath = theTitlePath;
    }

    // sub enums
    public enum ElementProviderType {
        REFERENTIEL, ENTITIES
    }
}
