package com.zentero.qcoinpay.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.zentero.framework.LogUtil;
import com.zentero.framework.net.RequestParams;
import com.zentero.framework.ui.OnSingleClickListener;
import com.zentero.qcoinpay.ActivityTag;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.common.BundleFlag;
import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.common.QcoinUrls;
import com.zentero.qcoinpay.controller.MimaManClickController;
import com.zentero.qcoinpay.payview.customview.CustomMobilePwdDialog;
import com.zentero.qcoinpay.payview.page.MimaManActPage;
import com.zentero.qcoinpay.payview.page.MimaManActPage.MobilePwdOverlayState;
import com.zentero.qcoinpay.user.UserInfo;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.ToastUtil;

import org.json.JSONObject;

/** 手机支付密码管理, 逻辑入口 (start tag ActivityTag.MAN_PAGE)
 */
public class MimaManAct extends MimaFlowAct implements MimaManClickController {

	private static final String TAG = "MimaManAct";
	// man_state of the result broadcast: the password was closed (the flows' success code), or the
	// page was left (as a set flow left early)
	public static final int MAN_CLOSED = PPUtils.STATE_SUCC;
	public static final int MAN_LEFT = 500;
	// result_code of closePhonePwd(Query): a wrong password with tries left, a locked password
	private static final String WRONG_PWD = "1101";
	private static final String PWD_LOCKED = "1102";

	private MimaManActPage mMainPage;
	private CustomMobilePwdDialog mPwdDialog;

	public MimaManAct(RootActivity container) {
		super(container);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mMainPage = new MimaManActPage(mContainer, this);
		show(mMainPage);
	}

	@Override
	public void onResume() {
		// Also asked on return, as the set and reset flows run on top of this page.
		post(QcoinUrls.QUERY_PWD_STATE, new RequestParams(), new ManHandler() {
			@Override
			protected void onAnswer(JSONObject json) {
				UserInfo.hasMP = json.optString(BundleFlag.HASMP);
				mMainPage.showPwdState("Y".equals(UserInfo.hasMP));
			}
		});
	}

	@Override
	public void closeMobilePwdQuery() {
		post(QcoinUrls.REQUEST_CLOSE_MP, new RequestParams(), new ManHandler() {
			@Override
			protected void onAnswer(JSONObject json) {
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
		RequestParams params = new RequestParams();
		params.add("mobile_pwd", pwdString);
		post(QcoinUrls.CLOSE_MP, params, new ManHandler() {
			@Override
			protected void onAnswer(JSONObject json) {
				UserInfo.hasMP = "N";
				ToastUtil.show2Bottom(mContainer, OutRes.getString(OutRes.string.mima_man_closed));
				leave(MAN_CLOSED);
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
		mContainer.startActivity(nextPage(BlankAct.class).putExtra(BundleFlag.IF_RESET, ifReset));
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
	private abstract class ManHandler extends FlowHandler {
		@Override
		public void onFailed(String resultCode, String resultMsgGen, String resultMsg) {
			LogUtil.w(TAG, "onFailed result_code " + resultCode + " result_msg " + resultMsg);
			if (WRONG_PWD.equals(resultCode)) {
				mMainPage.dismissProgress();
				showMobilePwdDialog(MobilePwdOverlayState.canRetry, resultMsg);
			} else if (PWD_LOCKED.equals(resultCode)) {
				mMainPage.dismissProgress();
				showMobilePwdDialog(MobilePwdOverlayState.noRetry, resultMsg);
			} else {
				super.onFailed(resultCode, resultMsgGen, resultMsg);
			}
		}
	}

	/** Sends the result broadcast and closes the page. */
	private void leave(int state) {
		PPUtils.broadBeforeExit(mContainer, "MAN", state, "Y".equals(mInnerCall));
		RootActivity.killFromStartTag(ActivityTag.MAN_PAGE);
	}

	@Override
	public void exit() {
		leave(MAN_LEFT);
	}

	@Override
	public void handleExitSDK() {
		exit();
	}

	// back (after cancelling a request) closes the keyboard, then the dialog, then the page
	@Override
	protected boolean dismissKeyBoard() {
		if (mPwdDialog != null && mPwdDialog.ifKeyBoardShown()) {
			mPwdDialog.dismissKeyBoard();
		} else if (mMainPage.isShowCovering()) {
			dismissMobilePwdDialog();
		} else {
			return false;
		}
		return true;
	}
}
