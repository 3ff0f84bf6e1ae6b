/*
 * Parses a visibility change made of an optional ConditionVo and a visibility path string. The
 * operation type and its getValue2 string are resolved once, in the constructor.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.view;

import com.zenravel.plugin.condition.model.ConditionVo;

import org.json.JSONException;
import org.json.JSONObject;

public class SetVisibilityOperationVo implements IViewOperation {

	private ViewOperationTypeEnum mOperationType;
	private final String mStringOperationType;
	private String mVisibilityPath;
	private ConditionVo mCondition;

	public SetVisibilityOperationVo(JSONObject jsonObject) throws JSONException {

		// OperationType:
		mOperationType = ViewOperationTypeEnum.getOperationType(jsonObject.getString("operation"));
        // Cached from the resolved type for getViewOperationType.
        mStringOperationType = mOperationType.getValue2();
        
        // condition:
		if (!jsonObject.isNull("condition")) {
			// Left null when condition is absent or JSON null, so getCondition may return null.
			mCondition = new ConditionVo(jsonObject.getJSONObject("condition"));
		}

		if (!jsonObject.isNull("visibility")) {
			this.mVisibilityPath = jsonObject.getString("visibility");
		}else{
			// Default path used when visibility is missing or JSON null, so getVisibilityPath
			// never returns null.
			this.mVisibilityPath = "static/bool[\"false\"]";
		}
	}

	@Override
	public ViewOperationTypeEnum getOperationType() {
		return mOperationType;
	}
	@Override
	public String getViewOperationType() {
		return mStringOperationType;
	}
	public String getVisibilityPath() {
		return mVisibilityPath;
	}
	public ConditionVo getCondition() {
		return mCondition;
	}
}
