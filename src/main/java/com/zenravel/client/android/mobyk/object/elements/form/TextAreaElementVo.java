package com.zenravel.client.android.mobyk.object.elements.form;

import com.zenravel.client.android.mobyk.enums.ElementType;
import com.zenravel.client.android.mobyk.exception.MobyKException;

import org.json.JSONObject;

/**
 * Inherits all input-field parsing. It differs only in the reported type and the icon flag.
 */
public class TextAreaElementVo extends InputFieldElementVo {
	
	public TextAreaElementVo(JSONObject elementJson) throws MobyKException {
		super(elementJson);
	}
	
	/**
	 * Return true if the prefix contains an icon otherwise, false
	 * 
	 * @return boolean, true if the prefix contains an icon otherwise, false
	 */
	@Override	
	public boolean iconIsEnabled() {
		// Always false, so a text area never reports a prefix icon.
		return false;
	}
	
	/**
	 * Return the type of the element
	 * @return ElementType
	 */
	@Override
	public ElementType getType() {
		return ElementType.TEXT_AREA;
	}
}
