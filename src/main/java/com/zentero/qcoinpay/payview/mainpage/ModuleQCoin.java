/*
 * Builds and runs one panel of a payment screen that pays from a coin balance, switching its
 * middle area among five states: a text password form, a six-digit mobile password typed on a
 * custom keyboard, a prompt to set a pay password, a prompt to set a mobile password, and a notice
 * shown when no more payment is possible. initlayout must run first with the order data. It builds
 * the header (login name, balance, amount due) and the empty content holder that showTargetContent
 * later fills. Each state's layout is built once, on first use, and then reused. Buy, set-password
 * and reset actions are handed to PayClickController. On the mobile path the hosting
 * CustomScrollView is also scrolled so the input stays above the keyboard.
 */
package com.zentero.qcoinpay.payview.mainpage;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zentero.framework.LogUtil;
import com.zentero.framework.ui.OnSingleClickListener;
import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.controller.PayClickController;
import com.zentero.qcoinpay.imageutils.LoadResource;
import com.zentero.qcoinpay.json.models.OrderModel;
import com.zentero.qcoinpay.payview.customview.BubbleView;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.safeboard.MobileKeyBoard;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.utils.LayoutConfig;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.ToastUtil;

public class ModuleQCoin {
	private final String TAG = "ModuleQCion";

	private Activity mContext;
	/**
	 * Root view returned by getView; its touch interception hides the bubble view.
	 */
	private ModuleQCionView rlayout_main;

	/**
	 * Non-null once initlayout has built the header, so later initlayout calls do nothing.
	 */
	private LinearLayout llayout_main;

	/**
	 * State codes for showTargetContent; any other value is stored in mCurQCoinState but leaves
	 * the content area unchanged.
	 */
	public static final int HASPAYPWD = 0, HASMOBILEPWD = 1;

	public static final int NOPAYPWD = 2, NOMOBILEPWD = 3;

	public static final int NOMORE = 4;

	/**
	 * Current state; performClickMobilePwdView opens the keyboard only while this is HASMOBILEPWD.
	 */
	public int mCurQCoinState;

	/**
	 * Each state layout is created the first time its state is shown and reused afterwards;
	 * llayout_user is refilled in place by initUserLayout.
	 */
	private LinearLayout llayout_haspaypwd, llayout_hasmobilepwd, llayout_nopwd,
			llayout_nomobilepwd, llayout_user, llayout_nomore;

	private EditText edt_Pwd;

	private TextView mPayTV;

	private PayClickController mController;

	/**
	 * Shorter window side minus 54dp, set once in initView and used as the width of the inputs,
	 * buttons and amount row.
	 */
	private int width;

	/**
	 * Click handlers read this when clicked, so updateData affects them; the pay-password reset
	 * link instead keeps the model it was built with.
	 */
	private OrderModel mInfo;

	private int eachMargin;

	private int edtPadding;

	private MobileKeyBoardEditView mMobilePwdView;

	private MobileKeyBoard mKeyBoard;

	private LinearLayout llayout_content;

	/**
	 * Keyboard height plus 10dp, recomputed on each tap of the mobile password view.
	 */
	private int mKeyBoardHeight;

	private int mScreenHeight;

	private CustomScrollView mScroll;
	
	private BubbleView mBubbleView;

	private TextView mMobilePayTV;

	/**
	 * Holds the mobile password only once all six digits are in; it is empty otherwise.
	 */
	private String mSecText;

	private RelativeLayout rlayout_resetmobilepwd, rlayout_resetpaypwd;
	
	private LoadResource loadResource;

	public ModuleQCoin(Activity context, PayClickController controller) {
		mContext = context;
		mController = controller;
		loadResource = LoadResource.getInstance(mContext);
		mBubbleView = new BubbleView(mContext);
		initView();
	}

	/**
	 * Longer window side minus 54dp; for a 1080x1920 window at density 3 (54dp = 162px) this is
	 * 1920 - 162 = 1758.
	 */
	private int getMaxWidth() {
		int blankWidth = PPUtils.dip2px(mContext, 54);
		int maxWidth = 0;
		if (LayoutConfig.getWindowWidth(mContext) < LayoutConfig
				.getWindowHeight(mContext)) {
			maxWidth = LayoutConfig.getWindowHeight(mContext) - blankWidth;
		} else {
			maxWidth = LayoutConfig.getWindowWidth(mContext) - blankWidth;
		}
		return maxWidth;
	}

