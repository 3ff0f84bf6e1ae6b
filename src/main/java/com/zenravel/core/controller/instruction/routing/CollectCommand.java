/*
 * Submits the action's form through the CollectProxy. It refuses with code 602 while the activity
 * waits for a body, hides the soft keyboard, and validates the form against the action's element
 * mappings. If validation returns a message, it shows an error popup and fails with 703. A valid
 * form is sent with the current context history and the user uid, and the listener finishes with
 * an OK result or a KO result typed by its code. Results go into the shared data map as
 * PARAM_RESULT and PARAM_EVENTS.
 */
package com.zenravel.core.controller.instruction.routing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.collect.CollectActionVo;
import com.zenravel.client.android.mobyk.object.proxy.ResponseVo;
import com.zenravel.client.android.mobyk.services.collect.CollectFormManager;
import com.zenravel.client.android.mobyk.services.collect.CollectProxy;
import com.zenravel.mobyk.R;
import com.zenravel.plugin.proxy.CustomContextApiFacade;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.util.HashMap;
import java.util.Map;

public class CollectCommand extends SimpleCommand
{
	private static final String TAG = "CollectCommand";

	@Override
	public void execute(IMobyContext context, Object data)
	{
		super.execute(context, data);

		final CollectActionVo action = (CollectActionVo) ((Map) data).get("PARAM_ACTION");

		if( context.getContext() instanceof MobyKActivity )
		{
			MobyKActivity activity = (MobyKActivity)context.getContext();

			//Si on attend un body, le submit est désactivé
			if (!activity.isWaitingABody())
			{
				// Cacher le clavier si necessaire
				if( activity.getCurrentFocus() != null )
				{
					// The keyboard is hidden through the focused view's window token, which is why
					// this step is skipped when nothing has focus.
					InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}

				// msg stays null when there is no body module, so validation is skipped and the
				// form is submitted.
				String msg = null;
				if (activity.getBodyModule() != null)
				{
					msg = activity.getBodyModule().validForm(action.getElementMappings());
				}

				// A non-null message from validForm is treated as invalid input and shown to the
				// user.
				if( msg != null )
				{
					displayPopupError(context.getContext(), msg);
					// The popup stays up while the command has already finished with a failure.
					actionFailed("internal_error", 703);
				}
				else
				{
					// The proxy is fetched by name from the plugin facade, and collect reports its
					// outcome only through the listener.
					CollectProxy collectProxy = (CollectProxy) CustomContextApiFacade.getInstance().retrieveProxy("CollectProxy");
					collectProxy.collect(activity, activity.getActualContextHistory(), action , activity.getAuthenticateService().getUserUid(), new CollectFormManager.CollectListener() {
						@Override
						public void collectFormDidFinish() {
							actionSucceeded(action);

						}

						@Override
						public void collectFormDidFail(int codeError) {
							String errorType;
							// Codes 600 and above count as internal and lower ones as HTTP, so 404
							// gives http_error and 602 gives internal_error.
							if (codeError >= 600) {
								errorType = "internal_error";
							} else {
								errorType = "http_error";
							}
							actionFailed(errorType, codeError);
						}
					});
				}
			}
			else
			{
				// Submitting is refused while a body is awaited, and nothing is logged in this
				// case.
				actionFailed("internal_error", 602);
			}
		}
		else
		{
			Log.e(TAG,"Error : Context must be instance of MobyKActivity");
			actionFailed("internal_error", 602);
		}
	}

	protected void displayPopupError(Context ctx, String msg)
	{
		// The context is cast without a check, so a caller must pass a MobyKActivity.
		MobyKActivity activity = (MobyKActivity)ctx;
		activity.showAlert(ctx.getString(R.string.error), msg, ctx.getString(R.string.ok), null);
	}

	protected void actionSucceeded(CollectActionVo action)
	{
		// Writes an empty PARAM_RESULT and an OK event map, then finishes.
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
		// The KO map carries the type and code chosen by the caller, such as 703 for a failed
		// validation.
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("error_state", ResponseVo.STATE_KO);
		result.put("error_type", error_type);
		result.put("error_code", error_code);
		
		((Map) getData()).put("PARAM_EVENTS", result);

		finished();
	}
}
