/*
 * Opens a chooser for an ACTION_SEND intent addressed to the link value of the ActionVo under
 * "PARAM_ACTION", with the action's title as subject and its comment as body. Success stores the
 * subject, message and address under the ArgumentType names in "PARAM_RESULT". A context that is
 * not a MobyKActivity fails with internal_error 602. Both paths call finished() before execute
 * returns.
 */
package com.zenravel.core.controller.instruction.routing;

import android.content.Intent;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.ArgumentType;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.proxy.ResponseVo;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.util.HashMap;
import java.util.Map;

public class SendEmailCommand extends SimpleCommand {
    private static final String TAG = "SendEmailCommand";

    @Override
    public void execute(IMobyContext context, Object data) {
        super.execute(context, data);

        ActionVo action = (ActionVo) ((Map<String, Object>) data).get("PARAM_ACTION");
        if (context.getContext() instanceof MobyKActivity) {

            String email = action.getLinkValue();
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            // EXTRA_EMAIL takes an array of addresses, so the single address is wrapped in a
            // one-element array.
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, action.getTitleValue());
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, action.getCommentValue());

            // The chooser lets the user pick the app. Success is reported once the chooser has
            // started, not when a mail is actually sent.
            context.getContext().startActivity(Intent.createChooser(emailIntent, "Send mail..."));

            actionSucceeded(action.getTitleValue(), action.getCommentValue(), email);
        } else {
            Log.e(TAG, "Error : Context must be instance of MobyKActivity");
            actionFailed("internal_error", 602);
        }
    }

    /**
     * The values come straight from the action without checks, so any of them may be null in the
     * result map.
     */
    protected void actionSucceeded(String title, String comment, String email) {
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put(ArgumentType.SUBJECT.name(), title);
        maps.put(ArgumentType.MESSAGE.name(), comment);
        maps.put(ArgumentType.ADDRESS.name(), email);
        ((Map<String, Object>) getData()).put("PARAM_RESULT", maps);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("error_state", ResponseVo.STATE_OK);
        ((Map<String, Object>) getData()).put("PARAM_EVENTS", result);
        finished();
    }

    protected void actionFailed(String error_type, int error_code) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("error_state", ResponseVo.STATE_KO);
        result.put("error_type", error_type);
        result.put("error_code", error_code);
        ((Map<String, Object>) getData()).put("PARAM_EVENTS", result);
        finished();
    }
}
