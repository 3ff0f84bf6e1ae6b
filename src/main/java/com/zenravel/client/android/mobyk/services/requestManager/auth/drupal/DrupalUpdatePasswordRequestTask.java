/*
 * Changes a Drupal user's password using a token in the background, then hands the updated user or
 * an error to the delegate under "mur/client/updatePasswordWithToken". updatePasswordWithToken
 * stores the session, user id, token and new password in fields before execute, because
 * doInBackground receives only the config.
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
import com.zenravel.plugin.drupal.vo.DrupalSession;
import com.zenravel.plugin.drupal.vo.DrupalUser;

public class DrupalUpdatePasswordRequestTask extends AsyncTask<DrupalConfigVo, Void, DrupalUser> {
    private static final String TAG = "DrupalUpdatePwdTask";

    public RequestTaskDelegate delegate;

    private String userId;
    private String token;
    private String password;
    private DrupalSession drupalSession;


    @Override
    protected DrupalUser doInBackground(DrupalConfigVo... data) {
        DrupalUser user = null;
        DrupalConfigVo config = data[0];

        DrupalUserService service = new DrupalUserServiceImpl(config);

        try {
            // Only ServiceNotAvailableException is caught here, and in that case user stays null.
            user = service.userUpdatePasswordWithToken(drupalSession, userId, token, password);
        } catch (ServiceNotAvailableException e) {
            Log.e(TAG, "[doInBackground] Failed to get token ", e);
        }

        return user;
    }

    @Override
    protected void onPostExecute(DrupalUser result) {
        super.onPostExecute(result);

        if (delegate != null) {
            if (result != null) {
                delegate.receiveResult("mur/client/updatePasswordWithToken", result);
            } else {
                // Every failure is reported as CONNEXION_ERROR with code 0, since this task keeps
                // no status code.
                delegate.receiveError("mur/client/updatePasswordWithToken", RequestTask.RequestTaskErrorType.CONNEXION_ERROR, 0);
            }
        }
    }

    public void updatePasswordWithToken(DrupalSession drupalSession, String userId, String token, String password, DrupalConfigVo config) {
        this.drupalSession = drupalSession;
        this.userId = userId;
        this.token = token;
        this.password = password;

        // The fields must be set before execute so that the background thread sees them; an
        // AsyncTask instance runs only once.
        execute(config);
    }
}
