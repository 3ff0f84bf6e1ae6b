/*
 * Defines a context operation whose value is a math formula, built from the "value" object by
 * ActionFactory and evaluated against a PathParser with OperationUtils.executeFormula.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.context;

import com.zenravel.client.android.mobyk.object.action.instruction.math.IMathOperation;
import com.zenravel.client.android.mobyk.services.action.ActionFactory;
import com.zenravel.plugin.condition.OperationUtils;
import com.zenravel.plugin.context.ContextOperationType;
import com.zenravel.plugin.path.parser.PathParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CalculateOperationVo implements IContextOperation {
	
	protected ContextOperationType operationType;
	private IMathOperation mathOperation;
	
	/**
	 * Requires "operation"; when "value" is absent or null, no formula is kept.
	 */
	public CalculateOperationVo(JSONObject json) throws JSONException{
		this.operationType = ContextOperationType.getObjectType(json.getString("operation"));
		
		if(!json.isNull("value"))
			mathOperation = ActionFactory.generateMathOperation(json.getJSONObject("value"));
	}

	@Override
	public ContextOperationType getOperationType() {
		return this.operationType;
	}

	/**
	 * Returns null when no formula was built; otherwise the result of evaluating the formula with
	 * the given parser.
	 */
	@Override
	public Object getValue(PathParser parser) {
		Object result = null;
		
		if(null != mathOperation){
			result = OperationUtils.executeFormula(this.mathOperation, parser, false);
		}
		
		return result;
	}

}
