/*
 * Sends a password update for the AMK manager's temporary user. Success lets the collect action
 * proceed; failure reports the type and code, stops the loader and shows an alert.
 */
package com.telnodex.mykey.vendor.action;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.mykey.model.User;
import com.telnodex.mykey.vendor.AMKManager;
import com.zenravel.client.android.mobyk.object.action.collect.CollectActionVo;

public class AMKUserPasswordChangeCommand extends AbstractAMKCommand {

    private final static String TAG = "AMKUserPasswordChangeCommand";

    @Override
    protected void execute(MyKeyActivity ctx, final CollectActionVo action) {
        // No value is taken from the action; the update uses only the temporary user.
        User user = ctx.getAMKManager().getTmpUser();
        ctx.getAMKManager().updatePasswordUser(user, new AMKManager.AMKCallback() {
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
