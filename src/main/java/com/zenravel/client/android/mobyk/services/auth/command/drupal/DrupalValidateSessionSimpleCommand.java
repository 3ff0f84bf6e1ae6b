/*
 * Checks that the Drupal session is still usable and, when an account is saved in preferences,
 * signs in again with the stored credentials instead. Two request tasks may be held, one for login
 * and one for session validation, and each is cancelled and replaced before a new request of the
 * same kind starts. clearHttpManager drops both of them at once. Results come back to this
 * command, which is set as the delegate of each task.
 */
package com.zenravel.client.android.mobyk.services.auth.command.drupal;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.services.auth.DrupalUserSessionManager;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;
import com.zenravel.client.android.mobyk.services.auth.command.abstr.AbstractValidateSessionCommand;
import com.zenravel.client.android.mobyk.services.requestManager.auth.drupal.DrupalAuthenticateRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.auth.drupal.DrupalValidateSessionRequestTask;
import com.zenravel.client.android.mobyk.utils.PreferenceUtils;

public class DrupalValidateSessionSimpleCommand extends AbstractValidateSessionCommand {

    protected DrupalConfigVo config;
    /**
     * Login task started by requestSsid; null when none is active.
     */
    DrupalAuthenticateRequestTask authManager;
    /**
     * Validation task for an existing session; null when none is active.
     */
    DrupalValidateSessionRequestTask valideSessionManager;


    public DrupalValidateSessionSimpleCommand(MobyKActivity root, DrupalConfigVo c) {
        super(root);
        config = c;
    }

    @Override
    protected void validateSession(){

        // A saved account takes priority: the user is logged in again even if a session already
        // exists, and the session is not validated.
        if(PreferenceUtils.accountIsSaved(root)){
            requestSsid();
        }else{
            MurUserSessionManager userSession = root.getAuthenticateService().getUserSession();
            // With no saved account and no logged-in user, no request is made at all.
            if(userSession.isLogged()){

                // Cancel any earlier validation before starting a new one, so only the newest
                // request points back here.
                if(valideSessionManager != null){
                    valideSessionManager.cancel(true);
                    valideSessionManager.delegate = null;
                    valideSessionManager = null;
                }
                valideSessionManager = new DrupalValidateSessionRequestTask(root);
                valideSessionManager.delegate = this;
                // The cast assumes the session manager is the Drupal one; the stored Drupal
                // session and config are what get checked.
                valideSessionManager.validateSession(((DrupalUserSessionManager)userSession).getSession(), config);
            }

        }
    }

    @Override
    protected void requestSsid(){
        if(authManager != null){
            authManager.cancel(true);
            authManager.delegate = null;
            authManager = null;
        }

        authManager = new DrupalAuthenticateRequestTask(this.root);
        authManager.delegate = this;
        // Login and password are read from preferences on every call, so changes to the saved
        // account take effect on the next request.
        authManager.login(PreferenceUtils.getUserAccountLogin(root), PreferenceUtils.getUserAccountPassword(root), config);
    }

    /**
     * Detaches each task before cancelling it so neither keeps a reference to this command, and
     * leaves both fields null.
     */
    @Override
    protected void clearHttpManager(){
        if(valideSessionManager != null){
            valideSessionManager.delegate = null;
            valideSessionManager.cancel(true);
            valideSessionManager = null;
        }

        if(authManager != null){
            authManager.delegate = null;
            authManager.cancel(true);
            authManager = null;
        }

    }

}
