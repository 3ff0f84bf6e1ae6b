/*
 * Reads form-submission settings from the nested "form" object of a JSON action. That covers the
 * target element uid, the field list and the operator. Each getter catches JSON errors and returns
 * a fallback instead of throwing. The public value fields and refUid are not read from the JSON;
 * callers set them directly.
 */
package com.zenravel.client.android.mobyk.object.action.filter;

import com.zenravel.client.android.mobyk.object.action.AbstractFormSubmitVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represent a json object filter
 * 
 */
public class FormActionVo
{

	private JSONObject json;
	private int refUid;
	
	public Object value;
	public JSONArray values;
	public AbstractFormSubmitVo.FormActionElementValueType elementValueType;
	

	public FormActionVo()
	{

	}

	public FormActionVo(JSONObject json)
	{
		this.json = json;
	}

	/**
	 * Returns a single-element list holding the form's elementUid, or null when it cannot be read.
	 */
	public List<String> getElementsUid()
	{
		List<String> list = null;
		try
		{
			list = new ArrayList<String>();
			list.add(json.getJSONObject("form").getString("elementUid"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	/**
	 * Returns the "fields" array as JSON text, or "[]" when it is missing.
	 */
	public String getFilterFields()
	{
		String list = "[]";
		try
		{
			list = json.getJSONObject("form").getJSONArray("fields").toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Returns 0 when the operator is missing or not an int.
	 */
	public int getOpe(){
		try
		{
			return json.getJSONObject("form").getInt("operator");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	public int getRefUid()
	{
		return refUid;
	}

	public void setRefUid(int refUid)
	{
		this.refUid = refUid;
	}

	/**
	 * Converts "fields" to integers in order; a non-integer entry stops the loop, and the ints
	 * read before it are still returned. For example, [3,"x",5] gives [3].
	 */
	public List<Integer> getFilterArray()
	{
		List<Integer> list = new ArrayList<Integer>();
		try {
			JSONArray jsonArray = json.getJSONObject("form").getJSONArray("fields");
			
			if(jsonArray != null){
				int len = jsonArray.length();
				for (int i=0;i<len;i++){ 
					list.add(jsonArray.getInt(i));
				} 
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return list;
	}

}
