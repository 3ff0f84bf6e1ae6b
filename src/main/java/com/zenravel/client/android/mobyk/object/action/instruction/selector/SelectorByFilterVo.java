/*
 * Parses a selector that picks items inside a container by a condition. It reads the type, the
 * container path and a ConditionVo built from value. All three keys are required, and a missing
 * one makes the constructor throw JSONException. An unrecognised type string resolves to NONE
 * instead of failing.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.selector;

import com.zenravel.plugin.condition.model.ConditionVo;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectorByFilterVo implements ISelector {

	private SelectorTypeEnum	selectorType;
	private String				pathContainer;
	private ConditionVo			condition;

	public SelectorByFilterVo(JSONObject jsonObject) throws JSONException{

		// selectorType:
		this.selectorType = SelectorTypeEnum.getSelectorType(jsonObject.getString("type"));

		// pathContainer:
		this.pathContainer = jsonObject.getString("container");

		// condition:
		this.condition = new ConditionVo(jsonObject.getJSONObject("value"));
	}

	@Override
	public SelectorTypeEnum getSelectorType() {
		return selectorType;
	}

	@Override
	public String getPathContainer() {
		return pathContainer;
	}

	public ConditionVo getCondition() {
		return condition;
	}
}
