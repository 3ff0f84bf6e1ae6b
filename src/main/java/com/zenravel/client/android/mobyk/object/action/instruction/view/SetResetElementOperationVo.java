/*
 * Parses a reset operation that lists element property names. The operation code resolves to its
 * type and that type's getValue2 string, and each entry of properties is copied in order into a
 * final list.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.view;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetResetElementOperationVo implements IViewOperation {

	private final ViewOperationTypeEnum operationType;
	private final List<String> properties = new ArrayList<String>();
	private final String mStringOperationType;

	public SetResetElementOperationVo(JSONObject jsonObject) throws JSONException {

		// OperationType:
		operationType = ViewOperationTypeEnum.getOperationType(jsonObject.getString("operation"));
        mStringOperationType = operationType.getValue2();
        
		// properties:
        if(!jsonObject.isNull("properties")){
            // Absent or JSON null properties leave an empty list rather than null. The array is
            // looked up again on every pass of the loop.
            for (int i = 0; i < jsonObject.getJSONArray("properties").length(); i++) {
                properties.add(jsonObject.getJSONArray("properties").getString(i));
            }
        }
	}

	@Override
	public ViewOperationTypeEnum getOperationType() {
		return operationType;
	}
	@Override
	public String getViewOperationType() {
		return mStringOperationType;
	}

	public List<String> getProperties() {
		return properties;
	}
}
