/*
 * setParam adds device and SDK values to a request's parameter map. put skips null or empty values
 * and never overwrites a key that is already present, so values the caller set take precedence.
 */
package com.zentero.qcoinpay.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zentero.framework.util.Utils;

import java.util.HashMap;

/**
 * Adds the device's risk-control parameters that a request does not carry yet.
 */
public class RiskInfoUtil {
	private final Context mContext;

	public RiskInfoUtil(Context context) {
		mContext = context;
	}

	public void setParam(HashMap<String, String> params) {
		put(params, "imei", Utils.getPhoneImei(mContext));
		put(params, "imsi", Utils.getPhoneImsi(mContext));
		put(params, "client_ip", Utils.getHostIp());
		put(params, "mac", Utils.getLocalMacAddress());
		put(params, "lineNum", Utils.getPhoneNum(mContext));
		put(params, "phone_type", Utils.getPhoneType());
		// The empty-string prefix turns the integer API level into a string, for example "28".
		put(params, "os_version", "" + Build.VERSION.SDK_INT);
		put(params, "version", Config.OUT_VERSION);
		put(params, "isapk", "Y");
	}

	private static void put(HashMap<String, String> params, String key, String value) {
		if (!TextUtils.isEmpty(value) && !params.containsKey(key)) {
			params.put(key, value);
		}
	}
}
