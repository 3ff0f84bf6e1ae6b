/*
 * Refreshes the user through the AMK manager without passing any user, then continues the collect
 * action on success or reports and displays the error on failure.
 */
package com.telnodex.mykey.vendor.action;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.mykey.vendor.AMKManager;
import com.zenravel.client.android.mobyk.object.action.collect.CollectActionVo;

public class AMKUserRefreshCommand extends AbstractAMKCommand {

    private final static String TAG = "AMKUserRefreshCommand";

    @Override
    protected void execute(MyKeyActivity ctx, final CollectActionVo action) {
        // No result value is read here; the flow depends only on which callback fires.
        ctx.getAMKManager().refreshUser(new AMKManager.AMKCallback() {
            @Override
            public void onSuccess() {
                sendSuccess(action);
            }

            @Override
            public void onFailed(String internal, int code) {
                sendFailed(internal, code);
            }
        });
    }
}
