/*
 * Updates the AMK manager's temporary user and turns the callback into the collect outcome:
 * success continues the action, and failure reports the type and code and displays them.
 */
package com.telnodex.mykey.vendor.action;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.mykey.model.User;
import com.telnodex.mykey.vendor.AMKManager;
import com.zenravel.client.android.mobyk.object.action.collect.CollectActionVo;

public class AMKUserUpdateCommand extends AbstractAMKCommand {

    private final static String TAG = "AMKUserUpdateCommand";

    @Override
    protected void execute(MyKeyActivity ctx, final CollectActionVo action) {
        // The temporary user is sent here, not the current user that the logout command uses.
        User user = ctx.getAMKManager().getTmpUser();
        ctx.getAMKManager().updateUser(user, new AMKManager.AMKCallback() {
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
