/*
 * Runs the blank entry page of the password-setup flow: it shows a progress page, posts a check to
 * the server and, from the response's "case", opens the SMS-code page, a mailbox-verification web
 * page or the bind-phone page. Each of these pages gets the "if_reset" and "inner_call" extras
 * this page received. Network errors, server failures and Back pressed during the check all send
 * an exit broadcast and close the activities from the blank page onward. The two flags live in
 * static fields because the static nested web callback must forward them after this page's flow
 * has moved on.
 */
package com.zentero.qcoinpay.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;

import com.zentero.framework.LogUtil;
import com.zentero.framework.login.LoginInfo;
import com.zentero.framework.login.UserConnection;
import com.zentero.framework.net.AsyncRequestManager;
import com.zentero.framework.net.RequestParams;
import com.zentero.framework.util.NoProGuard;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.ActivityTag;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseHttpRequest;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.common.QcoinUrls;
import com.zentero.qcoinpay.controller.BlankController;
import com.zentero.qcoinpay.payview.page.BlankActPage;
import com.zentero.qcoinpay.user.UserInfo;
import com.zentero.qcoinpay.utils.LayoutConfig;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** 支付空白页, 逻辑入口
 */
public class BlankAct implements ActView, BlankController{

	private static final String TAG = "BlankAct";
	private RootActivity mContainer;
	private BlankActPage mMainPage;

	/**
	 * Static and rewritten on every onCreate, so a second blank page started later replaces the
	 * values seen by earlier pages and by VerifyMailboxCallback.
	 */
	private static String ifReset;
	// 内部来电标志
	private static String ifInnerCall;

	public BlankAct(RootActivity container) {
		mContainer = container;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutConfig.initHeight(mContainer);
		LayoutConfig.initWidth(mContainer);
		LogUtil.d(TAG, "Resolution: "+ LayoutConfig.getWindowHeight(mContainer) + "*" + LayoutConfig.getWindowWidth(mContainer));
		mMainPage = new BlankActPage(mContainer, this);
		mContainer.setContentView(mMainPage.getView());
		mMainPage.showProgress();
		// Both extras may be null; every check compares against "Y", so null behaves like "N".
		ifReset = mContainer.getIntent().getStringExtra("if_reset");
		ifInnerCall = mContainer.getIntent().getStringExtra("inner_call");
		if("Y".equals(ifReset)) {
			checkOnline(true);
		} else {
			checkOnline(false);
		}
	}

	// 跳往绑定手机
	private void gotoBindPhone() {
		mMainPage.dismissProgress();
		Intent intent = new Intent(mContainer, QcoinActivity.class);
		intent.putExtra("pagetype", BindMobileAct.class.getName());
		intent.putExtra("if_reset", ifReset);
		intent.putExtra("inner_call", ifInnerCall);
		mContainer.startActivity(intent);
	}

	//跳往跳转短信发送页
	private void gotoSendCode(String mobile) {
		mMainPage.dismissProgress();
		Intent intent = new Intent(mContainer, QcoinActivity.class);
		intent.putExtra("pagetype", BindMobileSmsAct.class.getName());
		intent.putExtra("phone_num", mobile);
		intent.putExtra("if_reset", ifReset);
		intent.putExtra("inner_call", ifInnerCall);
		mContainer.startActivity(intent);
	}

	/**
	 * 跳往邮箱验证页
	 * */
	private void gotoVerifyMailbox(LoginInfo loginInfo, String jumpUrl) {
		// A null or empty jump URL skips mailbox verification and falls back to binding a phone.
		if(TextUtils.isEmpty(jumpUrl)) {
			gotoBindPhone();
		} else {
			UserConnection connection = new UserConnection(mContainer);
			// The rd value must be fetched first, because the web page URL is built from jumpUrl
			// plus the rd returned in the callback.
			connection.requestForUserRD(loginInfo, new UserConnection.LoginCallBack() {

				@Override
				public void onSucess(LoginInfo infoWithRd) {
					mMainPage.dismissProgress();
					LogUtil.e(TAG, "CenApplication.getUserInfo().sRD received");
					Intent intent = QcoinActivity.getIntent(mContainer, WapAct.class);
					intent.putExtra("inner_call", ifInnerCall);
					intent.putExtra("if_reset", ifReset);
					mContainer.startActivity(WapAct.getIntent(intent, OutRes.getString(OutRes.string.mobile_pwd),
							connection.getWapLoginJumpUrl(jumpUrl, infoWithRd.rd), VerifyMailboxCallback.class, "Client"));
				}

				@Override
				public void onError(int errorCode, String msg) {
					mMainPage.dismissProgress();
					if(TextUtils.isEmpty(msg)) msg = OutRes.getString(OutRes.string.user_login_error);
					ToastUtil.show2Bottom(mContainer, msg);
					handleBroadcast();
					RootActivity.killFromStartTag(ActivityTag.BLANK_PAGE);
				}
			});
		}
	}

