/*
 * First entry of the new password. The entry is passed to MimaSetConfirmAct together with the SMS
 * token from the intent and the email-check flag. onCreate moves that flag out of the shared
 * UserInfo, so only this page instance carries it forward.
 */
package com.zentero.qcoinpay.main;

import android.os.Bundle;

import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.common.BundleFlag;
import com.zentero.qcoinpay.controller.MimaSetClickController;
import com.zentero.qcoinpay.payview.page.MimaSetActPage;
import com.zentero.qcoinpay.user.UserInfo;

/**
 * 设置手机支付密码：在安全键盘上输入 6 位数字，然后到确认页再输一次。
 */
public class MimaSetAct extends MimaFlowAct implements MimaSetClickController {

	private MimaSetActPage mPage;
	// 短信验证的 token，或邮箱页验证过的标志
	private String mToken;
	private String mUcCode;

	public MimaSetAct(RootActivity container) {
		super(container);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mToken = mContainer.getIntent().getStringExtra(BundleFlag.VERIFY_CODE_TOKEN);
		// 邮箱页的验证只对这一次设置有效
		mUcCode = UserInfo.ifUcCode;
		// Clearing the shared field keeps a later set flow in the same process from reusing this
		// check.
		UserInfo.ifUcCode = null;
		mPage = new MimaSetActPage(mContainer, this);
		show(mPage);
	}

	@Override
	public void onResume() {
		// 页面显示后打开键盘
		mPage.getView().post(new Runnable() {
			@Override
			public void run() {
				mPage.performClickMobilePwdView();
			}
		});
	}

	@Override
	protected boolean dismissKeyBoard() {
		// Returning true makes back only close the keyboard; false lets MimaFlowAct go on to exit.
		if (mPage.ifKeyBoardShown()) {
			mPage.dismissKeyBoard();
			return true;
		}
		return false;
	}

	// 验证已经做过，返回即离开流程
	@Override
	public void exit() {
		handleExitSDK();
	}

	@Override
	public void gotoConfirmMobilePwd(String sec) {
		mContainer.startActivity(nextPage(MimaSetConfirmAct.class).putExtra(BundleFlag.MOBILE_PWD, sec)
				.putExtra(BundleFlag.VERIFY_CODE_TOKEN, mToken).putExtra(BundleFlag.IF_UC_CODE, mUcCode));
	}
}
