package com.zenravel.client.android.mobyk.services.abstr;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.ActionVo;

/**
 * A command run for an action: prepareToExecute gets the activity and the action, and returns
 * false when the command refuses to run.
 */
public interface ActionCommandInterface extends SimpleCommandInterface {

	boolean prepareToExecute(MobyKActivity root, ActionVo action);
}
