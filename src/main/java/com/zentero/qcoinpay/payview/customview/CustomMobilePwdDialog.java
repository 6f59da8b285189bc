/*
 * Builds a 321dp-wide password panel that switches between three bodies (an entry field, a retry
 * message and a lock message), each shown above a shared row of two buttons. It also moves itself
 * above a custom numeric keyboard. updateState rebuilds the children and wires both buttons to
 * listeners given earlier through setYourOnClickListener. Tapping the entry field creates the
 * keyboard on first use and shows it just below the field, or pinned near the screen bottom. The
 * panel then moves so the field sits above the keyboard. Keyboard callbacks fill mSecText, which
 * getMobilePwdContnet returns, and every keyboard state event puts the panel back in the centre.
 */
package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.framework.LogUtil;
import com.zentero.framework.ui.OnSingleClickListener;
import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.imageutils.LoadResource;
import com.zentero.qcoinpay.main.MimaManAct;
import com.zentero.qcoinpay.payview.page.MimaManActPage.MobilePwdOverlayState;
import com.zentero.qcoinpay.safeboard.MobileKeyBoard;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.utils.PPUtils;

public class CustomMobilePwdDialog extends LinearLayout {

    private final String TAG = "CustomMobilePwdDialog";
    /**
     * Set after the first move above the keyboard, so the host activity gets the entry-state call
     * only once per cycle; clearPositon resets it.
     */
    private boolean mIfMoved = false;

    private MimaManAct mMimaManAct;

    private Context mContext;

    private FrameLayout mRootLayout;

    /**
     * Starts as noDefine, so the first updateState call with any other state always builds the
     * children.
     */
    private MobilePwdOverlayState mCurState = MobilePwdOverlayState.noDefine;

    private MobileKeyBoard mKeyBoard;
    /**
     * Keyboard height plus a 10dp gap, measured again on every tap of the entry field;
     * showKeyBoard uses it to decide whether the keyboard fits below the field.
     */
    private int mKeyBoardHeight;

    private RelativeLayout mEnterPwdLayout;
    private RelativeLayout mCanRetryLayout;
    private RelativeLayout mNoRetryLayout;

    private RelativeLayout mButtonLayout;
    private TextView mLeftBtn;
    private TextView mRightBtn;

    private TextView mRetryTip;
    private TextView mLockTip;

    private MobileKeyBoardEditView mMobilePwdView;

    private int mTopPadding;
    private int mBottomPadding;

    /**
     * Usable height in pixels: display height minus the status bar, measured again before each
     * keyboard placement.
     */
    private int mScreenHeight;

    /**
     * Kept here until updateState attaches them to the buttons; each state uses a different pair.
     */
    private OnSingleClickListener mCancelListener;
    private OnSingleClickListener mConfirmListener;
    private OnSingleClickListener mForgetPwdListener;
    private OnSingleClickListener mRetryListener;

    /**
     * mTopParam wraps the entry body, mTop2Param gives the retry and lock bodies a fixed 102dp
     * height, and mBottomParam holds the button row.
     */
    private LinearLayout.LayoutParams mTopParam;
    private LinearLayout.LayoutParams mTop2Param;
    private LinearLayout.LayoutParams mBottomParam;
    private RelativeLayout.LayoutParams mSelfParam;

    /**
     * Entered password; stays empty until the keyboard reports exactly six characters or a
     * finished event.
     */
    private String mSecText = "";

    private LoadResource loadResource;

    /**
     * The FrameLayout is where the keyboard is shown, which need not be this view's parent; act
     * receives the first showMobilePwdDialog call after the panel moves.
     */
    public CustomMobilePwdDialog(Context context, FrameLayout parent, MimaManAct act) {
        super(context);
        mContext = context;
        mRootLayout = parent;
        mMimaManAct = act;
        updateScreenHeight();
        loadResource = LoadResource.getInstance(mContext);
        initView();
    }

