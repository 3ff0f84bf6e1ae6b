/*
 * Runs one context instruction by registering the definition's trigger scripts on the root
 * activity, looking up the target variable through the ContextProxy, and handing the actual change
 * to a sub-command. The sub-command is either a custom class named for the definition or one
 * resolved under "commands/<operation>". It reports back through a listener, and the "error_state"
 * in its result map decides whether an ON_SUCCESS or ON_FAIL ContextEvent is published. finished()
 * then unregisters the same trigger keys through the weakly held context, so each execute pairs
 * one registration with one unregistration.
 */
package com.zenravel.core.data.instruction;

import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.activity.RootControllerActivity;
import com.zenravel.client.android.mobyk.enums.CustomType;
import com.zenravel.client.android.mobyk.object.action.event.MacroScriptVo;
import com.zenravel.client.android.mobyk.object.action.instruction.context.ContextInstructionParamsVo;
import com.zenravel.client.android.mobyk.object.action.instruction.context.ContextInstructionVo;
import com.zenravel.client.android.mobyk.utils.CustomProperties;
import com.zenravel.plugin.context.ContextEvent;
import com.zenravel.plugin.context.ContextProxy;
import com.zenravel.plugin.context.model.VariableDefinitionVo;
import com.zenravel.plugin.proxy.Command;
import com.zenravel.plugin.proxy.CommandListener;
import com.zenravel.plugin.proxy.CustomContextApiFacade;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

public class PutInContextCommand extends SimpleCommand {

	private final static String TAG = "PutInContextCommand";
	/**
	 * Held weakly so the command does not keep the context reachable; finished() dereferences it
	 * to unregister triggers, so it relies on execute having set it first, and it is cleared once
	 * unregistering is done.
	 */
	WeakReference<IMobyContext> contextRef = null;
	/**
	 * The delegate for the current execution; it stays null when no command could be resolved, and
	 * cancel() resets it to null.
	 */
	private SimpleCommand subCommand = null;

	public PutInContextCommand() {
	}

	@Override
	public void execute(IMobyContext context, Object data) {
		super.execute(context, data);
		// Set before any failure path, because commandFailed calls finished(), which reads
		// contextRef.
		contextRef = new WeakReference<IMobyContext>(context);

		// data must be a ContextInstructionParamsVo, otherwise the cast throws ClassCastException
		// before anything is registered.
		final ContextInstructionParamsVo editParam = (ContextInstructionParamsVo) data;

		final ContextProxy proxy = (ContextProxy) CustomContextApiFacade.getInstance().retrieveProxy("com.zenravel.plugin.context.ContextProxy");
		// Each trigger key is an event type mapped to the scripts to run; the context's
		// getContext() must be a RootControllerActivity, and finished() unregisters by the same
		// keys.
		if(editParam.getDefinition().getTriggers() != null){
			for(String eventType :editParam.getDefinition().getTriggers().keySet()){
				List<MacroScriptVo> triggersToRegister = editParam.getDefinition().getTriggers().get(eventType);
				((RootControllerActivity)context.getContext()).registerEvent(eventType, editParam.getDefinition(), triggersToRegister);
			}
		}
		// A null result means no variable is declared at that path, so no sub-command runs and the
		// instruction ends with ON_FAIL and a null response.
		VariableDefinitionVo variable = proxy.getVariableDefinitionByPath(editParam.getDefinition().getVariablePath());
		if (variable != null)
		{
			// The multiple flag only chooses which private method runs; both resolve the
			// sub-command the same way.
			if (variable.getDefinition().isMultiple())
				executePutCollectionInContextCommand(context, editParam);
			else {
				executePutSingleDataInContextCommand(context, editParam);
			}
		}
		else {
			Log.e(TAG, editParam.getDefinition().getVariablePath() + " not exist.");
			commandFailed(context, editParam, null);
		}
	}

	@Override
	public void cancel() {
		// The listener is detached before cancelling, so a cancel notification from the
		// sub-command cannot reach commandWillCanceled below, which would publish ON_FAIL and
		// finish this command.
		if (subCommand != null) {
			subCommand.setCommandListener(null);
			subCommand.cancel();
			subCommand = null;
		}

		super.cancel();
	}

