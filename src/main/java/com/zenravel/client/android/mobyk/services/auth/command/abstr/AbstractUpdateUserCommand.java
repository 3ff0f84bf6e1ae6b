/*
 * Updates the logged-in user's profile. prepareToExecute reads the mail element and checks the
 * mapped form fields, and refuses when nobody is logged in. execute writes the mail and mappings
 * into the profile object taken from the session and hands it to the subclass's updateProfile. On
 * success the profile is saved and marked updated. On error the session is reloaded. Both
 * callbacks stop the loader and pass the outcome to the superclass before calling
 * executionComplete.
 */
package com.zenravel.client.android.mobyk.services.auth.command.abstr;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurUpdateProfileActionVo;
import com.zenravel.client.android.mobyk.object.auth.MurUserVo;
import com.zenravel.client.android.mobyk.services.abstr.AbstractActionCommand;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;

public abstract class AbstractUpdateUserCommand extends AbstractActionCommand implements RequestTaskDelegate {

	public static final String NAME = "mur.command.update.profile";
	
	@Override
	public String getName() {
		return NAME;
	}
	 
	@Override
	public boolean prepareToExecute(MobyKActivity root, ActionVo action) {
		boolean isOk = super.prepareToExecute(root, action);
		
		if(isOk){
			MurUpdateProfileActionVo updateProfileAction = (MurUpdateProfileActionVo)action;
			MurUserSessionManager userSession = root.getAuthenticateService().getUserSession();
			if(userSession.isLogged()) {
				if(updateProfileAction.getMailElementUid() != null) {
					updateProfileAction.setMail(root.getContentOfBodyElementUid(updateProfileAction.getMailElementUid(), ElementContentTypeEnum.VALUE));
				}
				if(updateProfileAction.getElementMappings() != null) { 
					
					// A non-null return from validBodyForm means the form failed, which cancels
					// the command.
					if(root.validBodyForm(updateProfileAction.getElementMappings()) != null) {
						isOk = false;
					}
				}
				
			} else {
				isOk = false;
			}
		}
		return isOk;
	}
	
	@Override
	public void receiveResult(String method, Object result) {
		dealSuccess(result);
		executionComplete();
	}

	@Override
	public void receiveError(String method, RequestTask.RequestTaskErrorType error, int statusCode) {
		dealError(statusCode);
		executionComplete();
	}
	
	@Override
	public void execute() {
		root.showLoader();
		MurUpdateProfileActionVo updateProfileAction = (MurUpdateProfileActionVo)action;
		MurUserVo userUpdate = root.getAuthenticateService().getUserSession().getProfile();
		// The mail is set even when no mail element was read. In that case it is whatever the
		// action already held.
		userUpdate.setEmail(updateProfileAction.getMail());
		userUpdate.insertMapping(updateProfileAction.getMappings());
		updateProfile(userUpdate);
	}
	
	protected abstract void updateProfile(MurUserVo userUpdate);

	@Override
	public void dealSuccess(Object result) {
		root.getAuthenticateService().getUserSession().saveProfile();
		root.getAuthenticateService().getUserSession().profileIsUpdated();
		root.stopLoader();
		super.dealSuccess(result);
	}

	public void dealError(int statusCode) {
		// On failure the session is reloaded instead of saved, the counterpart of saveProfile in
		// dealSuccess.
		root.getAuthenticateService().getUserSession().loadSession();
		root.stopLoader();
		super.dealError(statusCode);
	}
	
}
