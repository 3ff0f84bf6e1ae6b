/*
 * Sends a tracking action's category, action and title first to the activity's own tracking and
 * then to every tracker listed on the action by uid. `execute` casts the context to
 * `RootControllerActivity` and only runs when the application is a `MobyKApplication`; on that
 * path it reports success after all sends. `sendEvent` is a protected hook for the activity-level
 * send.
 */
package com.zenravel.core.controller.instruction.routing;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKApplication;
import com.zenravel.client.android.mobyk.activity.RootControllerActivity;
import com.zenravel.client.android.mobyk.object.action.TrackingActionVo;
import com.zenravel.client.android.mobyk.object.proxy.ResponseVo;
import com.zenravel.client.android.mobyk.object.tracking.event.TrackerVo;
import com.zenravel.client.android.mobyk.services.tracking.ITracker;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.util.HashMap;
import java.util.Map;

public class TrackingCommand extends SimpleCommand {

	@Override
	public void execute(IMobyContext context, Object data) {
		super.execute(context, data);

		// When the application is not a `MobyKApplication`, nothing is tracked and neither success
		// nor failure is written.
		if (((RootControllerActivity)context.getContext()).getApplication() instanceof MobyKApplication) {
			TrackingActionVo actualAction = (TrackingActionVo)((Map<String,Object>)data).get("PARAM_ACTION");

			String category = actualAction.getCategoryValue();
			String action = actualAction.getActionValue();
			// The action's title is used as the event label.
			String label = actualAction.getTitleValue();
			
			// The activity-level event is sent before the per-tracker loop and does not depend on
			// the tracker list.
			sendEvent((RootControllerActivity)context.getContext(), category, action, label);
			
			// Each uid is looked up in the application's tracker registry. Unknown uids are
			// skipped, and an empty list means only the activity-level event is sent.
			for(String trackerUid : actualAction.getTrackersUid()) {
				TrackerVo t = ((MobyKApplication)((RootControllerActivity)context.getContext()).getApplication()).findTracker(trackerUid);
				if (t != null) {
					ITracker tracker = ((MobyKApplication)((RootControllerActivity)context.getContext()).getApplication()).getTracker(t.getKey(), t.getProvider());
					tracker.sendEvent(category, action, label);
				}
			}
			
			actionSucceeded();
			
		}
	}
	
	/**
	 * Protected so that subclasses can change how the activity-level event is sent.
	 */
	protected void sendEvent(RootControllerActivity activity, String category, String action, String label) {
		activity.trackingEvent(category, action, label);
	}
	
	
	protected void actionSucceeded() {
		HashMap<String,String> mapResult = new HashMap<String,String>();
		((Map<String,Object>)getData()).put("PARAM_RESULT", mapResult);
		Map<String,Object> mapEvent = new HashMap<String,Object>();
		mapEvent.put("error_state", ResponseVo.STATE_OK);
		((Map<String,Object>)getData()).put("PARAM_EVENTS", mapEvent);
		finished();
	}
	
	/**
	 * Mirrors the failure reporting of the other routing commands, storing the state, type and
	 * code in the "PARAM_EVENTS" entry.
	 */
	protected void actionFailed(String error_type, int error_code) {
		Map<String,Object> mapEvent = new HashMap<String,Object>();
		mapEvent.put("error_state", ResponseVo.STATE_KO);
		mapEvent.put("error_type", error_type);
		mapEvent.put("error_code", error_code);
		((Map<String,Object>)getData()).put("PARAM_EVENTS", mapEvent);
		finished();
	}

}
