package com.zenravel.client.android.mobyk.services.abstr;

/**
 * A command that runs on its own and reports to one listener.
 */
public interface SimpleCommandInterface {

	String getName();

	void execute();

	void cancel();

	void setListener(CommandListener listener);

	void dealSuccess(Object result);

	void dealError(int errorCode);
}