    /**
     * Creates each body only while it is still null, so a repeated call keeps the existing views
     * and their state.
     */
    private void initBodyLayout() {
        if (mEnterPwdLayout == null) {
            mEnterPwdLayout = new RelativeLayout(mContext);
            TextView tipText = new TextView(mContext);
            // The tip and the divider get IDs so that the next child can be placed BELOW them.
            tipText.setId(PPUtils.getNextId());
            tipText.setLineSpacing(PPUtils.px2sp(mContext, 1), 1.0f);
            tipText.setTextColor(0xffea6a04);
            tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            tipText.setText(OutRes.getString(OutRes.string.enter_pwd_hint));
            RelativeLayout.LayoutParams tipParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            tipParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            mEnterPwdLayout.addView(tipText, tipParam);

            ImageView divider = new ImageView(mContext);
            divider.setId(PPUtils.getNextId());
            loadResource.loadImageView(divider, 1073741909);
            divider.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams dividerParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            dividerParam.addRule(RelativeLayout.BELOW, tipText.getId());
            dividerParam.topMargin = PPUtils.dip2px(mContext, 9);
            mEnterPwdLayout.addView(divider, dividerParam);

            mMobilePwdView = new MobileKeyBoardEditView(mContext);
            RelativeLayout.LayoutParams editParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, PPUtils.dip2px(mContext, 45));
            editParam.addRule(RelativeLayout.BELOW, divider.getId());
            editParam.topMargin = PPUtils.dip2px(mContext, 30);
            mEnterPwdLayout.addView(mMobilePwdView, editParam);
            mMobilePwdView.setOnClickListener(new OnSingleClickListener() {

                @Override
                public void onSingleClick(View v) {
                    // The keyboard is created on the first tap and reused after that, so its text
                    // listener is attached only once.
                    if (mKeyBoard == null) {
                        mKeyBoard = new MobileKeyBoard(mContext);
                        mKeyBoard.setOnTextChangeListener(mDefaultlistener);
                        mKeyBoardHeight = mKeyBoard.getHeight();
                    }
                    // A 10dp gap is added to the measured keyboard height on every tap.
                    mKeyBoardHeight = mKeyBoard.getHeight() + PPUtils.dip2px(mContext, 10);
                    updateScreenHeight();
                    int bottom = mMobilePwdView.getBottom();
                    // Estimates the screen y just under the edit field, assuming the panel is
                    // centred vertically: half the spare height, plus the field's bottom inside
                    // its body layout, plus 10dp. Example with 10dp as 30px: screen 1800, panel
                    // 600, bottom 200 gives 600 + 200 + 30 = 830.
                    int top = (int) ((mScreenHeight - getHeight()) / 2.0f) + bottom
                            + PPUtils.dip2px(mContext, 10);

                    // showKeyBoard may move the keyboard up if it would run off the screen, so the
                    // panel is placed from the returned value, not from the estimate.
                    int real_top_position = showKeyBoard(top);
                    LogUtil.w(TAG, "real_top_position is : " + real_top_position);

                    updatePosition(real_top_position, bottom);
                }
            });
        }

        // The retry and lock bodies each hold one centred message, and updateState fills in its
        // text.
        if (mCanRetryLayout == null) {
            mCanRetryLayout = new RelativeLayout(mContext);
            mRetryTip = new TextView(mContext);
            mRetryTip.setGravity(Gravity.CENTER);
            mRetryTip.setTextColor(0xff000000);
            mRetryTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            RelativeLayout.LayoutParams retryParam = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            retryParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            retryParam.leftMargin = retryParam.rightMargin = PPUtils.dip2px(mContext, 18);
            mCanRetryLayout.addView(mRetryTip, retryParam);
        }

