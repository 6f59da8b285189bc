/*
 * Connects a game payment SDK to ISdk. init initialises the SDK with SG.mContext, and payCenter
 * sends SG.mOrder's paycode and description as toolsAlias and toolsDesc. The SDK's cancel, failure
 * and success callbacks are passed on to SG.mCallback.
 */
package com.garsatia.x.sdk;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.garsatia.x.ISdk;
import com.garsatia.x.SG;

import java.util.HashMap;
import java.util.Map;

public class Sdkct implements ISdk {

	public void init() {
		EgamePay.init(SG.mContext);
	}

	public void payCenter() {
		HashMap<String, String> payParams = new HashMap<String, String>();
		payParams.put("toolsAlias", SG.mOrder.getPaycode());
		payParams.put("toolsDesc", SG.mOrder.getPaydesc());
		//支付请求
		EgamePay.pay(SG.mContext, payParams, new EgamePayListener() {
			
			// Cancel is reported as code -1, the same code Sdkcu uses.
			@Override
			public void payCancel(Map<String, String> params) {
				//支付取消
				SG.mCallback.onFailed(-1, "cancel");
			}
			
			@Override
			public void payFailed(Map<String, String> params, int errorCode) {
				//支付失败
				SG.mCallback.onFailed(errorCode, "fail");
			}
			
			// The alias echoed back in params, not SG.mOrder, is what gets passed to
			// SG.paySuccess.
			@Override
			public void paySuccess(Map<String, String> params) {
				//支付成功
				SG.mCallback.onSuccess(SG.paySuccess( params.get("toolsAlias")));
			}
		});
		
	}

}
