/*
 * Defines a context operation that carries an HTTP-style method and a RequestVo. Evaluating it
 * prepares that request from the parser's content accessor instead of producing a value.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.context;

import com.zenravel.client.android.mobyk.object.mobyt.RequestVo;
import com.zenravel.plugin.context.ContextOperationType;
import com.zenravel.plugin.path.parser.PathParser;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestOperationVo implements IContextOperation {
	
	protected ContextOperationType operationType;
	protected String method;
	protected RequestVo request;
	
	public RequestOperationVo(JSONObject json) throws JSONException{
		operationType = ContextOperationType.getObjectType(json.getString("operation"));
		method = json.getString("method");
		request = new RequestVo(json.getJSONObject("request"));
	}
	
	@Override
	public ContextOperationType getOperationType() {
		return operationType;
	}

	/**
	 * Prepares the held request in place and always returns null; callers read the prepared
	 * request through getRequest.
	 */
	@Override
	public Object getValue(PathParser parser) {
		request.prepareRequest(parser.getContentAccessor());
		return null;
	}
	
	public String getMethod() {
		return method;
	}

	public RequestVo getRequest() {
		return request;
	}
}
