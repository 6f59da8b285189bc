/*
 * Base of the password-flow pages, each run inside a RootActivity. onCreate reads the flow flags
 * from the intent, and show records the current page in mShown. Progress, errors, configuration
 * changes and back all reach that page. post shows progress, then sends through
 * QcoinBaseHttpRequest with a FlowHandler. The handler reduces each outcome to onAnswer on success
 * or onRefused otherwise. Subclasses must call super.onCreate and then show a page before any post
 * or key event, since both use mShown.
 */
package com.zentero.qcoinpay.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zentero.framework.net.AsyncRequestManager;
import com.zentero.framework.net.RequestParams;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.ActivityTag;
import com.zentero.qcoinpay.DefaultViewPage;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseHttpRequest;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.common.BundleFlag;
import com.zentero.qcoinpay.utils.LayoutConfig;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 设置/重置手机支付密码流程各页（及管理页 MimaManAct）的共同部分：流程标志 if_reset、inner_call 随每一页传下去；
 * 中途离开发送结果广播（设置 500，重置 600），成功时发送 PPUtils.STATE_SUCC，然后关闭流程的各页。
 */
abstract class MimaFlowAct implements ActView {

	protected final RootActivity mContainer;
	protected String mIfReset;
	protected String mInnerCall;
	/**
	 * The page last passed to show. It is null until then.
	 */
	private DefaultViewPage mShown;

	MimaFlowAct(RootActivity container) {
		mContainer = container;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LayoutConfig.initHeight(mContainer);
		LayoutConfig.initWidth(mContainer);
		mIfReset = mContainer.getIntent().getStringExtra(BundleFlag.IF_RESET);
		mInnerCall = mContainer.getIntent().getStringExtra(BundleFlag.INNER_CALL);
	}

	protected void show(DefaultViewPage page) {
		mShown = page;
		mContainer.setContentView(page.getView());
	}

	/** 流程中下一页的 intent，带上流程标志 */
	protected Intent nextPage(Class<? extends ActView> act) {
		// Only the two flow flags are copied here; callers add page-specific extras to the
		// returned intent.
		return QcoinActivity.getIntent(mContainer, act).putExtra(BundleFlag.IF_RESET, mIfReset)
				.putExtra(BundleFlag.INNER_CALL, mInnerCall);
	}

	/** 发送广播并关闭流程的各页 */
	protected void leaveFlow(int state) {
		PPUtils.broadBeforeExit(mContainer, "SET", state, "Y".equals(mInnerCall));
		// Closing is keyed on ActivityTag.BLANK_PAGE; MimaManAct closes by its own MAN_PAGE tag
		// instead.
		RootActivity.killFromStartTag(ActivityTag.BLANK_PAGE);
	}

	public void handleExitSDK() {
		// Example: a reset flow (if_reset Y) left early broadcasts 600. A set flow, or an intent
		// without the flag, broadcasts 500.
		leaveFlow("Y".equals(mIfReset) ? 600 : 500);
	}

	public abstract void exit();

	/** 收起本页的安全键盘；没有显示键盘时返回 false */
	protected boolean dismissKeyBoard() {
		return false;
	}

	protected RequestParams flowParams() {
		RequestParams params = new RequestParams();
		// Any value other than Y, including null when the intent lacked the flag, is sent as N.
		params.add("reset_flag", "Y".equals(mIfReset) ? "Y" : "N");
		return params;
	}

	/** 请求期间显示进度；网络错误提示，服务端拒绝时显示它的消息 */
	protected void post(String url, RequestParams params, FlowHandler handler) {
		mShown.showProgress();
		new QcoinBaseHttpRequest(mContainer).post(url, params, handler);
	}

	protected abstract class FlowHandler extends QcoinBaseResponseHandler {

		protected abstract void onAnswer(JSONObject json);

		protected void onRefused() {
		}

		@Override
		public void onSuccessed(JSONObject json) {
			mShown.dismissProgress();
			onAnswer(json);
		}

		// 返回键取消了请求
		@Override
		public void onCancel() {
			// No dismissProgress here, because onKeyDown dismisses it just before it cancels the
			// request.
			onRefused();
		}

		@Override
		public void onNetWorkError(int statusCode, String msg) {
			mShown.dismissProgress();
			ToastUtil.show2Bottom(mContainer, msg);
			onRefused();
		}

		@Override
		public void onFailed(String resultCode, String resultMsgGen, String resultMsg) {
			mShown.dismissProgress();
			// Subclass handlers that override onFailed must dismiss progress themselves for the
			// codes they handle without calling super.
			mShown.showErrorMsgByServer(resultMsgGen, "2", resultMsg);
			onRefused();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mShown.configChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of back is handled. Repeats and other keys return false and go
		// to the container.
		if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) {
			return false;
		}
		// Each press does exactly one thing, in this order: cancel a running request, else close
		// whatever dismissKeyBoard closes, else call exit.
		if (mShown.isProcessing()) {
			mShown.dismissProgress();
			AsyncRequestManager.cancel(mContainer);
		} else if (!dismissKeyBoard()) {
			exit();
		}
		return true;
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
	}
}
