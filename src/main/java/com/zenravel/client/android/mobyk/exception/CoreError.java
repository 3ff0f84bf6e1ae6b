/*
 * Unchecked Error holding a message and, optionally, an Exception as its cause.
 */
package com.zenravel.client.android.mobyk.exception;

/**
 * Un system bloc
 */
public class CoreError extends Error {

	public CoreError(String message) {
		super(message);
	}
	public CoreError(String message, Exception e) {
		super(message,e);
	}
}
