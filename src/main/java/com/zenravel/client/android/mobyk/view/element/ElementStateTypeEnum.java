/*
 * Display states an element can style separately, each paired with a lowercase string key.
 */
package com.zenravel.client.android.mobyk.view.element;

public enum ElementStateTypeEnum {
	
	NORMAL("normal"),
	SELECTED("selected"),
	PROMPT("prompt");
	
	private final String mValue;

	private ElementStateTypeEnum(final String value) {
		mValue = value;
	}
	
	public String getValue() {
		return mValue;
	}
}
