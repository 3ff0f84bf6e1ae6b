/*
 * Names the kinds of content an element can hold, each with a string key; getValueType maps a key
 * back and returns NONE for unknown or null keys.
 */
package com.zenravel.client.android.mobyk.view.element;

public enum ElementContentTypeEnum {
	
	VALUE("$value"),
	LABEL("$label"),
	PROMPT("$prompt"),
	NONE("");
	
	private final String value;

	private ElementContentTypeEnum(final String value) {
		this.value = value;
	}
	
	public static ElementContentTypeEnum getValueType(final String value) {
		for(final ElementContentTypeEnum ecte: ElementContentTypeEnum.values()) {
			if(ecte.getValue().equals(value)) {
				return ecte;
			}
		}
		return ElementContentTypeEnum.NONE;
	}

	public String getValue() {
		return value;
	}
}
