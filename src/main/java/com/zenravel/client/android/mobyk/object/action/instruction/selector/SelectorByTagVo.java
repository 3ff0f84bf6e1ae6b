/*
 * Describes a selector that targets items by tags within a container, with an inverse flag. One
 * constructor wraps a single tag, and the other parses a tag array from JSON.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.selector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectorByTagVo implements ISelector {

	private boolean				inverse;
	private SelectorTypeEnum	selectorType;
	private final String	pathContainer;
	private List<String>	tags;

	public SelectorByTagVo(String tag,String pathContainer ,SelectorTypeEnum selectorType,boolean inverse) {

		this.inverse = inverse;
		this.selectorType = selectorType;
		this.pathContainer = pathContainer;
		// Starts a fresh list that holds exactly the one tag passed in.
		this.tags = new ArrayList<String>();
		this.tags.add(tag);
	}

	public SelectorByTagVo(JSONObject jsonObject) throws JSONException {

		// SelectorType:
		this.selectorType = SelectorTypeEnum.getSelectorType(jsonObject.getString("type"));

		// Values:
		this.tags = new ArrayList<String>();
		// value, inverse and container are all required, and any missing key makes the constructor
		// throw JSONException. This differs from SelectorByIdVo, where inverse may be omitted.
		JSONArray jsonIds = jsonObject.getJSONArray("value");
		if(jsonIds!=null){
			int len = jsonIds.length();
			for(int i=0; i<len; i++){
				// toString turns entries that are not strings into text, so a number 5 is stored
				// as "5".
				this.tags.add(jsonIds.get(i).toString());
			}
		}

		// Inverse and pathContainer:
		this.inverse = jsonObject.getBoolean("inverse");	
		this.pathContainer = jsonObject.getString("container");
	}

	@Override
	public SelectorTypeEnum getSelectorType() {
		return selectorType;
	}

	@Override
	public String getPathContainer() {
		return pathContainer;
	}

	public boolean isInverse() {
		return inverse;
	}

	public List<String> getTags() {
		return tags;
	}
}
