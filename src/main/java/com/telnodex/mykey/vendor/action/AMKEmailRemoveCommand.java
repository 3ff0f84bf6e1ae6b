/*
 * Removes the AMK manager's current email and then resumes the collect flow. Both callbacks report
 * success, so the loader is stopped and the action completes even when the removal fails.
 */
package com.telnodex.mykey.vendor.action;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.mykey.model.Email;
import com.telnodex.mykey.vendor.AMKManager;
import com.zenravel.client.android.mobyk.object.action.collect.CollectActionVo;

public class AMKEmailRemoveCommand extends AbstractAMKCommand {

    private final static String TAG = "AMKEmailRemoveCommand";

    @Override
    protected void execute(MyKeyActivity ctx, final CollectActionVo action) {
        // The email comes from the manager's shared state rather than from the action, so
        // whichever email was last set as current is the one removed.
        final Email email = ctx.getAMKManager().getCurrentEmail();
        ctx.getAMKManager().removeEmail(email, new AMKManager.AMKCallback() {
            @Override
            public void onSuccess() {
                sendSuccess(action);
            }

            // A failure does not stop the flow; it continues as on success.
            @Override
            public void onFailed(String internal, int code) {
                sendSuccess(action);
            }
        });
    }
}
