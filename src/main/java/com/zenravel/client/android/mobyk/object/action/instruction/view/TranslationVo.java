/*
 * Reads a translation from JSON: "offset" becomes a math operation through ActionFactory and
 * "translate" picks the type, both fixed at construction.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.view;

import com.zenravel.client.android.mobyk.object.action.instruction.math.IMathOperation;
import com.zenravel.client.android.mobyk.services.action.ActionFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslationVo
{
	public enum TranslateType{ABSOLUTE, RELATIVE}

	private IMathOperation offset;
	private TranslateType type;

	public TranslationVo(JSONObject json) throws JSONException
	{
		this.offset = ActionFactory.generateMathOperation(json.getJSONObject("offset"));
		// Only the exact string "ABSOLUTE" matches; any other value, lowercase included, becomes
		// RELATIVE.
		if(json.getString("translate").equals("ABSOLUTE"))
		{
			this.type = TranslateType.ABSOLUTE;
		}
		else
		{
			this.type = TranslateType.RELATIVE;
		}
	}

	public IMathOperation getOffset()
	{
		return offset;
	}

	public TranslateType getType()
	{
		return type;
	}
}
