package com.zentero.qcoinpay.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.zentero.framework.LogUtil;
import com.zentero.framework.net.AsyncRequestManager;
import com.zentero.framework.net.RequestParams;
import com.zentero.framework.ui.OnSingleClickListener;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.ActivityTag;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseHttpRequest;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.common.BundleFlag;
import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.common.QcoinUrls;
import com.zentero.qcoinpay.controller.MimaManClickController;
import com.zentero.qcoinpay.payview.customview.CustomMobilePwdDialog;
import com.zentero.qcoinpay.payview.page.MimaManActPage;
import com.zentero.qcoinpay.payview.page.MimaManActPage.MobilePwdOverlayState;
import com.zentero.qcoinpay.user.UserInfo;
import com.zentero.qcoinpay.utils.LayoutConfig;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.ToastUtil;

import org.json.JSONObject;

/** 手机支付密码管理, 逻辑入口 (start tag ActivityTag.MAN_PAGE)
 */
public class MimaManAct implements ActView, MimaManClickController {

	private static final String TAG = "MimaManAct";
	// man_state of the result broadcast: the password was closed (the flows' success code), or the
	// page was left (as a set flow left early)
	public static final int MAN_CLOSED = PPUtils.STATE_SUCC;
	public static final int MAN_LEFT = 500;
	// result_code of closePhonePwd(Query): a wrong password with tries left, a locked password
	private static final String WRONG_PWD = "1101";
	private static final String PWD_LOCKED = "1102";

	private RootActivity mContainer;
	private MimaManActPage mMainPage;
	private CustomMobilePwdDialog mPwdDialog;
	private String mIfInnerCall;

	public MimaManAct(RootActivity container) {
		mContainer = container;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutConfig.initHeight(mContainer);
		LayoutConfig.initWidth(mContainer);
		mMainPage = new MimaManActPage(mContainer, this);
		mContainer.setContentView(mMainPage.getView());
		mIfInnerCall = mContainer.getIntent().getStringExtra(BundleFlag.INNER_CALL);
	}

	@Override
	public void onResume() {
		// Also asked on return, as the set and reset flows run on top of this page.
		mMainPage.showProgress();
		new QcoinBaseHttpRequest(mContainer).post(QcoinUrls.QUERY_PWD_STATE, new RequestParams(), new ManHandler() {
			@Override
			public void onSuccessed(JSONObject json) {
				mMainPage.dismissProgress();
				UserInfo.hasMP = json.optString(BundleFlag.HASMP);
				mMainPage.showPwdState("Y".equals(UserInfo.hasMP));
			}
		});
	}

	@Override
	public void closeMobilePwdQuery() {
		mMainPage.showProgress();
		new QcoinBaseHttpRequest(mContainer).post(QcoinUrls.REQUEST_CLOSE_MP, new RequestParams(), new ManHandler() {
			@Override
			public void onSuccessed(JSONObject json) {
				mMainPage.dismissProgress();
				showMobilePwdDialog(MobilePwdOverlayState.enterPwd, "");
			}
		});
	}

	@Override
	public void closeMobilePwd(String pwdString) {
		// the dialog holds a password only when all 6 digits were entered
		if (TextUtils.isEmpty(pwdString)) {
			ToastUtil.show2Bottom(mContainer, OutRes.getString(OutRes.string.mp_check_fail));
			return;
		}
		mPwdDialog.dismissKeyBoard();
		mPwdDialog.clearKeyBorad();
		mMainPage.showProgress();
		RequestParams params = new RequestParams();
		params.add("mobile_pwd", pwdString);
		new QcoinBaseHttpRequest(mContainer).post(QcoinUrls.CLOSE_MP, params, new ManHandler() {
			@Override
			public void onSuccessed(JSONObject json) {
				mMainPage.dismissProgress();
				UserInfo.hasMP = "N";
				ToastUtil.show2Bottom(mContainer, OutRes.getString(OutRes.string.mima_man_closed));
				PPUtils.broadBeforeExit(mContainer, "MAN", MAN_CLOSED, "Y".equals(mIfInnerCall));
				RootActivity.killFromStartTag(ActivityTag.MAN_PAGE);
			}
		});
	}

