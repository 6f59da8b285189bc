package com.zentero.qcoinpay;

import com.zentero.framework.net.handler.JSONObjectResponseHandler;
import com.zentero.qcoinpay.utils.PPUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Handler of the pay server's JSON answers: result_code SUCCESS calls onSuccessed, any other code
 * onFailed, and a failed request or an unreadable answer onNetWorkError.
 */
public abstract class QcoinBaseResponseHandler extends JSONObjectResponseHandler {
	public static final String SUCCESS = "0000";

	public abstract void onSuccessed(JSONObject json);

	public abstract void onNetWorkError(int statusCode, String msg);

	/**
	 * @param resultMsgGen the server's display type for DefaultViewPage.showErrorMsgByServer
	 *            (result_type: "1" toast, "2" dialog, "3" exit dialog), "" when it names none
	 */
	public abstract void onFailed(String resultCode, String resultMsgGen, String resultMsg);

	@Override
	public void onSuccess(Header[] headers, JSONObject json) {
		if (json == null) {
			onFailed(8);
		} else if (SUCCESS.equals(json.optString("result_code"))) {
			onSuccessed(json);
		} else {
			onFailed(json.optString("result_code"), json.optString("result_type"), json.optString("result_msg"));
		}
	}

	@Override
	public void onFailed(int statusCode) {
		onNetWorkError(statusCode, PPUtils.getErrorMessage(statusCode));
	}
}
