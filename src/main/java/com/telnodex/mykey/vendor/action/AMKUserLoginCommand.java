/*
 * Logs in the AMK manager's temporary user, then continues the collect action on success. On
 * failure it reports the error and shows it in an alert through sendFailed.
 */
package com.telnodex.mykey.vendor.action;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.mykey.model.User;
import com.telnodex.mykey.vendor.AMKManager;
import com.zenravel.client.android.mobyk.object.action.collect.CollectActionVo;

public class AMKUserLoginCommand extends AbstractAMKCommand {

    private final static String TAG = "AMKUserLoginCommand";

    @Override
    protected void execute(MyKeyActivity ctx, final CollectActionVo action) {
        // Login reads the temporary user, while the logout command reads the current user.
        User user = ctx.getAMKManager().getTmpUser();
        ctx.getAMKManager().loginUser(user, new AMKManager.AMKCallback() {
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
