/*
 * Requests a key for the AMK manager's current reservation. On success the collect action
 * continues; on failure the error type and code are reported and shown to the user through the
 * base class.
 */
package com.telnodex.mykey.vendor.action;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.mykey.model.Reservation;
import com.telnodex.mykey.vendor.AMKManager;
import com.zenravel.client.android.mobyk.object.action.collect.CollectActionVo;

public class AMKRequestKeyCommand extends AbstractAMKCommand {

    private final static String TAG = "AMKRequestKeyCommand";

    @Override
    protected void execute(MyKeyActivity ctx, final CollectActionVo action) {
        // The reservation is read from the manager when the command executes, not carried in the
        // action.
        final Reservation reservation = ctx.getAMKManager().getCurrentReservation();
        ctx.getAMKManager().requestKey(reservation, new AMKManager.AMKCallback() {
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
