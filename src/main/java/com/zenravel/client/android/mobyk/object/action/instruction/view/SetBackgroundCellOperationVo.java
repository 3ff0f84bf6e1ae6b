/*
 * Parses a background change for a cell. type is required and is resolved through
 * BackgroundTypeEnum, while state, skin, color, shade and alpha are optional and stay null when
 * absent or JSON null. Skin, color and alpha are kept as path strings, and shade is parsed into a
 * BGShadeVo.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.view;

import com.zenravel.client.android.mobyk.enums.BackgroundTypeEnum;
import com.zenravel.client.android.mobyk.object.BGShadeVo;

import org.json.JSONException;
import org.json.JSONObject;

public class SetBackgroundCellOperationVo implements IViewOperation {

	private final ViewOperationTypeEnum operationType;
	private final String mStringOperationType;
	protected BackgroundTypeEnum type;
	protected String skinPath;
	protected BGShadeVo shade;
	protected String colorPath;
	protected String state;
	protected String alphaPath;

	public SetBackgroundCellOperationVo(JSONObject jsonOperation) throws JSONException {

		// OperationType:
		operationType = ViewOperationTypeEnum.getOperationType(jsonOperation.getString("operation"));
        // Computed once from the resolved type, so getViewOperationType needs no further lookup.
        mStringOperationType = operationType.getValue2();
        
		// Type
		if (!jsonOperation.isNull("state")) {
			this.state = jsonOperation.getString("state");
		}
		// type is read without an isNull guard, so a missing type key makes the constructor throw
		// JSONException.
		this.type = BackgroundTypeEnum.getType(jsonOperation.getString("type"));
		if (!jsonOperation.isNull("skin")) {
			this.skinPath = jsonOperation.getString("skin");
		}
		if (!jsonOperation.isNull("color")) {
			this.colorPath = jsonOperation.getString("color");
		}
		if (!jsonOperation.isNull("shade")) {
			// When shade is present it must be a JSON object; a plain string there makes
			// getJSONObject throw.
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
