/*
 * Deletes the user through the AMK manager, passing no user argument, then resumes the collect
 * action on success or reports and displays the error on failure.
 */
package com.telnodex.mykey.vendor.action;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.mykey.vendor.AMKManager;
import com.zenravel.client.android.mobyk.object.action.collect.CollectActionVo;

public class AMKUserDeleteCommand extends AbstractAMKCommand {

    private final static String TAG = "AMKUserDeleteCommand";

    @Override
    protected void execute(MyKeyActivity ctx, final CollectActionVo action) {
        ctx.getAMKManager().deleteUser(new AMKManager.AMKCallback() {
            @Override
            public void onSuccess() {
                // sendSuccess hands the action back to the base class and stops the loader that
                // was shown before execute ran.
                sendSuccess(action);
            }

            @Override
            public void onFailed(String type, int code) {
                sendFailed(type, code);
            }
        });
    }
}
