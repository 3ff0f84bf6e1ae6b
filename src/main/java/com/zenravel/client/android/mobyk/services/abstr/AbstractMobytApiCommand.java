/*
 * Runs an action as an API request: execute creates the request task by reflection from
 * getManagerClass, registers itself as delegate and lets the subclass send through sendRequest.
 * The task's result or error is passed to the listener, after which the task and the command's
 * activity and action are released.
 */
package com.zenravel.client.android.mobyk.services.abstr;

import android.content.Context;

import com.zenravel.client.android.mobyk.services.requestManager.MobyApiRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class AbstractMobytApiCommand extends AbstractActionCommand implements RequestTaskDelegate {

	MobyApiRequestTask manager;

	public AbstractMobytApiCommand() {
		super();
	}

	@Override
	public void execute(){
		if (manager != null){
			// A pending task is detached before it is cancelled, so no late callback from it can
			// reach this command.
			manager.delegate = null;
			manager.cancel(true);
			manager = null;
		}
		try {
			Class<?> managerClass = getManagerClass();
			// The class must have a public constructor taking a Context and must produce a
			// MobyApiRequestTask; the activity is passed as that Context. Reflection failures are
			// reported as error 600.
			Constructor<?> managerConst = managerClass.getConstructor(Context.class);
			manager = (MobyApiRequestTask) managerConst.newInstance(root);
			manager.delegate = this;

			sendRequest(manager);
		} catch (NoSuchMethodException | IllegalArgumentException
				| InstantiationException | IllegalAccessException
				| InvocationTargetException e) {
			e.printStackTrace();
			dealError(600);
		}
	}

	public abstract Class<?> getManagerClass();

	public abstract void sendRequest(MobyApiRequestTask manager);

	/* (non-Javadoc)
	 * @see com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate#receiveResult(java.lang.String, java.lang.Object)
	 */
	@Override
	public void receiveResult(String functionName, Object data) {
		dealSuccess(data);
		// The listener is told first, while root and action are still set; only then are the task
		// and the command's state cleared.
		manager.delegate = null;
		manager = null;
		executionComplete();
	}

	/* (non-Javadoc)
	 * @see com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate#receiveError(java.lang.String, com.zenravel.client.android.mobyk.services.requestManager.RequestTask.RequestTaskErrorType, int)
	 */
	@Override
	public void receiveError(String functionName, RequestTask.RequestTaskErrorType errorType, int statusCode) {
		dealError(statusCode);
		manager.delegate = null;
		manager = null;
		executionComplete();
	}

	@Override
	public void dealSuccess(Object data) {
		super.dealSuccess(data);
	}

	@Override
	public void dealError(int errorCode) {
		super.dealError(errorCode);
	}
}
