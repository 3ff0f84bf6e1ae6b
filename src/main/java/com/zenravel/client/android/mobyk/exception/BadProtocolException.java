/*
 * Checked exception carrying a message plus two integers, a current value and a required value,
 * fixed when it is built.
 */
package com.zenravel.client.android.mobyk.exception;

public class BadProtocolException extends Exception {
	
	private final int mCurrent;
	private final int mRequired;

	public BadProtocolException(int current, int required, String mobyt) {
		super(mobyt);
		mCurrent = current;
		mRequired = required;
	}
}
