package mm.purchasesdk;

import java.util.HashMap;

/** Stand-in for the China Mobile MM billing SDK's listener (the SDK is not rebuilt). */
@SuppressWarnings("rawtypes")
public interface OnPurchaseListener {
	void onAfterApply();

	void onAfterDownload();

	void onBeforeApply();

	void onBeforeDownload();

	void onBillingFinish(int code, HashMap info);

	void onInitFinish(int code);

	void onQueryFinish(int code, HashMap info);

	void onUnsubscribeFinish(int code);
}
