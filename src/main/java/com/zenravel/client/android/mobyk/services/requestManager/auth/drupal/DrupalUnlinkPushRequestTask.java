/*
 * Sends a request to unregister a push token from a Drupal session on a background thread and
 * reports the outcome to a delegate. The caller sets the delegate, then calls unregisterToken,
 * which stores the session and token in fields before execute so that doInBackground can read
 * them. onPostExecute then reports either the response or an error, both under the key
 * "drupalLink".
 */
package com.zenravel.client.android.mobyk.services.requestManager.auth.drupal;

import android.os.AsyncTask;
import android.util.Log;

import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.plugin.drupal.exception.AuthentificationException;
import com.zenravel.plugin.drupal.service.DrupalPushService;
import com.zenravel.plugin.drupal.service.impl.DrupalPushServiceImpl;
import com.zenravel.plugin.drupal.vo.DrupalPushResponse;
import com.zenravel.plugin.drupal.vo.DrupalSession;

public class DrupalUnlinkPushRequestTask extends AsyncTask<DrupalConfigVo, Void, DrupalPushResponse> {
    private static final String TAG = "DrupalUnlinkPushTask";

    public RequestTaskDelegate delegate;
    /**
     * Set only from an AuthentificationException; it stays 0 for any other failure.
     */
    protected int statusCode;

    private DrupalSession session;
    private String token;

    @Override
    protected DrupalPushResponse doInBackground(DrupalConfigVo... data) {
        DrupalPushResponse response = null;
        DrupalConfigVo config = data[0];

        DrupalPushService service = new DrupalPushServiceImpl(config);

        try {
            // Any exception leaves response null, which onPostExecute turns into an error report.
            response = service.pushUnregister(session, token);
        } catch (AuthentificationException e) {
            statusCode = e.getCode();
            Log.e(TAG, "[doInBackground] Failed to logout, code: " + e.getCode() + ", session: " + session + ", token: " + token, e);
        } catch (Exception e) {
            Log.e(TAG, "[doInBackground] Failed to unlink push, session: " + session + ", token: " + token, e);
        }

        return response;
    }

    @Override
    protected void onPostExecute(DrupalPushResponse result) {
        super.onPostExecute(result);

        if (delegate != null) {
            if (result != null) {
                delegate.receiveResult("drupalLink", result);
            } else {
                // An authentication failure with code 401 gives CONNEXION_ERROR with 401; a
                // generic exception leaves statusCode at 0, giving INTERNAL_ERROR with 0.
                RequestTask.RequestTaskErrorType errorType = statusCode >= 300 ? RequestTask.RequestTaskErrorType.CONNEXION_ERROR : RequestTask.RequestTaskErrorType.INTERNAL_ERROR;
                delegate.receiveError("drupalLink", errorType, statusCode);
            }
        }
    }

    public void unregisterToken(DrupalSession session, String token, DrupalConfigVo config) {
        this.session = session;
        this.token = token;

        // An AsyncTask runs only once, so each unregistration needs a new instance.
        execute(config);
    }
}
