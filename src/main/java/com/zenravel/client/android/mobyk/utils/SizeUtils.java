/*
 * Scales layout sizes designed for a base screen width to the actual device, and converts between
 * dp and pixels. Screen width and height are cached in static fields and stored portrait-wise, so
 * width is the shorter side. An initMetrics overload fills these fields, and the width-based
 * scalers read them. The Context-free getters rely on an earlier initMetrics call and see 0 until
 * then.
 */
package com.zenravel.client.android.mobyk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;

public class SizeUtils {

	/**
	 * Zero means not yet measured; initMetrics(Context) refills the values only while either one
	 * is zero.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;

	/**
	 * Heights are scaled by the same width ratio as widths, so proportions stay fixed.
	 */
	public static int getOptimalHeight(Context ctx, int h) {
		return getOptimalWidth(ctx, h);
	}

	public static void initMetrics(int width, int height) {
		screenHeight = height;
		screenWidth = width;
	}

	public static void initMetrics(Context ctx, int topBarHeight) {
		DisplayMetrics metrics = ctx.getApplicationContext().getResources().getDisplayMetrics();
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		if (screenHeight < screenWidth) { // landscape: keep width as the shorter side
			screenWidth = metrics.heightPixels;
			screenHeight = metrics.widthPixels;
		}
		// The top bar height is subtracted once, so later reads give the area below the bar; since
		// both values are now non-zero, initMetrics(Context) keeps them.
		screenHeight = screenHeight - topBarHeight;

	}

	public static void initMetrics(Context ctx) {
		if (screenHeight == 0 || screenWidth == 0) {
			DisplayMetrics metrics = ctx.getApplicationContext().getResources().getDisplayMetrics();
			screenHeight = metrics.heightPixels;
			screenWidth = metrics.widthPixels;
			if (screenHeight < screenWidth) { // landscape: keep width as the shorter side
				screenWidth = metrics.heightPixels;
				screenHeight = metrics.widthPixels;
			}
		}
	}

	public static int getScreenHeight(Context ctx) {
		initMetrics(ctx);
		return screenHeight;
	}

	public static float getOptimalSizeFloatValue(Context ctx, float widthInAssetUX) {
		// Multiplies by actual width over BASE_SCREEN_WIDTH, so on a screen twice the base width a
		// value of 10 becomes 20.
		return ((float) getScreenWidth(ctx) / MobyKActivity.BASE_SCREEN_WIDTH) * widthInAssetUX;
	}

	public static float getOptimalSizeFloatValue(float widthInAssetUX) {
		return ((float) getScreenWidth() / MobyKActivity.BASE_SCREEN_WIDTH) * widthInAssetUX;
	}

	public static int getOptimalWidth(Context ctx, int w) {
		// The int cast truncates toward zero, so 10.9 becomes 10.
		return (int) getOptimalSizeFloatValue(ctx, w);
	}

	public static float reverseWidth(Context ctx, float w) {

		// Inverse of the scaling: on a screen twice the base width, 20 gives back 10.
		return (float) (w / ((double) getScreenWidth(ctx) / MobyKActivity.BASE_SCREEN_WIDTH));

	}

	public static float reverseHeight(Context ctx, float w) {
		return reverseWidth(ctx, w);
	}

	public static int getScreenWidth(Context ctx) {
		initMetrics(ctx);
		return screenWidth;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static float getOptimalFontSize(Context ctx, int size) {
		return getOptimalWidth(ctx, size);
	}

	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// 160 dpi is Android's baseline density, so at 320 dpi the factor is 2 and 10 dp gives 20
		// px.
		return dp * (metrics.densityDpi / 160f);
	}

	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return px / (metrics.densityDpi / 160f);
	}

	/**
	 * @param ctx Contexte
	 * @return Densité
	 */
	public static float getDensity(Context ctx) {
		// Falls back to a density of 1 when no context or resources are available.
		if (ctx != null && ctx.getResources() != null)
			return ctx.getResources().getDisplayMetrics().density;
		else
			return 1;
	}

}
