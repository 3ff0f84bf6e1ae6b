/*
 * Collects field values and an entity uid, then writes them out as a JSON "mobyt" object or merges
 * them into an existing one. Field keys of the form "./#<id>" are turned into integer ids. Call
 * addUid and addField first, then generateJson or updateJson. updateJson keeps the existing fields
 * this builder does not set, so the builder's values win for matching ids.
 */
package com.zenravel.client.android.mobyk.services.mobyts;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntityBuilder {
	private final String TAG = "EntityBuilder";
	/**
	 * Values keyed by field id; the HashMap leaves field output order unspecified, and a repeated
	 * id keeps the last value.
	 */
	private Map<Integer, Object> mMobytfields;
	private String mEntityUid;
	
	public EntityBuilder() {
		mMobytfields = new HashMap<Integer, Object>();
	}
	
	/**
	 * A null uid is replaced by a random UUID; the chosen uid is returned so the caller can keep
	 * it.
	 */
	public String addUid(String uid)
	{
		if(uid == null)
			uid = UUID.randomUUID().toString();
		
		mEntityUid = uid;
		return mEntityUid;
	}
	
	public void addField(String keyField,  String value)
	{
		int field = 0;
		// retrieve field id
		if(keyField.startsWith("./#")){
			field = Integer.parseInt(keyField.replace("./#", ""));
		}		
		
		// Any other key, or id 0, is not stored and only logs an error.
		if(field != 0){
			mMobytfields.put(field, value);
		}
		else{
			Log.e(TAG, "Error field is nil for " + field);
		}
	}
	
	public JSONObject generateJson() throws JSONException
	{
		JSONArray mobytFields = new JSONArray();
		for(Integer key : mMobytfields.keySet())
		{

			JSONObject field = new JSONObject();
			field.put("@uid", key);
			field.put("value", mMobytfields.get(key));
			
			JSONObject mobytfield = new JSONObject();
			mobytfield.put("mobytField", field);
			
			mobytFields.put(mobytfield);
		}
		
		JSONObject simple = new JSONObject();
		simple.put("mobytFields", mobytFields);
		simple.put("@uid",  mEntityUid);
		
		JSONObject mobyt = new JSONObject();
		mobyt.put("mobyt", simple);
		
		return mobyt;
	}
	
	public JSONObject updateJson(JSONObject json)
	{
		JSONObject finalObject = null;
		try{
			JSONObject newMobyt = json.getJSONObject("mobyt");
			JSONArray oldMobytFields = newMobyt.getJSONArray("mobytFields");
			JSONArray newMobytFields = new JSONArray();
			for(int i=0; i<oldMobytFields.length();i++)
			{
				JSONObject oldMobytField = oldMobytFields.getJSONObject(i);
				
				if(mMobytfields.get(oldMobytField.getJSONObject("mobytField").getInt("@uid")) == null){
					newMobytFields.put(oldMobytField);
				}
			}
			
			for(Integer key : mMobytfields.keySet())
			{
				JSONObject field = new JSONObject();
				field.put("@uid", key);
				field.put("value", mMobytfields.get(key));
				
				JSONObject mobytfield = new JSONObject();
				mobytfield.put("mobytField", field);
				
				newMobytFields.put(mobytfield);
			}
			newMobyt.put("mobytFields", newMobytFields);
			finalObject = new JSONObject();
			finalObject.put("mobyt", newMobyt);
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		return finalObject;
	}
}
