/*
 * Checked exception holding a message and, through the second constructor, the Throwable that
 * caused it.
 */
package com.zenravel.client.android.mobyk.exception;

public class ContextOperationException extends Exception {

	public ContextOperationException(String message) {
		super(message);
	}

	public ContextOperationException(String message, Throwable cause) {
		super(message, cause);
	}
}
