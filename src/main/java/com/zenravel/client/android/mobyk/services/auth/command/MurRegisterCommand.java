/*
 * Registers a new account from values read out of form elements. prepareToExecute runs only for a
 * user who is not logged in. It decides whether to keep the credentials, copies login, password
 * and mail into the action, and validates those elements plus any mapped form fields. sendRequest
 * builds a user from the action's mappings, mail and login and sends it with the password. On
 * success the returned JSON becomes the session and the stored account is saved or removed; on
 * error the session is cleared.
 */
package com.zenravel.client.android.mobyk.services.auth.command;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurRegisterActionVo;
import com.zenravel.client.android.mobyk.object.auth.MurUserVo;
import com.zenravel.client.android.mobyk.services.abstr.AbstractMobytApiCommand;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;
import com.zenravel.client.android.mobyk.services.requestManager.MobyApiRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.auth.MurRegisterRequestTask;
import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MurRegisterCommand extends AbstractMobytApiCommand {

	public static final String NAME =  "mur.command.register";
	/**
	 * Set in prepareToExecute when auto-login is asked for, and read in dealSuccess to choose
	 * between saving and removing the stored account.
	 */
	boolean saveAccount = false;

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean prepareToExecute(MobyKActivity root, ActionVo action){
		boolean isOk = super.prepareToExecute(root, action);
		if(isOk){
			MurRegisterActionVo registerAction = (MurRegisterActionVo) action;
			MurUserSessionManager userSession = root.getAuthenticateService().getUserSession();
			if(!userSession.isLogged()){
				List<String> elementsToValid = new ArrayList<String>();				
				// Auto-login applies when the action's flag is set or when the auto-login
				// element's value is exactly "1". For example, a flag of false with an element
				// value of "1" still sets saveAccount.
				if(registerAction.isAutoLogValue()||(registerAction.getAutoLogElementUid()!=null&& "1".equals(root.getContentOfBodyElementUid(registerAction.getAutoLogElementUid(), ElementContentTypeEnum.VALUE)))){
					saveAccount = true;
				}
				if(registerAction.getLoginElementUid()!=null){
					elementsToValid.add(registerAction.getLoginElementUid());
					registerAction.setLogin(root.getContentOfBodyElementUid(registerAction.getLoginElementUid(), ElementContentTypeEnum.VALUE));
				}
				if(registerAction.getPasswordElementUid()!=null){
					elementsToValid.add(registerAction.getPasswordElementUid());
					registerAction.setPassword(root.getContentOfBodyElementUid(registerAction.getPasswordElementUid(), ElementContentTypeEnum.VALUE));
				}
				if(registerAction.getMailElementUid()!=null){
					elementsToValid.add(registerAction.getMailElementUid());
					registerAction.setMail(root.getContentOfBodyElementUid(registerAction.getMailElementUid(), ElementContentTypeEnum.VALUE));
				}
				// Only elements whose uids are set were collected, so only those are validated
				// here.
				if(!root.validBodyElements(elementsToValid)){
					isOk= false;
				}
				if(registerAction.getElementMappings()!=null){
					// A non-null result from validBodyForm means the mapped fields failed
					// validation.
					if(root.validBodyForm(registerAction.getElementMappings()) != null)
					isOk= false;
				}
			}else{
				// A user who is already logged in cannot register, so preparation fails.
				isOk= false;
			}

		}
		return isOk;
	}

	@Override
	public Class<?> getManagerClass() {
		return MurRegisterRequestTask.class;
	}

	@Override
	public void sendRequest(MobyApiRequestTask manager) {
		root.showLoader();
		MurRegisterActionVo registerAction = (MurRegisterActionVo) action;
		MurUserVo user = new MurUserVo(registerAction.getMappings());
		user.setEmail(registerAction.getMail());
		user.setLogin(registerAction.getLogin());
		((MurRegisterRequestTask)manager).registerUser(MobyKActivity.currentApplicationId, user, registerAction.getPassword());			
	}
	
	@Override
	public void dealSuccess(Object result){
		MurRegisterActionVo registerAction = (MurRegisterActionVo) action;
		// The response is cast to JSONObject, so the register task must deliver its result in that
		// form.
		root.getAuthenticateService().getUserSession().registerSession((JSONObject)result);
		if(saveAccount){
			root.getAuthenticateService().getUserSession().saveUserAccount(registerAction.getLogin(), registerAction.getPassword());
		}else{
			root.getAuthenticateService().getUserSession().removeUserAccount();
		}
		root.stopLoader();
		super.dealSuccess(result);
	}
	
	@Override
	public void dealError(int statusCode){
		MurUserSessionManager userSession = root.getAuthenticateService().getUserSession();
		userSession.clearSession();
		root.stopLoader();
		super.dealError(statusCode);		
	}
}
