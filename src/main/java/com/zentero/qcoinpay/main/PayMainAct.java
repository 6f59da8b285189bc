/*
 * Pay screen of the SDK, run inside a RootActivity. onCreate builds the order from the intent,
 * registers a receiver for the end of the mobile-password flow, and calls getOrder. getOrder runs
 * again after that broadcast and after a pay password is set or reset. Each request ends in an
 * Answer, which dismisses progress and routes by result_code to onOk or onError. A reset or set
 * page opens as a new window over the main page, and mNewWindow tracks it so back closes it before
 * anything else.
 */
package com.zentero.qcoinpay.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zentero.framework.LogUtil;
import com.zentero.framework.net.old.HttpCreater;
import com.zentero.framework.ui.OnSingleClickListener;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseHttpRequest;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.common.BundleFlag;
import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.common.PayMode;
import com.zentero.qcoinpay.common.QcoinUrls;
import com.zentero.qcoinpay.controller.PayClickController;
import com.zentero.qcoinpay.json.models.CreateOrderModel;
import com.zentero.qcoinpay.json.models.OrderModel;
import com.zentero.qcoinpay.payview.customview.CustomDialog;
import com.zentero.qcoinpay.payview.page.PassWordResetPayPage;
import com.zentero.qcoinpay.payview.page.PassWordSetPayPage;
import com.zentero.qcoinpay.payview.page.PayMainPage;
import com.zentero.qcoinpay.paymodel.QcoinPay;
import com.zentero.qcoinpay.paymodel.RequestSMSCode;
import com.zentero.qcoinpay.paymodel.ResetPwdPay;
import com.zentero.qcoinpay.paymodel.SetPwdPay;
import com.zentero.qcoinpay.utils.LayoutConfig;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.ToastUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/** 支付主页：取订单，用Q币支付（支付密码或手机支付密码），以及支付密码的设置与找回
 */
public class PayMainAct implements ActView, PayClickController {

	private static final String TAG = "PayMainAct";
	private RootActivity mContainer;
	private PayMainPage mMainPage;
	private CreateOrderModel mCreateInfo;
	// 当前打开的新窗口（找回或设置支付密码），没有时为null
	private View mNewWindow;
	private PassWordResetPayPage mResetPage;
	// 手机支付密码流程结束的广播，收到后重新取订单
	private BroadcastReceiver mSetPwdReceiver;

