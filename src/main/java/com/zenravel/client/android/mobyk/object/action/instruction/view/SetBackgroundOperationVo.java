/*
 * Parses a background change. operation and type are required, while state, skin, color, shade and
 * alpha are optional and stay null when missing or JSON null. Skin, color and alpha remain raw
 * strings, and shade becomes a BGShadeVo built from its own JSON object.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.view;

import com.zenravel.client.android.mobyk.enums.BackgroundTypeEnum;
import com.zenravel.client.android.mobyk.object.BGShadeVo;

import org.json.JSONException;
import org.json.JSONObject;

public class SetBackgroundOperationVo implements IViewOperation {

	private final ViewOperationTypeEnum operationType;
	private final String mStringOperationType;
	protected BackgroundTypeEnum type;
	protected String state;
	protected String skinPath;
	protected BGShadeVo shade;
	protected String colorPath;
	protected String alphaPath;

	public SetBackgroundOperationVo(JSONObject jsonOperation) throws JSONException {

		// OperationType:
		operationType = ViewOperationTypeEnum.getOperationType(jsonOperation.getString("operation"));
		// The getValue2 string of the resolved type is stored here and returned unchanged by
		// getViewOperationType.
		mStringOperationType=operationType.getValue2();
		// Type
		this.type = BackgroundTypeEnum.getType(jsonOperation.getString("type"));
		if (!jsonOperation.isNull("state")) {
			this.state = jsonOperation.getString("state");
		}
		if (!jsonOperation.isNull("skin")) {
			this.skinPath = jsonOperation.getString("skin");
		}
		if (!jsonOperation.isNull("color")) {
			this.colorPath = jsonOperation.getString("color");
		}
		if (!jsonOperation.isNull("shade")) {
			// A shade value that is not an object makes getJSONObject throw, even though the key
			// is present.
			this.shade = new BGShadeVo(jsonOperation.getJSONObject("shade"));
		}
		if (!jsonOperation.isNull("alpha")) {
			this.alphaPath = jsonOperation.getString("alpha");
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

	public BackgroundTypeEnum getType(){
		return type;
	}
	
	public String getState(){
		return state;
	}
	
	public String getSkinPath(){
		return skinPath;
	}
	
	public BGShadeVo getShade(){
		return shade;
	}
	
	public String getColorPath(){
		return colorPath;
	}

	public String getAlphaPath(){
		return alphaPath;
	}
}
