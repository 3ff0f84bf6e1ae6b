/*
 * Links the device to the logged-in user's push profile by sending the session id and device id,
 * under the current application id, through a new request task whose delegate is this command.
 * clearHttpManager detaches and cancels that task.
 */
package com.zenravel.client.android.mobyk.services.auth.command;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;
import com.zenravel.client.android.mobyk.services.auth.command.abstr.AbstractPushCommand;
import com.zenravel.client.android.mobyk.services.requestManager.auth.MurLinkPushProfileRequestTask;

public class MurLinkPushProfileSimpleCommand extends AbstractPushCommand {

	public static final String NAME =  "mur.command.push.link.profile";
	private MurLinkPushProfileRequestTask linkManager;

	public MurLinkPushProfileSimpleCommand(MobyKActivity root) {
		super(root);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected void executeRequest() {
		MurUserSessionManager userSession = root.getAuthenticateService().getUserSession();
		// A task still pending from an earlier call is cancelled and dropped, so only one link
		// request reports back.
		if(linkManager!=null){
			linkManager.cancel(true);
			linkManager.delegate = null ;
			linkManager = null;
		}
		linkManager = new MurLinkPushProfileRequestTask(root);
		linkManager.delegate = this;
		linkManager.linkPushProfil(MobyKActivity.currentApplicationId, userSession.getSsid(), MobyKActivity.deviceId);	
	}

	@Override
	protected void clearHttpManager() {
		if(linkManager!=null){
			linkManager.delegate = null ;
			linkManager.cancel(true);
			linkManager = null;
		}
	}

}
