/*
 * Removes the AMK manager's current mobile once a collect action succeeds. Success continues the
 * action, while failure passes the type and code to sendFailed, which also shows an error alert.
 */
package com.telnodex.mykey.vendor.action;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.mykey.model.Mobile;
import com.telnodex.mykey.vendor.AMKManager;
import com.zenravel.client.android.mobyk.object.action.collect.CollectActionVo;

public class AMKMobileRemoveCommand extends AbstractAMKCommand {

    private final static String TAG = "AMKMobileRemoveCommand";

    @Override
    protected void execute(MyKeyActivity ctx, final CollectActionVo action) {
        // The mobile is taken from the manager's shared state, so it must be set before this
        // command runs.
        final Mobile mobile = ctx.getAMKManager().getCurrentMobile();
        ctx.getAMKManager().removeMobile(mobile, new AMKManager.AMKCallback() {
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
