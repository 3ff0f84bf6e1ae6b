/*
 * Sends the registration-email success for the AMK manager's temporary user and logs entry at
 * debug level. Success continues the collect action; failure goes through sendFailed, which
 * reports the error, stops the loader and shows an alert.
 */
package com.telnodex.mykey.vendor.action;

import android.util.Log;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.mykey.model.User;
import com.telnodex.mykey.vendor.AMKManager;
import com.zenravel.client.android.mobyk.object.action.collect.CollectActionVo;

public class AMKUserEmailSuccessCommand extends AbstractAMKCommand {

    private final static String TAG = "AMKUserEmailSuccess";

    @Override
    protected void execute(MyKeyActivity ctx, final CollectActionVo action) {
        Log.d(TAG, "execute");
        // Uses the temporary user held by the manager, not the current one.
        User user = ctx.getAMKManager().getTmpUser();
        ctx.getAMKManager().registrationSuccessEmail(user, new AMKManager.AMKCallback() {
            @Override
            public void onSuccess() {
                sendSuccess(action);
            }

            @Override
            public void onFailed(String type, int code) {
                sendFailed(type, code);
            }
        });
    }
}
