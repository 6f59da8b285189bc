/*
 * Writes each call only to the Android log. The real Umeng agent also reports these events to
 * Umeng's analytics service, which never happens here.
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

/** Stand-in for Umeng game analytics (the service is not rebuilt): logs each event it gets, tag "umeng". */
public class UMGameAgent {

	private static final String TAG = "umeng";

	public static void onEvent(Context context, String id) {
		Log.i(TAG, "onEvent(" + id + ")");
	}

	public static void onEvent(Context context, String id, String value) {
		Log.i(TAG, "onEvent(" + id + ", " + value + ")");
	}

	public static void startLevel(String level) {
		Log.i(TAG, "startLevel(" + level + ")");
	}

	public static void finishLevel(String level) {
		Log.i(TAG, "finishLevel(" + level + ")");
	}

	public static void failLevel(String level) {
		Log.i(TAG, "failLevel(" + level + ")");
	}

	public static void pay(double money, double coin, int source) {
		Log.i(TAG, "pay(" + money + ", " + coin + ", " + source + ")");
	}

	public static void buy(String item, int amount, double price) {
		Log.i(TAG, "buy(" + item + ", " + amount + ", " + price + ")");
	}

	public static void use(String item, int amount, double price) {
		Log.i(TAG, "use(" + item + ", " + amount + ", " + price + ")");
	}
}
