/*
 * Asks the root activity to go back to the previous module. On success nothing is written at once:
 * the command waits until bodyIsReady, through ICallModuleCommand, writes an OK result and
 * finishes. When going back fails, or the context is not a RootControllerActivity, a KO result is
 * written straight away.
 */
package com.zenravel.core.controller.instruction.routing;

import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.RootControllerActivity;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.proxy.ResponseVo;
import com.zenravel.client.android.mobyk.services.action.command.ICallModuleCommand;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.util.HashMap;
import java.util.Map;

public class BackCommand extends SimpleCommand implements ICallModuleCommand
{
	private static final String TAG = "BackCommand";

	@Override
	public void execute(IMobyContext context, Object data)
	{
		super.execute(context, data);

		String error_type = null;
		int error_code;
		boolean is_ok;

		if( context.getContext() instanceof RootControllerActivity )
		{
			RootControllerActivity root = (RootControllerActivity) context.getContext();

			is_ok = root.backToOldModule();
			if (is_ok)
			{
				error_code = 601;
			}
			else
			{
				// A failure reported by the activity gets a null error_type and code 0.
				error_code = 0;
			}
		}
		else
		{
			Log.e(TAG,"Error : Context must be instance of RootControllerActivity");
			is_ok = false;
			error_type = "internal_error";
			error_code = 602;
		}

		if( is_ok )
		{
			// The command stays open here; it finishes in bodyIsReady once the new body is ready.
			;
		}
		else
		{
			actionFailed(error_type, error_code);
		}
	}

	/**
	 * Only bodyIsReady completes the command, so this earlier callback is ignored.
	 */
	@Override public void beforeBodyIsReady(BodyModuleView module) {;}

	@Override
	public void bodyIsReady(BodyModuleView module, MobytListVo mobyts)
	{
		actionSucceeded();
	}

	protected void actionSucceeded()
	{
		// The OK result has no error type or code.
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("error_state", ResponseVo.STATE_OK);
		
		((Map) getData()).put("PARAM_EVENTS", result);

		finished();
	}

	/**
	 * Action ko
	 */
	protected void actionFailed(String error_type, int error_code)
	{
		// error_type can be null here, as on the path where backToOldModule returns false.
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("error_state", ResponseVo.STATE_KO);
		result.put("error_type", error_type);
		result.put("error_code", error_code);

		((Map) getData()).put("PARAM_EVENTS", result);

		finished();
	}
}
