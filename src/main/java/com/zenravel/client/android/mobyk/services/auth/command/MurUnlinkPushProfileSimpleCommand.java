/*
 * Unlinks the device from the logged-in user's push profile by sending the session id and device
 * id, under the current application id, through a new request task whose delegate is this command.
 * clearHttpManager detaches and cancels that task, mirroring the link command.
 */
package com.zenravel.client.android.mobyk.services.auth.command;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;
import com.zenravel.client.android.mobyk.services.auth.command.abstr.AbstractPushCommand;
import com.zenravel.client.android.mobyk.services.requestManager.auth.MurUnlinkPushProfileRequestTask;

public class MurUnlinkPushProfileSimpleCommand  extends AbstractPushCommand {

	public static final String NAME = "mur.command.push.unlink.profile";
	private MurUnlinkPushProfileRequestTask unlinkManager;

	public MurUnlinkPushProfileSimpleCommand(MobyKActivity root) {
		super(root);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected void executeRequest() {
		MurUserSessionManager userSession = root.getAuthenticateService().getUserSession();
		// Any task left from an earlier call is cancelled and dropped before a new one is created,
		// so one request at a time reports back.
		if(unlinkManager!=null){
			unlinkManager.cancel(true);
			unlinkManager.delegate = null ;
			unlinkManager = null;
		}
		unlinkManager = new MurUnlinkPushProfileRequestTask(root);
		unlinkManager.delegate = this;
		unlinkManager.unlinkPushProfil(MobyKActivity.currentApplicationId, userSession.getSsid(),MobyKActivity.deviceId);		
	}

	@Override
	protected void clearHttpManager() {
		if(unlinkManager!=null){
			unlinkManager.delegate = null ;
			unlinkManager.cancel(true);
			unlinkManager = null;
		}		
	}

}
