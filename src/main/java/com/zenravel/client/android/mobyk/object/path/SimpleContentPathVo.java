/*
 * Holds one content path with its optional date, localisation, number and text format strings and
 * an identifier. The JSON constructor fills only the keys present and leaves the rest null. The
 * string constructor sets the path alone, and the copy constructor copies each of the six fields
 * from another instance.
 */
package com.zenravel.client.android.mobyk.object.path;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VO to represent a single path
 */
public class SimpleContentPathVo {

	protected String mPath;
	protected String mContentDateFormat;
	protected String mLocalisationFormat;
	protected String mNumberFormat;
	protected String mTextFormat;
	protected String mIdentifier;
	

	/**
	 * Specific Conctructor with json
	 * 
	 * @param json
	 * @param identifier
	 * @throws JSONException
	 */
	public SimpleContentPathVo(JSONObject json, String identifier) throws JSONException {

		if(json.has("path")){
			mPath = json.getString("path");
		}
        
		// Each format is read only when its key exists and is not JSON null; otherwise the field
		// keeps its null default.
		if (json.has("dateFormat") && !json.isNull("dateFormat")) {
			mContentDateFormat = json.getString("dateFormat");
		}

		if (json.has("localisationFormat") && !json.isNull("localisationFormat")) {
			mLocalisationFormat = json.getString("localisationFormat");
		}

		if (json.has("numberFormat") && !json.isNull("numberFormat")) {
			mNumberFormat = json.getString("numberFormat");
		}

		if (json.has("textFormat") && !json.isNull("textFormat")) {
			mTextFormat = json.getString("textFormat");
		}


		// The identifier comes from the caller, for example the key under "paths" in
		// ContentPathVo, or null for a standalone path.
		mIdentifier = identifier;
	}

	/**
	 * Constructor to one path
	 */
	public SimpleContentPathVo(String path) {
        // All format fields and the identifier stay null.
        mPath = path;
	}

	/**
	 * Constructor with object
	 * @param contentPath
	 */
	public SimpleContentPathVo(SimpleContentPathVo contentPath) {
		this.mPath = contentPath.getPath();
		this.mContentDateFormat = contentPath.getContentDateFormat();
		this.mLocalisationFormat = contentPath.getLocalisationFormat();
		this.mNumberFormat  = contentPath.getNumberFormat();
		this.mTextFormat  = contentPath.getTextFormat();
		this.mIdentifier = contentPath.getIdentifier();
	}

	/**
	 * No setter exists for the text format, so after construction it changes only through subclass
	 * access to mTextFormat.
	 */
	public String getTextFormat() {
		return mTextFormat;
	}


	public String getContentDateFormat() {
		return mContentDateFormat;
	}

	public void setContentDateFormat(String contentDateFormat) {
		this.mContentDateFormat = contentDateFormat;
	}

	public String getLocalisationFormat() {
		return mLocalisationFormat;
	}

	public void setLocalisationFormat(String localisationFormat) {
		this.mLocalisationFormat = localisationFormat;
	}

	public String getNumberFormat() {
		return mNumberFormat;
	}

	public void setNumberFormat(String numberFormat) {
		this.mNumberFormat = numberFormat;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		this.mPath = path;
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	public void setIdentifier(String identifier) {
		this.mIdentifier = identifier;
	}
}
