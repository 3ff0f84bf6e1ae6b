/*
 * Describes a date/time picker form element with optional start and end date content paths and a
 * date format for its content. The constructor derives that format from modeDate, then lets an
 * explicit contentDateFormat in the JSON replace it. Later changes to modeDate do not recompute
 * the stored format.
 */
package com.zenravel.client.android.mobyk.object.elements.form;

import android.util.Log;

import com.zenravel.client.android.mobyk.enums.ElementType;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.path.ContentPathVo;

import org.json.JSONException;
import org.json.JSONObject;

public class DatePickerElementVo extends AbstractAccessoryRowFormElementVo {

	private final static String TAG = "DatePickerVo";
	public static String DATE_PICKER_TYPE_DATE = "DATE";
	public static String DATE_PICKER_TYPE_DATE_TIME = "DATETIME";
	public static String DATE_PICKER_TYPE_TIME = "HOUR";
	
	protected ContentPathVo startDatePath = null;
	protected ContentPathVo endDatePath = null;
	
	protected String contentDateFormat;
	
	public DatePickerElementVo(JSONObject elementJson) throws MobyKException {
		super(elementJson);

		try {
			if(this.elementJSON.getJSONObject(typeName).has("startDatePath")) {
				this.startDatePath = new ContentPathVo( elementJSON.getJSONObject(typeName).getJSONObject("startDatePath") );
			}
			if(this.elementJSON.getJSONObject(typeName).has("endDatePath")) {
				this.endDatePath = new ContentPathVo(elementJSON.getJSONObject(typeName).getJSONObject("endDatePath") );
			}
			
			// Comparisons are case-sensitive: modeDate "DATETIME" gives "MM/dd/yyyy HH:mm", while
			// "datetime" or any unknown mode falls to the last branch; an absent mode counts as
			// DATE.
			if(getModeDate().equals( DATE_PICKER_TYPE_DATE) ){
				contentDateFormat = "MM/dd/yyyy";
			}else if (getModeDate().equals( DATE_PICKER_TYPE_DATE_TIME) ){
				contentDateFormat = "MM/dd/yyyy HH:mm";
			}else if ( getModeDate().equals(DATE_PICKER_TYPE_TIME) ){
				contentDateFormat = "HH:mm";
			}else{
				contentDateFormat = "MM/dd/yyyy h";
			}
			
			// isNull is true both for a missing key and for a JSON null, so only a present,
			// non-null value overrides the mode-based format.
			if (!elementJSON.getJSONObject(typeName).isNull(("contentDateFormat"))){
				contentDateFormat = elementJSON.getJSONObject(typeName).getString("contentDateFormat");
			}
		} catch (JSONException e) {
			throw new MobyKException(e.getMessage(), e );
		}
	}
	
	/**
	 * @return the endDatePath
	 */
	public ContentPathVo getEndDatePath() {
		return endDatePath;
	}
	
	/**
	 * Return the start date path of the element
	 * @return ContentPathVo
	 */
	public ContentPathVo getStartDatePath() {
		return this.startDatePath;
	}
	
	/**
	 * Return the type of the element
	 * @return ElementType
	 */
	@Override
	public ElementType getType() {
		return ElementType.DATE_PICKER;
			
	}

	/**
	 * Returns DATE when the key is absent or the lookup fails, which makes DATE the constructor's
	 * default format choice.
	 */
	public String getModeDate(){
		try {
			if(elementJSON.getJSONObject(typeName).has("modeDate") )
				return elementJSON.getJSONObject(typeName).getString("modeDate");
		} catch(JSONException e) {
			Log.e(TAG, "[getModeDate] failed to get modeDate", e);
		}
		return DATE_PICKER_TYPE_DATE;
	}
	
	public void setModeDate(String modeDate){
		try {
			if(elementJSON.getJSONObject(typeName) != null)
				elementJSON.getJSONObject(typeName).put("modeDate", modeDate);
		} catch(JSONException e) {
			Log.e(TAG, "[setModeDate] failed to set modeDate " + modeDate, e);
		}
	}

	public String getContentDateFormat() {
		return contentDateFormat;
	}

	/**
	 * Replaces the derived format in memory only; the JSON contentDateFormat entry stays as it
	 * was.
	 */
	public void setContentDateFormat(String pContentDateFormat) {
		this.contentDateFormat = pContentDateFormat;
	}
}
