/*
 * Holds one filter value parsed from JSON, together with two runtime results (a translated value
 * and a translated radius) that callers set after resolving the paths. The radius and value
 * content paths are built from the JSON in the constructor. Parcelling writes the JSON text
 * followed by both translated objects, and the Parcel constructor reads them back in that same
 * order.
 */
package com.zenravel.client.android.mobyk.object.action.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenravel.client.android.mobyk.object.path.ContentPathVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Represent a json object filter
 *
 */
public class FilterValueVo implements Parcelable {
	/**
	 * On unparsable JSON, returns null instead of throwing.
	 */
	public static final Parcelable.Creator<FilterValueVo> CREATOR =
		new Parcelable.Creator<FilterValueVo>() {

			public FilterValueVo createFromParcel(Parcel source) {
				FilterValueVo vo = null;
				try {
					vo = new FilterValueVo(source);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return vo;
			}

			public FilterValueVo[] newArray(int size)
			{
				return new FilterValueVo[size];
			}
		};


	/**
	 * Consume a json and a json value stocked in a parcelable
	 * @param source
	 * @throws JSONException
	 */
	public FilterValueVo(Parcel source) throws JSONException {
		// Reads in the exact order writeToParcel writes, which is the JSON string, then
		// translatedValue, then translatedRadius; changing one side breaks the other.
		this(new JSONObject(source.readString()));
		
		this.translatedValue = source.readValue(getClass().getClassLoader());
		
		this.translatedRadius = source.readValue(getClass().getClassLoader());
	}

	JSONObject json;
	/**
	 * Not part of the JSON; callers set it with setTranslatedValue and it travels only through the
	 * parcel.
	 */
	Object translatedValue;
	
	protected ContentPathVo radiusPath;
	protected ContentPathVo valuePath;
	
	/**
	 * @deprecated Use radiusPath
	 */
	@Deprecated
	private long radius;

	@Deprecated
	private String elementValue;

	Object translatedRadius;
	




	/**
	 * radiusPath is skipped when absent or JSON null. valuePath needs only the key to exist, and
	 * its value must be an object, or JSONException is thrown.
	 */
	public FilterValueVo(JSONObject json) throws JSONException {
		this.json = json;
		if (json.has("radiusPath")&&!json.isNull("radiusPath")){
			this.radiusPath = new ContentPathVo(json.getJSONObject("radiusPath"));
		}
		
		if (json.has("valuePath")){
			this.valuePath = new ContentPathVo(json.getJSONObject("valuePath"));
		}

	}
	
	/**
	 * Leaves json and both paths null.
	 */
	public FilterValueVo()throws JSONException {

	}

	public ContentPathVo getRadiusPath(){
		return radiusPath;
	}
	
	public Object getTranslatedRadius(){
		return translatedRadius ;
	}

	public Object  getTranslatedValue(){
		return this.translatedValue;
	}
	
	public ContentPathVo getValuePath(){
		return this.valuePath;
	}
	
	public void setTranslatedValue(Object translatedValue) {
		this.translatedValue=translatedValue;
	}
	
	public void setTranslatedRadius(Object translatedRadius) {
		this.translatedRadius = translatedRadius;
	}



	public int describeContents() {
		return 0;
	}

	/**
	 * Must keep the same write order that the Parcel constructor reads.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(json.toString());
		dest.writeValue(translatedValue);
		dest.writeValue(translatedRadius);
	}
}
