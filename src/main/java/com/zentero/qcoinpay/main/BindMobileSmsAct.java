/*
 * SMS verification page of the phone-binding step. onCreate reads the number and the back-to-bind
 * flag from the intent, shows the page and registers mSmsReceiver; onDestroy unregisters it. A
 * code request marks the page as requesting, then reports success or failure from the server's
 * answer. A verified code opens MimaSetAct with the token from that answer.
 */
package com.zentero.qcoinpay.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.zentero.framework.net.RequestParams;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.common.BundleFlag;
import com.zentero.qcoinpay.common.QcoinUrls;
import com.zentero.qcoinpay.controller.BindMobileSmsClickController;
import com.zentero.qcoinpay.payview.page.BindMobileSmsActPage;
import com.zentero.qcoinpay.utils.PPUtils;

import org.json.JSONObject;

/**
 * 短信验证：获取、重发验证码，收到的短信里的验证码自动填入；验证通过后带着服务端的 token 去设置密码。
 */
public class BindMobileSmsAct extends MimaFlowAct implements BindMobileSmsClickController {

	private BindMobileSmsActPage mPage;
	private String mPhone;
	// 从绑定页来时返回绑定页，否则返回即离开流程
	private boolean mBackToBind;

	private final BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// One broadcast can hold several message parts. Each body is searched on its own, so a
			// later part that yields a code replaces what an earlier part filled in.
			for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
				String code = PPUtils.SMSConfirCodeUtil.getConfirmCode(context, sms.getMessageBody(), 6);
				if (code != null) {
					mPage.SetIdentify(code);
				}
			}
		}
	};

	public BindMobileSmsAct(RootActivity container) {
		super(container);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPhone = mContainer.getIntent().getStringExtra(BundleFlag.PHONE_NUM);
		mBackToBind = "Y".equals(mContainer.getIntent().getStringExtra(BundleFlag.BACKTO_BINDMB));
		// 138****5678
		mPage = new BindMobileSmsActPage(mContainer, this, mPhone, mPhone.replaceAll("^(\\d{3})\\d{4}", "$1****"));
		show(mPage);
		// The receiver is registered after show, so mPage already exists when a message arrives.
		// It stays registered until onDestroy.
		mContainer.registerReceiver(mSmsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
		// 绑定页刚发过验证码，只开始倒计时
		if (mBackToBind) {
			mPage.RequestSMSCodeSucc();
		} else {
			mPage.requestSMSAuto();
		}
	}

	@Override
	public void onDestroy() {
		mContainer.unregisterReceiver(mSmsReceiver);
	}

	@Override
	public void exit() {
		if (mBackToBind) {
			mContainer.finish();
		} else {
			handleExitSDK();
		}
	}

	@Override
	public void clickRequestSMSCode(String phoneNum) {
		mPage.StartRequestSMSCode();
		RequestParams params = flowParams();
		params.add("mobile", phoneNum);
		// onRefused runs on a network error, a server refusal or a cancel by back, so the page
		// learns of the failure in every one of these cases.
		post(QcoinUrls.REQUEST_MP_SMS, params, new FlowHandler() {
			@Override
			protected void onAnswer(JSONObject json) {
				mPage.RequestSMSCodeSucc();
			}

			@Override
			protected void onRefused() {
				mPage.RequestSMSCodeFail();
			}
		});
	}

	@Override
	public void clickVerifySMSCode(String smsCodeStr) {
		RequestParams params = flowParams();
		params.add("mobile", mPhone);
		params.add("captcha", smsCodeStr);
		post(QcoinUrls.VERIFY_MP_SMS, params, new FlowHandler() {
			@Override
			protected void onAnswer(JSONObject json) {
				// optString gives an empty string when the answer has no token. MimaSetConfirmAct
				// then leaves that key out of its request.
				mContainer.startActivity(nextPage(MimaSetAct.class)
						.putExtra(BundleFlag.VERIFY_CODE_TOKEN, json.optString("token")));
			}
		});
	}
}
