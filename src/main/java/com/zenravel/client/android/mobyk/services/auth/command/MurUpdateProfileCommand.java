/*
 * Updates the logged-in user's profile with a mail address and mapped fields taken from the form.
 * prepareToExecute fails for a user who is not logged in or whose mapped fields fail validation,
 * and it copies the mail element's value into the action when that uid is set. sendRequest writes
 * the mail and mappings onto the session's profile object and sends it with the session id.
 * Success saves the profile and marks it updated; an error reloads the session instead.
 */
package com.zenravel.client.android.mobyk.services.auth.command;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurUpdateProfileActionVo;
import com.zenravel.client.android.mobyk.object.auth.MurUserVo;
import com.zenravel.client.android.mobyk.services.abstr.AbstractMobytApiCommand;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;
import com.zenravel.client.android.mobyk.services.requestManager.MobyApiRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.auth.MurUpdateProfileRequestTask;
import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;

public class MurUpdateProfileCommand extends AbstractMobytApiCommand {

	public static final String NAME =  "mur.command.update.profile";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean prepareToExecute(MobyKActivity root, ActionVo action){
		boolean isOk = super.prepareToExecute(root, action);
		if(isOk){
			MurUpdateProfileActionVo updateProfileAction = (MurUpdateProfileActionVo) action;
			MurUserSessionManager userSession = root.getAuthenticateService().getUserSession();
			if(userSession.isLogged()){
				if(updateProfileAction.getMailElementUid()!=null){
					updateProfileAction.setMail(root.getContentOfBodyElementUid(updateProfileAction.getMailElementUid(), ElementContentTypeEnum.VALUE));
				}
				if(updateProfileAction.getElementMappings()!=null){
					// A non-null result from validBodyForm is treated as a validation failure.
					if(root.validBodyForm(updateProfileAction.getElementMappings()) != null)
					isOk= false;
				}
			}else{
				isOk= false;
			}

		}
		return isOk;
	}

	@Override
	public Class<?> getManagerClass() {
		return MurUpdateProfileRequestTask.class;
	}

	@Override
	public void sendRequest(MobyApiRequestTask manager) {
		root.showLoader();
		MurUpdateProfileActionVo updateProfileAction = (MurUpdateProfileActionVo) action;
		String ssid = root.getAuthenticateService().getUserSession().getSsid();
		MurUserVo userUpdate = root.getAuthenticateService().getUserSession().getProfile();
		// When no mail element uid was set, this is whatever mail the action already held.
		userUpdate.setEmail(updateProfileAction.getMail());
		userUpdate.insertMapping(updateProfileAction.getMappings());
		((MurUpdateProfileRequestTask)manager).updateProfile(MobyKActivity.currentApplicationId, ssid, userUpdate);			
	}
	
	@Override
	public void dealSuccess(Object result){
		root.getAuthenticateService().getUserSession().saveProfile();
		root.getAuthenticateService().getUserSession().profileIsUpdated();
		root.stopLoader();
		super.dealSuccess(result);
	}
	
	@Override
	public void dealError(int statusCode){
		// On failure the session is reloaded rather than saved, the counterpart of saveProfile on
		// success.
		root.getAuthenticateService().getUserSession().loadSession();
		root.stopLoader();
		super.dealError(statusCode);		
	}
}