	/**
	 * Shorter window side minus 54dp; for the same 1080x1920 window this is 1080 - 162 = 918.
	 */
	private int getMinWidth() {
		int blankWidth = PPUtils.dip2px(mContext, 54);
		int minWidth = 0;
		if (LayoutConfig.getWindowWidth(mContext) > LayoutConfig
				.getWindowHeight(mContext)) {
			minWidth = LayoutConfig.getWindowHeight(mContext) - blankWidth;
		} else {
			minWidth = LayoutConfig.getWindowWidth(mContext) - blankWidth;
		}
		return minWidth;
	}

	/**
	 * Rebuilds the reset link for the mobile password. The click reads the current mInfo and
	 * passes true, where the set-mobile-password button passes false. The link is made INVISIBLE,
	 * so it still takes its space, if any of qid, qcookie or tcookie is empty.
	 */
	private void initResetMobilePwdEntrance(final OrderModel info) {
		rlayout_resetmobilepwd.removeAllViews();
		final TextView tv_tip = new TextView(mContext);
		tv_tip.setTextSize(14);
		tv_tip.setTextColor(0xff0c67ff);
		tv_tip.setText(OutRes.getString(OutRes.string.tip_findpassword));
		tv_tip.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				LogUtil.w(TAG, "tv_tip click.");
				mController.clickSetMobilePwd(mInfo.qid,
						mInfo.qcookie, mInfo.tcookie, true);
			}
		});
		LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE); 
		rlayout_resetmobilepwd.addView(tv_tip,params1);
		if (TextUtils.isEmpty(info.qid)
				|| TextUtils.isEmpty(info.qcookie)
				|| TextUtils.isEmpty(info.tcookie)) {
			tv_tip.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Rebuilds the reset link for the pay password. It stays visible unless both the bound phone
	 * and the question id are empty. A click disables the link and hands it to showNewWindow;
	 * nothing in this class enables it again.
	 */
	private void initResetPayPwdEntrance(final OrderModel ordermodel) {
		rlayout_resetpaypwd.removeAllViews();
		final TextView tv_tip = new TextView(mContext);
		tv_tip.setTextSize(14);
		tv_tip.setTextColor(0xff0c67ff);
		tv_tip.setText(OutRes.getString(OutRes.string.tip_findpassword));
		tv_tip.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v){
				tv_tip.setEnabled(false);
				mController.showNewWindow("MOBILE_QCOIN_RESET", ordermodel.logName, ordermodel.user_bindphone,
						ordermodel.question_id, ordermodel.question_desc,tv_tip);
			}
		});
		LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE); 
		rlayout_resetpaypwd.addView(tv_tip,params1);
		if (TextUtils.isEmpty(ordermodel.user_bindphone)
				&& TextUtils.isEmpty(ordermodel.question_id)) {
			tv_tip.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Creates the root view and fixes the 8dp spacing and the content width before any layout is
	 * built.
	 */
	private void initView() {
		rlayout_main = new ModuleQCionView(mContext);
		eachMargin = PPUtils.dip2px(mContext, 8);
		width = getMinWidth();
	}

	/**
	 * The isShown and state checks make a delayed auto-open do nothing if the view is gone or the
	 * state has changed since it was scheduled.
	 */
	private void performClickMobilePwdView() {
		if (mMobilePwdView != null && mMobilePwdView.isShown()) {
			if (mCurQCoinState == HASMOBILEPWD) {
				mMobilePwdView.performClick();
			}
		}
	}

	/**
	 * Recomputes the usable height as screen height minus status bar. The keyboard opens at the
	 * requested top if it fits below it, otherwise it is pinned to the bottom. Example: usable
	 * 1845, keyboard 730; a request of 690 gives 1420 < 1845, so it opens at 690; a request of
	 * 1200 gives 1930, so it opens at 1845 - 730 = 1115. Returns the top actually used.
	 */
	private int showKeyBoard(int real_top_position) {
		int returnNum = 0;
		LogUtil.w(TAG, "showKeyBoard mKeyBoardHeight : " + mKeyBoardHeight);
		LogUtil.w(TAG, "showKeyBoard mScreenHeight : " + mScreenHeight);
		mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels
				- PPUtils.getStatusBarHeight(mContext);
		if (mKeyBoardHeight + real_top_position < mScreenHeight) {
			mKeyBoard.showKeyBoard(mController.getRootViewGroup(),
					real_top_position);
			returnNum = real_top_position;
		} else {
			mKeyBoard.showKeyBoard(mController.getRootViewGroup(),
					mScreenHeight - mKeyBoardHeight);
			returnNum = mScreenHeight - mKeyBoardHeight;
		}

		return returnNum;
	}

	/**
	 * Submits the mobile password only when all six digits are present and PPUtils.getCheckResult
	 * returns no message; a message is shown as a toast instead. The last clickBuy argument is
	 * true here and false on the text-password path.
	 */
	private OnSingleClickListener mMobilePayListener = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (TextUtils.isEmpty(mSecText)) {
				ToastUtil.show2Bottom(mContext,
						OutRes.getString(OutRes.string.mp_check_fail));
				return;
			}
			if (TextUtils.isEmpty(mSecText)) {
				ToastUtil.show2Bottom(mContext,
						OutRes.getString(OutRes.string.mp_check_fail));
				return;
			}
			if (!TextUtils.isEmpty(PPUtils.getCheckResult(mSecText))) {
				ToastUtil.show2Bottom(mContext, PPUtils.getCheckResult(mSecText));
				return;
			}
			mController.clickBuy(mMobilePayTV, "MOBILE_QCOIN", null,
					mSecText, null, true);
		}
	};

	/**
	 * Takes the view's screen y plus 10dp as its reference edge and scrolls only when that edge
	 * lies below the keyboard top. Example: y 1500 at density 3 gives 1530; with the keyboard top
	 * at 1115 the panel scrolls up 415.
	 */
	private void updatePosition(int real_top_position) {
		int[] location = new int[2];
		mMobilePwdView.getLocationOnScreen(location);
		int bottom = location[1] + PPUtils.dip2px(mContext, 10);
		LogUtil.w(TAG, "mMobilePwdView Bottom : " + bottom);
		if (bottom <= real_top_position) {
			LogUtil.w(TAG, "updatePosition bottom <= keyboardtop");
			return;
		}
		int distance = bottom - real_top_position;
		updateSelfParam(distance);
	}

	/**
	 * Pads the mobile layout at the bottom by the full usable screen height so the scroll view has
	 * room to move up by the given distance, then animates the scroll over 500 ms; clearPosition
	 * undoes both.
	 */
	private void updateSelfParam(int up) {
		LogUtil.w(TAG, "updateSelfParam up is : " + up);
		int maxHeigth = mContext.getResources().getDisplayMetrics().heightPixels
				- PPUtils.getStatusBarHeight(mContext);
		llayout_hasmobilepwd.setPadding(0, 0, 0, maxHeigth);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		// Re-adds the padded layout with centered wrap-content params in place of the one it had.
		llayout_content.removeView(llayout_hasmobilepwd);
		llayout_content.addView(llayout_hasmobilepwd, params);
		PPUtils.justMoveByCustomScrollView(mContext, mScroll, up,
				500);
	}

	/**
	 * Connects keyboard input to the dot display and to mSecText; clearPosition runs on every
	 * state change, whether or not the payment is submitted.
	 */
	private MobileKeyBoard.KeyChangedListener mDefaultlistener = new MobileKeyBoard.KeyChangedListener() {
		@Override
		public void onTextChanged(String text, int length) {
			LogUtil.w(TAG, "onTextChanged length = " + length);
			mMobilePwdView.setLength(length);
			// Partial input clears mSecText, so the pay button refuses anything shorter than six
			// digits.
			if (length == 6) {
				mSecText = text;
			} else {
				mSecText = "";
			}
		}

		@Override
		public void onStateChanged(String text, int state) {
			// state 1: input finished, submit the payment
			if (state == 1) {
				LogUtil.w(TAG, "onStateChanged state = " + state);
				mSecText = text;
				// Going through the button reuses mMobilePayListener's checks instead of calling
				// clickBuy directly.
				mMobilePayTV.performClick();
			}
			clearPosition();
		}
	};

	/**
	 * Waits on a background thread, then taps the mobile password view on the UI thread; an
	 * interrupted sleep still goes on to the tap.
	 */
	public void autoShowKeyBoard(final int delayMillis) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(delayMillis);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						performClickMobilePwdView();
					}
				});
			}
		}).start();
	}

	/**
	 * The null checks let this run before the mobile state has ever been shown.
	 */
	public void clearKeyBorad() {
		if (mMobilePwdView != null) {
			mMobilePwdView.clear();
		}
		if (mKeyBoard != null) {
			mKeyBoard.clear();
		}
		mSecText = "";
	}

	/**
	 * Scrolls back to 0 over 500 ms and removes the extra padding only after the same 500 ms, so
	 * the padding is not removed while the scroll is still moving.
	 */
	public void clearPosition() {
		LogUtil.w(TAG, "enter clear position.");
		PPUtils.justMoveByCustomScrollView(mContext,
				mScroll, 0, 500);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				llayout_hasmobilepwd.setPadding(0, 0, 0, 0);
			}
		}, 500);
	}

	public void dismissKeyBoard() {
		if (mKeyBoard != null) {
			mKeyBoard.dismissKeyBoard();
		}
	}

	public RelativeLayout getView() {
		return rlayout_main;
	}

	public void hideBubbleView() {
		mBubbleView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Reports false until the keyboard has been created by the first tap on the mobile password
	 * view.
	 */
	public boolean ifKeyBoardShown() {
		if (mKeyBoard != null) {
			return mKeyBoard.ifShown();
		}
		return false;
	}

	/**
	 * Fills the row with login name and balance from mInfo, so mInfo must be set first. The row is
	 * horizontal when both texts together measure less than the limit (width, or getMaxWidth in
	 * landscape), otherwise stacked. Example: 500 + 450 = 950 stacks against 918 in portrait but
	 * sits in one row against 1758 in landscape. Reusing the existing LinearLayout keeps its place
	 * in llayout_main.
	 */
	public void initUserLayout(Configuration cfg) {
		if (llayout_user != null) {
			llayout_user.removeAllViews();
		} else {
			llayout_user = new LinearLayout(mContext);
		}

		String user_txt = OutRes.getString(OutRes.string.tip_logname)
				+ mInfo.logName;
		TextView user = new TextView(mContext);
		user.setSingleLine();
		user.setTextSize(12);
		user.setTextColor(0xff333333);
		user.setText(user_txt);

		String amount_txt = OutRes.getString(OutRes.string.tip_qcoin_amount)
				+ mInfo.balance + OutRes.getString(OutRes.string.tip_bi);
		TextView amount = new TextView(mContext);
		amount.setSingleLine();
		amount.setTextSize(12);
		amount.setTextColor(0xff333333);
		amount.setText(amount_txt);

		int maxWidth = width;
		if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			maxWidth = getMaxWidth();
		}

		float texts_width = user.getPaint().measureText(user_txt)
				+ amount.getPaint().measureText(amount_txt);
		if (texts_width < maxWidth) {
			llayout_user.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			llayout_user.setOrientation(LinearLayout.VERTICAL);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// This 24 is in pixels, not dp.
		params.rightMargin = 24;
		llayout_user.addView(user, params);
		llayout_user.addView(amount);
	}

	/**
	 * Builds the header only on the first call; later calls ignore info, so use updateData to
	 * change the order.
	 */
	public void initlayout(OrderModel info) {
		if (llayout_main == null) {
			mInfo = info;

			edtPadding = PPUtils.dip2px(mContext, 3);
			int inner_padding = PPUtils.dip2px(mContext, 15);
			android.widget.RelativeLayout.LayoutParams rl_params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			rl_params.setMargins(0, PPUtils.dip2px(mContext, 10), 0, 0);
			RelativeLayout rlayout = new RelativeLayout(mContext);
			rlayout_main.addView(rlayout, rl_params);

			llayout_main = new LinearLayout(mContext);
			llayout_main.setOrientation(LinearLayout.VERTICAL);
			llayout_main.setPadding(inner_padding, 0, inner_padding,
					inner_padding);
			android.widget.RelativeLayout.LayoutParams ll_params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rlayout.addView(llayout_main, ll_params);
			// Added after llayout_main so the bubble draws on top of it.
			rlayout.addView(mBubbleView);

			// Relies on mInfo having been set just above.
			initUserLayout(PPUtils.getConfiguration(mContext));

			android.widget.LinearLayout.LayoutParams lr_params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			llayout_main.addView(llayout_user, lr_params);

			ImageView img_split = new ImageView(mContext);
			img_split.setScaleType(ImageView.ScaleType.FIT_XY);
			loadResource.loadImageView(img_split,
					1073741846);

			LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			llayout_main.addView(img_split, img_params);

			LinearLayout double_layout = new LinearLayout(mContext);
			double_layout.setOrientation(LinearLayout.HORIZONTAL);

			TextView tag = new TextView(mContext);
			tag.setTextColor(0xff333333);
			tag.setTextSize(20);
			tag.setText(OutRes.getString(OutRes.string.pay_amount));
			double_layout.addView(tag);

			TextView txt_amount = new TextView(mContext);
			txt_amount.setSingleLine();
			txt_amount.setTextColor(0xffD90000);
			txt_amount.setTextSize(20);
			txt_amount.setText(mInfo.rec_amount);
			double_layout.addView(txt_amount);

			TextView yuan = new TextView(mContext);
			yuan.setTextColor(0xff333333);
			yuan.setTextSize(20);
			yuan.setText(OutRes.getString(OutRes.string.tip_yuan));
			double_layout.addView(yuan);

			LinearLayout.LayoutParams amount_params = new LinearLayout.LayoutParams(
					width, LayoutParams.WRAP_CONTENT);
			amount_params.gravity = Gravity.CENTER_HORIZONTAL;
			amount_params.topMargin = PPUtils.dip2px(mContext, 12);
			llayout_main.addView(double_layout, amount_params);

			// Empty holder that showTargetContent fills; it must exist before that call.
			llayout_content = new LinearLayout(mContext);
			LinearLayout.LayoutParams content_params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			content_params.topMargin = PPUtils.dip2px(mContext, 12);
			content_params.gravity = Gravity.CENTER_HORIZONTAL;
			llayout_main.addView(llayout_content, content_params);
		}
	}

	/**
	 * Hides the bubble on any touch that passes through this view, then leaves interception to the
	 * default handling.
	 */
	public class ModuleQCionView extends RelativeLayout {
		public ModuleQCionView(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			hideBubbleView();
			boolean flag = super.onInterceptTouchEvent(ev);
			LogUtil.d(TAG, "onInterceptTouchEvent = " + flag);
			return flag;
		}
	}

	public void setScroll(CustomScrollView scroll) {
		mScroll = scroll;
	}

	/**
	 * The coordinates are applied through BubbleView.setLocation; bringToFront keeps it above
	 * views added later.
	 */
	public void showBubbleView(int top, int left,String text) {
		mBubbleView.setLocation(top,left,text);
		mBubbleView.setVisibility(View.VISIBLE);
		mBubbleView.bringToFront();
	}

	/**
	 * Stores the state, builds that state's layout on first use and swaps it into llayout_content.
	 * It relies on initlayout having set llayout_content, mInfo and edtPadding.
	 */
	public void showTargetContent(int state) {
		mCurQCoinState = state;
		LogUtil.w(TAG, "showTargetContent state is : " + state);
		if (mCurQCoinState == HASPAYPWD) {
			if (llayout_haspaypwd == null) {
				llayout_haspaypwd = new LinearLayout(mContext);
				llayout_haspaypwd.setOrientation(LinearLayout.VERTICAL);

				edt_Pwd = new EditText(mContext);
				edt_Pwd.setPadding(edtPadding, edtPadding, edtPadding,
						edtPadding);
				edt_Pwd.setBackgroundDrawable(loadResource
						.getResourceDrawable(-1073741820));
				edt_Pwd.setSingleLine();
				edt_Pwd.setTextSize(14);
				edt_Pwd.setTextColor(0xff333333);
				edt_Pwd.setHint(OutRes.getString(OutRes.string.tip_paypwd));
				edt_Pwd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				LinearLayout.LayoutParams el_params = new LinearLayout.LayoutParams(
						width, PPUtils.dip2px(mContext, 33.5f));
				el_params.setMargins(0, eachMargin, 0, 0);

				llayout_haspaypwd.addView(edt_Pwd, el_params);

				rlayout_resetpaypwd = new RelativeLayout(mContext);
				initResetPayPwdEntrance(mInfo);
				LinearLayout.LayoutParams rl_params_paypwd = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				llayout_haspaypwd.addView(rlayout_resetpaypwd, rl_params_paypwd);

				mPayTV = new TextView(mContext);
				mPayTV.setOnClickListener(new OnSingleClickListener() {
					@Override
					public void onSingleClick(View view){
						// An empty trimmed password shows an error bubble beside the field instead
						// of calling the controller.
						String bi_pwd = edt_Pwd.getText().toString().trim();
						if (TextUtils.isEmpty(bi_pwd)) {
							showBubbleView(edt_Pwd.getTop() + llayout_content.getTop(),
									llayout_content.getLeft(), OutRes.getString(OutRes.string.error_pwd_none));
						} else {
							mController.clickBuy(mPayTV,
									"MOBILE_QCOIN", null, bi_pwd,
									null, false);
						}
					}
				});
				loadResource.loadViewBackgroundDrawable(mPayTV,
						-1073741811,
						-1073741810,
						-1073741811);
				mPayTV.setGravity(Gravity.CENTER);
				mPayTV.setTextColor(0xffffffff);
				mPayTV.setTextSize(16);
				mPayTV.setText(OutRes.getString(OutRes.string.paymode_btn_nor));

				LinearLayout.LayoutParams ll_params_btn = new LinearLayout.LayoutParams(
						width, PPUtils.dip2px(mContext, 40.5f));
				ll_params_btn.topMargin = eachMargin;
				llayout_haspaypwd.addView(mPayTV, ll_params_btn);
			}

			llayout_content.removeAllViews();
			llayout_content.addView(llayout_haspaypwd);
		} else if (mCurQCoinState == HASMOBILEPWD) {
			if (llayout_hasmobilepwd == null) {
				llayout_hasmobilepwd = new LinearLayout(mContext);
				llayout_hasmobilepwd.setOrientation(LinearLayout.VERTICAL);

				mMobilePwdView = new MobileKeyBoardEditView(mContext);
				// On each tap the keyboard is created if needed and any partial entry is cleared.
				// It is then asked to open 230dp from the top, and the panel scrolls by how far
				// the view falls below the top actually used.
				mMobilePwdView.setOnClickListener(new OnSingleClickListener() {
					@Override
					public void onSingleClick(View view){
						if (mKeyBoard == null) {
							mKeyBoard = new MobileKeyBoard(mContext);
							mKeyBoard.setOnTextChangeListener(mDefaultlistener);
						}
						clearKeyBorad();
						mKeyBoardHeight = mKeyBoard.getHeight()
								+ PPUtils.dip2px(mContext, 10);
						int top_position = PPUtils.dip2px(mContext, 230);
						int real_top_position = showKeyBoard(top_position);
						LogUtil.w(TAG, "real_top_position is : "
								+ real_top_position);
						updatePosition(real_top_position);
					}
				});
				LinearLayout.LayoutParams el_params = new LinearLayout.LayoutParams(
						width, PPUtils.dip2px(mContext, 45));
				el_params.setMargins(0, eachMargin, 0, 0);

				llayout_hasmobilepwd.addView(mMobilePwdView, el_params);

				rlayout_resetmobilepwd = new RelativeLayout(mContext);
				initResetMobilePwdEntrance(mInfo);
				LinearLayout.LayoutParams rl_params_mobilepwd = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				llayout_hasmobilepwd.addView(rlayout_resetmobilepwd,
						rl_params_mobilepwd);

				mMobilePayTV = new TextView(mContext);
				mMobilePayTV.setOnClickListener(mMobilePayListener);
				loadResource.loadViewBackgroundDrawable(mMobilePayTV,
						-1073741811,
						-1073741810,
						-1073741811);
				mMobilePayTV.setGravity(Gravity.CENTER);
				mMobilePayTV.setTextColor(0xffffffff);
				mMobilePayTV.setTextSize(16);
				mMobilePayTV.setText(OutRes
						.getString(OutRes.string.paymode_btn_nor));

				LinearLayout.LayoutParams ll_params_btn = new LinearLayout.LayoutParams(
						width, PPUtils.dip2px(mContext, 40.5f));
				ll_params_btn.topMargin = eachMargin;
				llayout_hasmobilepwd.addView(mMobilePayTV, ll_params_btn);
			}
			llayout_content.removeAllViews();
			llayout_content.addView(llayout_hasmobilepwd);
			// Runs each time this state is shown, opening the keyboard 200 ms later.
			autoShowKeyBoard(200);
		} else if (mCurQCoinState == NOMORE) {
			if (llayout_nomore == null) {
				llayout_nomore = new LinearLayout(mContext);
				llayout_nomore.setOrientation(LinearLayout.VERTICAL);

				TextView tip1 = new TextView(mContext);
				tip1.setTextSize(16);
				tip1.setTextColor(0xffD90000);
				tip1.setText(OutRes.getString(OutRes.string.tip_nomore));
				llayout_nomore.addView(tip1);

				TextView tip2 = new TextView(mContext);
				tip2.setTextSize(12);
				tip2.setTextColor(0xff888888);
				// Html.fromHtml lets the middle part of the tip be drawn in a darker color than
				// the rest.
				tip2.setText(Html.fromHtml(OutRes
						.getString(OutRes.string.tip_nomore2)
						+ "<font color='#333333'>"
						+ "pay.example" + "</font>"
						+ OutRes.getString(OutRes.string.tip_nomore3)));
				LinearLayout.LayoutParams ll_params_btn = new LinearLayout.LayoutParams(
						width, PPUtils.dip2px(mContext, 40.5f));
				ll_params_btn.topMargin = eachMargin;
				llayout_nomore.addView(tip2, ll_params_btn);
			}

			llayout_content.removeAllViews();
			llayout_content.addView(llayout_nomore);
		} else if (mCurQCoinState == NOPAYPWD) {
			if (llayout_nopwd == null) {
				llayout_nopwd = new LinearLayout(mContext);
				llayout_nopwd.setOrientation(LinearLayout.VERTICAL);

				final TextView tvPay = new TextView(mContext);
				tvPay.setOnClickListener(new OnSingleClickListener() {
					@Override
					public void onSingleClick(View view){
						// Disabled before the window opens and passed to the controller along with
						// the login name.
						tvPay.setEnabled(false);
						mController.showNewWindow("MOBILE_QCOIN", mInfo.logName,tvPay);
					}
				});
				loadResource.loadViewBackgroundDrawable(tvPay,
						-1073741811,
						-1073741810,
						-1073741811);
				tvPay.setGravity(Gravity.CENTER);
				tvPay.setTextColor(0xffffffff);
				tvPay.setTextSize(16);
				tvPay.setText(OutRes.getString(OutRes.string.tip_setpaypwd));

				LinearLayout.LayoutParams ll_params_btn = new LinearLayout.LayoutParams(
						width, PPUtils.dip2px(mContext, 40.5f));
				ll_params_btn.topMargin = eachMargin;
				llayout_nopwd.addView(tvPay, ll_params_btn);

				TextView tip = new TextView(mContext);
				tip.setTextSize(12);
				tip.setTextColor(0xff888888);
				tip.setText(OutRes.getString(OutRes.string.tip_nopaypwd));
				llayout_nopwd.addView(tip);
			}

			llayout_content.removeAllViews();
			llayout_content.addView(llayout_nopwd);
		} else if (mCurQCoinState == NOMOBILEPWD) {
			if (llayout_nomobilepwd == null) {
				llayout_nomobilepwd = new LinearLayout(mContext);
				llayout_nomobilepwd.setOrientation(LinearLayout.VERTICAL);

				TextView tvPay = new TextView(mContext);
				tvPay.setOnClickListener(new OnSingleClickListener() {
					@Override
					public void onSingleClick(View view){
						// Passes false where the mobile reset link passes true.
						mController.clickSetMobilePwd(mInfo.qid,
								mInfo.qcookie, mInfo.tcookie, false);
					}
				});
				loadResource.loadViewBackgroundDrawable(tvPay,
						-1073741811,
						-1073741810,
						-1073741811);
				tvPay.setGravity(Gravity.CENTER);
				tvPay.setTextColor(0xffffffff);
				tvPay.setTextSize(16);
				tvPay.setText(OutRes.getString(OutRes.string.tip_setmobilepwd));

				LinearLayout.LayoutParams ll_params_btn = new LinearLayout.LayoutParams(
						width, PPUtils.dip2px(mContext, 40.5f));
				ll_params_btn.topMargin = eachMargin;
				llayout_nomobilepwd.addView(tvPay, ll_params_btn);

				TextView tip = new TextView(mContext);
				tip.setTextSize(12);
				tip.setTextColor(0xff888888);
				tip.setText(OutRes.getString(OutRes.string.tip_nomobilepwd));
				llayout_nomobilepwd.addView(tip);
			}

			llayout_content.removeAllViews();
			llayout_content.addView(llayout_nomobilepwd);
		}
	}

	/**
	 * Only swaps the model read by click handlers; the header text and the visibility of the reset
	 * links stay as built until they are rebuilt.
	 */
	public void updateData(OrderModel info) {
		mInfo = info;
	}
}
