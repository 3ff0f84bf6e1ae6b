/*
 * Reads a public static field from the app's BuildConfig class by reflection; any failure is
 * logged and gives null.
 */
package com.zenravel.client.android.mobyk.utils;

import android.content.Context;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.MobyKApplication;

import java.lang.reflect.Field;

public class BuildConfigUtil {
	
	private static final String TAG = "BuildConfigUtil";
	
	public static Object getBuildConfigValue(Context context, String key) {
		Object buildConfigValue = null;
		try {
			// Uses the class that MobyKApplication supplies and falls back to
			// <package>.BuildConfig. If the application is not a MobyKApplication, the cast fails
			// and null is returned.
			Class<?> clazz = ((MobyKApplication) context.getApplicationContext()).getBuildConfigClass();
			if(clazz==null){
				clazz = Class.forName(context.getPackageName() + ".BuildConfig");
			}
		    Field field = clazz.getField(key);
		    buildConfigValue = field.get(null);
		} catch (Exception e) {
		    Log.e(TAG, "[getBuildConfigValue] Failed to get value: " + key);
		}
		return buildConfigValue;
	}

}
