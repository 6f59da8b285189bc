/*
 * Keeps the window height and width in static fields that initHeight and initWidth read from the
 * activity's default display. The getters return a stored value once it is positive and otherwise
 * fall back to the context's resource display metrics.
 */
package com.zentero.qcoinpay.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Window size in pixels, kept from initHeight/initWidth; the display size until they run.
 */
public class LayoutConfig {
	private static int sHeight;
	private static int sWidth;

	public static void initHeight(Activity activity) {
		sHeight = metrics(activity).heightPixels;
	}

	public static void initWidth(Activity activity) {
		sWidth = metrics(activity).widthPixels;
	}

	public static int getWindowHeight(Context context) {
		// A stored 0, the value before initHeight runs, falls back to the display metrics.
		return sHeight > 0 ? sHeight : context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getWindowWidth(Context context) {
		return sWidth > 0 ? sWidth : context.getResources().getDisplayMetrics().widthPixels;
	}

	@SuppressWarnings("deprecation")
	private static DisplayMetrics metrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}
