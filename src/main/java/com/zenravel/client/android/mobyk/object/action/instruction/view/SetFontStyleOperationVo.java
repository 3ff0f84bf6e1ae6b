/*
 * Parses a font style change for an element property. operation, property and state are required.
 * fontColor, fontFace and fontSize are optional, kept as strings, and stay null when absent or
 * JSON null, so callers must check each font getter before using it.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.view;

import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class SetFontStyleOperationVo implements IViewOperation {

	private final ViewOperationTypeEnum operationType;
	private final String mStringOperationType;
	protected ElementContentTypeEnum property;
	protected String state;
	protected String fontColorPath;
	protected String fontNamePath;
	protected String fontSizePath;

	public SetFontStyleOperationVo(JSONObject jsonOperation) throws JSONException {

		// OperationType:
		operationType = ViewOperationTypeEnum.getOperationType(jsonOperation.getString("operation"));
        // Cached from the resolved type. The state read that follows has no guard and throws
        // JSONException if state is missing.
        mStringOperationType = operationType.getValue2();
        
		// Property:
		property = ElementContentTypeEnum.getValueType(jsonOperation.getString("property"));

		// State:
		state = jsonOperation.getString("state");

		// FontColorPath
		if (!jsonOperation.isNull("fontColor")) {
			fontColorPath = jsonOperation.getString("fontColor");
		}

		// FontNamePath
		if (!jsonOperation.isNull("fontFace")) {
			// The JSON key is fontFace, but the value is exposed through getFontNamePath.
			fontNamePath = jsonOperation.getString("fontFace");
		}

		// FontSizePath
		if (!jsonOperation.isNull("fontSize")) {
			// Unlike state, the three font keys are optional, so an operation may set any subset
			// of color, face and size.
			fontSizePath = jsonOperation.getString("fontSize");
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

	public ElementContentTypeEnum getProperty() {
		return property;
	}

	public String getFontColorPath() {
		return fontColorPath;
	}

	public String getFontNamePath() {
		return fontNamePath;
	}

	public String getFontSizePath() {
		return fontSizePath;
	}

	public String getState() {
		return state;
	}
}
