/*
 * Wraps the "search" object of a connector's raw JSON settings as an ISearchActionSetting. The
 * constructor parses the argument list and the mapping family once. The pagination getters read
 * the kept JSON object on each call, so an absent key gives null, or 1 for the default page start.
 */
package com.zenravel.appconnector.settings.action;

import android.util.Log;

import com.zenravel.appconnector.util.MappingFamilyUtils;
import com.zenravel.connector.model.SearchArgument;
import com.zenravel.connector.model.action.ISearchActionSetting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings for Search action
 * 
 */
public class SearchActionSetting extends ISearchActionSetting {

	private static final String TAG = "SearchActionSetting";

	private JSONObject json;

	private List<SearchArgument> arguments;

	/**
	 * Initialize with raw data
	 * 
	 * @param json settings raw
	 */
	public SearchActionSetting(JSONObject json) {
		// The three steps run in order, and a JSONException stops the rest: if "arguments" fails,
		// json stays set but arguments and the mapping family are left unassigned.
		try {
			this.json = json.getJSONObject("search");
			arguments = argumentBuilder(this.json.getJSONArray("arguments"));
			mappingFamily = MappingFamilyUtils.mappingBuilder(this.json
					.getJSONObject("mappingFamily"));
		} catch (JSONException e) {
			Log.e(TAG, "[SearchActionSetting()] Failed to build SearchActionSetting", e);
		}
	}

	/**
	 * Argument builder
	 * 
	 * @param json JSONArray
	 * @return List<SearchArgument>
	 * @throws JSONException
	 */
	private List<SearchArgument> argumentBuilder(JSONArray json)
			throws JSONException {
		// An empty array gives an empty list; a missing "argument", "name", "referentielUid" or
		// "type" in any element throws and discards the whole list.
		List<SearchArgument> arguments = new ArrayList<SearchArgument>();

		for (int i = 0; i < json.length(); i++) {
			// Each element wraps its fields, e.g.
			// {"argument":{"name":"q","referentielUid":3,"type":1}} yields an argument named "q"
			// with uid 3 and type 1.
			JSONObject item = json.getJSONObject(i).getJSONObject("argument");
			SearchArgument argument = new SearchArgument();
			argument.setName(item.getString("name"));
			argument.setReferentielUid(item.getInt("referentielUid"));
			argument.setType(item.getInt("type"));
			arguments.add(argument);
		}

		return arguments;
	}

	@Override
	public String getAction() {
		// Yields the constant name "SEARCH".
		return ActionTypeEnum.SEARCH.name();
	}

	@Override
	public List<SearchArgument> getArguments() {
		return arguments;
	}

	@Override
	public String getEntityNumResults() {
		return json.optString("entityNumResults", null);
	}

	@Override
	public String getModePaginate() {
		return json.optString("modePaginate", null);
	}

	@Override
	public int getDefaultPageStart() {
		return json.optInt("defaultPageStart", 1);
	}

	@Override
	public String getEntityPreviousToken() {
		return json.optString("entityPreviousToken", null);
	}

	@Override
	public String getEntityNextToken() {
		return json.optString("entityNextToken", null);
	}

	@Override
	public String toString() {
		return "SearchActionSetting [getAction()=" + getAction() + ", getArguments()=" + getArguments()
				+ ", getEntityNumResults()=" + getEntityNumResults() + ", getModePaginate()=" + getModePaginate()
				+ ", getEntityPreviousToken()=" + getEntityPreviousToken() + ", getEntityNextToken()="
				+ getEntityNextToken() + "]";
	}

}
