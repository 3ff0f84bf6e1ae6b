/*
 * Places a phone call to the action's link value. It strips the number, asks the activity for the
 * call permission, and on the listener's answer starts an ACTION_CALL intent with a tel: URI.
 * Success and failure both store the number under result_phone in PARAM_EVENTS, and success also
 * puts it under ArgumentType.PHONE in PARAM_RESULT. Failures use code 705 for an empty number, 604
 * for a denied permission and 602 for the wrong context.
 */
package com.zenravel.core.controller.instruction.routing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.ArgumentType;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.proxy.ResponseVo;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.util.HashMap;
import java.util.Map;

public class CallPhoneCommand extends SimpleCommand
{
	private static final String TAG = "CallPhoneCommand";

	/**
	 * Kept as a field so both result methods can report the cleaned number; it is null or empty
	 * when the action gave no number.
	 */
	private String phone;

	@Override
	public void execute(IMobyContext context, Object data)
	{
		super.execute(context, data);

		ActionVo action = (ActionVo) ((Map) data).get("PARAM_ACTION");

		if( context.getContext() instanceof MobyKActivity )
		{
			phone = action.getLinkValue();

			if( phone != null && !phone.isEmpty() )
			{
				//remove the first space
				phone = phone.replaceFirst(" ", "");
				//removes the dashes
				phone = phone.replace("-", "");

				// Only the first space and every dash are removed, so "01 23-45 67" becomes
				// "012345 67".
				executeCall((MobyKActivity)context.getContext(), phone);
			}
			else
			{
				Log.e(TAG, "Error : Phone number is empty.");
				actionFailed("internal_error", 705);
			}
		}
		else
		{
			Log.e(TAG,"Error : Context must be instance of MobyKActivity");
			actionFailed("internal_error", 602);
		}
	}

	private void executeCall(final MobyKActivity activity, final String phone)
	{
		activity.requestCallPhonePermission(new MobyKActivity.RequestPermissionListener(){
			@Override
			public void receiveResult(boolean isOk) {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:"+phone));
				// Permission is checked again instead of relying on isOk, so the call starts only
				// when CALL_PHONE is granted.
				if (ActivityCompat.checkSelfPermission(activity,Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
				{
					activity.startActivity(callIntent);
					actionSucceeded();
				}
				else
				{
					Log.e(TAG, "Error : Call permission not granted.");
					actionFailed("internal_error", 604);
				}
			}
		});
	}

	protected void actionSucceeded()
	{
		HashMap<String, String> maps = new HashMap<String, String>();
		// The cleaned number, not the raw link value, is returned as the result.
		maps.put(ArgumentType.PHONE.name(), phone);
		((Map) getData()).put("PARAM_RESULT", maps);

		Map<String, Object> result = new HashMap<String, Object>();
		result.put("result_phone", phone);
		result.put("error_state", 	ResponseVo.STATE_OK);
		
		((Map) getData()).put("PARAM_EVENTS", result);

		finished();
	}

	/**
	 * Action ko
	 */
	protected void actionFailed(String error_type, int error_code) 
	{
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("result_phone", phone);
		result.put("error_state", ResponseVo.STATE_KO);
		result.put("error_type", 	error_type);
		result.put("error_code", 	error_code);
		
		((Map) getData()).put("PARAM_EVENTS", result);

		finished();
	}
}
