/*
 * Wraps one filter definition held as JSON, reading its keys on demand from the nested "filter"
 * object. The field identifier is worked out once in the constructor. The two filter values are
 * parsed lazily into FilterValueVo objects and cached on first access. Parcelling carries only the
 * JSON text, so a rebuilt copy parses its values again when they are next asked for.
 */
package com.zenravel.client.android.mobyk.object.action.filter;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represent a json object filter
 * 
 */
public class FilterActionVo implements Parcelable
{
	
	private static final String TAG = "FilterActionVo";
	

	
	
	/**
	 * Rebuilds an instance from the JSON string written by writeToParcel; if that string is not
	 * valid JSON, the error is printed and null is returned.
	 */
	public static final Parcelable.Creator<FilterActionVo> CREATOR = new Parcelable.Creator<FilterActionVo>()
	{

		public FilterActionVo createFromParcel(Parcel source)
		{
			FilterActionVo filter = null;
			try
			{
				filter = new FilterActionVo(new JSONObject(source.readString()));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return filter;
		}

		public FilterActionVo[] newArray(int size)
		{
			throw new UnsupportedOperationException();
		}
	};
	JSONObject json;
	

	/**
	 * Caches filled by getValue1 and getValue2 on first use; they are not written to the parcel.
	 */
	FilterValueVo value1, value2;
	
	String mFieldEntity; //filterField

	/**
	 * Throws JSONException when there is no "filter" object. Without "fieldEntity", the entity
	 * falls back to "#" plus the numeric field: field 12 gives "#12", and a null or absent field
	 * gives "#0".
	 */
	public FilterActionVo(JSONObject json) throws JSONException
	{
		this.json = json;

		if(getFilter()!= null && getFilter().has("fieldEntity")){
			mFieldEntity = getFilter().getString("fieldEntity");
		}else{
			mFieldEntity = "#"+getFilterField();
		}
		
	}

	public String getFieldEntity(){
		return mFieldEntity;
	}

	@Deprecated
	private int getFilterField()
	{
		try
		{
			if(getFilter()!= null && !getFilter().isNull("field")){
				return getFilter().getInt("field");
			}else{
				return 0;
			}
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	public int describeContents()
	{

		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(json.toString());
	}

	private JSONObject getFilter() throws JSONException
	{
			return json.getJSONObject("filter");
	}
	
	/**
	 * Returns 0 when "filter" or its "operator" is missing or not an int.
	 */
	public int getOpe()
	{
		try
		{
			return getFilter().getInt("operator");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Parses "value" only once; a missing or JSON-null "value" leaves the cache null, so null is
	 * returned and parsing is tried again on the next call.
	 */
	public FilterValueVo getValue1()
	{
		try
		{
			if (value1 == null && !getFilter().isNull("value"))
				value1 = new FilterValueVo(getFilter().getJSONObject("value"));
			
			return value1;
		}
		catch (JSONException e)
		{
			Log.e(TAG, "[getValue1] failed to get value");
		}
		return null;
	}

	/**
	 * Follows the same lazy, retry-on-null rule as getValue1, but for the "value2" key.
	 */
	public FilterValueVo getValue2()
	{
		try
		{
			if (value2 == null && !getFilter().isNull("value2"))
				value2 = new FilterValueVo(getFilter().getJSONObject("value2"));
			
			return value2;
		}
		catch (JSONException e)
		{
			Log.e(TAG, "[getValue2] failed to get value");
		}
		return null;
	}

	public JSONObject getJson()
	{
		return json;
	}

}