	//个人信息检查
	private void checkOnline(boolean needReset) {
		RequestParams params = new RequestParams();
		params.add("reset_flag", needReset ? "Y" : "N");
		LogUtil.w(TAG, "checkonline " + (needReset ? "Y" : "N"));

		QcoinBaseHttpRequest request = new QcoinBaseHttpRequest(mContainer);
		request.post(QcoinUrls.REQUEST_SET_MP, params, new QcoinBaseResponseHandler() {

			@Override
			public void onSuccessed(JSONObject jsonObj) {
				LogUtil.w(TAG, "checkOnline succ record : " + jsonObj.toString());
				String type = null;
				String mobile = null;
				String ucPage = null;
				// If "case" is missing, getString throws, so type, mobile and ucPage all stay null
				// and the flow ends in gotoBindPhone; optString yields "" for a missing mobile or
				// uc_page.
				try {
					type = jsonObj.getString("case");
					mobile = jsonObj.optString("mobile");
					ucPage = jsonObj.optString("uc_page");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// For example, {"case":"mail","uc_page":""} reaches gotoVerifyMailbox, which sees
				// the empty URL and opens the bind-phone page instead.
				if("mobile".equals(type)) {
					gotoSendCode(mobile);
				} else if("mail".equals(type)) {
					LoginInfo lgInfo = new LoginInfo();
					// The login info for the rd request is built from the cookies and qid held
					// statically in UserInfo.
					lgInfo.tCookie = UserInfo.tCookie;
					lgInfo.qCookie = UserInfo.qCookie;
					lgInfo.qid = UserInfo.qid;
					gotoVerifyMailbox(lgInfo, ucPage);
				} else {
					gotoBindPhone();
				}
			}

			@Override
			public void onNetWorkError(int statusCode, String msg) {
				mMainPage.dismissProgress();
				LogUtil.w(TAG, "onNetWorkError errorCode " + statusCode + " errorMsg " + msg);
				handleBroadcast();
				RootActivity.killFromStartTag(ActivityTag.BLANK_PAGE);
			}

			@Override
			public void onFailed(String resultCode, String resultMsgGen, String resultMsg) {
				mMainPage.dismissProgress();
				LogUtil.w(TAG, "onFailed result_code " + resultCode + " result_msg " + resultMsg);
				// Result code "1008" is the only failure that uses the second broadcast form,
				// which carries the extra value 1000.
				if(TextUtils.equals("1008", resultCode)) {
					handleBroadcastByUserException();
				} else {
					handleBroadcast();
				}
				RootActivity.killFromStartTag(ActivityTag.BLANK_PAGE);
			}

		});
	}

	/**
	 * 发送广播
	 */
	private void handleBroadcast() {
		// A reset flow passes 600 and any other flow passes 500; the last argument is true only
		// when inner_call was "Y".
		if ("Y".equals(ifReset)) {
			PPUtils.broadBeforeExit(mContainer, "SET", 600, "Y".equals(ifInnerCall));
		} else {
			PPUtils.broadBeforeExit(mContainer, "SET", 500, "Y".equals(ifInnerCall));
		}
	}

	/**
	 * 发送广播
	 */
	public void handleBroadcastByUserException() {
		if ("Y".equals(ifReset)) {
			PPUtils.broadBeforeExit2(mContainer,"SET", 600, 1000, "Y".equals(ifInnerCall));
		} else {
			PPUtils.broadBeforeExit2(mContainer, "SET", 500, 1000, "Y".equals(ifInnerCall));
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every first Back press is consumed, even when no check is running. Only while the
		// progress is showing does it cancel this activity's requests, broadcast and close the
		// flow.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(null != mMainPage && mMainPage.isProcessing()) {
				mMainPage.dismissProgress();
				AsyncRequestManager.cancel(mContainer);
				handleBroadcast();
				RootActivity.killFromStartTag(ActivityTag.BLANK_PAGE);
			}
			return true;
		}else{
			return false;
		}
	}

	public static class VerifyMailboxCallback extends WapAct.JavaScriptCallback implements NoProGuard {

		public VerifyMailboxCallback(Activity context) {
			super(context);
		}

		@JavascriptInterface
		public void bindMobileSuccess() {
			LogUtil.d(TAG, "get method bindMobileSuccess()");
			// JavascriptInterface methods are called on a WebView background thread, so the
			// navigation is posted to the handler rather than run directly.
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					UserInfo.gotoSecondPassword();
					gotoSetMobilePwd();
				}
			});
		}

		/**
		 * Reads the static flags at the moment it runs, so it passes on whatever the most recent
		 * BlankAct.onCreate stored.
		 */
		protected void gotoSetMobilePwd() {
			Intent intent = new Intent(getActivity(), QcoinActivity.class);
			intent.putExtra("pagetype", MimaSetAct.class.getName());
			intent.putExtra("if_reset", ifReset);
			intent.putExtra("inner_call", ifInnerCall);
			getActivity().startActivity(intent);
		}
	}


}
