/*
 * Requests a DrupalUpdatePasswordToken from the Drupal user service for a reset identified by uid,
 * timestamp and hash, then hands it or an error to the delegate under
 * "mur/client/requestPasswordToken". requestUpdatePasswordToken stores the three values before
 * execute; doInBackground reads them, and onPostExecute runs afterwards on the main thread.
 */
package com.zenravel.client.android.mobyk.services.requestManager.auth.drupal;

import android.os.AsyncTask;
import android.util.Log;

import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.plugin.drupal.exception.ServiceNotAvailableException;
import com.zenravel.plugin.drupal.service.DrupalUserService;
import com.zenravel.plugin.drupal.service.impl.DrupalUserServiceImpl;
import com.zenravel.plugin.drupal.vo.DrupalUpdatePasswordToken;

public class DrupalUpdatePasswordTokenRequestTask extends AsyncTask<DrupalConfigVo, Void, DrupalUpdatePasswordToken> {
    private static final String TAG = "DrupalRequestPswdToken";

    public RequestTaskDelegate delegate;

    private String drupalResetHash;
    private String drupalResetTimestamp;
    private String drupalResetUid;


    @Override
    protected DrupalUpdatePasswordToken doInBackground(DrupalConfigVo... data) {
        DrupalUpdatePasswordToken response = null;
        DrupalConfigVo config = data[0];

        DrupalUserService service = new DrupalUserServiceImpl(config);

        try {
            // The arguments go in the order uid, timestamp, hash, which differs from the order the
            // fields are declared in. A ServiceNotAvailableException leaves response null.
            response = service.userRequestUpdatePasswordToken(drupalResetUid, drupalResetTimestamp, drupalResetHash);
        } catch (ServiceNotAvailableException e) {
            Log.e(TAG, "[doInBackground] Failed to get token ", e);
        }

        return response;
    }

    @Override
    protected void onPostExecute(DrupalUpdatePasswordToken result) {
        super.onPostExecute(result);

        if (delegate != null) {
            if (result != null) {
                delegate.receiveResult("mur/client/requestPasswordToken", result);
            } else {
                // A null result, whether from a caught failure or returned by the service itself,
                // is reported as CONNEXION_ERROR with code 0.
                delegate.receiveError("mur/client/requestPasswordToken", RequestTask.RequestTaskErrorType.CONNEXION_ERROR, 0);
            }
        }
    }

    public void requestUpdatePasswordToken(String drupalResetUid, String drupalResetTimestamp, String drupalResetHash, DrupalConfigVo config) {
        this.drupalResetUid = drupalResetUid;
        this.drupalResetTimestamp = drupalResetTimestamp;
        this.drupalResetHash = drupalResetHash;

        // Use one call per instance, because an AsyncTask executes only once.
        execute(config);
    }
}
