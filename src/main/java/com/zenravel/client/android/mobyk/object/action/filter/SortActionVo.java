/*
 * Holds one sort criterion from JSON: the field it sorts on, resolved once at construction, and a
 * direction read on demand.
 */
package com.zenravel.client.android.mobyk.object.action.filter;

import org.json.JSONException;
import org.json.JSONObject;

public class SortActionVo {

	private JSONObject json;
	private String mFieldEntity;

	/**
	 * Without "fieldEntity", the entity is "#" plus the int "field": field 3 gives "#3", and a
	 * missing field gives "#0".
	 */
	public SortActionVo(JSONObject jsonObject) throws JSONException{
		json = jsonObject;
		
		if(json.has("fieldEntity")){
			mFieldEntity = json.getString("fieldEntity");
		}else{
			mFieldEntity = "#"+getSortField();
		}
	}
	
	public String getFieldEntity(){
		return mFieldEntity;
	}
	
	@Deprecated
	private int getSortField(){
		try {
			return json.getInt("field");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Returns 0 when "direction" is missing or not an int.
	 */
	public int getDirection(){
		try {
			return json.getInt("direction");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
}
