/*
 * Adds the email currently held by the AMK manager once a collect action succeeds, then reports
 * the outcome back to the collect flow through the base class helpers sendSuccess and sendFailed.
 */
package com.telnodex.mykey.vendor.action;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.mykey.model.Email;
import com.telnodex.mykey.vendor.AMKManager;
import com.zenravel.client.android.mobyk.object.action.collect.CollectActionVo;

public class AMKEmailAddCommand extends AbstractAMKCommand {

    private final static String TAG = "AMKEmailAddCommand";

    @Override
    protected void execute(MyKeyActivity ctx, final CollectActionVo action) {
        // The email comes from the manager's shared state, not from the action, so it must be set
        // there before this command runs.
        final Email email = ctx.getAMKManager().getCurrentEmail();
        ctx.getAMKManager().addEmail(email, new AMKManager.AMKCallback() {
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
