package com.qihoo360.mobilesafe.telephonyInterface;

import android.app.ActivityThread;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the dual-SIM telephony interface: reads each SIM slot from the device's
 * TelephonyManager and SubscriptionManager.
 */
public class OperatorInterface {

	public static final TelephoneEnvConfig telephoneEnvConfig = new TelephoneEnvConfig();

	/** The card in the slot; an empty card when the slot holds none. */
	public static PhoneCard getPhoneCardsList_card(Context context, int slot) {
		TelephonyManager tm = context.getSystemService(TelephonyManager.class);
		SubscriptionInfo info = context.getSystemService(SubscriptionManager.class).getActiveSubscriptionInfoForSimSlotIndex(slot);
		if (info == null) {
			return new PhoneCard(null, null);
		}
		return new PhoneCard(tm.getImei(slot), tm.createForSubscriptionId(info.getSubscriptionId()).getSubscriberId());
	}

	public static class PhoneCard {
		private final String mImei;
		private final String mImsi;

		PhoneCard(String imei, String imsi) {
			mImei = imei;
			mImsi = imsi;
		}

		public String getIMEI() {
			return mImei;
		}

		public String getIMSI() {
			return mImsi;
		}
	}

	public static class TelephoneEnvConfig {
		/** The number of SIM cards in. */
		public int getCardCount() {
			return ActivityThread.currentApplication().getSystemService(SubscriptionManager.class).getActiveSubscriptionInfoCount();
		}
	}
}
