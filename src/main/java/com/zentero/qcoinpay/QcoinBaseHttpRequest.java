/*
 * Sends the app's HTTP requests with session cookies, device details and a signature attached to
 * every call. The constructor sets timeouts and HTTPS retry. For each request the framework calls
 * addExtraHeaders and addExtraParams. addExtraParams fills in qid and from, then calls
 * getSecureString, which uses setParam to add device fields. getSecureString moves the device
 * fields out of the plain parameters into one Base64 value, secure_url_paras. Last, a sign value
 * is computed over all remaining parameters sorted by key. The shared inputs are the static
 * session fields of UserInfo and Config.
 */
package com.zentero.qcoinpay;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zentero.framework.LogUtil;
import com.zentero.framework.net.AsyncHttpRequest;
import com.zentero.framework.net.BaseResponseHandler;
import com.zentero.framework.net.IRequestHandle;
import com.zentero.framework.net.RequestParams;
import com.zentero.framework.util.Base64;
import com.zentero.framework.util.Utils;
import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.user.UserInfo;
import com.zentero.qcoinpay.utils.Config;
import com.zentero.qcoinpay.utils.SignUtil;
import com.zentero.qcoinpay.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QcoinBaseHttpRequest extends AsyncHttpRequest {

	private static final String TAG = "QcoinBaseHttpRequest";
	public static final String HEADER_KEY_QT = "Cookie";
	public static final String PARAM_KEY_SIGN = "sign";
	public static final String PARAM_KEY_QID = "qid";
	public static final String FROM = "from";
	private Context mContext;
	// 需要加密的字段
	private static final String[] desParams = new String[] {};
	/**
	 * These keys are taken out of the plain parameters and sent only inside secure_url_paras;
	 * desParams is empty, so its loop adds nothing.
	 */
	private static final String[] deviceParams = new String[] { "imei", "imsi", "client_ip", "mac", "version", "isapk",
			"os_version", "phone_type", "lineNum" };// 设备相关参数加密字段

	/**
	 * Static and read only in the constructor, so a change affects only instances built
	 * afterwards.
	 */
	public static int ConnectTimeout = 20 * 1000;
	public static int RequestTimeout = 30 * 1000;

	public QcoinBaseHttpRequest(Context context) {
		super(context);
		setAllowHttpsRetry(true);
		mContext = context;
		setConnectTimeout(ConnectTimeout);
		setRequestTimeout(RequestTimeout);
	}

	/**
	 * Device values are collected in deviceParams order, as in "imei=..&mac=..", and removed from
	 * the map it is given. The string is passed to SignUtil.getDesSign and the result is
	 * Base64-encoded.
	 */
	private String getSecureString(HashMap<String, String> hashParams) {

		setParam(hashParams);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < desParams.length; i++) {
			if (hashParams.containsKey(desParams[i])) {
				sb.append(desParams[i] + "=" + hashParams.get(desParams[i]) + "&");
				hashParams.remove(desParams[i]);
			}
		}
		for (int i = 0; i < deviceParams.length; i++) {
			if (hashParams.containsKey(deviceParams[i])) {
				sb.append(deviceParams[i] + "=" + hashParams.get(deviceParams[i]) + "&");
				hashParams.remove(deviceParams[i]);
			}
		}

		// Drops the trailing '&'. If no key matched, an empty string is passed on.
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return Base64.encode(SignUtil.getDesSign(sb.toString()));
	}

	/**
	 * Adds a key only when the caller has not set it, so caller values win. Device values read
	 * from the phone are also skipped when empty.
	 */
	private void setParam(HashMap<String, String> hashParams) {
		String imei = Utils.getPhoneImei(mContext);
		String imsi = Utils.getPhoneImsi(mContext);
		String clientip = Utils.getHostIp();
		String mac = Utils.getLocalMacAddress();
		String number = Utils.getPhoneNum(mContext);
		String phonetype = Utils.getPhoneType();
		if (!TextUtils.isEmpty(imei) && !hashParams.containsKey("imei")) {
			hashParams.put("imei", imei);
		}
		if (!TextUtils.isEmpty(imsi) && !hashParams.containsKey("imsi")) {
			hashParams.put("imsi", imsi);
		}
		if (!TextUtils.isEmpty(clientip) && !hashParams.containsKey("client_ip")) {
			hashParams.put("client_ip", clientip);
		}
		if (!TextUtils.isEmpty(mac) && !hashParams.containsKey("mac")) {
			hashParams.put("mac", mac);
		}
		if (!TextUtils.isEmpty(number) && !hashParams.containsKey("lineNum")) {
			hashParams.put("lineNum", number);
		}
		if (!TextUtils.isEmpty(phonetype) && !hashParams.containsKey("phone_type")) {
			hashParams.put("phone_type", phonetype);
		}

		if (!hashParams.containsKey("os_version")) {
			hashParams.put("os_version", "" + Build.VERSION.SDK_INT);
		}
		if (!hashParams.containsKey("version")) {
			hashParams.put("version", Config.OUT_VERSION);
		}
		if (!hashParams.containsKey("app_version")) {
			hashParams.put("app_version", "" + Utils.getVersionCode(mContext));
		}
		if (!hashParams.containsKey("isapk")) {
			hashParams.put("isapk", "Y");
		}

		if (!hashParams.containsKey(PARAM_KEY_QID)) {
			hashParams.put(PARAM_KEY_QID, UserInfo.qid);
		}

		if (!hashParams.containsKey(FROM)) {
			hashParams.put(FROM, Config.FROM);
		}

	}

	@Override
	protected void addExtraHeaders(Map<String, String> headParams) {
		// Builds one Cookie header from the current session values, for example "Q=abc;T=xyz".
		headParams.put(HEADER_KEY_QT, "Q=" + UserInfo.qCookie + ";T=" + UserInfo.tCookie);
	}

	@Override
	protected void addExtraParams(RequestParams params) {
		// With no qid anywhere, a toast is shown, every RootActivity is closed and the method
		// returns early. The request then carries neither secure_url_paras nor sign.
		if (!params.getStringParams().containsKey(PARAM_KEY_QID)) {
			if (!TextUtils.isEmpty(UserInfo.qid)) {
				params.add(PARAM_KEY_QID, UserInfo.qid);
			} else {
				ToastUtil.show2Bottom(mContext, OutRes.getString(OutRes.string.force_logout));
				RootActivity.killAll();
				return;
			}
		}
		if (!params.getStringParams().containsKey(FROM)) {
			params.add(FROM, Config.FROM);
		}
		// If building the secure string throws, the request still goes out with an empty
		// secure_url_paras.
		String secureParams = "";
		try {
			secureParams = getSecureString(params.getStringParams());
		} catch (Exception e) {
			LogUtil.e(TAG, "Exception", e);
		}

		params.add("secure_url_paras", secureParams);
		LogUtil.e(TAG, "secureParams = " + secureParams);

		LinkedHashMap<String, String> paramsMap = params.getStringParams();
		List<String> paramsKeys = new ArrayList<String>(paramsMap.keySet());

		// 按key排序
		Collections.sort(paramsKeys);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < paramsKeys.size(); i++) {
			String key = paramsKeys.get(i);
			String value = paramsMap.get(key);
			// Entries with an empty key or value are left out of the signed string.
			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
				continue;
			}
			sb.append(key).append('=').append(value);
			if (i != paramsKeys.size() - 1) {
				sb.append('&');
			}
		}
		LogUtil.e(TAG, "SB addparam : " + sb.toString());
		String sign = SignUtil.getSign(sb.toString());
		LogUtil.e(TAG, "STR = " + sign);
		// sign is added after its input is built, so it does not sign itself.
		params.add(PARAM_KEY_SIGN, sign);
		LogUtil.e(TAG, "addparam : " + params.getParamString());
	}

	@Override
	public IRequestHandle get(String url, Map<String, String> header, RequestParams params, BaseResponseHandler responseHandler) {
		return super.get(url, header, params, responseHandler);
	}

	@Override
	public IRequestHandle post(String url, Map<String, String> header, RequestParams params, BaseResponseHandler responseHandler) {
		return super.post(url, header, params, responseHandler);
	}
}
