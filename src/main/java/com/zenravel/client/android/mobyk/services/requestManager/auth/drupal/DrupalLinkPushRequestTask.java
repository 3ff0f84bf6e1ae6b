/*
 * Registers a token with a Drupal push service for a given session on a background thread, and
 * hands the service's response to a delegate. registerToken stores the session, token and
 * language, then starts the task. doInBackground calls pushRegister with the fixed platform string
 * "android". onPostExecute delivers the response under "drupalLink", or an error chosen from
 * statusCode.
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

import java.net.HttpURLConnection;

public class DrupalLinkPushRequestTask extends AsyncTask<DrupalConfigVo, Void, DrupalPushResponse> {

    private static final String TAG = "DrupalLinkPushTask";

    private DrupalSession session;
    private String token;
    private String lang;

    protected int statusCode;

    /**
     * When this is null, the outcome of the request is dropped.
     */
    public RequestTaskDelegate delegate;

    /**
     * The fields are set before execute so that the background step reads them; each task instance
     * can be executed only once.
     */
    public void registerToken(DrupalSession session, String token, String lang, DrupalConfigVo config) {
        this.session = session;
        this.token = token;
        this.lang = lang;

        execute(new DrupalConfigVo[] { config });
    }

    @Override
    protected DrupalPushResponse doInBackground(DrupalConfigVo... params) {
        DrupalConfigVo config = params[0];

        DrupalPushService service = new DrupalPushServiceImpl(config);
        DrupalPushResponse response = null;

        try {
            // A null response from the service is handled the same as a failure in onPostExecute.
            response = service.pushRegister(this.session, this.token, "android", this.lang);
        } catch (AuthentificationException ae) {
            // Only this catch records a code; other exceptions leave statusCode at 0, which
            // becomes INTERNAL_ERROR.
            this.statusCode = ae.getCode();
            Log.e(TAG, "[doInBackground] Failed to link push, code: " + ae.getCode() + ", session: " + this.session, ae);
        } catch (Exception e) {
            Log.e(TAG, "[doInBackground] Failed to link push, session: " + this.session, e);
        }

        return response;
    }

    @Override
    protected void onPostExecute(final DrupalPushResponse result) {
        super.onPostExecute(result);

        if(delegate != null) {
            if(result != null) {
                delegate.receiveResult("drupalLink", result);
            } else {
                RequestTask.RequestTaskErrorType errorType = RequestTask.RequestTaskErrorType.INTERNAL_ERROR;
                // Example: a code of 401 is at least HTTP_MULT_CHOICE (300) and gives
                // CONNEXION_ERROR; the code is passed to receiveError in both cases.
                if (statusCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
                    errorType = RequestTask.RequestTaskErrorType.CONNEXION_ERROR;
                }
                delegate.receiveError("drupalLink", errorType, this.statusCode);
            }
        }
    }
}
