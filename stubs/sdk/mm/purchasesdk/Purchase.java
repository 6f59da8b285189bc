package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the China Mobile MM billing SDK (not rebuilt). No carrier billing is reachable
 * here, so every order is answered unpaid (a failure code), on the main thread.
 */
public class Purchase {

	private static final String TAG = "mm";
	private static final int INIT_OK = 100;
	private static final int BILL_NOT_PAID = 401;
	private static Purchase sInstance;

	private String mAppId;

	public static Purchase getInstance() {
		if (sInstance == null) {
			sInstance = new Purchase();
		}
		return sInstance;
	}

	public void setAppInfo(String appId, String appKey) {
		mAppId = appId;
	}

	public void init(Context context, final OnPurchaseListener listener) {
		Log.i(TAG, "init appid " + mAppId);
		new Handler(Looper.getMainLooper()).post(() -> listener.onInitFinish(INIT_OK));
	}

	public String order(Context context, String paycode, final OnPurchaseListener listener) {
		Log.i(TAG, "order " + paycode + ": not paid");
		new Handler(Looper.getMainLooper()).post(() -> listener.onBillingFinish(BILL_NOT_PAID, null));
		return null;
	}
}
