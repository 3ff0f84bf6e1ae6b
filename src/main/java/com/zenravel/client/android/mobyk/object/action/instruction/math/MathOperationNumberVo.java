/*
 * Holds a math operand as a MathPathVo together with its operation type. It can be built directly
 * from both parts, or from JSON, where the type is fixed to NUMBER.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.math;

import com.zenravel.client.android.mobyk.object.MathPathVo;

import org.json.JSONException;
import org.json.JSONObject;

public class MathOperationNumberVo implements IMathOperation {

	MathOperationTypeEnum	operationType;
	MathPathVo				value;

	public MathOperationNumberVo(MathOperationTypeEnum mathOperationType, MathPathVo mathPathVo) {
		operationType = mathOperationType;
		value = mathPathVo;
	}

	public MathOperationNumberVo(JSONObject jsonObject) throws JSONException {

		operationType = MathOperationTypeEnum.NUMBER;
		if (!jsonObject.isNull("value")) {
			// The value string is wrapped as it stands; a missing or JSON null value leaves
			// getValue returning null.
			value = new MathPathVo(jsonObject.getString("value"), false);
		}
	}

	@Override
	public MathOperationTypeEnum getOperationType() {
		return operationType;
	}

	public MathPathVo getValue() {
		return value;
	}
}
