/*
 * Parses an operation that carries only its type. The operation code resolves to a
 * ViewOperationTypeEnum, and that constant's getValue2 string is stored so getViewOperationType
 * can return it without resolving the code again.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.view;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshDisplayOperationVo implements IViewOperation {
	private ViewOperationTypeEnum operationType;
    private String mStringOperationType;

	public RefreshDisplayOperationVo(JSONObject jsonObject) throws JSONException {

		// OperationType:
		operationType = ViewOperationTypeEnum.getOperationType(jsonObject.getString("operation"));
        mStringOperationType = operationType.getValue2();
	}

	@Override
	public ViewOperationTypeEnum getOperationType() {
		return operationType;
	}

	@Override
	public String getViewOperationType() {
		return mStringOperationType;
	}

}
