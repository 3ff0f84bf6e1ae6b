/*
 * Base for form rows that pair a label with an accessory input: it adds the label's share of the
 * row width, read from the element's JSON sub-object named by typeName, and reports an unknown
 * type until a subclass overrides getType.
 */
package com.zenravel.client.android.mobyk.object.elements.form;

import android.util.Log;

import com.zenravel.client.android.mobyk.enums.ElementType;
import com.zenravel.client.android.mobyk.exception.MobyKException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractAccessoryRowFormElementVo  extends InputFieldElementVo {

	private final static String TAG = "RowFormElementVo";
	
	public AbstractAccessoryRowFormElementVo(JSONObject elementJson) throws MobyKException {
		super(elementJson);
	}
	
	/**
	 * Return the type of the element
	 * @return ElementType
	 */
	@Override
	public ElementType getType() {
		return ElementType.UNKNOW;
			
	}
	
	/**
	 * Defaults to 50 when percentWidthLabel is absent or the lookup fails; getInt truncates, so a
	 * stored 33.7 yields 33.0.
	 */
	public double getLabelPercentWidth(){
		double percentWidth = 50;
		try {
			if(elementJSON.getJSONObject(typeName).has("percentWidthLabel"))
				percentWidth = elementJSON.getJSONObject(typeName).getInt("percentWidthLabel");
		} catch(JSONException e) {
			Log.e(TAG, "[getLabelPercentWidth] failed to get percentWidthLabel", e);
		}
		return percentWidth;
	}
	
}
