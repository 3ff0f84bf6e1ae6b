/*
 * Parses a background change aimed at a view inside a container. Besides the operation and
 * background type, it requires container. It reads state, skin, color, shade and alpha only when
 * they are present and not JSON null, and leaves them null otherwise. Shade is parsed into a
 * BGShadeVo, and the other optional values are kept as strings.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.view;

import com.zenravel.client.android.mobyk.enums.BackgroundTypeEnum;
import com.zenravel.client.android.mobyk.object.BGShadeVo;

import org.json.JSONException;
import org.json.JSONObject;

public class SetBackgroundViewOperationVo implements IViewOperation {

	private final ViewOperationTypeEnum operationType;
	private final String mStringOperationType;
	protected BackgroundTypeEnum type;
	protected String state;
	protected String skinPath;
	protected BGShadeVo shade;
	protected String colorPath;
	protected String alphaPath;
	protected String containerPath;

	public SetBackgroundViewOperationVo(JSONObject jsonOperation) throws JSONException {

		// OperationType:
		operationType = ViewOperationTypeEnum.getOperationType(jsonOperation.getString("operation"));
        // Stored once, so getViewOperationType returns the same string as the resolved type's
        // getValue2.
        mStringOperationType = operationType.getValue2();
        
		// Type
		if (!jsonOperation.isNull("state")) {
			this.state = jsonOperation.getString("state");
		}
		// container has no isNull guard, so JSON without it throws JSONException before type is
		// read.
		this.containerPath = jsonOperation.getString("container");
		this.type = BackgroundTypeEnum.getType(jsonOperation.getString("type"));
		if (!jsonOperation.isNull("skin")) {
			this.skinPath = jsonOperation.getString("skin");
		}
		if (!jsonOperation.isNull("color")) {
			this.colorPath = jsonOperation.getString("color");
		}
		if (!jsonOperation.isNull("shade")) {
			// When shade is present it must be a JSON object; any other value type throws
			// JSONException.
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
	
	public String getContainerPath(){
		return containerPath;
	}

	public String getAlphaPath(){
		return alphaPath;
	}
}
