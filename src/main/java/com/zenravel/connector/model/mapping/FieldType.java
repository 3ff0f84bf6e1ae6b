/*
 * Field kinds, each bound to a fixed integer code from 6 to 15, which can be turned back into a
 * kind with to().
 */
package com.zenravel.connector.model.mapping;

public enum FieldType
{
	TEXT(6),
	IMAGE(7),
	HTML(8),
	LINK(9),
	LOCATION(10),
	DATE(11),
	BOOLEAN(12),
	NUMBER(13),
	ENTITY(14),
	REFERENT(15);

	private final Integer value;

	FieldType( Integer value ) {
		this.value = value;
	}

	public Integer getValue() {
		return value;
	}

	/**
	 * Scans the constants and compares codes with equals, so to(11) gives DATE, while to(5) or
	 * to(null) gives null.
	 */
	public static FieldType to( Integer s ) {
		for ( FieldType v : values() ) {
			if ( v.getValue().equals(s) ) {
				return v;
			}
		}
		return null;
	}
}
