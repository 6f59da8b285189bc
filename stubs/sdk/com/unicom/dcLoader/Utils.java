package com.unicom.dcLoader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the China Unicom billing SDK (not rebuilt). No carrier billing is reachable here,
 * so every payment is answered with flag 2 (failed), on the main thread.
 */
public class Utils {

	private static final String TAG = "unipay";
	private static final int FAILED = 2;
	private static Utils sInstance;

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, String desc);
	}

	public static Utils getInstances() {
		if (sInstance == null) {
			sInstance = new Utils();
		}
		return sInstance;
	}

	public void initSDK(Context context, int type) {
		Log.i(TAG, "initSDK type " + type);
	}

	public void pay(Context context, final String paycode, final UnipayPayResultListener listener) {
		Log.i(TAG, "pay " + paycode + ": not paid");
		new Handler(Looper.getMainLooper()).post(() -> listener.PayResult(paycode, FAILED, "支付失败"));
	}
}
