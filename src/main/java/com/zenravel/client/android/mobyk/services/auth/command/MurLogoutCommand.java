/*
 * Logs the user out in two steps. prepareLogout captures the session id, and executeLogout sends
 * it with the application id through a new logout task delegated to this command.
 * executionComplete detaches and cancels the task before the base completion runs.
 */
package com.zenravel.client.android.mobyk.services.auth.command;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;
import com.zenravel.client.android.mobyk.services.auth.command.abstr.AbstractLogoutCommand;
import com.zenravel.client.android.mobyk.services.requestManager.auth.MurLogoutRequestTask;

public class MurLogoutCommand extends AbstractLogoutCommand {

	MurLogoutRequestTask manager;
	private String ssId;

	@Override
	protected void prepareLogout() {
		MurUserSessionManager userSession = root.getAuthenticateService().getUserSession();
		ssId=userSession.getSsid();
	}

	@Override
	protected void executeLogout() {
		if(ssId!=null){
			if(manager!=null){
				manager.delegate = null;
				manager.cancel(true);
				manager = null;
			}
			manager = new MurLogoutRequestTask(root);
			manager.delegate = this;		
			manager.logout(MobyKActivity.currentApplicationId,ssId);
		}else{
			// With no session id no request is made: error 750 is reported and the command
			// completes at once.
			dealError(750);
			executionComplete();
		}
		
	}

	@Override
	public void executionComplete() {
		if(manager!=null){
			manager.delegate = null;
			manager.cancel(true);
			manager = null;
		}
		super.executionComplete();		
	}

}
