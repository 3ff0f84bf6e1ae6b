/*
 * Dispatches actions to commands by instruction name: enable stores the activity and lets the
 * subclass fill the command map, and executeAction looks up the command for the action's
 * instruction, then prepares and runs it. disable clears everything, and calls made while disabled
 * do nothing.
 */
package com.zenravel.client.android.mobyk.services.abstr;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.ActionVo;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractMurActionService implements AbstractActionServiceAdapter {

	/**
	 * Keyed by instruction string; each command instance is reused across calls, so state set on
	 * it lasts until the next call.
	 */
	private Map<String, ActionCommandInterface> commands = new HashMap<>();
	private boolean enabled;
	private MobyKActivity root;

	protected abstract void initializeCommands(Map<String, ActionCommandInterface> commands);

	/* (non-Javadoc)
	 * @see com.zenravel.client.android.mobyk.services.abstr.AbstractActionServiceAdapter#enable(com.zenravel.client.android.mobyk.activity.MobyKActivity)
	 */
	@Override
	public void enable(MobyKActivity activity) {
		root = activity;
		enabled = true;
		initializeCommands(commands);
	}

	/* (non-Javadoc)
	 * @see com.zenravel.client.android.mobyk.services.abstr.AbstractActionServiceAdapter#disable()
	 */
	@Override
	public void disable() {
		root = null;
		enabled = false;
		commands.clear();
	}

	/* (non-Javadoc)
	 * @see com.zenravel.client.android.mobyk.services.abstr.AbstractActionServiceAdapter#executeAction(com.zenravel.client.android.mobyk.object.action.ActionVo)
	 */
	@Override
	public void executeAction(ActionVo action){
		// Passes no listener, so the results of this call are not reported.
		this.executeAction(action, null);
	}

	/* (non-Javadoc)
	 * @see com.zenravel.client.android.mobyk.services.abstr.AbstractActionServiceAdapter#executeAction(com.zenravel.client.android.mobyk.object.action.ActionVo, com.zenravel.client.android.mobyk.services.abstr.CommandListener)
	 */
	@Override
	public void executeAction(ActionVo action, CommandListener listener){
		if (isEnabled()) {
			ActionCommandInterface command = commands.get(action.getInstruction());
			// Replaces any listener left on the shared command by an earlier call.
			command.setListener(listener);
			if (command.prepareToExecute(root, action)) {
				command.execute();
			} else {
				// A command that refuses to prepare reports error 703 to the listener instead of
				// running.
				command.dealError(703);
			}
		}
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @return the root
	 */
    public MobyKActivity getRoot() {
		return root;
	}

}
