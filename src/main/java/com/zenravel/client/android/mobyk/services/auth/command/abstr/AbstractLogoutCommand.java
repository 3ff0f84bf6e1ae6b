/*
 * Logs the current user out. execute checks the session, lets the subclass prepare, clears the
 * local session and then asks the subclass to send the logout request. Results and errors are
 * passed to the superclass before executionComplete is called.
 */
package com.zenravel.client.android.mobyk.services.auth.command.abstr;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.services.abstr.AbstractActionCommand;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;

public abstract class AbstractLogoutCommand extends AbstractActionCommand implements RequestTaskDelegate {

	public static final String NAME = "mur.command.logout";
	
	@Override
	public String getName() {
		return NAME;
	}
	 
	public AbstractLogoutCommand() {
		super();
	}

	@Override
	public boolean prepareToExecute(MobyKActivity root, ActionVo action) {
		return super.prepareToExecute(root, action);
	}


	@Override
	public void execute() {
		MurUserSessionManager userSession = root.getAuthenticateService().getUserSession();
		if(userSession.isLogged()) {
			prepareLogout();
			// clearSession sits between prepareLogout and executeLogout. prepareLogout can
			// therefore still see the logged-in session, while executeLogout runs after it has
			// been cleared.
			userSession.clearSession();
			executeLogout();
		} else {
			// not logged in: nothing to log out from
			this.dealError(750);
			// Completion is signalled here at once, because no request was sent whose callback
			// would do it.
			executionComplete();
		}
		
	}
	
	protected abstract void executeLogout();
	
	protected abstract void prepareLogout();
	
	@Override
	public void receiveResult(String method, Object result) {
		dealSuccess(result);
		executionComplete();
	}

	@Override
	public void receiveError(String method, RequestTask.RequestTaskErrorType error, int codeError) {
		dealError(codeError);
		executionComplete();
	}
	
	@Override
	public void dealSuccess(Object result) {
		super.dealSuccess(result);
	}

	public void dealError(int statusCode) {
		super.dealError(statusCode);
	}
	
}
