/*
 * Defines a context operation whose value is read from a single content path, resolved through
 * PathParser.parseContentPath when getValue is called. It can be built from JSON or directly from
 * a type and a path.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.context;

import com.zenravel.client.android.mobyk.object.path.ContentPathVo;
import com.zenravel.plugin.context.ContextOperationType;
import com.zenravel.plugin.path.parser.PathParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ContextOperationVo implements IContextOperation{

	protected ContextOperationType operationType;
	protected ContentPathVo valuePath;
	
	public ContextOperationVo(JSONObject json) throws JSONException{
		operationType = ContextOperationType.getObjectType(json.getString("operation"));
		
		// "valuePath" may be a plain string or a JSON object; both become a ContentPathVo. When it
		// is absent or null, valuePath stays null.
		if(!json.isNull("valuePath")&&(json.get("valuePath") instanceof String)){
			valuePath = new ContentPathVo(json.getString("valuePath"));
		} else if (!json.isNull("valuePath")){
			valuePath = new ContentPathVo(json.getJSONObject("valuePath"));
		}
	}
	
	public ContextOperationVo(ContextOperationType operationType, ContentPathVo valuePath){
		this.operationType = operationType;
		this.valuePath = valuePath;
	}
	
	@Override
	public ContextOperationType getOperationType() {
		return this.operationType;
	}
	
	/**
	 * Returns null when there is no path, without calling the parser.
	 */
	@Override
	public Object getValue(PathParser parser) {
		Object result = null;
		if(null != valuePath){
			result = parser.parseContentPath(valuePath);
		}
		return result;
	}
	
	
}
