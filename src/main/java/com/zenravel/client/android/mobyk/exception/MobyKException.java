/*
 * Checked exception holding a message, optionally with any Throwable as its cause.
 */
package com.zenravel.client.android.mobyk.exception;

public class MobyKException extends Exception {


	public MobyKException(String message) {
		super(message);
	}

	public MobyKException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
