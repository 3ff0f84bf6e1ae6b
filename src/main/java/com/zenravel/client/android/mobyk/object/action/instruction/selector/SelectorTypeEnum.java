/*
 * Maps selector type codes to enum constants by exact string match and returns NONE when nothing
 * matches. BY_ID is keyed by "ARRAY", so the JSON code differs from the constant name.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.selector;

public enum SelectorTypeEnum {

	NONE(""),
	FILTER("FILTER"),
	BY_ID("ARRAY"),
	TAG("TAG");

	private final String value;

	SelectorTypeEnum(String value) {
		this.value = value;
	}

	public static SelectorTypeEnum getSelectorType(String value) {
		SelectorTypeEnum[] types = SelectorTypeEnum.values();

		for (SelectorTypeEnum selectorTypeEnum : types) {
			if (selectorTypeEnum.getValue().equals(value)) {
				return selectorTypeEnum;
			}
		}

		return NONE;
	}

	public String getValue() {
		return value;
	}

}
