/*
 * Sends a forgotten-password request for a mail address read from a form element, and shows a
 * loader until the subclass's request reports back. Either callback stops the loader, passes the
 * outcome to the superclass and then calls executionComplete.
 */
package com.zenravel.client.android.mobyk.services.auth.command.abstr;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurForgotPasswordActionVo;
import com.zenravel.client.android.mobyk.services.abstr.AbstractActionCommand;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;

public abstract class AbstractForgotPasswordCommand extends AbstractActionCommand implements RequestTaskDelegate {

	public static final String NAME = "mur.command.forgot.password";
	
	@Override
	public String getName() {
		return NAME;
	}
	 
	public AbstractForgotPasswordCommand() {
		super();
	}

	@Override
	public boolean prepareToExecute(MobyKActivity root, ActionVo action) {
		boolean isOk = super.prepareToExecute(root, action);
		MurForgotPasswordActionVo forgotPasswordAction = (MurForgotPasswordActionVo)action;
		if(isOk) {
			// Without a mail element, the action keeps whatever mail it already held.
			if(forgotPasswordAction.getMailElementUid() != null){
				forgotPasswordAction.setMail(root.getContentOfBodyElementUid(forgotPasswordAction.getMailElementUid(), ElementContentTypeEnum.VALUE));		
			}
		}
		return isOk;
	}


	@Override
	public void execute() {
		root.showLoader();
		MurForgotPasswordActionVo forgotPassAction = (MurForgotPasswordActionVo)action;
		MurUserSessionManager userSession = root.getAuthenticateService().getUserSession();
		forgotPassword(forgotPassAction.getMail());
		// The session is cleared as soon as forgotPassword returns, not in a callback, so it
		// happens whatever the request's outcome.
		userSession.clearSession();
	}
	
	protected abstract void forgotPassword(String mail);
	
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
		root.stopLoader();	
		super.dealSuccess(result);
	}

	public void dealError(int statusCode) {
		root.stopLoader();
		super.dealError(statusCode);
	}
	
}
