/*
 * First page of the phone-binding step. It checks the number with the server, then hands it to
 * BindMobileSmsAct. MimaFlowAct.onCreate must run before the page is built, because it reads the
 * flow flags that flowParams and nextPage pass on.
 */
package com.zentero.qcoinpay.main;

import android.os.Bundle;

import com.zentero.framework.net.RequestParams;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.common.BundleFlag;
import com.zentero.qcoinpay.common.QcoinUrls;
import com.zentero.qcoinpay.controller.BindMobileClickController;
import com.zentero.qcoinpay.payview.page.BindMobileActPage;

import org.json.JSONObject;

/**
 * 绑定手机：服务端向输入的号码发送验证码（号码不能绑定时给出消息），然后进入短信验证页。
 */
public class BindMobileAct extends MimaFlowAct implements BindMobileClickController {

	private BindMobileActPage mPage;

	public BindMobileAct(RootActivity container) {
		super(container);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPage = new BindMobileActPage(mContainer, this);
		show(mPage);
	}

	// 流程中第一个可见的页面，返回即离开流程
	@Override
	public void exit() {
		handleExitSDK();
	}

	@Override
	public void checkAccountExist(final String phoneNum) {
		// flowParams already holds reset_flag, so the server can tell the set flow from the reset
		// flow.
		RequestParams params = flowParams();
		params.add("mobile", phoneNum);
		post(QcoinUrls.REQUEST_MP_SMS, params, new FlowHandler() {
			@Override
			protected void onAnswer(JSONObject json) {
				gotoSendCodePage(phoneNum);
			}
		});
	}

	@Override
	public void gotoSendCodePage(String phoneNum) {
		// BACKTO_BINDMB set to Y tells BindMobileSmsAct that a code was just sent, so it only
		// starts its countdown. It also makes back on that page finish itself and return here, not
		// leave the flow.
		mContainer.startActivity(nextPage(BindMobileSmsAct.class).putExtra(BundleFlag.PHONE_NUM, phoneNum)
				.putExtra(BundleFlag.BACKTO_BINDMB, "Y"));
	}
}
