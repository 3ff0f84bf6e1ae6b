/*
 * Builds a formula math operation from JSON by reading value.formula_pattern and copying each
 * entry of value.variables into a map from key to path string. The operation type is always
 * FORMULA. When value is absent or JSON null, both the pattern and the map stay null, so callers
 * must check them before use.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.math;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MathOperationFormulaVo implements IMathOperation {

	MathOperationTypeEnum	operationType	= MathOperationTypeEnum.FORMULA;
	String					formulaPattern;
	/**
	 * Keyed by each variable name found in value.variables, with each value read through
	 * getString.
	 */
	Map<String, String>		variablesPath;

	public MathOperationFormulaVo(JSONObject jsonObject) throws JSONException {

		if (!jsonObject.isNull("value")) {
			formulaPattern = jsonObject.getJSONObject("value").getString("formula_pattern");

			variablesPath = new HashMap<String, String>();
			JSONObject vars = jsonObject.getJSONObject("value").getJSONObject("variables");
			if (vars != null) {
				Iterator<?> keys = vars.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					variablesPath.put(key, vars.getString(key));
				}
			}
		}
	}

	@Override
	public MathOperationTypeEnum getOperationType() {
		return operationType;
	}

	public Map<String, String> getVariablesPath() {
		return variablesPath;
	}

	public String getFormulaPattern() {
		return formulaPattern;
	}
}
