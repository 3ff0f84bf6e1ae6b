/*
 * Logs out the AMK manager's current user and maps the result onto the collect flow: it continues
 * on success, and reports and displays the error on failure.
 */
package com.telnodex.mykey.vendor.action;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.mykey.model.User;
import com.telnodex.mykey.vendor.AMKManager;
import com.zenravel.client.android.mobyk.object.action.collect.CollectActionVo;

public class AMKUserLogoutCommand extends AbstractAMKCommand {

    private final static String TAG = "AMKUserLogoutCommand";

    @Override
    protected void execute(MyKeyActivity ctx, final CollectActionVo action) {
        // Unlike the login and update commands, this reads the current user rather than the
        // temporary one.
        User user = ctx.getAMKManager().getCurrentUser();
        ctx.getAMKManager().logoutUser(user, new AMKManager.AMKCallback() {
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
