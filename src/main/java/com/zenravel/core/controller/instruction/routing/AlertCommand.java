/*
 * Shows the action's alert as a dialog and finishes only once the user answers. The positive
 * button writes an empty PARAM_RESULT and an OK PARAM_EVENTS map. The negative button or
 * cancelling the dialog writes a KO result with code 603. The OK label falls back to "OK" when the
 * action gives none.
 */
package com.zenravel.core.controller.instruction.routing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.object.action.AlertActionVo;
import com.zenravel.client.android.mobyk.object.proxy.ResponseVo;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.util.HashMap;
import java.util.Map;

public class AlertCommand extends SimpleCommand
{
	@Override
	public void execute(IMobyContext context, Object data)
	{
		super.execute(context, data);

		AlertActionVo action = (AlertActionVo)((Map) data).get("PARAM_ACTION");

		String okLabel = "OK";
		if( action.getOkLabelValue() != null && ! action.getOkLabelValue().isEmpty() )
		{
			okLabel = action.getOkLabelValue();
		}

		String comment = action.getCommentValue();
		String title = action.getTitleValue();
		String cancelLabel = action.getCancelLabelValue();

		// execute returns while the dialog is still open; finished is called later from one of the
		// dialog listeners.
		showAlert(context.getContext(), title, comment, okLabel, cancelLabel);

	}

	protected void showAlert(Context ctx,
							 String title,
							 String msg,
							 String okLabel,
							 String cancelLabel)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		// A null title leaves the dialog untitled, but the message is set even when null.
		if (title != null)
		{
			builder.setTitle(title);
		}
		builder.setMessage(msg);
		// The negative button appears only for a non-empty cancel label; without it, cancelling is
		// the only way to fail.
		if (cancelLabel != null && ! cancelLabel.isEmpty())
		{
			builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					actionFailed("internal_error",603);
				}
			});
		}

		builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				actionSucceeded();
			}
		});

		// Cancelling the dialog, for example with the back key, fails the action just as the
		// negative button does.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog)
			{
				actionFailed("internal_error",603);
			}
		});
		builder.show();
	}

	protected void actionSucceeded()
	{
		// PARAM_RESULT is an empty map, and the OK result carries no error type or code.
		HashMap<String, String> maps = new HashMap<String, String>();
		((Map) getData()).put("PARAM_RESULT", maps);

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
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("error_state", ResponseVo.STATE_KO);
		result.put("error_type", error_type);
		result.put("error_code", error_code);
		
		((Map) getData()).put("PARAM_EVENTS", result);

		finished();
	}
}
