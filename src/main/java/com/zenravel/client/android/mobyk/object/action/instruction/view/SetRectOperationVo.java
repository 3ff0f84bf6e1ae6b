/*
 * Parses a rectangle change made of four optional TranslationVo parts: horizontal, vertical, width
 * and height, each built from its own JSON object. A missing or JSON null part leaves its getter
 * returning null, so the operation can carry any subset of the four.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.view;

import org.json.JSONException;
import org.json.JSONObject;

public class SetRectOperationVo implements IViewOperation {

	private ViewOperationTypeEnum operationType;
	private final String mStringOperationType;
	private TranslationVo horizontal;
	private TranslationVo vertical;
	private TranslationVo width;
	private TranslationVo height;

	public SetRectOperationVo(JSONObject jsonObject) throws JSONException {

		// OperationType:
		operationType = ViewOperationTypeEnum.getOperationType(jsonObject.getString("operation"));
        // The getValue2 string of the resolved type is kept, so getViewOperationType needs no
        // lookup.
        mStringOperationType = operationType.getValue2();
        
		// Horizontal:
		if (!jsonObject.isNull("horizontal")) {
			// Each part that is present must be a JSON object; a scalar there makes getJSONObject
			// throw JSONException.
			this.horizontal = new TranslationVo(jsonObject.getJSONObject("horizontal"));
		}

		// Vertical:
		if (!jsonObject.isNull("vertical")) {
			this.vertical = new TranslationVo(jsonObject.getJSONObject("vertical"));
		}

		// Width
		if (!jsonObject.isNull("width")) {
			this.width = new TranslationVo(jsonObject.getJSONObject("width"));
		}

		// Height
		if (!jsonObject.isNull("height")) {
			this.height = new TranslationVo(jsonObject.getJSONObject("height"));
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
	public TranslationVo getHeight() {
		return height;
	}

	public TranslationVo getHorizontal() {
		return horizontal;
	}

	public TranslationVo getVertical() {
		return vertical;
	}

	public TranslationVo getWidth() {
		return width;
	}

}
