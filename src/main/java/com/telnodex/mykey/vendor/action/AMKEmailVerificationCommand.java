/*
 * Requests verification of the AMK manager's current email and then resumes the collect flow. Both
 * callbacks call sendSuccess, so a failed request still closes the loader and continues the
 * action.
 */
package com.telnodex.mykey.vendor.action;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.mykey.model.Email;
import com.telnodex.mykey.vendor.AMKManager;
import com.zenravel.client.android.mobyk.object.action.collect.CollectActionVo;

public class AMKEmailVerificationCommand extends AbstractAMKCommand {

    private final static String TAG = "AMKEmailVerificationCommand";

    @Override
    protected void execute(MyKeyActivity ctx, final CollectActionVo action) {
        // Verification targets whichever email the manager currently holds; nothing is taken from
        // the action.
        final Email email = ctx.getAMKManager().getCurrentEmail();
        ctx.getAMKManager().verificationEmail(email, new AMKManager.AMKCallback() {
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
