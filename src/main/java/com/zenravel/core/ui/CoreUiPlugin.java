/*
 * Plugin entry point that logs its creation and names CoreUiDelegate as the activity delegate
 * class it supplies.
 */
package com.zenravel.core.ui;

import android.util.Log;

import com.zenravel.client.android.mobyk.plugin.IPlugin;
import com.zenravel.client.android.mobyk.plugin.Plugin;

public class CoreUiPlugin extends Plugin implements IPlugin {


	private static final String TAG = "MBVCoreUi";

	public CoreUiPlugin()
	{
		Log.d(TAG,"[" + TAG + "] constructor");
	}
	
	
	@Override
	public Class getActivityDelegate() {
		return CoreUiDelegate.class;
	}


}
