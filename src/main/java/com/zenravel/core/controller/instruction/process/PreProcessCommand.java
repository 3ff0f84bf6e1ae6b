/*
 * First step of an action's macro. It loads the content accessor with the shared PARAM_EVENTS map,
 * the PARAM_SCRIPT_CONTEXT container and the action's locales. It then runs the action's
 * preExecuteAction hook against that accessor and finishes, so the next queued command can start.
 */
package com.zenravel.core.controller.instruction.process;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.facade.accessor.RootContentAccessorFacade;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.proxy.ResponseVo;
import com.zenravel.plugin.context.IContextContainer;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.util.HashMap;
import java.util.Map;

public class PreProcessCommand extends SimpleCommand
{
	private static final String TAG = "PreProcessCommand";

	@Override
	public void execute(IMobyContext context, Object data)
	{
		super.execute(context, data);
		
		ActionVo action = (ActionVo) ((Map) data).get("PARAM_ACTION");

		RootContentAccessorFacade cf = (RootContentAccessorFacade)context.getContentAccessor();
		cf.setParamEvents((Map<String, Object>) ((Map) data).get("PARAM_EVENTS"));
		// Set script context
		cf.setScriptContextContainer((IContextContainer) ((Map) data).get("PARAM_SCRIPT_CONTEXT"));
		// Define locales
		cf.setLocales(action.getLocales());

		// Runs only after the accessor is filled, because the hook receives the accessor and reads
		// from it.
		action.preExecuteAction(context, cf);
		actionSucceeded();
	}

	protected void actionSucceeded()
	{
		finished();		
	}

	/**
	 * Action ko
	 */
	protected void actionFailed(String error_type, int error_code) 
	{
		// Replaces PARAM_EVENTS with a KO result that holds the given type and code, then
		// finishes.
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("error_state", ResponseVo.STATE_KO);
		result.put("error_type", error_type);
		result.put("error_code", error_code);
		
		((Map) getData()).put("PARAM_EVENTS", result);

		finished();
	}
}
