/*
 * Resets the password for the AMK manager's temporary user. It continues the collect action on
 * success and, on failure, reports the error, closes the loader and shows an alert.
 */
package com.telnodex.mykey.vendor.action;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.mykey.model.User;
import com.telnodex.mykey.vendor.AMKManager;
import com.zenravel.client.android.mobyk.object.action.collect.CollectActionVo;

public class AMKUserResetPasswordCommand extends AbstractAMKCommand {

    private final static String TAG = "AMKUserResetPasswordCommand";

    @Override
    protected void execute(MyKeyActivity ctx, final CollectActionVo action) {
        // This reads the temporary user, so an earlier step must have stored it in the manager.
        User user = ctx.getAMKManager().getTmpUser();
        ctx.getAMKManager().resetPassword(user, new AMKManager.AMKCallback() {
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
