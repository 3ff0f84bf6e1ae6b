/*
 * Changes the user's password by sending the session id, old password and new password for the
 * current application through a new request task delegated to this command. executionComplete runs
 * the base completion first, then detaches and cancels that task.
 */
package com.zenravel.client.android.mobyk.services.auth.command;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.auth.MurUpdatePasswordActionVo;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;
import com.zenravel.client.android.mobyk.services.auth.command.abstr.AbstractUpdatePasswordCommand;
import com.zenravel.client.android.mobyk.services.requestManager.auth.MurUpdatePasswordRequestTask;

public class MurUpdatePasswordCommand extends AbstractUpdatePasswordCommand {
	
	MurUpdatePasswordRequestTask manager;

	@Override
	protected void updatePassword(MurUpdatePasswordActionVo updatePassAction) {
		MurUserSessionManager userSession = root.getAuthenticateService().getUserSession();
		// An earlier task is detached before it is cancelled, so it cannot call back into this
		// command.
		if(manager!=null){
			manager.delegate = null;
			manager.cancel(true);
			manager = null;
		}
		manager = new MurUpdatePasswordRequestTask(root);
		manager.delegate = this;
		manager.updatePassword(MobyKActivity.currentApplicationId,userSession.getSsid(), updatePassAction.getOldPassword(), updatePassAction.getPassword());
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
