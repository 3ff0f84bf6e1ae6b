/*
 * Sends a forgot-password request for the mail address typed into a form element. prepareToExecute
 * copies that element's value into the action only when the base preparation succeeds and a mail
 * element uid is set; otherwise the action's existing mail is sent. sendRequest shows the loader,
 * issues the request through the manager supplied by the base class, then clears the user session.
 * dealSuccess and dealError both stop the loader before handing over to the base class.
 */
package com.zenravel.client.android.mobyk.services.auth.command;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurForgotPasswordActionVo;
import com.zenravel.client.android.mobyk.services.abstr.AbstractMobytApiCommand;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;
import com.zenravel.client.android.mobyk.services.requestManager.MobyApiRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.auth.MurForgotPasswordRequestTask;
import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;

public class MurForgotPasswordCommand extends AbstractMobytApiCommand {

	public static final String NAME =  "mur.command.forgot.password";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean prepareToExecute(MobyKActivity root, ActionVo action){
		boolean isOk = super.prepareToExecute(root, action);
		// The cast assumes that any action routed to this command is a MurForgotPasswordActionVo.
		MurForgotPasswordActionVo forgotPasswordAction = (MurForgotPasswordActionVo) action;
		if(isOk){
			if(forgotPasswordAction.getMailElementUid()!=null){
				forgotPasswordAction.setMail(root.getContentOfBodyElementUid(forgotPasswordAction.getMailElementUid(), ElementContentTypeEnum.VALUE));
			}
		}
		return isOk;
	}

	@Override
	public Class<?> getManagerClass() {
		return MurForgotPasswordRequestTask.class;
	}

	@Override
	public void sendRequest(MobyApiRequestTask manager) {
		root.showLoader();
		MurForgotPasswordActionVo forgotPassAction = (MurForgotPasswordActionVo) action;
		MurUserSessionManager userSession = root.getAuthenticateService().getUserSession();
		((MurForgotPasswordRequestTask)manager).forgotPassword(MobyKActivity.currentApplicationId, forgotPassAction.getMail());			
		userSession.clearSession();
	}
	
	@Override
	public void dealSuccess(Object result){
		root.stopLoader();
		super.dealSuccess(result);
	}
	
	@Override
	public void dealError(int statusCode){
		root.stopLoader();
		super.dealError(statusCode);
	}
}
