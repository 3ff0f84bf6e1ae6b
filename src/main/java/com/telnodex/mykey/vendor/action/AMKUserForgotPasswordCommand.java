/*
 * Starts the forgot-password request for the AMK manager's temporary user and maps the callback
 * onto the collect flow: success continues the action, and failure reports the error type and
 * code.
 */
package com.telnodex.mykey.vendor.action;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.mykey.model.User;
import com.telnodex.mykey.vendor.AMKManager;
import com.zenravel.client.android.mobyk.object.action.collect.CollectActionVo;

public class AMKUserForgotPasswordCommand extends AbstractAMKCommand {

    private final static String TAG = "AMKUserForgotPasswordCommand";

    @Override
    protected void execute(MyKeyActivity ctx, final CollectActionVo action) {
        // Nothing from the action is passed on; the request depends entirely on the user stored in
        // the manager.
        User user = ctx.getAMKManager().getTmpUser();
        ctx.getAMKManager().forgotPassword(user, new AMKManager.AMKCallback() {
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
