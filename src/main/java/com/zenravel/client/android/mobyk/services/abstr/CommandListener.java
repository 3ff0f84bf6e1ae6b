package com.zenravel.client.android.mobyk.services.abstr;

/**
 * Hears how a command ends: its result or error code, then its completion or cancellation by name.
 */
public interface CommandListener {

	void commandIsCompleted(String commandName);

	void commandIsCanceled(String commandName);

	void commandHasFailed(int errorCode);

	void commandHasSucceeded(Object result);
}
