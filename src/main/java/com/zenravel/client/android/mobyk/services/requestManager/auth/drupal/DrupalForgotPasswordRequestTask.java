/*
 * Asks a Drupal backend on a background thread to send a password-reset mail to an address, and
 * reports success or failure to a delegate under "mur/client/resetPassword". forgotPassword stores
 * the mail and starts the task. doInBackground returns the service's boolean, or false when the
 * service throws. onPostExecute treats only true as success.
 */
package com.zenravel.client.android.mobyk.services.requestManager.auth.drupal;

import android.os.AsyncTask;
import android.util.Log;

import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.plugin.drupal.exception.AuthentificationException;
import com.zenravel.plugin.drupal.exception.ServiceNotAvailableException;
import com.zenravel.plugin.drupal.service.DrupalUserService;
import com.zenravel.plugin.drupal.service.impl.DrupalUserServiceImpl;

import java.net.HttpURLConnection;

public class DrupalForgotPasswordRequestTask extends AsyncTask<DrupalConfigVo, Void, Boolean> {

    private static final String TAG = "DrupalForgotPwdTask";

    private String mail;

    protected int statusCode;

    public RequestTaskDelegate delegate;

    /**
     * A task instance can be executed only once, so create a new one for each request.
     */
    public void forgotPassword(String mail, DrupalConfigVo config) {
        this.mail = mail;
        execute(new DrupalConfigVo[] { config });
    }

    @Override
    protected Boolean doInBackground(DrupalConfigVo... params) {
        DrupalConfigVo config = params[0];

        // Stays false on every exception, so to onPostExecute a failure looks the same as a false
        // reply from the service.
        boolean ret = false;

        DrupalUserService service = new DrupalUserServiceImpl(config);

        try {
            ret = service.userResetPasswordByMail(mail);
        } catch (AuthentificationException ae) {
            Log.e(TAG, "[doInBackground] Failed to reset password, mail: " + this.mail, ae);
            // This is the only catch that records a code; the other catches leave statusCode at 0.
            this.statusCode = ae.getCode();
        } catch (ServiceNotAvailableException sne) {
            Log.e(TAG, "[doInBackground] Failed to reset password, mail: " + this.mail, sne);
        } catch (Exception e) {
            Log.e(TAG, "[doInBackground] Failed to reset password, mail: " + this.mail, e);
        }

        return ret;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);

        if(delegate != null) {
            if(result != null && result) {
                delegate.receiveResult("mur/client/resetPassword", result);
            } else {
                // Example: a false from the service leaves statusCode at 0 and gives
                // INTERNAL_ERROR, while an AuthentificationException with code 404 gives
                // CONNEXION_ERROR.
                RequestTask.RequestTaskErrorType errorType = RequestTask.RequestTaskErrorType.INTERNAL_ERROR;
                if (statusCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
                    errorType = RequestTask.RequestTaskErrorType.CONNEXION_ERROR;
                }
                delegate.receiveError("mur/client/resetPassword", errorType, this.statusCode);
            }
        }
    }
}
