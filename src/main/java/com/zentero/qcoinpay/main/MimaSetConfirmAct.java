/*
 * Second password entry and result page on one screen. clickSetMobilePwd compares the entry with
 * the first one from the intent, then posts the password with the proof extras. On success it
 * swaps in MimaSetResultPage. A non-null mResultPage marks that state: the keyboard no longer
 * reopens, and back or exit sends the success broadcast.
 */
package com.zentero.qcoinpay.main;

import android.os.Bundle;
import android.text.TextUtils;

import com.zentero.framework.net.RequestParams;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.common.BundleFlag;
import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.common.QcoinUrls;
import com.zentero.qcoinpay.controller.MimaSetConfirmClickController;
import com.zentero.qcoinpay.controller.MimaSetResultClickController;
import com.zentero.qcoinpay.payview.page.MimaSetConfirmActPage;
import com.zentero.qcoinpay.payview.page.MimaSetResultPage;
import com.zentero.qcoinpay.user.UserInfo;
import com.zentero.qcoinpay.utils.PPUtils;

import org.json.JSONObject;

/**
 * 确认手机支付密码：第二次输入须与第一次相同，服务端设置成功后显示成功页，离开成功页即流程成功。
 */
public class MimaSetConfirmAct extends MimaFlowAct implements MimaSetConfirmClickController, MimaSetResultClickController {

	private MimaSetConfirmActPage mPage;
	private MimaSetResultPage mResultPage;

	public MimaSetConfirmAct(RootActivity container) {
		super(container);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPage = new MimaSetConfirmActPage(mContainer, this);
		show(mPage);
	}

	@Override
	public void onResume() {
		mPage.getView().post(new Runnable() {
			@Override
			public void run() {
				// Once the result page shows, a resume must not reopen the keyboard of the hidden
				// entry page.
				if (mResultPage == null) {
					mPage.performClickMobilePwdView();
				}
			}
		});
	}

	@Override
	protected boolean dismissKeyBoard() {
		if (mResultPage == null && mPage.ifKeyBoardShown()) {
			mPage.dismissKeyBoard();
			return true;
		}
		return false;
	}

	// 确认页返回到第一次输入；成功页返回即流程成功
	@Override
	public void exit() {
		if (mResultPage != null) {
			// STATE_SUCC is sent, not the 500 or 600 of an early leave, because the server has
			// already stored the password by now.
			leaveFlow(PPUtils.STATE_SUCC);
		} else {
			mContainer.finish();
		}
	}

	@Override
	public void handleExitSDK() {
		if (mResultPage != null) {
			leaveFlow(PPUtils.STATE_SUCC);
		} else {
			super.handleExitSDK();
		}
	}

	/** sec、md5 是第二次输入的密文和 MD5 */
	@Override
	public void clickSetMobilePwd(String sec, String md5) {
		// On a mismatch nothing is sent. The keyboard is cleared and the button disabled so the
		// second entry can be typed again.
		if (!sec.equals(mContainer.getIntent().getStringExtra(BundleFlag.MOBILE_PWD))) {
			mPage.clearKeyBorad();
			mPage.updateBtnState(false);
			mPage.showErrorDialog(OutRes.getString(OutRes.string.error_set_pwd_pwddif), false);
			return;
		}
		RequestParams params = flowParams();
		params.add("phonepwd", sec);
		params.add("phonepwd_md5", md5);
		// Empty or absent proofs are left out, so a flow with only one of them sends just that
		// key. The extra names double as the request keys.
		for (String key : new String[] { BundleFlag.VERIFY_CODE_TOKEN, BundleFlag.IF_UC_CODE }) {
			String value = mContainer.getIntent().getStringExtra(key);
			if (!TextUtils.isEmpty(value)) {
				params.add(key, value);
			}
		}
		post(QcoinUrls.SET_MP, params, new FlowHandler() {
			@Override
			protected void onAnswer(JSONObject json) {
				UserInfo.hasMP = "Y";
				mPage.dismissKeyBoard();
				mResultPage = new MimaSetResultPage(mContainer, MimaSetConfirmAct.this);
				// show also moves mShown, so later progress, errors and back are handled against
				// the result page.
				show(mResultPage);
			}
		});
	}
}