	@Override
	public void forgetMobilePwd() {
		dismissMobilePwdDialog();
		startSetFlow("Y");
	}

	@Override
	public void gotoSetMobilePwd() {
		startSetFlow("N");
	}

	/** Opens the set (N) or reset (Y) flow, which begins at BlankAct. */
	private void startSetFlow(String ifReset) {
		Intent intent = QcoinActivity.getIntent(mContainer, BlankAct.class);
		intent.putExtra(BundleFlag.IF_RESET, ifReset);
		intent.putExtra(BundleFlag.INNER_CALL, mIfInnerCall);
		mContainer.startActivity(intent);
	}

	@Override
	public void showMobilePwdDialog(MobilePwdOverlayState overlayState, String errString) {
		if (mPwdDialog == null) {
			mPwdDialog = new CustomMobilePwdDialog(mContainer, mMainPage.getView(), this);
			// before updateState, which binds the listeners held at that moment
			mPwdDialog.setYourOnClickListener(new DialogAction(0), new DialogAction(1), new DialogAction(2),
					new DialogAction(3));
		}
		mPwdDialog.updateState(overlayState, errString);
		mMainPage.showCoverPage(mPwdDialog, true);
	}

	@Override
	public void dismissMobilePwdDialog() {
		if (mPwdDialog != null) {
			mPwdDialog.dismissKeyBoard();
			mPwdDialog.clearKeyBorad();
		}
		mMainPage.dismissCoverPage();
	}

	/** The dialog's buttons: 0 cancel, 1 confirm, 2 forget, 3 retry. */
	private class DialogAction extends OnSingleClickListener {
		private final int mWhich;

		DialogAction(int which) {
			mWhich = which;
		}

		@Override
		public void onSingleClick(View v) {
			if (mWhich == 0) {
				dismissMobilePwdDialog();
			} else if (mWhich == 1) {
				closeMobilePwd(mPwdDialog.getMobilePwdContnet());
			} else if (mWhich == 2) {
				forgetMobilePwd();
			} else {
				showMobilePwdDialog(MobilePwdOverlayState.enterPwd, "");
			}
		}
	}

	/** Answers of this page's requests: a wrong or locked password shows in the dialog. */
	private abstract class ManHandler extends QcoinBaseResponseHandler {
		@Override
		public void onNetWorkError(int statusCode, String msg) {
			mMainPage.dismissProgress();
			LogUtil.w(TAG, "onNetWorkError errorCode " + statusCode + " errorMsg " + msg);
			ToastUtil.show2Bottom(mContainer, msg);
		}

		@Override
		public void onFailed(String resultCode, String resultMsgGen, String resultMsg) {
			mMainPage.dismissProgress();
			LogUtil.w(TAG, "onFailed result_code " + resultCode + " result_msg " + resultMsg);
			if (WRONG_PWD.equals(resultCode)) {
				showMobilePwdDialog(MobilePwdOverlayState.canRetry, resultMsg);
			} else if (PWD_LOCKED.equals(resultCode)) {
				showMobilePwdDialog(MobilePwdOverlayState.noRetry, resultMsg);
			} else {
				mMainPage.showErrorMsgByServer(resultMsgGen, "2", resultMsg);
			}
		}
	}

	@Override
	public void exit() {
		PPUtils.broadBeforeExit(mContainer, "MAN", MAN_LEFT, "Y".equals(mIfInnerCall));
		RootActivity.killFromStartTag(ActivityTag.MAN_PAGE);
	}

	@Override
	public void handleExitSDK() {
		exit();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mMainPage.configChanged(newConfig);
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) {
			return false;
		}
		// back closes what is on top: keyboard, request, dialog, then the page
		if (mPwdDialog != null && mPwdDialog.ifKeyBoardShown()) {
			mPwdDialog.dismissKeyBoard();
		} else if (mMainPage.isProcessing()) {
			mMainPage.dismissProgress();
			AsyncRequestManager.cancel(mContainer);
		} else if (mMainPage.isShowCovering()) {
			dismissMobilePwdDialog();
		} else {
			exit();
		}
		return true;
	}
}
