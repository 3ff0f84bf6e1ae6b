/*
 * Pairs a target key with the content path that supplies its value; create and update operations
 * read lists of these.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.context;

import com.zenravel.client.android.mobyk.object.path.ContentPathVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntityMappingFieldVo {
	private final String mKeyPath;
	private final ContentPathVo mValuePath;
	
	public EntityMappingFieldVo(JSONObject json) throws JSONException{
		mKeyPath = json.getString("keyPath");
		mValuePath = new ContentPathVo(json.getJSONObject("valuePath"));
	}
	
	/**
	 * Keeps array order; one malformed element throws, and the whole list fails.
	 */
	public static List<EntityMappingFieldVo> generateEntityMapping(JSONArray jsonArray) throws JSONException{
		List<EntityMappingFieldVo> result = new ArrayList<EntityMappingFieldVo>();
		
		for (int i = 0; i < jsonArray.length(); i++){
			result.add(new EntityMappingFieldVo(jsonArray.getJSONObject(i)));
		}
		
		return result;
	}
	
	public ContentPathVo getValuePath(){
		return mValuePath;
	}
	
	public String getKeyPath(){
		return mKeyPath;
	}
}
