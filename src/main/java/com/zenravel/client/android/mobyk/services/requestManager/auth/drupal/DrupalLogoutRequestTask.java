/*
 * Logs a Drupal session out on a background thread and reports the outcome to a delegate under
 * "mur/client/logout". logout stores the session and starts the task. doInBackground calls
 * userLogout and records the code of an AuthentificationException in statusCode. onPostExecute
 * reads that code to choose between CONNEXION_ERROR and INTERNAL_ERROR.
 */
package com.zenravel.client.android.mobyk.services.requestManager.auth.drupal;

import android.os.AsyncTask;
import android.util.Log;

import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.plugin.drupal.exception.AuthentificationException;
import com.zenravel.plugin.drupal.service.DrupalUserService;
import com.zenravel.plugin.drupal.service.impl.DrupalUserServiceImpl;
import com.zenravel.plugin.drupal.vo.DrupalSession;

import java.net.HttpURLConnection;

public class DrupalLogoutRequestTask extends AsyncTask<DrupalConfigVo, Void, Boolean> {

    private static final String TAG = "DrupalLogoutTask";

    private DrupalSession session;

    protected int statusCode;

    /**
     * Must be set before the task finishes; when it is null, the outcome is dropped.
     */
    public RequestTaskDelegate delegate;

    /**
     * The session is stored before execute so that the background step reads it; a task instance
     * can be executed only once.
     */
    public void logout(DrupalSession session, DrupalConfigVo config) {
        this.session = session;

        execute(new DrupalConfigVo[] { config });
    }

    @Override
    protected Boolean doInBackground(DrupalConfigVo... params) {
        DrupalConfigVo config = params[0];

        Boolean isLoggedOut = null;

        DrupalUserService service = new DrupalUserServiceImpl(config);

        try {
            isLoggedOut = service.userLogout(this.session);
        } catch (AuthentificationException ae) {
            // Other exceptions leave statusCode at 0, which onPostExecute maps to INTERNAL_ERROR.
            this.statusCode = ae.getCode();
            Log.e(TAG, "[doInBackground] Failed to logout, code: " + ae.getCode() + ", session: " + this.session, ae);
        } catch (Exception e) {
            Log.e(TAG, "[doInBackground] Failed to logout, session: " + this.session, e);
        }

        // If the logout threw an exception, the result stays null. A logout that returned
        // false is returned as false.
        return isLoggedOut;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);

        if(delegate != null) {
            // A logout that threw an exception gives null and reaches receiveError. A false result
            // still reaches receiveResult, so delegates must check the value.
            if(result != null) {
                delegate.receiveResult("mur/client/logout", result);
            } else {
                RequestTask.RequestTaskErrorType errorType = RequestTask.RequestTaskErrorType.INTERNAL_ERROR;
                // Example: a code of 403 is at least HTTP_MULT_CHOICE (300) and gives
                // CONNEXION_ERROR; the code is passed to receiveError in both cases.
                if (statusCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
                    errorType = RequestTask.RequestTaskErrorType.CONNEXION_ERROR;
                }
                delegate.receiveError("mur/client/logout", errorType, this.statusCode);
            }
        }
    }
}
