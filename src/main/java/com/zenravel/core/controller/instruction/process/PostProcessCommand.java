/*
 * Final step of an action's macro. It copies the action's locales and the PARAM_EVENTS map written
 * by the instruction command into the content accessor. It then publishes an ON_SUCCESS or ON_FAIL
 * ActionEvent, carrying the script context, through the root activity and finishes. Outside a
 * MobyKActivity it logs the problem, replaces PARAM_EVENTS with a KO result coded 602 and finishes
 * without publishing.
 */
package com.zenravel.core.controller.instruction.process;

import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.activity.RootControllerActivity;
import com.zenravel.client.android.mobyk.facade.accessor.RootContentAccessorFacade;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.proxy.ResponseVo;
import com.zenravel.client.android.mobyk.services.action.ActionEvent;
import com.zenravel.plugin.context.IContextContainer;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.util.HashMap;
import java.util.Map;

public class PostProcessCommand extends SimpleCommand
{
	private static final String TAG = "PostProcessCommand";

	@Override
	public void execute(IMobyContext context, Object data)
	{
		super.execute(context, data);

		ActionVo action = (ActionVo) ((Map) data).get("PARAM_ACTION");

		if( context.getContext() instanceof MobyKActivity )
		{
			// Publish event(s) resulting from command execution
			RootContentAccessorFacade cf = (RootContentAccessorFacade)context.getContentAccessor();
			cf.setLocales(action.getLocales());
			cf.setParamEvents((Map<String, Object>) ((Map) data).get("PARAM_EVENTS"));
			ActionEvent evt;
			// The choice rests only on the error_state entry; any value other than
			// ResponseVo.STATE_OK publishes ON_FAIL.
			if( cf.getParamEvents().get("error_state") == ResponseVo.STATE_OK )
			{
				evt = new ActionEvent(EventTypeEnum.ON_SUCCESS, action, (IContextContainer) ((Map) data).get("PARAM_SCRIPT_CONTEXT"));
			}
			else
			{
				evt = new ActionEvent(EventTypeEnum.ON_FAIL, action, (IContextContainer) ((Map) data).get("PARAM_SCRIPT_CONTEXT"));
			}
			
			((RootControllerActivity) context.getContext()).publish(evt, cf.getParamEvents());
			// Finishing here lets the macro complete, which in turn unregisters the action's
			// triggers.
			actionSucceeded();
		}
		else
		{
			Log.e(TAG,"Error : Context must be instance of MobyKActivity");
			actionFailed("internal_error", 602);
		}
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
		// Overwrites PARAM_EVENTS in the shared map, for example with {error_state: STATE_KO,
		// error_type: "internal_error", error_code: 602}, then finishes.
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("error_state", ResponseVo.STATE_KO);
		result.put("error_type", error_type);
		result.put("error_code", error_code);
		
		((Map) getData()).put("PARAM_EVENTS", result);

		finished();
	}
}