	/**
	 * Maps the definition's custom class key to a class name for CustomType.ACTION, then builds it
	 * through its public no-arg constructor. It returns null when no key is set, when the mapping
	 * gives null or "", or when any reflective step or the SimpleCommand cast throws; that
	 * exception is logged and the caller falls back to the resolver.
	 */
	private static SimpleCommand generateCustomCommand(ContextInstructionVo action) {
		String className = null;
		if (action.getCustomClass() != null && !action.getCustomClass().isEmpty()) {
			className = CustomProperties.getInstance().getCommandClassName(CustomType.ACTION, action.getCustomClass());
		}
		if (className != null && !className.equals("")) {
			try {
				Class<?> t = Class.forName(className);
				Constructor<?> c = t.getConstructor();
				return (SimpleCommand) c.newInstance();
			}
			catch (Exception e) {
				Log.e(TAG, "[generateCustomCommand] Failed to generate custom Command", e);
			}
		}

		return null;
	}

	private void executePutSingleDataInContextCommand(IMobyContext context, ContextInstructionParamsVo param) {
		subCommand = generateCustomCommand(param.getDefinition());
		if (subCommand == null) {
			// replace removes every "context_" in the operation value, so for example
			// "context_clear" becomes "clear" and the resolver is asked for "commands/clear" in
			// "mbvcoredata".
			String operationType = param.getDefinition().getOperation().getOperationType().getValue2()
					.replace("context_", "");
			subCommand = (SimpleCommand) context.getResolverCustomClass()
					.getCustomObject("mbvcoredata", "commands/" + operationType);
		}
		executeSubCommand(context, param);
	}

	private void executePutCollectionInContextCommand(IMobyContext context, ContextInstructionParamsVo param) {
		subCommand = generateCustomCommand(param.getDefinition());
		if (subCommand == null) {
			String operationType = param.getDefinition().getOperation().getOperationType().getValue2()
					.replace("context_", "");
			subCommand = (SimpleCommand) context.getResolverCustomClass()
					.getCustomObject("mbvcoredata", "commands/" + operationType);
		}
		executeSubCommand(context, param);
	}

	/**
	 * The listener is installed before execute, so a sub-command that finishes synchronously
	 * inside execute is still observed.
	 */
	private void executeSubCommand(final IMobyContext context, final ContextInstructionParamsVo instructionParams) {
		if (subCommand != null) {
			subCommand.setCommandListener(new CommandListener() {

				@Override
				public void commandStarted(Command command) {
				}

				@Override
				public void commandWillCanceled(Command command) {
					commandFailed(context, instructionParams, null);
				}

				@SuppressWarnings("unchecked")
				@Override
				public void commandFinished(Command command, Object data) {
					// The sub-command's data must be a Map; "error_state" is compared with ==
					// rather than equals, and the sibling commands store ContextProxy.STATE_OK
					// itself under that key.
					if (((Map<String, Object>) data).get("error_state") == ContextProxy.STATE_OK) {
						commandsucceeded(context, instructionParams, (Map<String, Object>) data);
					}
					else {
						commandFailed(context, instructionParams, (Map<String, Object>) data);
					}
				}
			});
			// The sub-command gets the same params object, so the definition and script context
			// used for the events below are the ones it acted on.
			subCommand.execute(context, instructionParams);
		}
		else {
			// La definition ne gerer aucune action
			commandFailed(context, instructionParams, null);
		}
	}

	/**
	 * Publishes ON_SUCCESS with the sub-command's result map, then sends a context-updated
	 * notification for the variable path, which happens only on success, and finishes.
	 */
	protected void commandsucceeded(IMobyContext root, ContextInstructionParamsVo editParams, Map<String, Object> response) {
		ContextEvent event = new ContextEvent(com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum.ON_SUCCESS,
				editParams.getDefinition(), response, editParams.getScriptContext());
		((MobyKActivity) root.getContext()).publish(event, response);

		ContextProxy.sendContextUpdatedNotification(root.getContext(), editParams.getDefinition().getVariablePath());
		finished();
	}

	/**
	 * response is null when the variable is missing, no sub-command was resolved or the
	 * sub-command was cancelled; no update notification is sent on failure.
	 */
	protected void commandFailed(IMobyContext root, ContextInstructionParamsVo editParams, Map<String, Object> response) {
		ContextEvent event = new ContextEvent(com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum.ON_FAIL,
				editParams.getDefinition(), response, editParams.getScriptContext());
		((MobyKActivity) root.getContext()).publish(event, response);

		finished();
	}

	@Override
	public void finished() {
		// Reads the params back through getData(), which must still be the
		// ContextInstructionParamsVo given to execute, so the trigger keys registered there are
		// the ones removed here.
		ContextInstructionParamsVo editParam = (ContextInstructionParamsVo) getData();
		if(editParam.getDefinition().getTriggers() != null){
			for(String eventType :editParam.getDefinition().getTriggers().keySet()){
				((RootControllerActivity)contextRef.get().getContext()).unRegisterEvent(eventType, editParam.getDefinition());
			}
		}
		contextRef = null;
		super.finished();
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}
}
