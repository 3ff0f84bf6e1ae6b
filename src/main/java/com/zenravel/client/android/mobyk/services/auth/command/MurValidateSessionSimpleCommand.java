/*
 * Keeps a session valid through two request paths, both using this command as delegate.
 * validateSession checks the stored session id with the server, but only when the user is logged
 * in. requestSsid logs in again with the account login and password held in preferences. Each path
 * replaces its own earlier task, and clearHttpManager detaches and cancels both.
 */
package com.zenravel.client.android.mobyk.services.auth.command;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;
import com.zenravel.client.android.mobyk.services.auth.command.abstr.AbstractValidateSessionCommand;
import com.zenravel.client.android.mobyk.services.requestManager.auth.MurAuthenticateRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.auth.MurValidateSessionRequestTask;
import com.zenravel.client.android.mobyk.utils.PreferenceUtils;

public class MurValidateSessionSimpleCommand extends AbstractValidateSessionCommand {

	/**
	 * The two task fields are independent, so a login and a validation can be pending at the same
	 * time.
	 */
	MurAuthenticateRequestTask authManager;
	MurValidateSessionRequestTask valideSessionManager;

	public MurValidateSessionSimpleCommand(MobyKActivity root) {
		super(root);
	}

	@Override
	protected void validateSession() {
		MurUserSessionManager userSession = root.getAuthenticateService().getUserSession();
		// When the user is not logged in, nothing is sent and no callback follows from this
		// method.
		if(userSession.isLogged()){
			if(valideSessionManager!=null){
				valideSessionManager.cancel(true);
				valideSessionManager.delegate = null ;
				valideSessionManager = null;
			}
			valideSessionManager = new MurValidateSessionRequestTask(root);
			valideSessionManager.delegate = this;
			valideSessionManager.validateSession(MobyKActivity.currentApplicationId,userSession.getSsid());
		}
		
	}

	@Override
	protected void requestSsid() {
		if(authManager!=null){
			authManager.cancel(true);
			authManager.delegate = null ;
			authManager = null;
		}
		authManager = new MurAuthenticateRequestTask(root);
		authManager.delegate = this;
		authManager.login(MobyKActivity.currentApplicationId,PreferenceUtils.getUserAccountLogin(root),PreferenceUtils.getUserAccountPassword(root));
	}

	@Override
	protected void clearHttpManager() {
		if(valideSessionManager!=null){
		valideSessionManager.delegate = null ;
		valideSessionManager.cancel(true);
		valideSessionManager = null;
		}
		if(authManager!=null){
			authManager.delegate = null ;
			authManager.cancel(true);
			authManager = null;
		}
	}

}
