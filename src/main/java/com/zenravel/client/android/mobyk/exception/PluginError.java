/*
 * Unchecked Error holding a message and, optionally, an Exception (not any Throwable) as its
 * cause.
 */
package com.zenravel.client.android.mobyk.exception;

/**
 * Un plugin bloc
 */
public class PluginError extends Error {

	public PluginError(String message) {
		super(message);
	}

	public PluginError(String message, Exception e) {
		super(message, e);
	}
}
