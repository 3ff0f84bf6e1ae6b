/*
 * Defines a context operation that resolves a string path through PathParser.parse. It also keeps
 * an entity path, which getValue does not use and which is exposed only through its getter.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.context;

import com.zenravel.plugin.context.ContextOperationType;
import com.zenravel.plugin.path.parser.PathParser;

import org.json.JSONException;
import org.json.JSONObject;

public class GetItemOperationVo implements IContextOperation {
	
	protected ContextOperationType operationType;
	protected String valuePath;
	protected String entityPath;
	
	/**
	 * Both paths are optional and stay null when absent or JSON null.
	 */
	public GetItemOperationVo(JSONObject json) throws JSONException{
		operationType = ContextOperationType.getObjectType(json.getString("operation"));
		if(!json.isNull("valuePath")){
			valuePath = json.getString("valuePath");
		}
		if(!json.isNull("entityPath")){
			entityPath = json.getString("entityPath");
		}
	}
	
	@Override
	public ContextOperationType getOperationType() {
		return operationType;
	}

	/**
	 * Returns null when there is no value path.
	 */
	@Override
	public Object getValue(PathParser parser) {
		Object result = null;
		if(null != valuePath){
			result = parser.parse(valuePath);
		}
		return result;
	}
	
	public String getEntityPath() {
		return entityPath;
	}
}
