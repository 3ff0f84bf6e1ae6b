/*
 * Describes a localisation form row that adds nothing to the accessory-row base except reporting
 * the LOCALISATION type; all parsing and label-width handling come from the parent classes.
 */
package com.zenravel.client.android.mobyk.object.elements.form;

import com.zenravel.client.android.mobyk.enums.ElementType;
import com.zenravel.client.android.mobyk.exception.MobyKException;

import org.json.JSONObject;

public class LocalisationElementVo extends AbstractAccessoryRowFormElementVo {

	private final static String TAG = "LocalisationVo";

	
	public LocalisationElementVo(JSONObject elementJson) throws MobyKException {
		super(elementJson);		
	}
	
	/**
	 * Return the type of the element
	 * @return ElementType
	 */
	@Override
	public ElementType getType() {
		return ElementType.LOCALISATION;
			
	}
	
}
