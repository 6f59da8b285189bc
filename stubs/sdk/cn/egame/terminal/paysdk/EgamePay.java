package cn.egame.terminal.paysdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the China Telecom egame billing SDK (not rebuilt). No carrier billing is reachable
 * here, so every payment is answered payFailed, on the main thread.
 */
public class EgamePay {

	private static final String TAG = "egame";
	private static final int NOT_PAID = -1;

	public static void init(Context context) {
		Log.i(TAG, "init " + context.getPackageName());
	}

	public static void pay(Context context, final Map<String, String> params, final EgamePayListener listener) {
		Log.i(TAG, "pay " + params.get("toolsAlias") + ": not paid");
		new Handler(Looper.getMainLooper()).post(() -> listener.payFailed(params, NOT_PAID));
	}
}
