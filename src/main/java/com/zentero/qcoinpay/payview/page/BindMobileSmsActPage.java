/*
 * Builds and runs the screen where the user enters an SMS verification code to bind a mobile
 * number. The constructor builds the page. When a mobile number is given, it also connects a
 * RequestSMSCodeUtil to the code input, the hint text and the get-code button. The SMS request
 * callbacks and the auto-request call are passed on to that helper, and they do nothing when it is
 * absent. Orientation changes go through configChanged and updateViewByDirection. These rebuild
 * the shared body layout by re-attaching the same view objects in a portrait or landscape
 * arrangement. The next button stays disabled until the code input's count callback enables it.
 * Its click hands the trimmed code to the controller.
 */
package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentero.framework.LogUtil;
import com.zentero.framework.ui.OnSingleClickListener;
import com.zentero.qcoinpay.DefaultViewPage;
import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.controller.BindMobileSmsClickController;
import com.zentero.qcoinpay.paymodel.RequestSMSCode;
import com.zentero.qcoinpay.payview.customview.CustomEditText;
import com.zentero.qcoinpay.payview.customview.CustomNewTitleBar;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.RequestSMSCodeUtil;
import com.zentero.qcoinpay.utils.ToastUtil;

/**
 * Implements RequestSMSCode.AfterRequestSMSCode so the SMS request flow can report start, success,
 * failure and a received code back to this page. Each of these reports is passed on to
 * mRequestSMSCodeUtil.
 */
public class BindMobileSmsActPage extends DefaultViewPage implements RequestSMSCode.AfterRequestSMSCode {
	private RelativeLayout mMiddleLayout;
	private RelativeLayout mBodyLayout;
	private TextView mName;
	private TextView mHint;
	RelativeLayout mCCodeLayout;
	private CustomEditText mConfirmCode;
	private TextView mGetCode;
	private TextView mNext;
	private static final String TAG = "BindMobileSmsActPage";
	private BindMobileSmsClickController mController;
	/**
	 * Number appended to the hint text and sent with every get-code click; when it is null the SMS
	 * helper is never created.
	 */
	private String mMobile;
	/**
	 * Passed unchanged to the helper's setBindPhoneTip.
	 */
	private String mMobileHint;
	private ScrollView mOutScrollView;
	/**
	 * Stays null when no mobile number was given or when the helper's constructor threw; every
	 * delegating method below checks for this.
	 */
	private RequestSMSCodeUtil mRequestSMSCodeUtil;

	public BindMobileSmsActPage(Activity ctx,
			BindMobileSmsClickController controller, String mobile,
			String mobilehint) {
		super(ctx);
		mController = controller;
		mMobile = mobile;
		mMobileHint = mobilehint;
		init();
		// Comes after init() because the helper takes mConfirmCode, mHint and mGetCode. Those
		// views are created only by processPortUI or processLandUI, so the layout must be built
		// first.
		if (mMobile != null)
			initSendSMSCodeUtil();
	}

