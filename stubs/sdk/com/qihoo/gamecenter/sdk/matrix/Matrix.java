package com.qihoo.gamecenter.sdk.matrix;

import android.content.Context;
import android.util.Log;

/** Stand-in for the 360 game SDK's entry (not rebuilt): init sets the SDK up for the given app. */
public class Matrix {

	public static void init(Context context) {
		Log.i("Matrix", "init " + context.getPackageName());
	}
}
