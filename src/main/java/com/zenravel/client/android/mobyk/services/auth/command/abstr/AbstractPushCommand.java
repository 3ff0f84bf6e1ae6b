/*
 * Runs a request for a logged-in user outside the action command flow, holding its own activity
 * and an optional listener. When no one is logged in, execute does nothing and the listener is
 * never told. Success and error both end in commandComplete, while cancel takes the same cleanup
 * path but reports cancellation instead.
 */
package com.zenravel.client.android.mobyk.services.auth.command.abstr;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.services.abstr.CommandListener;
import com.zenravel.client.android.mobyk.services.abstr.SimpleCommandInterface;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;

public abstract class AbstractPushCommand implements SimpleCommandInterface, RequestTaskDelegate {

	protected MobyKActivity root;
	protected CommandListener listener;
	
	 
	public AbstractPushCommand(MobyKActivity root) {
		super();
		this.root = root;
	}


	@Override
	public void execute() {
		
		MurUserSessionManager userSession = root.getAuthenticateService().getUserSession();

		if(userSession.isLogged()) {
			executeRequest();
		}
	}
	
	protected abstract void executeRequest();

	@Override
	public void receiveResult(String method, Object result) {
		dealSuccess(result);
	}

	@Override
	public void receiveError(String method, RequestTask.RequestTaskErrorType error, int codeError) {
		dealError(codeError);
	}
	
	/**
	 * Drops the activity reference and the HTTP manager, then notifies the listener once and
	 * forgets it, so a second call does not notify again.
	 */
	protected void commandComplete() {
		root = null;
		clearHttpManager();
		if(listener != null) {
			listener.commandIsCompleted(this.getName());
			listener = null;
		}
	};
	
	protected abstract  void clearHttpManager();

	/**
	 * Cleans up like commandComplete, but calls commandIsCanceled instead of commandIsCompleted.
	 */
	public void cancel() {
		root = null;
		clearHttpManager();
		if(listener != null) {
			listener.commandIsCanceled(this.getName());
			listener = null;
		}
	}


	public void setListener(CommandListener listener) {
		this.listener = listener;
	}


	public void dealSuccess(Object result) {
		
		commandComplete();
	}


	public void dealError(int statusCode) {
		
		commandComplete();
	}
	
}
