/*
 * Checks that a logged-in user's session is still valid, and falls back to a new session id from a
 * saved account when it is not. Subclasses send the requests through validateSession and
 * requestSsid, and they release them in clearHttpManager. Replies come back through receiveResult
 * and receiveError, keyed by method path. A result from either path is registered into the user
 * session by dealSuccess. Failures go through dealError. Completion and cancel both null root, so
 * execute must not be called again afterwards.
 */
package com.zenravel.client.android.mobyk.services.auth.command.abstr;

import android.util.Log;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.AppCommand;
import com.zenravel.client.android.mobyk.services.abstr.CommandListener;
import com.zenravel.client.android.mobyk.services.abstr.SimpleCommandInterface;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.client.android.mobyk.utils.BroadcastUtils;
import com.zenravel.client.android.mobyk.utils.PreferenceUtils;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public abstract class AbstractValidateSessionCommand implements SimpleCommandInterface, RequestTaskDelegate {

    private static final String TAG = "ValidateSessionCommand";

    /**
     * Returned by getName and passed to the listener when the command completes or is cancelled.
     */
    public static final String NAME = "mur.command.valid.session";
    @Override
    public String getName(){return NAME;}

    /**
     * Gives access to the authenticate service; cancel and commandComplete set it to null, so any
     * later use of root would fail.
     */
    protected MobyKActivity root;

    /**
     * Nulled right after it is told of completion or cancel, so each of those is reported at most
     * once.
     */
    private CommandListener listener;

    public AbstractValidateSessionCommand( MobyKActivity root) {
        this.root = root;
    }

    @Override
    public void execute() {
        MurUserSessionManager userSession = root.getAuthenticateService().getUserSession();
        // When no user is logged in, no request is sent and the listener gets no callback.
        if (userSession.isLogged()) {
            //validate session
            validateSession();
        }
    }

    protected abstract void validateSession();

    /**
     * Reached when the session check fails with an internal error. With a saved account it asks
     * for a new session id; otherwise it fails with 600, which is not one of the codes that clear
     * the session.
     */
    private void sessionIsInvalid() {
        if (PreferenceUtils.accountIsSaved(root)) {
            requestSsid();
        } else {
            dealError(600);
        }
    }

    protected abstract void requestSsid();

    @Override
    public void receiveResult(String method, Object result) {
        // Both paths answer with the session JSON that dealSuccess registers; replies for any
        // other path are ignored.
        if (method.equals("mur/client/session")) {
            dealSuccess(result);
        } else if (method.equals("mur/client/authenticate")) {
            dealSuccess(result);
        }
    }

    @Override
    public void receiveError(String method, RequestTask.RequestTaskErrorType error, int codeError) {
        // Only internal errors are split by path: a failed session check falls back to
        // sessionIsInvalid instead of failing at once. Any other error type fails directly with
        // the server's code.
        if(error==RequestTask.RequestTaskErrorType.INTERNAL_ERROR){
            if (method.equals("mur/client/session")) {
                sessionIsInvalid();
            }else if (method.equals("mur/client/authenticate")) {
                dealError(codeError);
            }
        }
        else{
            dealError(codeError);
            commandComplete();
        }
    }

    @Override
    public void cancel() {
        // The listener hears commandIsCanceled instead of commandIsCompleted.
        root = null;
        clearHttpManager();
        if(listener!=null){
            listener.commandIsCanceled(getName());
            listener = null;
        }
    }

    protected abstract void clearHttpManager();

    protected void commandComplete() {
        root = null;
        clearHttpManager();
        if(listener!=null){
            listener.commandIsCompleted(getName());
            listener = null;
        }
    }

    @Override
    public void setListener(CommandListener commandListener) {
        this.listener = commandListener;
    }

    @Override
    public void dealSuccess(Object result) {
        // Needs root to still be set, so it only works before completion or cancel.
        MurUserSessionManager userSession = root.getAuthenticateService().getUserSession();
        if (userSession != null) {
            // The result must be a JSONObject; success is reported before completion so the
            // listener sees both in that order.
            userSession.registerSession((JSONObject) result);
            if(listener!=null){listener.commandHasSucceeded(result);}
            commandComplete();
        }
        else {
            Log.w(TAG, "Failed to deal success, userSession is null");
            dealError(751);
        }
    }

    @Override
    public void dealError(int errorCode) {
        // 401, 403 and 406 mean the server rejected the session. The local session is cleared and
        // "Session expired" is broadcast before the failure is reported; for example, code 600
        // skips this block.
        if(errorCode==HttpURLConnection.HTTP_UNAUTHORIZED || errorCode==HttpURLConnection.HTTP_FORBIDDEN || errorCode==HttpURLConnection.HTTP_NOT_ACCEPTABLE){
            // remove session
            MurUserSessionManager userSession = root.getAuthenticateService().getUserSession();
            userSession.clearSession();

            BroadcastUtils.doBroadcastString(root, AppCommand.SEND_MESSAGE, "Session expired");
        }
        if(listener!=null){listener.commandHasFailed(errorCode);}
        commandComplete();
    }

}
