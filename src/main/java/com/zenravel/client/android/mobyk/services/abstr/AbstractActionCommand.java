/*
 * Base for action commands: prepareToExecute stores the activity and action for execute to use,
 * executionComplete releases them, and results are forwarded to an optional listener.
 */
package com.zenravel.client.android.mobyk.services.abstr;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.ActionVo;

public abstract class AbstractActionCommand implements ActionCommandInterface {
	protected MobyKActivity root;
	protected ActionVo action;
	private CommandListener commandListener;

	@Override
	public boolean prepareToExecute(MobyKActivity root, ActionVo action) {
		this.root = root;
		this.action = action;
		// The default accepts every action; a subclass overrides this to refuse one.
		return true;
	}

	@Override
	public abstract void execute();

	public void executionComplete(){
		this.action = null;
		this.root = null;
	}


	@Override
	public void setListener(CommandListener listener) {
		commandListener = listener;
	}

	@Override
	public void cancel(){
		// Commands that can be cancelled must override this, since the default always throws.
		throw new UnsupportedOperationException();
	}


	@Override
	public void dealSuccess(Object data) {
		if (commandListener != null) {
			commandListener.commandHasSucceeded(data);
		}
	}

	@Override
	public void dealError(int errorCode) {
		if (commandListener != null) {
			commandListener.commandHasFailed(errorCode);
		}
	}

}
