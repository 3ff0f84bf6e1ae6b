/*
 * Answers plugin queries about the running app and device: calendar parts of today's date,
 * formatted date strings, the current position, the language, OS and app version values,
 * Bluetooth, background and network state, and values read from preferences. Getters that need an
 * Android Context read it through a weak reference taken at construction, so this object does not
 * keep that Context alive. The other getters call static helpers or return constants. No getter
 * caches its result, so each call reads the current state.
 */
package com.zenravel.client.android.mobyk.facade.accessor;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.activity.RootControllerActivity;
import com.zenravel.client.android.mobyk.services.GeoPositionManager;
import com.zenravel.client.android.mobyk.utils.DateUtils;
import com.zenravel.client.android.mobyk.utils.NetworkUtil;
import com.zenravel.client.android.mobyk.utils.PreferenceUtils;
import com.zenravel.client.android.mobyk.utils.TranslateUtils;
import com.zenravel.plugin.context.accessor.IApplicationContentAccessor;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class ApplicationContentAccessorFacade implements IApplicationContentAccessor {
	/**
	 * Cleared once the Context is garbage collected; getContext then returns null, and that null
	 * is what the preference and network helpers receive.
	 */
	private final WeakReference<Context> wearRef;

	public ApplicationContentAccessorFacade(Context context) {
		wearRef = new WeakReference<Context>(context);
	}

	@Override
	public Object getData() {
		return null;
	}

	@Override
	public String getDate() {
		return DateUtils.getCurrentFormatedDate();
	}

	@Override
	public String getTime() {
		// Returns the same formatted string as getDate and getDateTime; there is no separate
		// time-only format.
		return DateUtils.getCurrentFormatedDate();
	}

	@Override
	public int getDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public int getMonth() {
		// Calendar months start at 0, so adding 1 gives 1 for January; in March this returns
		// 2+1=3.
		return Calendar.getInstance().get(Calendar.MONTH)+1;

	}

	@Override
	public int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	@Override
	public String getDateTime() {
		return DateUtils.getCurrentFormatedDate();
	}

	@Override
	public String getPosition() {
		Location loc = GeoPositionManager.getActualLocation();
		// Joins latitude and longitude with a comma, e.g. 48.5 and 2.25 give "48.5,2.25".
		return loc.getLatitude()+","+loc.getLongitude();
	}

	@Override
	public String getLanguage() {
		return TranslateUtils.getCodeLanguage();
	}

	@Override
	public String getOs() {
		return "Android";
	}

	@Override
	public String getVersion() {
		return "7.0.0";
	}

	@Override
	public Object getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	@Override
	public Object getAppVersion() {
		return "7.0.0";
	}

	@Override
	public Object getAppVersionCode() {
		return 70;
	}

	@Override
	public Object getUniqueIdentifier() {
		return PreferenceUtils.getUserUid(getContext());
	}

	@Override
	public String getAppId() {
		return String.valueOf(RootControllerActivity.currentApplicationId);
	}

	@Override
	public Boolean bluetoothIsEnabled() {
		// getDefaultAdapter returns null on a device without Bluetooth, and that case counts as
		// disabled.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			return false;
		}else if (mBluetoothAdapter.isEnabled()){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public Boolean isBackground() {
		return MobyKActivity.isBackground();
	}

	public Context getContext(){
		return wearRef.get();
	}

	@Override
	public String getNetworkStatus() {
		return NetworkUtil.getConnectivityStatusString(getContext());
	}

	@Override
	public String getPushToken() {
		return PreferenceUtils.getPushToken(getContext());
	}


}
