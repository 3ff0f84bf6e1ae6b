/*
 * Sends the email-confirmation success for the temporary user held by the AMK manager, then lets
 * the collect action proceed. Both callback outcomes call sendSuccess, so this command never
 * raises an error alert.
 */
package com.telnodex.mykey.vendor.action;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.mykey.model.User;
import com.telnodex.mykey.vendor.AMKManager;
import com.zenravel.client.android.mobyk.object.action.collect.CollectActionVo;

public class AMKEmailConfirmationSuccessCommand extends AbstractAMKCommand {

    private final static String TAG = "AMKEmailConfirmationSuccessCommand";

    @Override
    protected void execute(MyKeyActivity ctx, final CollectActionVo action) {
        // This reads the temporary user, not the current one, so an earlier step must have stored
        // it in the manager.
        User tmpUser = ctx.getAMKManager().getTmpUser();
        ctx.getAMKManager().confirmationSuccessEmail(tmpUser, new AMKManager.AMKCallback() {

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
