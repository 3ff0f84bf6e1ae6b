/*
 * Parses a set-content view operation. The operation code and the property name resolve to their
 * enum constants, and the content object becomes a ContentPathVo.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.view;

import com.zenravel.client.android.mobyk.object.path.ContentPathVo;
import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class SetContentOperationVo implements IViewOperation {

	private final ViewOperationTypeEnum operationType;
	private final String mStringOperationType;
	protected ElementContentTypeEnum property;
	protected ContentPathVo valuePath;

	public SetContentOperationVo(JSONObject jsonOperation) throws JSONException {

		// OperationType:
		operationType = ViewOperationTypeEnum.getOperationType(jsonOperation.getString("operation"));
        // Derived once from the resolved type rather than on each getViewOperationType call.
        mStringOperationType = operationType.getValue2();
        
		// Property:
		property = ElementContentTypeEnum.getValueType(jsonOperation.getString("property"));

	    // operation, property and content are all required. A missing key, or a content value that
	    // is not a JSON object, makes the constructor throw JSONException.
	    valuePath = new ContentPathVo(jsonOperation.getJSONObject("content"));
	}

	@Override
	public ViewOperationTypeEnum getOperationType() {
		return operationType;
	}
	@Override
	public String getViewOperationType() {
		return mStringOperationType;
	}

	public ElementContentTypeEnum getProperty(){
		return property;
	}
	
	public ContentPathVo getValuePath(){
		return valuePath;
	}
}
