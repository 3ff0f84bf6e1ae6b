/*
 * Logs a user in by passing the login and password, with the current application id, to a new
 * authentication request task whose delegate is this command. executionComplete then detaches and
 * cancels that task.
 */
package com.zenravel.client.android.mobyk.services.auth.command;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.services.auth.command.abstr.AbstractAuthenticateCommand;
import com.zenravel.client.android.mobyk.services.requestManager.auth.MurAuthenticateRequestTask;

public class MurAuthenticateCommand extends AbstractAuthenticateCommand {

	MurAuthenticateRequestTask manager;
	
	@Override
	public void executeAuthenticateCommand(String login, String password) {
		// Any earlier task is detached and cancelled first, so only the newest login can call
		// back.
		if(manager!=null){
			manager.delegate = null;
			manager.cancel(true);
			manager = null;
		}
		manager = new MurAuthenticateRequestTask(root);
		manager.delegate = this;
		manager.login(MobyKActivity.currentApplicationId,login,password);
	}

	@Override
	public void executionComplete() {
		super.executionComplete();
		if(manager!=null){
			manager.delegate = null;
			manager.cancel(true);
			manager = null;
		}
	}

}
