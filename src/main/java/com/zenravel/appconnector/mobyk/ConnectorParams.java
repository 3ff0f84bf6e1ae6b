package com.zenravel.appconnector.mobyk;

import android.util.Log;
import com.zenravel.client.android.mobyk.object.action.connector.MappingArg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectorParams {
	private static final String TAG = "ConnectorParams";
	private String lang;
	private List<MappingArg> args = new ArrayList<MappingArg>();
	private String argumentType;

	/**
	 * @param args
	 */
	public ConnectorParams(List<MappingArg> args) {
		// Keeps the caller's list itself in place of the default empty one, so later changes on
		// either side are shared.
		this.args = args;
		
	}

	/**
	 * @param jsonArray
	 */
	public ConnectorParams(JSONArray jsonArray) {
		// Each item must hold a "mappingArg" object; an item that fails is logged and skipped
		// while the rest are still read, so args may be shorter than the array.
		for(int i = 0; i < jsonArray.length();i++) {
			JSONObject jsonItem;
			try {
				jsonItem = jsonArray.getJSONObject(i);
				MappingArg mArg = new MappingArg(jsonItem.getJSONObject("mappingArg"));
				args.add(mArg);
			} catch (JSONException e) {
				Log.e(TAG,"[ConnectorParams] failed to build MappingArg, json: " + jsonArray.toString());
			}
		}
		
	}

	/**
	 * @return the lang
	 */
	public String getLang() {
		return lang;
	}

	/**
	 * @param lang the lang to set
	 */
	public void setLang(String lang) {
		this.lang = lang;
	}

	/**
	 * @return the args
	 */
	public List<MappingArg> getArgs() {
		return args;
	}

	/**
	 * @param args the args to set
	 */
	public void setArgs(List<MappingArg> args) {
		this.args = args;
	}

	/**
	 * @return the argumentType
	 */
	public String getArgumentType() {
		return argumentType;
	}

	/**
	 * @param argumentType the argumentType to set
	 */
	public void setArgumentType(String argumentType) {
		this.argumentType = argumentType;
	}

}
