/*
 * Describes a selector that targets items by a list of ids within a container, with an inverse
 * flag. It can be built from explicit arguments or parsed from JSON.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.selector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectorByIdVo implements ISelector {

	private boolean			inverse;
	private List<String>	values;
	private SelectorTypeEnum	selectorType;
	private String				pathContainer;

	/**
	 * Stores the caller's list by reference, so later changes the caller makes to that list show
	 * through getValues.
	 */
	public SelectorByIdVo(List<String> values,String pathContainer ,SelectorTypeEnum selectorType,boolean inverse) {

		this.inverse = inverse;
		this.values = values;
		this.selectorType = selectorType;
		this.pathContainer = pathContainer;
	}

	public SelectorByIdVo(JSONObject jsonObject) throws JSONException {

		// SelectorType:
		this.selectorType = SelectorTypeEnum.getSelectorType(jsonObject.getString("type"));

		// Values:
		this.values = new ArrayList<String>();
		// value must be a JSON array. Each entry is read as a string in order, and an empty array
		// yields an empty list.
		JSONArray jsonIds = jsonObject.getJSONArray("value");
		for (int i = 0; i < jsonIds.length(); i++) {
			this.values.add(jsonIds.getString(i));
		}

		// Inverse:
		if (!jsonObject.isNull("inverse")) {
			// inverse is optional here: when it is absent or JSON null, the field keeps the
			// boolean default false.
			this.inverse = jsonObject.getBoolean("inverse");	
		}

		// pathContainer:
		this.pathContainer = jsonObject.getString("container");
	}

	public boolean isInverse() {
		return inverse;
	}

	public List<String> getValues() {
		return values;
	}

	@Override
	public SelectorTypeEnum getSelectorType() {
		return selectorType;
	}

	@Override
	public String getPathContainer() {
		return pathContainer;
	}
}
