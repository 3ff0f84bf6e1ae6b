/*
 * Connects an activity to the core data layer. When the activity is set, it fetches the resources
 * manager from the application, initializes it and installs it as the activity's resources
 * resolver. A local broadcast receiver, registered in `onCreate` and unregistered in `onDestroy`,
 * passes context-updated notifications to the header, footer and body modules. It also refreshes
 * the page when the updated key matches the body request's variable entity.
 */
package com.zenravel.core.data;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.activity.MobyKApplication;
import com.zenravel.client.android.mobyk.activity.RootControllerActivity;
import com.zenravel.client.android.mobyk.activity.SimpleActivityDelegate;
import com.zenravel.client.android.mobyk.exception.CoreError;
import com.zenravel.client.android.mobyk.object.mobyt.RequestParamsVo;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;
import com.zenravel.client.android.mobyk.view.module.FooterModuleView;
import com.zenravel.client.android.mobyk.view.module.HeaderModuleView;
import com.zenravel.plugin.context.ContextProxy;

public class CoreDataDelegate extends SimpleActivityDelegate {
	
	private BroadcastReceiver contextUpdatedReceiver  = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// The updated key comes from the "params" extra and may be null. A null key never
			// triggers a refresh, but it is still passed to the modules.
			String key = intent.getStringExtra("params");
			RequestParamsVo requestParams = null;
			
			if (getBodyModule() != null) {
				requestParams = getBodyModule().getRequest();
			}
			
			// Refresh the page when the updated variable is the one the body request depends on
			if ((key != null && requestParams != null && key.equals(requestParams.getRequest().getVariableEntity()))) {
				((RootControllerActivity)getActivity()).refresh();
			}
			
			// Modules are notified in the order header, footer, body, and only after any refresh
			// call above. Absent modules are skipped.
			if (getHeaderModule() != null) {
				getHeaderModule().receiveContextUpdatedNotification(key);
			}
			if (getFooterModule() != null) {
				getFooterModule().receiveContextUpdatedNotification(key);
			}
			if (getBodyModule() != null) {
				getBodyModule().receiveContextUpdatedNotification(key);
			}
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must stay paired with the unregister call in `onDestroy`; the filter action comes from
		// `ContextProxy`.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(contextUpdatedReceiver, new IntentFilter(ContextProxy.getStateContextUpdatedNotification()));
	}
	@Override
	protected void setActivity(Activity ctx) {
		super.setActivity(ctx);
		
		// The manager is read from the application's custom objects under "MBVCoreData" /
		// "resourcesManager". If it is absent, a `CoreError` is thrown and the activity cannot be
		// set.
		ResourcesManager resourcesManager = 
				(ResourcesManager)((MobyKApplication)ctx.getApplication()).getCustomObject("MBVCoreData", "resourcesManager");
		if (resourcesManager == null)
			throw new CoreError("Error : Missing Core Ressources Manager");
		
		// The manager is initialized with this delegate before it becomes the activity's resolver;
		// `ctx` must be a `MobyKActivity` for the cast below.
		resourcesManager.initialize(this);
		((MobyKActivity)ctx).setResourcesResolver(resourcesManager);
	}
	
	@Override
	public void onDestroy() {
		// Unregistered before the parent teardown; otherwise the broadcast manager would keep a
		// reference to this delegate through the receiver.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(contextUpdatedReceiver);
		super.onDestroy();
	}
	
	@Deprecated
	private BodyModuleView getBodyModule() {
		// Assumes the activity is a `RootControllerActivity`. The module may be null, which is why
		// the receiver checks each one before use.
		return ((RootControllerActivity)getActivity()).getBodyModule();
	}
	
	@Deprecated
	private HeaderModuleView getHeaderModule() {
		return ((RootControllerActivity)getActivity()).getHeaderModule();
	}
	
	@Deprecated
	private FooterModuleView getFooterModule() {
		return ((RootControllerActivity)getActivity()).getFooterModule();
	}
}
