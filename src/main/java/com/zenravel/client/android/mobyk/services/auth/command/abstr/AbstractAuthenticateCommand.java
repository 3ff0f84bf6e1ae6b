/*
 * Reads the login and password from form elements and validates them, then hands them to a
 * subclass that sends the authentication request and reports back through the RequestTaskDelegate
 * callbacks. prepareToExecute must run first, because it fills the action's login and password and
 * sets saveAccount, and execute and dealSuccess then read these. On success the returned JSON
 * object registers the session, and the credentials are either stored or removed. On error only
 * the loader is stopped. Both callbacks handle the outcome before calling executionComplete.
 */
package com.zenravel.client.android.mobyk.services.auth.command.abstr;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurAuthenticateActionVo;
import com.zenravel.client.android.mobyk.services.abstr.AbstractActionCommand;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;
import com.zenravel.plugin.context.accessor.IContextContentAccessor;
import com.zenravel.plugin.context.model.VariableDefinitionVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class AbstractAuthenticateCommand extends AbstractActionCommand implements RequestTaskDelegate {

	public static final String NAME = "mur.command.authenticate";
	
	/**
	 * Becomes true in prepareToExecute when the action's auto-log flag is set or its auto-log
	 * element holds exactly "1". A value of "0" or an empty value leaves it unchanged. dealSuccess
	 * reads it to decide whether to keep or drop the stored account.
	 */
	boolean saveAccount = false;
	
	@Override
	public String getName() {
		return NAME;
	}
	 
	public AbstractAuthenticateCommand() {
		super();
	}

	@Override
	public boolean prepareToExecute(MobyKActivity root, ActionVo action) {
		boolean isOk = super.prepareToExecute(root, action);
		MurAuthenticateActionVo authAction = (MurAuthenticateActionVo)action;
		
		if(isOk) {
			List<String> elementsToValid = new ArrayList<String>();
			
			
			// The element's value is compared to "1" only when an auto-log element uid is given,
			// so an action with neither the flag nor an element never turns saving on.
			if(authAction.isAutoLogValue() || (authAction.getAutoLogElementUid() != null && "1".equals(root.getContentOfBodyElementUid(authAction.getAutoLogElementUid(), ElementContentTypeEnum.VALUE)))){
				saveAccount = true;
			}
			if(authAction.getLoginElementUid() != null){
				authAction.setLogin(root.getContentOfBodyElementUid(authAction.getLoginElementUid(), ElementContentTypeEnum.VALUE));
				elementsToValid.add(authAction.getLoginElementUid());
			}
			if(authAction.getPasswordElementUid() != null){
				authAction.setPassword(root.getContentOfBodyElementUid(authAction.getPasswordElementUid(), ElementContentTypeEnum.VALUE));
				elementsToValid.add(authAction.getPasswordElementUid());
			}
			// Only the elements that were actually read are validated. With no login or password
			// element the list is empty, and the result of validBodyElements alone decides.
			if(!root.validBodyElements(elementsToValid)){
				isOk = false;
			}
		
		}
		return isOk;
	}
	
	/**
	 * Clears the three reset variables in the context. A name with no variable definition is
	 * skipped.
	 */
	public void clearDeepLinkingVariables() {
		clearValueForVariable("drupal_reset_uid");
		clearValueForVariable("drupal_reset_hash");
		clearValueForVariable("drupal_reset_timestamp");
		
	}

	private void clearValueForVariable(String name) {
		IContextContentAccessor facade = root.getFacadeAccessor().getContextContentAccessor();
		VariableDefinitionVo varDef = facade.getVariableDefinitionByName(name);
		if(varDef!=null) {
			facade.clearValueInVariable(varDef);
		}
	}


	@Override
	public void execute() {
		root.showLoader();
		MurAuthenticateActionVo authAction = (MurAuthenticateActionVo)action;
		executeAuthenticateCommand(authAction.getLogin(), authAction.getPassword());
	}
	
	public abstract void executeAuthenticateCommand(String login, String password);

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
		MurAuthenticateActionVo authAction = (MurAuthenticateActionVo)action;

		// result must be the JSONObject delivered by the request, and any other type fails this
		// cast. The session is registered before the stored credentials are saved or removed.
		root.getAuthenticateService().getUserSession().registerSession((JSONObject)result);
		if(saveAccount){
			root.getAuthenticateService().getUserSession().saveUserAccount(authAction.getLogin(), authAction.getPassword());
		} else {
			root.getAuthenticateService().getUserSession().removeUserAccount();
		}
		root.stopLoader();	
		super.dealSuccess(result);
	}

	public void dealError(int statusCode) {
		root.stopLoader();
		super.dealError(statusCode);
	}
	
}