	private void initSendSMSCodeUtil() {
		// The null guard keeps one helper per page, so repeated calls do not stack a second click
		// listener on the get-code button.
		if (mRequestSMSCodeUtil == null) {
			LogUtil.w(TAG, "init SendSMSCodeUtil.");
			try {
				mRequestSMSCodeUtil = new RequestSMSCodeUtil(mConfirmCode,
						mHint, mGetCode);

				// Each accepted click asks the controller to request a code for mMobile, then
				// disables the get-code button through the helper.
				mRequestSMSCodeUtil.setGetIdentifyClickListener(new OnSingleClickListener() {
					public void onSingleClick(View v) {
						mController.clickRequestSMSCode(mMobile);
						mRequestSMSCodeUtil.set_identify_nocan_click();
					}

				});
				mRequestSMSCodeUtil.setBindPhoneTip(mMobileHint);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Lays out the landscape form inside mMiddleLayout, which updateViewByDirection has just
	 * emptied. Each view is created only on the first pass and reused afterwards, so the same
	 * input object, with its text, is carried across rotations. Each pass rewrites only the layout
	 * params.
	 */
	private void processLandUI() {
		if (mBodyLayout == null) {
			mBodyLayout = new RelativeLayout(mContext);
			mBodyLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		// Children are detached before they are re-added, because Android throws
		// IllegalStateException when a view that already has a parent is added again.
		mBodyLayout.removeAllViews();
		int topPadding = PPUtils.dip2px(mContext, 15);
		int bottomPadding = PPUtils.dip2px(mContext, 30);
		mBodyLayout.setPadding(0, topPadding, 0, bottomPadding);
		// The (0, 0) params set when the view was created only hold a place; the real size is
		// written into that same object here.
		RelativeLayout.LayoutParams body_param = (RelativeLayout.LayoutParams) mBodyLayout.getLayoutParams();
		// The body is 330dp wide with no side padding. With the 185dp input and a 5dp gap, the
		// get-code button gets 330 - 185 - 5 = 140dp.
		body_param.width = PPUtils.dip2px(mContext, 330);
		body_param.height = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		body_param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mMiddleLayout.addView(mBodyLayout, body_param);

		if (mName == null) {
			mName = new TextView(mContext);
			mName.setId(PPUtils.getNextId());
			mName.setGravity(Gravity.CENTER);
			mName.setTextColor(Color.BLACK);
			mName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mName.setText(OutRes.getString(OutRes.string.enter_ccode));
			mName.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		RelativeLayout.LayoutParams name_param = (RelativeLayout.LayoutParams) mName.getLayoutParams();
		name_param.width = RelativeLayout.LayoutParams.FILL_PARENT;
		name_param.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		name_param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		mBodyLayout.addView(mName, name_param);

		if (mHint == null) {
			mHint = new TextView(mContext);
			mHint.setId(PPUtils.getNextId());
			mHint.setTextColor(0xff999999);
			mHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mHint.setText(OutRes.getString(OutRes.string.identify_will_send)
					+ mMobile);
			mHint.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		RelativeLayout.LayoutParams hint_param = (RelativeLayout.LayoutParams) mHint.getLayoutParams();
		hint_param.width = RelativeLayout.LayoutParams.FILL_PARENT;
		hint_param.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		hint_param.addRule(RelativeLayout.BELOW, mName.getId());
		// Landscape puts the hint 59dp below the title; portrait instead pins it to the top with a
		// 75dp margin.
		hint_param.topMargin = PPUtils.dip2px(mContext, 59);
		mBodyLayout.addView(mHint, hint_param);

		if (mCCodeLayout == null) {
			mCCodeLayout = new RelativeLayout(mContext);
			mCCodeLayout.setId(PPUtils.getNextId());
			mCCodeLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		// Cleared for the same reason as the body, since the input and the button are added again
		// below.
		mCCodeLayout.removeAllViews();

		RelativeLayout.LayoutParams ccode_param = (RelativeLayout.LayoutParams) mCCodeLayout
				.getLayoutParams();
		ccode_param.width = RelativeLayout.LayoutParams.FILL_PARENT;
		ccode_param.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		ccode_param.addRule(RelativeLayout.BELOW, mHint.getId());
		ccode_param.topMargin = PPUtils.dip2px(mContext, 10);
		mBodyLayout.addView(mCCodeLayout, ccode_param);

		if (mConfirmCode == null) {
			mConfirmCode = new CustomEditText(mContext);
			// Default maximum count of 6; setMaxLength can change or clear it later.
			mConfirmCode.setMaxCount(6);
			mConfirmCode
					.setCountNumCallback(new CustomEditText.countnumCallback() {

						// These callbacks drive the next button: fisrtMeetMax enables it and
						// fisrtnotMeetMax disables it, so the button follows these two events from
						// CustomEditText.
						@Override
						public void fisrtMeetMax() {
							updateBtnState(true);

						}

						@Override
						public void fisrtnotMeetMax() {
							updateBtnState(false);
						}

					});
			mConfirmCode.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
			mConfirmCode.setId(PPUtils.getNextId());
			mConfirmCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mConfirmCode.setTextColor(Color.BLACK);
			mConfirmCode.setHintTextColor(Color.LTGRAY);
			mConfirmCode.setHint(OutRes
					.getString(OutRes.string.enter_identify));
			mConfirmCode.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		RelativeLayout.LayoutParams confirm_param = (RelativeLayout.LayoutParams) mConfirmCode
				.getLayoutParams();
		confirm_param.width = PPUtils.dip2px(mContext, 185);
		confirm_param.height = PPUtils.dip2px(mContext, 45);
		confirm_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		mCCodeLayout.addView(mConfirmCode, confirm_param);

		if (mGetCode == null) {
			mGetCode = new TextView(mContext);
			loadResource.loadViewBackgroundDrawable(mGetCode,
					-1073741767,
					-1073741766,
					-1073741767);
			mGetCode.setGravity(Gravity.CENTER);
			mGetCode.setTextColor(0xff999999);
			mGetCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mGetCode.setText(OutRes.getString(OutRes.string.get_identify));
			mGetCode.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		RelativeLayout.LayoutParams getCode_param = (RelativeLayout.LayoutParams) mGetCode.getLayoutParams();
		// FILL_PARENT together with RIGHT_OF stretches the button from the input's right edge to
		// the row's right edge.
		getCode_param.width = RelativeLayout.LayoutParams.FILL_PARENT;
		getCode_param.height = PPUtils.dip2px(mContext, 45);
		getCode_param.addRule(RelativeLayout.RIGHT_OF,
				mConfirmCode.getId());
		getCode_param.leftMargin = PPUtils.dip2px(mContext, 5);
		mCCodeLayout.addView(mGetCode, getCode_param);

		if (mNext == null) {
			mNext = new TextView(mContext);
			// Sends the trimmed input to the controller, so leading or trailing spaces never reach
			// verification.
			mNext.setOnClickListener(new OnSingleClickListener() {
				public void onSingleClick(View v) {
					mController.clickVerifySMSCode(mConfirmCode.getText()
							.toString().trim());
				}
			});
			loadResource.loadViewBackgroundDrawable(mNext,
					-1073741736,
					-1073741735,
					-1073741767);
			// Runs after mNext is assigned, so the button starts disabled and grey until
			// fisrtMeetMax fires.
			updateBtnState(false);
			mNext.setGravity(Gravity.CENTER);
			mNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mNext.setTextColor(0xff999999);
			mNext.setText(OutRes.getString(OutRes.string.next_step));
			mNext.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		RelativeLayout.LayoutParams next_param = (RelativeLayout.LayoutParams) mNext.getLayoutParams();
		next_param.width = RelativeLayout.LayoutParams.FILL_PARENT;
		next_param.height = PPUtils.dip2px(mContext, 45);
		next_param.addRule(RelativeLayout.BELOW, mCCodeLayout.getId());
		next_param.topMargin = PPUtils.dip2px(mContext, 35);
		mBodyLayout.addView(mNext, next_param);
	}

	/**
	 * Portrait version of processLandUI, using the same reuse scheme. It differs in the 360dp body
	 * with 15dp padding on every side, a 16dp hint pinned 75dp from the top, and a 52dp gap above
	 * the next button instead of 35dp.
	 */
	private void processPortUI() {
		if (mBodyLayout == null) {
			mBodyLayout = new RelativeLayout(mContext);
			mBodyLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		mBodyLayout.removeAllViews();
		int topPadding = PPUtils.dip2px(mContext, 15);
		int sidePadding = PPUtils.dip2px(mContext, 15);
		mBodyLayout.setPadding(sidePadding, topPadding, sidePadding, topPadding);
		RelativeLayout.LayoutParams body_param = (RelativeLayout.LayoutParams) mBodyLayout
				.getLayoutParams();
		// 360dp minus 2 x 15dp of padding leaves 330dp of content, the same as in landscape. The
		// code row therefore again gives the get-code button 330 - 185 - 5 = 140dp.
		body_param.width = PPUtils.dip2px(mContext, 360);
		body_param.height = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		body_param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mMiddleLayout.addView(mBodyLayout, body_param);

		if (mName == null) {
			mName = new TextView(mContext);
			mName.setGravity(Gravity.CENTER);
			mName.setTextColor(Color.BLACK);
			mName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mName.setText(OutRes.getString(OutRes.string.enter_ccode));
			mName.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		RelativeLayout.LayoutParams name_param = (RelativeLayout.LayoutParams) mName
				.getLayoutParams();
		name_param.width = RelativeLayout.LayoutParams.FILL_PARENT;
		name_param.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		name_param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		mBodyLayout.addView(mName, name_param);

		if (mHint == null) {
			mHint = new TextView(mContext);
			mHint.setId(PPUtils.getNextId());
			mHint.setTextColor(0xff999999);
			mHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			mHint.setText(OutRes.getString(OutRes.string.identify_will_send)
					+ mMobile);
			mHint.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		RelativeLayout.LayoutParams hint_param = (RelativeLayout.LayoutParams) mHint
				.getLayoutParams();
		hint_param.width = RelativeLayout.LayoutParams.FILL_PARENT;
		hint_param.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		hint_param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		hint_param.topMargin = PPUtils.dip2px(mContext, 75);
		mBodyLayout.addView(mHint, hint_param);

		if (mCCodeLayout == null) {
			mCCodeLayout = new RelativeLayout(mContext);
			mCCodeLayout.setId(PPUtils.getNextId());
			mCCodeLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		mCCodeLayout.removeAllViews();

		RelativeLayout.LayoutParams ccode_param = (RelativeLayout.LayoutParams) mCCodeLayout
				.getLayoutParams();
		ccode_param.width = RelativeLayout.LayoutParams.FILL_PARENT;
		ccode_param.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		ccode_param.addRule(RelativeLayout.BELOW, mHint.getId());
		ccode_param.topMargin = PPUtils.dip2px(mContext, 10);
		mBodyLayout.addView(mCCodeLayout, ccode_param);

		if (mConfirmCode == null) {
			mConfirmCode = new CustomEditText(mContext);
			mConfirmCode.setMaxCount(6);
			mConfirmCode
					.setCountNumCallback(new CustomEditText.countnumCallback() {

						@Override
						public void fisrtMeetMax() {
							updateBtnState(true);
						}

						@Override
						public void fisrtnotMeetMax() {
							updateBtnState(false);
						}
					});
			mConfirmCode.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
			mConfirmCode.setId(PPUtils.getNextId());
			mConfirmCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mConfirmCode.setTextColor(Color.BLACK);
			mConfirmCode.setHintTextColor(Color.LTGRAY);
			mConfirmCode.setHint(OutRes
					.getString(OutRes.string.enter_identify));
			mConfirmCode.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		RelativeLayout.LayoutParams confirm_param = (RelativeLayout.LayoutParams) mConfirmCode
				.getLayoutParams();
		confirm_param.width = PPUtils.dip2px(mContext, 185);
		confirm_param.height = PPUtils.dip2px(mContext, 45);
		confirm_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		mCCodeLayout.addView(mConfirmCode, confirm_param);

		if (mGetCode == null) {
			mGetCode = new TextView(mContext);
			loadResource.loadViewBackgroundDrawable(mGetCode,
					-1073741767,
					-1073741766,
					-1073741767);
			mGetCode.setGravity(Gravity.CENTER);
			mGetCode.setTextColor(0xff999999);
			mGetCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mGetCode.setText(OutRes.getString(OutRes.string.get_identify));
			mGetCode.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		RelativeLayout.LayoutParams getCode_param = (RelativeLayout.LayoutParams) mGetCode
				.getLayoutParams();
		getCode_param.width = RelativeLayout.LayoutParams.FILL_PARENT;
		getCode_param.height = PPUtils.dip2px(mContext, 45);
		getCode_param.addRule(RelativeLayout.RIGHT_OF,
				mConfirmCode.getId());
		getCode_param.leftMargin = PPUtils.dip2px(mContext, 5);
		mCCodeLayout.addView(mGetCode, getCode_param);

		if (mNext == null) {
			mNext = new TextView(mContext);
			mNext.setOnClickListener(new OnSingleClickListener() {
				public void onSingleClick(View v) {
					mController.clickVerifySMSCode(mConfirmCode.getText()
							.toString().trim());
				}
			});
			loadResource.loadViewBackgroundDrawable(mNext,
					-1073741736,
					-1073741735,
					-1073741767);
			updateBtnState(false);
			mNext.setGravity(Gravity.CENTER);
			mNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mNext.setTextColor(0xff999999);
			mNext.setText(OutRes.getString(OutRes.string.next_step));
			mNext.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		RelativeLayout.LayoutParams next_param = (RelativeLayout.LayoutParams) mNext
				.getLayoutParams();
		next_param.width = RelativeLayout.LayoutParams.FILL_PARENT;
		next_param.height = PPUtils.dip2px(mContext, 45);
		next_param.addRule(RelativeLayout.BELOW, mCCodeLayout.getId());
		next_param.topMargin = PPUtils.dip2px(mContext, 52);
		mBodyLayout.addView(mNext, next_param);

	}

	/**
	 * Accepts only "IS_PORT" or "IS_LAND"; anything else, including null, is logged and ignored. A
	 * repeat of the current mCurDirection returns early, so the same orientation never triggers a
	 * rebuild.
	 */
	private void updateViewByDirection(String newDirection) {
		if (!"IS_PORT".equals(newDirection) && !"IS_LAND".equals(newDirection)) {
			LogUtil.e(TAG, "illegal param for updateViewByDirection!");
			return;
		}
		if (newDirection.equals(mCurDirection)) {
			return;
		}
		mCurDirection = newDirection;
		// Emptying mMiddleLayout detaches mBodyLayout, so the chosen process method can add it
		// back without a parent conflict.
		mMiddleLayout.removeAllViews();
		if ("IS_PORT".equals(mCurDirection)) {
			processPortUI();
		} else {
			processLandUI();
		}
	}

	@Override
	public void configChanged(Configuration newConfig) {
		// Any orientation other than landscape, including ORIENTATION_UNDEFINED, ends in the
		// portrait layout.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			updateViewByDirection("IS_PORT");
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			updateViewByDirection("IS_LAND");
		} else {
			updateViewByDirection("IS_PORT");
		}
	}

	@Override
	protected void handleExitSDK() {
		mController.handleExitSDK();
	}

	@Override
	public void initContentView(RelativeLayout layout, Configuration newConfig) {
		// The ScrollView holds a single child, mMiddleLayout, so the form can scroll when it is
		// taller than the screen. configChanged then builds the body for the starting orientation.
		mOutScrollView = new ScrollView(mContext);
		layout.addView(mOutScrollView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		mMiddleLayout = new RelativeLayout(mContext);
		mOutScrollView.addView(mMiddleLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		configChanged(newConfig);

	}

	@Override
	protected CustomTitlebar initTileBar() {
		LogUtil.w(TAG, "enter initTileBar.");
		TextView backBtn = new TextView(mContext);
		loadResource.loadViewBackgroundDrawable(backBtn,
				-1073741785,
				-1073741784,
				-1073741785);
		backBtn.setTextColor(0xffffffff);
		backBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ToastUtil
				.parseSize(mContext, 14));
		backBtn.setGravity(Gravity.CENTER);
		backBtn.setId(PPUtils.getNextId());
		backBtn.setText(OutRes.getString(OutRes.string.goback));
		backBtn.setLayoutParams(new RelativeLayout.LayoutParams(ToastUtil.dip2px(mContext, 52),
				ToastUtil.dip2px(mContext, 30)));
		CustomNewTitleBar titleBar = new CustomNewTitleBar(mContext, backBtn, null);
		titleBar.setId(PPUtils.getNextId());
		titleBar.setLeftClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// The soft keyboard is hidden before the controller is asked to exit.
				PPUtils.hideInputNotAlways(mContext);
				mController.exit();
			}
		});
		return titleBar;
	}

	/**
	 * Does nothing when no SMS helper exists, for example when the mobile number was null.
	 */
	public void requestSMSAuto() {
		if (mRequestSMSCodeUtil != null) {
			mRequestSMSCodeUtil.requestSMSAuto();
		}
	}

	public void setIdentifyLength(int length) {
		if (mRequestSMSCodeUtil != null)
			mRequestSMSCodeUtil.setIdentifyLength(length);

	}

	/**
	 * Callback from the SMS request flow. Like the three callbacks below, it is passed to the
	 * helper and dropped when the helper is null.
	 */
	@Override
	public void SetIdentify(String smscode) {
		if(mRequestSMSCodeUtil!=null)
		mRequestSMSCodeUtil.SetIdentify(smscode);

	}

	/**
	 * A positive length replaces the input's max count, and zero or less clears it. Both branches
	 * need mConfirmCode to have been built by a layout pass.
	 */
	public void setMaxLength(int smscodeLength) {
		if (smscodeLength > 0) {
			try {

				mConfirmCode.setMaxCount(smscodeLength);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mConfirmCode.clearMaxCount();
		}

	}

	/**
	 * Enabled shows white text and disabled shows grey 0xff999999. Called from the input's count
	 * callbacks and once when mNext is first created.
	 */
	public void updateBtnState(boolean isok) {
		if (isok) {
			mNext.setEnabled(true);
			mNext.setTextColor(0xffffffff);
		} else {
			mNext.setEnabled(false);
			mNext.setTextColor(0xff999999);
		}

	}

	@Override
	public void StartRequestSMSCode() {
		if(mRequestSMSCodeUtil!=null)
		mRequestSMSCodeUtil.StartRequestSMSCode();

	}

	@Override
	public void RequestSMSCodeSucc() {
		if(mRequestSMSCodeUtil!=null)
		mRequestSMSCodeUtil.RequestSMSCodeSucc();

	}

	@Override
	public void RequestSMSCodeFail() {
		if(mRequestSMSCodeUtil!=null)
		mRequestSMSCodeUtil.RequestSMSCodeFail();

	}
}
