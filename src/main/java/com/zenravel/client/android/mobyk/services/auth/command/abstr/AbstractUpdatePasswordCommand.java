/*
 * Changes the password either for a logged-in user or through a reset link whose values are held
 * in context variables. prepareToExecute reads the old and new passwords from form elements and
 * copies the reset values into fields. execute then decides whether the subclass's updatePassword
 * may run. receiveResult routes by method name: a token response goes to onReceiveToken, a
 * token-based update clears the reset variables and fields, and any other result saves the account
 * and registers the session. Errors stop the loader before executionComplete is called.
 */
package com.zenravel.client.android.mobyk.services.auth.command.abstr;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurUpdatePasswordActionVo;
import com.zenravel.client.android.mobyk.services.abstr.AbstractActionCommand;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;
import com.zenravel.plugin.context.accessor.IContextContentAccessor;
import com.zenravel.plugin.context.model.VariableDefinitionVo;
import com.zenravel.plugin.drupal.vo.DrupalUpdatePasswordToken;

public abstract class AbstractUpdatePasswordCommand extends AbstractActionCommand implements RequestTaskDelegate {

	public static final String NAME = "mur.command.update.password";
	/**
	 * Passed with the profile's login to saveUserAccount in dealSuccess. Nothing in this class
	 * assigns it.
	 */
	public String password;
	public String drupalResetUid;
	public String drupalResetHash;
	public String drupalResetTimestamp;
	
	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean prepareToExecute(MobyKActivity root, ActionVo action) {
		boolean isOk = super.prepareToExecute(root, action);
		MurUpdatePasswordActionVo updatePassAction = (MurUpdatePasswordActionVo)action;

		if(isOk) {
			if(updatePassAction.getOldPasswordElementUid() != null){
				updatePassAction.setOldPassword(root.getContentOfBodyElementUid(updatePassAction.getOldPasswordElementUid(), ElementContentTypeEnum.VALUE));
			}

			if(updatePassAction.getPasswordElementUid() != null){
				updatePassAction.setPassword(root.getContentOfBodyElementUid(updatePassAction.getPasswordElementUid(), ElementContentTypeEnum.VALUE));
			}
			

			//  On regarde si le changement de password s'effectue par deep link à partir d'un mail.
			//
			drupalResetUid = getValueForVariable("drupal_reset_uid");
			// The hash and timestamp are read only when a reset uid exists. Otherwise they keep
			// their earlier values.
			if(drupalResetUid!=null) {
				drupalResetHash = getValueForVariable("drupal_reset_hash");
				drupalResetTimestamp = getValueForVariable("drupal_reset_timestamp");
			}
			
		}
		return isOk;
	}
	

	/**
	 * Empties both the context variables and the copied fields, so a later execute without a login
	 * is refused.
	 */
	private void clearDeepLinkingVariables() {
		clearValueForVariable("drupal_reset_uid");
		clearValueForVariable("drupal_reset_hash");
		clearValueForVariable("drupal_reset_timestamp");
		
		drupalResetUid = null;
		drupalResetHash = null;
		drupalResetTimestamp = null;
	}

	/**
	 * Looks up the variable definition by name and returns its value as a String. A null value
	 * gives null, and a non-String value fails the cast.
	 */
	private String getValueForVariable(String name) {
		IContextContentAccessor facade = root.getFacadeAccessor().getContextContentAccessor();
		VariableDefinitionVo varDef = facade.getVariableDefinitionByName(name);
		Object value = facade.getValueInVariable(varDef);
		value = value!=null?(String)value:null;
		return (String)value;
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
		MurUserSessionManager userSession = root.getAuthenticateService().getUserSession();
		
		if(userSession.isLogged() || drupalResetUid!=null) { // utilisateur connecté, ou réinitialisation du mot de passe par le biais d'un deeplink provenant d'un mail.
	
			root.showLoader();
			MurUpdatePasswordActionVo updatePassAction = (MurUpdatePasswordActionVo)action;

			updatePassword(updatePassAction);
			
		} else {
			// No request is started, so the error and completion are signalled right here.
			this.dealError(750);
			executionComplete();
		}
	}
	
	protected abstract void updatePassword(MurUpdatePasswordActionVo action);
	
	@Override
	public void receiveResult(String method, Object result) {
		// A token response only reaches onReceiveToken. In this branch the loader stays shown and
		// executionComplete is not called.
		if(method=="mur/client/requestPasswordToken") {
			onReceiveToken((DrupalUpdatePasswordToken)result);
		} else if(method=="mur/client/updatePasswordWithToken") {
			clearDeepLinkingVariables();
			root.stopLoader();
			// Calls the superclass dealSuccess directly, bypassing this class's override, so a
			// token-based update neither saves the account nor registers the session.
			super.dealSuccess(result);
			executionComplete();
		} else {
			dealSuccess(result);
			executionComplete();
		}
	}

	/**
	 * Called when a password token is received for a reset started from a mail link
	 * @param passwordToken
	 */
	protected void onReceiveToken(DrupalUpdatePasswordToken passwordToken) {
		// spécialisé dans les classe extensions si besoin
	}

	@Override
	public void receiveError(String method, RequestTask.RequestTaskErrorType error, int codeError) {
		dealError(codeError);
		executionComplete();
	}

	@Override
	public void dealSuccess(Object result) {
		// Saves the credentials under the current profile's login, then registers the session
		// without a response argument.
		root.getAuthenticateService().getUserSession().saveUserAccount(root.getAuthenticateService().getUserSession().getProfile().getLogin(), password);
		root.getAuthenticateService().getUserSession().registerSession();
		root.stopLoader();
		super.dealSuccess(result);
	}

	public void dealError(int statusCode) {
		root.stopLoader();
		super.dealError(statusCode);;
	}
	
}
