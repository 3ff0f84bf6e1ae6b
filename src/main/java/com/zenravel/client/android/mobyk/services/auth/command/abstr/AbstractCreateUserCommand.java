/*
 * Collects registration data from form elements for a user who is not yet logged in, builds a user
 * object from it and passes it with the password to a subclass's createUser request.
 * prepareToExecute refuses outright when a session is already logged in. Otherwise it fails if
 * element validation or the mapped form check fails. On success the response registers the
 * session, and the credentials are saved or removed according to saveAccount. On error the session
 * is cleared. Each callback handles the outcome before calling executionComplete.
 */
package com.zenravel.client.android.mobyk.services.auth.command.abstr;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurRegisterActionVo;
import com.zenravel.client.android.mobyk.object.auth.MurUserVo;
import com.zenravel.client.android.mobyk.services.abstr.AbstractActionCommand;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class AbstractCreateUserCommand extends AbstractActionCommand implements RequestTaskDelegate {

	public static final String NAME = "mur.command.register";
	
	/**
	 * Set to true in prepareToExecute from the auto-log flag, or from an auto-log element whose
	 * value is exactly "1". dealSuccess reads it.
	 */
	boolean saveAccount = false;
	
	@Override
	public String getName() {
		return NAME;
	}
	 
	public AbstractCreateUserCommand() {
		super();
	}

	@Override
	public boolean prepareToExecute(MobyKActivity root, ActionVo action) {
		boolean isOk = super.prepareToExecute(root, action);
		
		if(isOk){
			MurRegisterActionVo registerAction = (MurRegisterActionVo)action;
			MurUserSessionManager userSession = root.getAuthenticateService().getUserSession();
			if(!userSession.isLogged()) {
				List<String> elementsToValid = new ArrayList<String>();
								
				if(registerAction.isAutoLogValue() || (registerAction.getAutoLogElementUid() != null && "1".equals(root.getContentOfBodyElementUid(registerAction.getAutoLogElementUid(), ElementContentTypeEnum.VALUE)))) {
					saveAccount = true;
				}
				if(registerAction.getLoginElementUid() != null) {
					elementsToValid.add(registerAction.getLoginElementUid());
					registerAction.setLogin(root.getContentOfBodyElementUid(registerAction.getLoginElementUid(), ElementContentTypeEnum.VALUE));
				}
				if(registerAction.getMailElementUid() != null) {
					// When mail and login share one element, its uid goes into the validation list
					// once, while its value is still copied into both login and mail.
					if(!registerAction.getMailElementUid().equals(registerAction.getLoginElementUid())){
						elementsToValid.add(registerAction.getMailElementUid());
					}
					registerAction.setMail(root.getContentOfBodyElementUid(registerAction.getMailElementUid(), ElementContentTypeEnum.VALUE));
				}
				
				if(registerAction.getPasswordElementUid() != null) {
					elementsToValid.add(registerAction.getPasswordElementUid());
					registerAction.setPassword(root.getContentOfBodyElementUid(registerAction.getPasswordElementUid(), ElementContentTypeEnum.VALUE));
				}
				if(!root.validBodyElements(elementsToValid)) {
					isOk = false;
				}
				// validBodyForm signals failure by returning something non-null. A null return
				// leaves isOk as it was, so an earlier validation failure still stands.
				if(registerAction.getElementMappings() != null) { 
					if(root.validBodyForm(registerAction.getElementMappings()) != null) {
						isOk = false;
					}
				}
			} else {
				// An already logged-in session stops registration before any element is read.
				isOk = false;
			}
		}
		return isOk;
	}


	@Override
	public void execute() {
		root.showLoader();
		MurRegisterActionVo registerAction = (MurRegisterActionVo)action;
		
		// The user starts from the action's mappings, and the email and login read during
		// preparation are set on top of them.
		MurUserVo user = new MurUserVo(registerAction.getMappings());

		user.setEmail(registerAction.getMail());
		user.setLogin(registerAction.getLogin());
		createUser(user, registerAction.getPassword());
	}
	
	protected abstract void createUser(MurUserVo user, String password);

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
		MurRegisterActionVo registerAction = (MurRegisterActionVo)action;
		
		// A result that is not a JSONObject fails this cast before any credentials are touched.
		root.getAuthenticateService().getUserSession().registerSession((JSONObject)result);
		if(saveAccount){
			root.getAuthenticateService().getUserSession().saveUserAccount(registerAction.getLogin(), registerAction.getPassword());
		} else {
			root.getAuthenticateService().getUserSession().removeUserAccount();
		}
		root.stopLoader();
		super.dealSuccess(result);
	}

	public void dealError(int statusCode) {
		// A failed registration clears the session before the loader stops and the error is passed
		// up.
		MurUserSessionManager userSession = root.getAuthenticateService().getUserSession();
		userSession.clearSession();

		root.stopLoader();

		super.dealError(statusCode);
	}
	
}