        if (mNoRetryLayout == null) {
            mNoRetryLayout = new RelativeLayout(mContext);
            mLockTip = new TextView(mContext);
            mLockTip.setGravity(Gravity.CENTER);
            mLockTip.setTextColor(0xff000000);
            mLockTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            RelativeLayout.LayoutParams retryParam = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            retryParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            retryParam.leftMargin = retryParam.rightMargin = PPUtils.dip2px(mContext, 18);
            mNoRetryLayout.addView(mLockTip, retryParam);
        }
    }

    /**
     * Both buttons are 141dp wide and pinned to opposite sides; updateState sets their text and
     * listeners for each state.
     */
    private void initButtonLayout() {
        if (mButtonLayout == null) {
            mButtonLayout = new RelativeLayout(mContext);
            mLeftBtn = new TextView(mContext);
            mLeftBtn.setGravity(Gravity.CENTER);
            mLeftBtn.setTextColor(0xff666666);
            mLeftBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            loadResource.loadViewBackgroundDrawable(mLeftBtn,
                    -1073741729, -1073741728,
                    -1073741729);

            mRightBtn = new TextView(mContext);
            mRightBtn.setGravity(Gravity.CENTER);
            mRightBtn.setTextColor(0xffffffff);
            mRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            loadResource.loadViewBackgroundDrawable(mRightBtn, -1073741734,
                    -1073741733, -1073741734);

            RelativeLayout.LayoutParams leftBtnParam = new RelativeLayout.LayoutParams(
                    PPUtils.dip2px(mContext, 141), PPUtils.dip2px(mContext, 41));
            leftBtnParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            mButtonLayout.addView(mLeftBtn, leftBtnParam);

            RelativeLayout.LayoutParams rightBtnParam = new RelativeLayout.LayoutParams(
                    PPUtils.dip2px(mContext, 141), PPUtils.dip2px(mContext, 41));
            rightBtnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            mButtonLayout.addView(mRightBtn, rightBtnParam);
        }
    }

    /**
     * Must run first in initView: it sets vertical orientation, background and padding, and
     * centres the panel through updateSelfParam(0).
     */
    private void initParam() {
        mTopParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mTopParam.gravity = Gravity.CENTER_HORIZONTAL;
        mTopParam.leftMargin = mTopParam.rightMargin = PPUtils.dip2px(mContext, 15);
        mTopParam.bottomMargin = PPUtils.dip2px(mContext, 31);

        mTop2Param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, PPUtils.dip2px(
                mContext, 102));
        mTop2Param.gravity = Gravity.CENTER_HORIZONTAL;
        mTop2Param.leftMargin = mTop2Param.rightMargin = PPUtils.dip2px(mContext, 15);
        mTop2Param.bottomMargin = PPUtils.dip2px(mContext, 31);

        mBottomParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mBottomParam.gravity = Gravity.CENTER_HORIZONTAL;
        mBottomParam.leftMargin = mBottomParam.rightMargin = PPUtils.dip2px(mContext, 14);

        mTopPadding = PPUtils.dip2px(mContext, 11);
        mBottomPadding = PPUtils.dip2px(mContext, 15);

        setOrientation(LinearLayout.VERTICAL);
        loadResource.loadViewBackgroundDrawable(this, -1073741780);
        setPadding(0, mTopPadding, 0, mBottomPadding);
        updateSelfParam(0);
    }

    private void initView() {
        initParam();
        initBodyLayout();
        initButtonLayout();
    }

    /**
     * Returns the top that was actually used. If the keyboard fits below top, it is shown there;
     * otherwise it is pinned 10 pixels above the screen bottom. Example: screen 1800, keyboard
     * 730, requested top 1200 gives 1930, which is not below 1800, so the keyboard top becomes
     * 1800 - 730 - 10 = 1060.
     */
    private int showKeyBoard(int top) {
        LogUtil.w(TAG, "showKeyBoard mKeyBoardHeight : " + mKeyBoardHeight);

        if (mKeyBoardHeight + top < mScreenHeight) {
            mKeyBoard.showKeyBoard(mRootLayout, top);
        } else {
            mKeyBoard.showKeyBoard(mRootLayout, mScreenHeight - mKeyBoardHeight - 10);
            top = mScreenHeight - mKeyBoardHeight - 10;
        }
        return top;
    }

    /**
     * Sets the panel's top margin so that the edit field's bottom sits 20dp above the keyboard
     * top. Continuing the 830 example with 20dp as 60px: 830 - 200 - 60 = 570. Only the first move
     * in a cycle calls back into the activity.
     */
    private void updatePosition(int top, int mobilePosition) {
        updateSelfParam(top - mobilePosition - PPUtils.dip2px(mContext, 20));

        if (!mIfMoved) {
            mMimaManAct.showMobilePwdDialog(MobilePwdOverlayState.enterPwd, "");
            mIfMoved = true;
        }
    }

    /**
     * A negative margin becomes 10px. Any positive value pins the panel to the parent's top with
     * that margin and centres it horizontally; exactly 0 centres it both ways. These are
     * RelativeLayout params, so they apply only under a RelativeLayout parent.
     */
    private void updateSelfParam(int top) {
        LogUtil.w(TAG, "updateSelfParam top is : " + top);

        if (top < 0) {
            top = 10;
        }

        if (top > 0) {
            mSelfParam = new RelativeLayout.LayoutParams(PPUtils.dip2px(mContext, 321),
                    LayoutParams.WRAP_CONTENT);
            mSelfParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            mSelfParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            mSelfParam.topMargin = top;
            setLayoutParams(mSelfParam);
        } else {
            mSelfParam = new RelativeLayout.LayoutParams(PPUtils.dip2px(mContext, 321),
                    LayoutParams.WRAP_CONTENT);
            mSelfParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            setLayoutParams(mSelfParam);
        }
    }

    /**
     * Resets the displayed field, the keyboard's buffer and the stored password together, so none
     * of them keeps old digits.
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
     * Centres the panel again and re-enables the one-time activity callback for the next keyboard
     * show.
     */
    public void clearPositon() {
        updateSelfParam(0);
        mIfMoved = false;
    }

    public void dismissKeyBoard() {
        if (mKeyBoard != null) {
            mKeyBoard.dismissKeyBoard();
        }
    }

    public MobilePwdOverlayState getCurState() {
        return mCurState;
    }

    /**
     * Returns the empty string unless a full six-character entry or a finished event has arrived
     * since the last clear.
     */
    public String getMobilePwdContnet() {
        LogUtil.w(TAG, "getMobilePwdContnet");
        return mSecText;
    }

    public int getMobilePwdLength() {
        return 0;
    }

	/**
	 * Keeps the edit field in step with the keyboard and decides what mSecText holds.
	 */
	private MobileKeyBoard.KeyChangedListener mDefaultlistener=new MobileKeyBoard.KeyChangedListener() {
		
		@Override
		public void onTextChanged(String text, int length) {
			LogUtil.w(TAG, "onTextChanged length = "+length);
			// The length is passed on for every change, so the field shows progress before all six
			// characters are in.
			mMobilePwdView.setLength(length);
			// a complete password has 6 digits
			if (length == 6) {
				mSecText = text;
			}
			else {
				mSecText = "";
			}
		}
		
		@Override
		public void onStateChanged(String text,int eventid) {
			// event 1: input finished
			if (1==eventid) {
				LogUtil.w(TAG, "onStateChanged finished");
				mSecText = text;
				// Clicking the right button fires whichever listener the current state attached:
				// confirm in the entry state, retry in canRetry, forget-password in noRetry.
				mRightBtn.performClick();
			}
			else {
				LogUtil.w(TAG, "onStateChanged");
			}
			// Runs for every state event, finished or not, so the panel goes back to the centre.
			clearPositon();
		}
	};

	/**
	 * Returns false while the keyboard has not been created yet.
	 */
	public boolean ifKeyBoardShown() {
        return mKeyBoard != null ? mKeyBoard.ifShown() : false;
    }

    /**
     * Clicks only while the field is shown, which runs the same keyboard placement as a user tap.
     */
    public void performClickMobilePwdView() {
        if (mMobilePwdView != null && mMobilePwdView.isShown()) {
            mMobilePwdView.performClick();
        }
    }

    /**
     * Only stores the listeners; they reach the buttons on the next updateState that changes
     * state, so call this before the first updateState.
     */
    public void setYourOnClickListener(OnSingleClickListener cancelListener,
            OnSingleClickListener confirmListener, OnSingleClickListener forgetListener,
            OnSingleClickListener retryListener) {
        LogUtil.w(TAG, "setYourOnClickListener.");
        mCancelListener = cancelListener;
        mConfirmListener = confirmListener;
        mForgetPwdListener = forgetListener;
        mRetryListener = retryListener;
    }

    public void updateScreenHeight() {
        mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels
                - PPUtils.getStatusBarHeight(mContext);
    }

    /**
     * A repeat of the current state is ignored, so new content for the same state is not shown.
     * Otherwise all children are removed, the matching body is added with its texts and listeners,
     * and the button row is always added last.
     */
    public void updateState(MobilePwdOverlayState state, String content) {
        if (state == mCurState) {
            LogUtil.w(TAG, "updateState same state.");
            return;
        }
        mCurState = state;
        clearFocus();
        removeAllViews();
        if (state == MobilePwdOverlayState.enterPwd) {
            LogUtil.w(TAG, "updateState enterPwd state.");

            mLeftBtn.setText(OutRes.getString(OutRes.string.cancel));
            mLeftBtn.setOnClickListener(mCancelListener);

            mRightBtn.setText(OutRes.getString(OutRes.string.confirm));
            mRightBtn.setOnClickListener(mConfirmListener);

            addView(mEnterPwdLayout, mTopParam);
        } else if (state == MobilePwdOverlayState.canRetry) {
            LogUtil.w(TAG, "updateState canRetry state.");

            mRetryTip.setText(content);

            mLeftBtn.setText(OutRes.getString(OutRes.string.forget_mobile_pwd));
            mLeftBtn.setOnClickListener(mForgetPwdListener);

            mRightBtn.setText(OutRes.getString(OutRes.string.retry));
            mRightBtn.setOnClickListener(mRetryListener);

            addView(mCanRetryLayout, mTop2Param);
        } else if (state == MobilePwdOverlayState.noRetry) {
            LogUtil.w(TAG, "updateState noRetry state.");

            mLockTip.setText(content);

            mLeftBtn.setText(OutRes.getString(OutRes.string.cancel));
            mLeftBtn.setOnClickListener(mCancelListener);

            mRightBtn.setText(OutRes.getString(OutRes.string.forget_mobile_pwd));
            mRightBtn.setOnClickListener(mForgetPwdListener);

            addView(mNoRetryLayout, mTop2Param);
        } else {
            // Any other state, such as noDefine, shows the entry body but leaves the buttons'
            // texts and listeners as they were.
            LogUtil.w(TAG, "updateState default enterPwd state.");
            addView(mEnterPwdLayout, mTopParam);
        }
        addView(mButtonLayout, mBottomParam);
    }
}
