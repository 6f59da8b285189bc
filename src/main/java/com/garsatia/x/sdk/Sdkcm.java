/*
 * Connects a carrier purchase SDK to the ISdk interface. init reads the app id and key from SG's
 * config, stores the singleton Purchase, and registers the shared listener. payCenter then orders
 * SG.mOrder's paycode through that same listener. Billing results arrive in onBillingFinish, which
 * reports codes 102, 104 and 1001 as success and every other code as failure to SG.mCallback. init
 * must run before payCenter, because purchase stays null until then.
 */
package com.garsatia.x.sdk;

import android.os.Bundle;
import android.util.Log;

import com.garsatia.x.ISdk;
import com.garsatia.x.SG;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class Sdkcm implements ISdk {

	private static final String TAG = "Sdkcm";

	/**
	 * Static so that init and payCenter share one instance.
	 */
	public static Purchase purchase;

	/**
	 * One static listener serves init and every order; only onBillingFinish does any work.
	 */
	private static OnPurchaseListener mListener = new OnPurchaseListener() {
		public void onAfterApply() {
		}

		public void onAfterDownload() {
		}

		public void onBeforeApply() {
		}

		public void onBeforeDownload() {
		}

		public void onBillingFinish(int code, HashMap arg1) {
			Log.d(TAG, "billing finish, status code = " + code);
			String result = "订购结果：订购成功";
			// On a success code with a null map, neither onSuccess nor onFailed is called.
			switch (code) {
			// status codes handled as a completed purchase
			case 102:
			case 104:
			case 1001:
				if (arg1 != null) {
					String leftday = (String) arg1.get("LeftDay");
					if (leftday != null && leftday.trim().length() != 0) {
						result += ",剩余时间 ： " + leftday;
					}
					String orderID = (String) arg1.get("OrderId");
					if (orderID != null && orderID.trim().length() != 0) {
						result += ",OrderID ： " + orderID;
					}
					String paycode = (String) arg1.get("Paycode");
					if (paycode != null && paycode.trim().length() != 0) {
						result += ",Paycode:" + paycode;
					}
					String tradeID = (String) arg1.get("TradeID");
					if (tradeID != null && tradeID.trim().length() != 0) {
						result += ",tradeID:" + tradeID;
					}
					
					String ordertype = (String) arg1.get("OrderType");
					if(ordertype != null && ordertype.trim().length() != 0){
						result += ",ORDERTYPE:" + ordertype;
					}
					
					// paycode and tradeID go into the Bundle even when null or blank, since only
					// the text above checks them; extinfo needs SG.mOrder to be set.
					Bundle b=new Bundle();
					b.putString("paycode", paycode);
					b.putString("tradeid", tradeID);
					b.putString("extinfo", SG.mOrder.getExtInfo());
					
					SG.mCallback.onSuccess(b);
				}

				break;
			default:

				// The raw status code is passed through unchanged.
				SG.mCallback.onFailed(code, "fail");

				break;
			}
		}

		public void onInitFinish(int code) {
		}

		public void onQueryFinish(int code, HashMap arg1) {
		}

		public void onUnsubscribeFinish(int code) {
		}

	};

	public void init() {
		String APPID = SG.getConfig(SG.mContext).getProperty("YYFTSG_CM_APPID");
		String APPKEY = SG.getConfig(SG.mContext).getProperty("YYFTSG_CM_APPKEY");
		purchase = Purchase.getInstance();
		try {
			purchase.setAppInfo(APPID, APPKEY);
		} catch (Exception e1) {
			// A failure here is only printed, and init still goes on to call purchase.init.
			e1.printStackTrace();
		}
		purchase.init(SG.mContext, mListener);
	}

	@Override
	public void payCenter() {
		try {
			purchase.order(SG.mContext, SG.mOrder.getPaycode(), mListener);
		} catch (Exception e) {
			// If order throws, the exception is printed and no callback reaches SG.mCallback.
			e.printStackTrace();
		}
	}

}
