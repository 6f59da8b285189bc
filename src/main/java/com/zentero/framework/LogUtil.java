/*
 * Static pass-throughs to android.util.Log that take the same tag, message and throwable
 * arguments. The private constructor stops the class from being instantiated.
 */
package com.zentero.framework;

import android.util.Log;

/**
 * 日志工具，转发给 android.util.Log
 */
public final class LogUtil {

	private LogUtil() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	/**
	 * Logs only the throwable, with no message text.
	 */
	public static void w(String tag, Throwable tr) {
		Log.w(tag, tr);
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(tag, msg, tr);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
