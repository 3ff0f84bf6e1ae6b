package com.zenravel.client.android.mobyk.services.abstr;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.ActionVo;

/**
 * A service that runs actions by their instruction while it is enabled on an activity.
 */
public interface AbstractActionServiceAdapter {

	void enable(MobyKActivity activity);

	void disable();

	void executeAction(ActionVo action);

	void executeAction(ActionVo action, CommandListener listener);
}
