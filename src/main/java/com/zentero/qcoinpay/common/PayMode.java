/*
 * On the first call, builds an insertion-ordered map from the two pay-mode codes to labels fetched
 * through OutRes.getString, then returns that same map to every later caller.
 */
package com.zentero.qcoinpay.common;

import java.util.LinkedHashMap;

public final class PayMode {
	public static final String QCOIN = "MOBILE_QCOIN";
	public static final String QCOIN_RESET = "MOBILE_QCOIN_RESET";

	private static LinkedHashMap paymode;
	public static LinkedHashMap getModeList(){
		if(paymode == null){
			paymode = new LinkedHashMap();
			paymode.put(QCOIN, OutRes.getString(OutRes.string.paymode_360coin));
			paymode.put(QCOIN_RESET, OutRes.getString(OutRes.string.paymode_360coin_reset));
		}
		return paymode;
	}

}
