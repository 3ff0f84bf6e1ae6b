/*
 * Runs one action as a macro command. It reads the ActionVo stored under "PARAM_ACTION" in the
 * shared data map and registers the action's event triggers with the root activity. It then queues
 * a pre-process step, the command resolved for the instruction and a post-process step, and passes
 * control to MacroCommand. When the macro finishes, the same triggers are unregistered. If no
 * command can be resolved, the triggers are rolled back and a CoreError is thrown. Activity
 * results are forwarded to the queued sub-commands that are activity delegates themselves.
 */
package com.zenravel.core.controller.instruction;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IActivityDelegate;
import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.RootControllerActivity;
import com.zenravel.client.android.mobyk.enums.CustomType;
import com.zenravel.client.android.mobyk.exception.CoreError;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.action.event.MacroScriptVo;
import com.zenravel.client.android.mobyk.utils.CustomProperties;
import com.zenravel.core.controller.instruction.process.PostProcessCommand;
import com.zenravel.core.controller.instruction.process.PreProcessCommand;
import com.zenravel.plugin.proxy.Command;
import com.zenravel.plugin.proxy.MacroCommand;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

public class ActionCommand extends MacroCommand implements IActivityDelegate
{
	private static final String TAG = "ActionCommand";
	
	/**
	 * A weak reference does not keep the context reachable; execute sets it and finished reads it
	 * to unregister triggers, then clears it.
	 */
	WeakReference<IMobyContext> ctxRef;

	@Override
	public void initializeMacroCommand()
	{
		// Sub-commands are queued in execute instead, because the action decides which command
		// runs.
		;
	}
	
	/**
	 * Resolves a class name in steps, where a later step can override an earlier one: first the
	 * uid, then the instruction type if the uid gave nothing, then the custom class whenever it is
	 * set, even over a uid match. For example, with an unmapped uid, a mapped type and custom
	 * class "X" set, the name registered for "X" is used. The class needs a public no-arg
	 * constructor; any reflection failure is logged and null is returned, so the caller falls
	 * back.
	 */
	private static Command generateCustomCommand(ActionVo action)
	{
		Command command = null;

		String type = action.getInstruction();
		String uid = action.getUid();

		// Check if action has a custom command override for its uid
		String className = CustomProperties.getInstance().getCommandClassName(CustomType.ACTION, uid);

		// If none for the uid, uses command type
		if( className == null || className.equals("") ) {
			className = CustomProperties.getInstance().getCommandClassName(CustomType.ACTION, type);
		}

		// Finally, use the action's custom class if present
		if( action.getCustomClass() != null && !action.getCustomClass().isEmpty() ) {
			className = CustomProperties.getInstance().getCommandClassName(CustomType.ACTION, action.getCustomClass());
		}

		if( className != null && !className.equals("") ) {
			try {
				Class<?> classobj = Class.forName(className);
				Constructor<?> constructor = classobj.getConstructor();
				command = (Command)constructor.newInstance();
			}catch ( Exception e ) {
				Log.e(TAG, "[generateCustomCommand] Failed to generate custom Command", e);
			}
		}

		return command;
	}

	@Override
	public void execute(IMobyContext context, Object data)
	{
		ctxRef = new WeakReference<IMobyContext>(context);

		// The same map is passed to every sub-command, which read their inputs from it and write
		// their results into it.
		ActionVo action 				= (ActionVo) ((Map) data).get("PARAM_ACTION");

		// Register triggers if any
		if( action.getTriggers() != null )
		{
			// Each event type is registered with its macro list, which requires the Android
			// context to be a RootControllerActivity.
			for( String evtType : action.getTriggers().keySet() )
			{
				List<MacroScriptVo> macros = action.getTriggers().get(evtType);
				((RootControllerActivity)context.getContext()).registerEvent(evtType, action, macros);
			}
		}

		// Queued first so the accessor is prepared before the instruction command runs.
		addSubCommands(new PreProcessCommand());

		Command command = generateCustomCommand(action);
		if( command == null )
		{
			String operationType 	= action.getInstruction();
			// Fallback lookup in the "mbvcorecontroller" resolver under "commands/" plus the
			// instruction name.
			command = (Command)context.getResolverCustomClass().getCustomObject("mbvcorecontroller", "commands/" + operationType);
		}
		
		if( command != null )
		{
			// The post-process step is queued after the instruction command so it can publish the
			// PARAM_EVENTS that command wrote.
			addSubCommands(command);
			addSubCommands(new PostProcessCommand());
			super.execute(context, data);
		}
		else
		{
			// Undoes the registration made above before throwing, so no trigger stays registered
			// for an action that cannot run.
			if( action.getTriggers() != null )
			{
				for( String evtType : action.getTriggers().keySet() )
				{
					((RootControllerActivity)context.getContext()).unRegisterEvent(evtType, action);
				}
			}
			throw new CoreError("Missing command : "+action.getInstruction());
		}
	}

	@Override
	protected void executeNextCommand(IMobyContext context, Object data)
	{
		super.executeNextCommand(context, data);
	}
	
	@Override
	public void finished()
	{
		// getData() returns the map given to execute; ctxRef must still hold the context here, or
		// the unregister loop fails.
		ActionVo action = (ActionVo) ((Map) getData()).get("PARAM_ACTION");

		// Unregister triggers if any
		if( action.getTriggers() != null )
		{
			for( String evtType : action.getTriggers().keySet() )
			{
				List<MacroScriptVo> macros = action.getTriggers().get(evtType);
				((RootControllerActivity)ctxRef.get().getContext()).unRegisterEvent(evtType, action);
			}
		}

		// Cleared before the superclass finishes, so the context is not referenced after this run.
		ctxRef = null;

		super.finished();
	}

	@Override public void onCreate() {;}
	@Override public void onStart() {;}
	@Override public void onStop() {;}
	@Override public void onPause() {;}
	@Override public void onResume() {;}
	@Override public void onDestroy() {;}
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only sub-commands that implement IActivityDelegate receive the result; every other
		// lifecycle callback here does nothing.
		for (Command command : getSubCommands()) {
			if (command instanceof IActivityDelegate) {
				((IActivityDelegate)command).onActivityResult(requestCode, resultCode, data);
			}
		}

	}
	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {;}
	@Override public void onConfigurationChanged(Configuration newConfig) {;}
	@Override public boolean onBackPressed() { return false; }
	@Override public boolean isSingleInstance() { return false; }

}
