/*
 * Registers the AMK manager's temporary user and maps the callback onto the collect flow: success
 * continues the action, and failure reports the error type and code and shows an alert.
 */
package com.telnodex.mykey.vendor.action;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.mykey.model.User;
import com.telnodex.mykey.vendor.AMKManager;
import com.zenravel.client.android.mobyk.object.action.collect.CollectActionVo;

public class AMKUserRegisterCommand extends AbstractAMKCommand {

    private final static String TAG = "AMKUserRegisterCommand";

    @Override
    protected void execute(MyKeyActivity ctx, final CollectActionVo action) {
        // The user must be stored in the manager before this runs, since nothing is read from the
        // action.
        User user = ctx.getAMKManager().getTmpUser();
        ctx.getAMKManager().registerUser(user, new AMKManager.AMKCallback() {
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
