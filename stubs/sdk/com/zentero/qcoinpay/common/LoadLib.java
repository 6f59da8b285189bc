package com.zentero.qcoinpay.common;

import android.content.Context;

/**
 * Stand-in for the loader of the secure keyboard's native library. The library is not rebuilt:
 * SafeBoardUtil keeps the keyboard's digits in Java, so there is nothing to load.
 */
public class LoadLib {
	public static void loadlib(Context context) {
	}
}