	public PayMainAct(RootActivity container) {
		mContainer = container;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 新窗口（找回、设置支付密码）没有自己的背景，画在白色窗口上
		mContainer.getWindow().setBackgroundDrawableResource(android.R.color.white);
		LayoutConfig.initHeight(mContainer);
		LayoutConfig.initWidth(mContainer);
		Intent intent = mContainer.getIntent();
		mCreateInfo = new CreateOrderModel();
		mCreateInfo.token = intent.getStringExtra(BundleFlag.TOKEN);
		mCreateInfo.sessionID = intent.getStringExtra(BundleFlag.SESSION_ID);
		mCreateInfo.orderId = intent.getStringExtra(BundleFlag.ORDER_ID);
		mMainPage = new PayMainPage(mContainer, mCreateInfo, this);
		mContainer.setContentView(mMainPage.getView());
		// The receiver logs the extras and reloads the order whatever the result, so a flow left
		// early also refreshes the page.
		mSetPwdReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent data) {
				LogUtil.w(TAG, "set mobile pwd result " + data.getExtras());
				getOrder();
			}
		};
		// The action is this package's name plus a fixed suffix, so it differs for each host app.
		// On API 33 and up the receiver is also registered as not exported.
		IntentFilter filter = new IntentFilter(mContainer.getPackageName() + "com.360qcoin.setpwdresult");
		if (Build.VERSION.SDK_INT >= 33) {
			mContainer.registerReceiver(mSetPwdReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContainer.registerReceiver(mSetPwdReceiver, filter);
		}
		getOrder();
	}

	/**
	 * 取订单详情（签名与加密同paymodel的请求），填入OrderModel后显示订单和购买区。
	 */
	private void getOrder() {
		mMainPage.showProgress();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", mCreateInfo.token);
		// sign is computed last, over token, ts and secure_url_paras together. If building the
		// secure string throws, the request goes out without it.
		params.put("ts", System.currentTimeMillis() + "");
		try {
			params.put("secure_url_paras", PPUtils.getSecureString(mContainer, params, mCreateInfo.sessionID));
		} catch (Exception e) {
			LogUtil.e(TAG, "Exception", e);
		}
		params.put("sign", PPUtils.GetMD5Sign(params, mCreateInfo.sessionID));
		new HttpCreater().create(mContainer, HttpCreater.HttpRequestMode.POST, QcoinUrls.GET_ORDER, params, null,
				new Answer() {
					@Override
					void onOk(JSONObject json) {
						OrderModel model = new OrderModel();
						// Every key of the answer is copied as text through optString, including
						// nested values.
						for (Iterator<String> keys = json.keys(); keys.hasNext();) {
							String key = keys.next();
							model.setValue(key, json.optString(key));
						}
						// 购买区只建一次，重新取订单时换一个新页面
						if (mMainPage.moduleBuyContainer.curMode != null) {
							mMainPage = new PayMainPage(mContainer, mCreateInfo, PayMainAct.this);
							mContainer.setContentView(mMainPage.getView());
						}
						mMainPage.showOrderDetail(model);
						// The Q-coin part is shown after every load, whatever mode was shown
						// before.
						mMainPage.moduleBuyContainer.showTargetContent(PayMode.QCOIN);
					}
				}, true, QcoinBaseHttpRequest.ConnectTimeout, QcoinBaseHttpRequest.RequestTimeout).start();
	}

	@Override
	public void clickBuy(final View payBtn, String payMode, String bankCode, String pwd, String extra, final boolean isMobilePwd) {
		// The button stays disabled on success, when only the result page remains; onError enables
		// it again for another try.
		payBtn.setEnabled(false);
		mMainPage.showProgress();
		QcoinPay pay = new QcoinPay(mContainer, new Answer() {
			@Override
			void onOk(JSONObject json) {
				// The result page shows the order id from the intent, not a value from the pay
				// answer.
				mMainPage.showResultPage(mCreateInfo.orderId);
			}

			@Override
			void onError(String type, String msg) {
				super.onError(type, msg);
				payBtn.setEnabled(true);
				if (isMobilePwd) {
					// Only the mobile-password keyboard is cleared on failure; the other password
					// entry keeps its text.
					mMainPage.moduleBuyContainer.moduleQCoin.clearKeyBorad();
				}
			}
		});
		if (isMobilePwd) {
			pay.requstQcoinMobilePay(pwd, mCreateInfo.token, mCreateInfo.sessionID).start();
		} else {
			pay.requstQcoinPay(pwd, mCreateInfo.token, mCreateInfo.sessionID).start();
		}
	}

	@Override
	public void showNewWindow(String payMode, String logName, String bindPhone, String questionId, String questionDesc, View trigger) {
		mResetPage = new PassWordResetPayPage(mContainer, logName, bindPhone, questionId, questionDesc, this);
		mNewWindow = mResetPage.getView();
		mMainPage.showNewWindow(mNewWindow);
		// Re-enables the view that opened the window, so it works again after the window closes.
		trigger.setEnabled(true);
	}

	@Override
	public void showNewWindow(String payMode, String logName, View trigger) {
		// Unlike the reset page, the set page is not kept in a field, because no later call here
		// needs it.
		mNewWindow = new PassWordSetPayPage(mContainer, logName, this).getView();
		mMainPage.showNewWindow(mNewWindow);
		trigger.setEnabled(true);
	}

	@Override
	public void clickRequestSMSCode(String payMode, String phone) {
		// Requires a prior showNewWindow for the reset page, since mResetPage is set only there.
		mResetPage.StartRequestSMSCode();
		new RequestSMSCode(mContainer, new Answer() {
			@Override
			void onOk(JSONObject json) {
				mResetPage.RequestSMSCodeSucc();
			}

			@Override
			void onError(String type, String msg) {
				super.onError(type, msg);
				mResetPage.RequestSMSCodeFail();
			}
		}).requstSendSMSCode(phone, RequestSMSCode.SendMode.reset_qcoin_paypwd, mCreateInfo.token, mCreateInfo.sessionID).start();
	}

	@Override
	public void clickResetPwd(String pwd, String smsCode) {
		mMainPage.showProgress();
		// WindowDone closes the window and reloads the order on success. On failure the window
		// stays open with the server's message.
		new ResetPwdPay(mContainer, new WindowDone()).requestResetPwdPayBindPhone(smsCode, pwd, mCreateInfo.token, mCreateInfo.sessionID).start();
	}

	@Override
	public void clickResetPwd(String pwd, String questionId, String answer) {
		mMainPage.showProgress();
		new ResetPwdPay(mContainer, new WindowDone()).requestResetPwdPayQuestion(pwd, questionId, answer, mCreateInfo.token, mCreateInfo.sessionID).start();
	}

	@Override
	public void clickSetPwd(String loginPwd, String pwd, String question, String answer) {
		mMainPage.showProgress();
		new SetPwdPay(mContainer, new WindowDone()).requestSetPwd(loginPwd, pwd, question, answer, mCreateInfo.token, mCreateInfo.sessionID).start();
	}

	@Override
	public void goBack(String pageClassName, int code) {
		mMainPage.dismissNewWindow();
		// Cleared so the next back shows the exit dialog instead of closing a window.
		mNewWindow = null;
	}

	@Override
	public void clickSetMobilePwd(String qid, String qcookie, String tcookie, boolean isReset) {
		Intent intent = QcoinActivity.getIntent(mContainer, BlankAct.class);
		intent.putExtra(BundleFlag.QID, qid);
		intent.putExtra(BundleFlag.QCOOKIE, qcookie);
		intent.putExtra(BundleFlag.TCOOKIE, tcookie);
		intent.putExtra(BundleFlag.IF_RESET, isReset ? "Y" : "N");
		// INNER_CALL Y is carried by every flow page and reaches PPUtils.broadBeforeExit as true;
		// IF_RESET picks the set or reset flow.
		intent.putExtra(BundleFlag.INNER_CALL, "Y");
		mContainer.startActivity(intent);
	}

	@Override
	public ViewGroup getRootViewGroup() {
		return mMainPage.getView();
	}

	@Override
	public void showExitPop() {
		// The keyboard is closed before the dialog covers the page.
		mMainPage.moduleBuyContainer.moduleQCoin.dismissKeyBoard();
		CustomDialog dialog = new CustomDialog(mContainer, null, OutRes.getString(OutRes.string.cancel),
				OutRes.getString(OutRes.string.confirm));
		dialog.setContent(OutRes.getString(OutRes.string.pay_exit_tip));
		OnSingleClickListener stay = new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				mMainPage.dismissCoverPage();
			}
		};
		// Both the close button and cancel only remove the dialog and leave the order as it was.
		dialog.setOnCloseClickListener(stay);
		dialog.setOnLeftBtnClickListener(stay);
		dialog.setOnRightBtnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// Confirm finishes the container directly; no request or broadcast is sent here.
				mContainer.finish();
			}
		});
		mMainPage.showCoverPage(dialog, true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		mContainer.unregisterReceiver(mSetPwdReceiver);
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Once the result page shows, back is not consumed, and the container handles it itself.
		if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0 || mMainPage.isResultPageShown()) {
			return false;
		}
		if (mNewWindow != null) {
			// goBack ignores both arguments; it only closes the window.
			goBack(null, 200);
		} else if (!mMainPage.isProcessing()) {
			// While a request runs, back is consumed and does nothing, since no pay request is
			// cancelled here.
			showExitPop();
		}
		return true;
	}

	/**
	 * securePay的应答：result_code为成功码时调onOk，否则（含网络错误）显示服务器或网络的错误信息。
	 */
	private abstract class Answer implements HttpCreater.HttpLoaderCallback {
		@Override
		public void callback(int code, JSONObject json) {
			mMainPage.dismissProgress();
			// A null json means no parsable answer came back. The type is then empty, and the
			// message comes from the HTTP code via PPUtils.getErrorMessage.
			if (json != null && QcoinBaseResponseHandler.SUCCESS.equals(json.optString("result_code"))) {
				onOk(json);
			} else {
				LogUtil.w(TAG, "request failed " + code + " " + json);
				onError(json == null ? "" : json.optString("result_type"),
						json == null ? PPUtils.getErrorMessage(code) : json.optString("result_msg"));
			}
		}

		abstract void onOk(JSONObject json);

		/**
		 * Subclasses that override this call super first so the message is still shown, then undo
		 * their own UI state.
		 */
		void onError(String type, String msg) {
			mMainPage.showErrorMsgByServer(type, "1", msg);
		}
	}

	/** 找回或设置支付密码成功：显示服务器的提示，关闭窗口并重新取订单。 */
	private class WindowDone extends Answer {
		@Override
		void onOk(JSONObject json) {
			ToastUtil.show2Bottom(mContainer, json.optString("result_msg"));
			// goBack runs before getOrder, so mNewWindow is already null when the reloaded order
			// is shown.
			goBack(null, 200);
			getOrder();
		}
	}
}
