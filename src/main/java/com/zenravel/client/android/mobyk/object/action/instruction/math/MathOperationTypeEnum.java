/*
 * Maps operation type codes to enum constants by exact, case-sensitive string match, falling back
 * to NONE.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.math;

public enum MathOperationTypeEnum {

	NONE(""), SUM("SUM"), NUMBER("NUMBER"), FORMULA("FORMULA");

	private final String	value;

	MathOperationTypeEnum(String value) {
		this.value = value;
	}

	/**
	 * Scans values() in declaration order: "SUM" gives SUM, while "sum" or null gives NONE because
	 * equals never matches them.
	 */
	public static MathOperationTypeEnum getOperationType(String value) {
		MathOperationTypeEnum[] types = MathOperationTypeEnum.values();

		for (MathOperationTypeEnum mathOperationTypeEnum : types) {
			if (mathOperationTypeEnum.getValue().equals(value)) {
				return mathOperationTypeEnum;
			}
		}

		return NONE;
	}

	public String getValue() {
		return value;
	}

}
