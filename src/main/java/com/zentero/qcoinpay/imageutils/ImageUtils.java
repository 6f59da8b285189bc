/*
 * Static checks of whether the running platform's API level is at or above each of three fixed
 * releases, so callers can pick a code path by version.
 */
package com.zentero.qcoinpay.imageutils;

import android.os.Build;

/**
 * Platform version checks for the image cache.
 */
public class ImageUtils {
	public static boolean hasFroyo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean hasHoneycombMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}
}
