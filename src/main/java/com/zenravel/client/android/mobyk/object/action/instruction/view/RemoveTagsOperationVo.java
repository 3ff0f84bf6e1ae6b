/*
 * Parses a remove-tags view operation. The resolved type and its getValue2 string are stored once,
 * and then each entry of the values array is added in order to a final list.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.view;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveTagsOperationVo implements IViewOperation {

    private ViewOperationTypeEnum operationType;
    private final List<String> values = new ArrayList<String>();
    private final String mStringOperationType;

	public RemoveTagsOperationVo(JSONObject jsonObject) throws JSONException {

        // OperationType:
        operationType = ViewOperationTypeEnum.getOperationType(jsonObject.getString("operation"));
        mStringOperationType = operationType.getValue2();

        // Values:
        if(!jsonObject.isNull("values")){
            // When values is absent or JSON null the list stays empty, so getValues never returns
            // null. The array is fetched again on every iteration.
            for (int i = 0; i < jsonObject.getJSONArray("values").length(); i++) {
                values.add(jsonObject.getJSONArray("values").getString(i));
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

	public List<String> getValues() {
		return values;
	}

}
