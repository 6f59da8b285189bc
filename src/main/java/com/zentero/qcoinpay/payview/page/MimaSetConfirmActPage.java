/*
 * Builds a screen where the user types a six-character entry on a custom in-app keyboard
 * (MobileKeyBoard) and hands it, with its md5, to MimaSetConfirmClickController. initContentView
 * nests a CustomScrollView and a middle layout, and configChanged picks a portrait or landscape
 * body that processPortUI or processLandUI fills, reusing the same title, hint, input and
 * next-button views across rotations. Tapping the input clears earlier state and shows the
 * keyboard; if the keyboard would cover the input, updateSelfParam pads the body and scrolls it
 * up, and clearPosition later scrolls back and restores the padding. mDefaultlistener feeds
 * keyboard input into mSecText, mMd5Text and the next button's enabled state, and the next button
 * checks the entry before calling the controller.
 */
package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zentero.framework.LogUtil;
import com.zentero.framework.ui.OnSingleClickListener;
import com.zentero.qcoinpay.DefaultViewPage;
import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.controller.MimaSetConfirmClickController;
import com.zentero.qcoinpay.payview.customview.CustomNewTitleBar;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.safeboard.MobileKeyBoard;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.ToastUtil;

/**
 * Extends DefaultViewPage, from which it uses mContext, loadResource, getView, errorDialogPage and
 * mCurDirection.
 */
public class MimaSetConfirmActPage extends DefaultViewPage {
    private static final String TAG = "MimaSetConfirmActPage";

    /**
     * Normal bottom padding of the portrait body (15dp); clearPosition puts it back after
     * updateSelfParam replaced the bottom padding with a full screen height.
     */
    private int mOriPortPadding;
    /**
     * Landscape counterpart of mOriPortPadding, also 15dp, restored the same way by clearPosition.
     */
    private int mOriLandPadding;
    private RelativeLayout mMiddleLayout;
    private CustomScrollView mOutScrollView;
    private RelativeLayout mBodyLayout;
    private TextView mName;
    private TextView mHint;
    private MobileKeyBoardEditView mMobilePwdView;
    private MobileKeyBoard mKeyBoard;
    private TextView mNext;
    /**
     * Text reported by the keyboard; it is non-empty only once six characters were entered or the
     * finish key fired, and clearKeyBorad resets it to empty.
     */
    private String mSecText;
    /**
     * Md5 value the keyboard reports with mSecText; it is set and cleared together with it.
     */
    private String mMd5Text;
    private MimaSetConfirmClickController mController;
    /**
     * Keyboard height plus a 10dp gap, measured on each tap of the input; showKeyBoard uses it to
     * keep the keyboard inside mScreenHeight.
     */
    private int mKeyBoardHeight;
    /**
     * Height of the page view at tap time; if it is still 0 because the view has not been laid
     * out, showKeyBoard falls back to display height minus status bar.
     */
    private int mScreenHeight;

    public MimaSetConfirmActPage(Activity context, MimaSetConfirmClickController controller) {
        super(context);
        mController = controller;
        mOriPortPadding = PPUtils.dip2px(mContext, 15);
        mOriLandPadding = PPUtils.dip2px(mContext, 15);
        init();
    }

    @Override
    public void initContentView(RelativeLayout containView,
            Configuration config) {
        // The scroll view fills the container, so updateSelfParam and clearPosition can move the
        // whole body when the keyboard appears.
        mOutScrollView = new CustomScrollView(mContext);
        LayoutParams scrollLp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        containView.addView(mOutScrollView, scrollLp);

        mMiddleLayout = new RelativeLayout(mContext);
        ViewGroup.LayoutParams middleLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mOutScrollView.addView(mMiddleLayout, middleLp);
        // Builds the orientation-specific body inside mMiddleLayout.
        configChanged(config);
    }

    @Override
    protected CustomTitlebar initTileBar() {
        LogUtil.w(TAG, "enter initTileBar.");

        TextView backBt = new TextView(mContext);
        loadResource.loadViewBackgroundDrawable(backBt,
                -1073741785,
                -1073741784,
                -1073741785);
        backBt.setTextColor(Color.WHITE);
        backBt.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                ToastUtil.parseSize(mContext, 14));
        backBt.setGravity(Gravity.CENTER);
        backBt.setId(PPUtils.getNextId());
        backBt.setText(OutRes.getString(OutRes.string.goback));
        RelativeLayout.LayoutParams backLp = new RelativeLayout.LayoutParams(
                ToastUtil.dip2px(mContext, 52),
                ToastUtil.dip2px(mContext, 30));
        backBt.setLayoutParams(backLp);

        CustomNewTitleBar customTitlebar = new CustomNewTitleBar(mContext, backBt,
                null);
        customTitlebar.setId(PPUtils.getNextId());
        // The back action hides the soft input through PPUtils before handing exit to the
        // controller.
        customTitlebar.setLeftClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                PPUtils.hideInputNotAlways(mContext);
                mController.exit();
            }
        });
        return customTitlebar;
    }

    /**
     * Lays out the portrait body: full width with 15dp side padding, then the title, the hint 50dp
     * below it, the 44dp input, and the next button 67dp below the input. Child views are created
     * once and reused, so only their layout params and parents are redone.
     */
    private void processPortUI() {
        if (mBodyLayout == null) {
            mBodyLayout = new RelativeLayout(mContext);
            mBodyLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        // Clearing the body first lets the reused child views be added again; Android rejects
        // adding a view that still has a parent.
        mBodyLayout.removeAllViews();

        int fifteenDip = PPUtils.dip2px(mContext, 15);
        mBodyLayout.setPadding(fifteenDip, fifteenDip, fifteenDip,
                mOriPortPadding);

        RelativeLayout.LayoutParams bodyLayoutLP = (RelativeLayout.LayoutParams) mBodyLayout
                .getLayoutParams();
        bodyLayoutLP.width = LayoutParams.MATCH_PARENT;
        bodyLayoutLP.height = LayoutParams.MATCH_PARENT;
        bodyLayoutLP.addRule(RelativeLayout.CENTER_HORIZONTAL,
                RelativeLayout.TRUE);
        mMiddleLayout.addView(mBodyLayout, bodyLayoutLP);

        // Created only on the first build; on later rotations the view keeps its id, so the BELOW
        // rules that other views set against it stay valid.
        if (mName == null) {
            mName = new TextView(mContext);
            mName.setId(PPUtils.getNextId());
            mName.setGravity(Gravity.CENTER);
            mName.setTextColor(Color.BLACK);
            mName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            mName.setText(OutRes.getString(OutRes.string.set_mobile_pwd));
            mName.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }

        RelativeLayout.LayoutParams nameLayoutLP = (RelativeLayout.LayoutParams) mName
                .getLayoutParams();
        nameLayoutLP.width = LayoutParams.MATCH_PARENT;
        nameLayoutLP.height = LayoutParams.WRAP_CONTENT;
        nameLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mBodyLayout.addView(mName, nameLayoutLP);

        if (mHint == null) {
            mHint = new TextView(mContext);
            mHint.setId(PPUtils.getNextId());
            mHint.setTextColor(Color.parseColor("#999999"));
            mHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            mHint.setText(OutRes.getString(OutRes.string.mobile_pwd_hint3));
            mHint.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }

        RelativeLayout.LayoutParams hintLayoutLP = (RelativeLayout.LayoutParams) mHint
                .getLayoutParams();
        hintLayoutLP.width = LayoutParams.MATCH_PARENT;
        hintLayoutLP.height = LayoutParams.WRAP_CONTENT;
        hintLayoutLP.addRule(RelativeLayout.BELOW, mName.getId());
        hintLayoutLP.topMargin = PPUtils.dip2px(mContext, 50);
        mBodyLayout.addView(mHint, hintLayoutLP);

        if (mMobilePwdView == null) {
            mMobilePwdView = new MobileKeyBoardEditView(mContext);
            mMobilePwdView.setId(PPUtils.getNextId());
            mMobilePwdView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        // The listener is reattached on every build, while the keyboard is created lazily on the
        // first tap and keeps mDefaultlistener from then on.
        mMobilePwdView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                if (mKeyBoard == null) {
                    mKeyBoard = new MobileKeyBoard(mContext);
                    mKeyBoard.setOnChangedWithMD5(mDefaultlistener);
                }

                // Each tap starts a fresh entry: both input views and the stored text are cleared,
                // and the next button stays disabled until six characters arrive.
                clearKeyBorad();
                updateBtnState(false);
                mKeyBoardHeight = mKeyBoard.getHeight()
                        + PPUtils.dip2px(mContext, 10);
                        mScreenHeight = getView().getHeight();
                LogUtil.w(TAG, "enter scrollBy port");

                // 225dp is the wanted keyboard top in portrait; showKeyBoard lowers it if the
                // keyboard would run past the screen, and updatePosition scrolls the body if the
                // input would be hidden.
                int top = PPUtils.dip2px(mContext, 225);
                int real_top_position = showKeyBoard(top);
                updatePosition(real_top_position);

            }
        });

        RelativeLayout.LayoutParams mobilePwdViewLp = (LayoutParams) mMobilePwdView
                .getLayoutParams();
        mobilePwdViewLp.width = LayoutParams.MATCH_PARENT;
        mobilePwdViewLp.height = PPUtils.dip2px(mContext, 44);
        mobilePwdViewLp.addRule(RelativeLayout.BELOW, mHint.getId());
        mobilePwdViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mobilePwdViewLp.topMargin = PPUtils.dip2px(mContext, 10);
        mBodyLayout.addView(mMobilePwdView, mobilePwdViewLp);

        // The next button and its click handler are made once and survive rotations.
        if (mNext == null) {
            mNext = new TextView(mContext);
            mNext.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Three outcomes: with nothing stored, the handler shows mp_check_fail; a
                    // non-empty message from PPUtils.getCheckResult is shown as the error; an
                    // empty result means the entry passes, and the text plus md5 go to the
                    // controller.
                    if (TextUtils.isEmpty(mSecText)) {
                        ToastUtil.show2Bottom(
                                mContext,
                                OutRes.getString(OutRes.string.mp_check_fail));
                    } else {
                        if (!TextUtils.isEmpty(PPUtils
                                .getCheckResult(mSecText))) {
                            ToastUtil.show2Bottom(mContext,
                                    PPUtils.getCheckResult(mSecText));
                        } else {
                            mController.clickSetMobilePwd(mSecText, mMd5Text);
                        }
                    }
                }
            });
            loadResource.loadViewBackgroundDrawable(mNext,
                    -1073741736,
                    -1073741735,
                    -1073741767);
            // The button starts disabled; mNext is already assigned at this point, so
            // updateBtnState can use it.
            updateBtnState(false);
            mNext.setId(PPUtils.getNextId());
            mNext.setGravity(Gravity.CENTER);
            mNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            mNext.setTextColor(Color.parseColor("#999999"));
            mNext.setText(OutRes.getString(OutRes.string.next_step));
            mNext.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }

        RelativeLayout.LayoutParams nextLayoutLP = (RelativeLayout.LayoutParams) mNext
                .getLayoutParams();
        nextLayoutLP.width = LayoutParams.MATCH_PARENT;
        nextLayoutLP.height = PPUtils.dip2px(mContext, 45);
        nextLayoutLP.addRule(RelativeLayout.BELOW, mMobilePwdView.getId());
        // The button sits 67dp below the input in portrait and 90dp below it in landscape.
        nextLayoutLP.topMargin = PPUtils.dip2px(mContext, 67);
        mBodyLayout.addView(mNext, nextLayoutLP);
    }

    /**
     * Landscape counterpart of processPortUI: the body is a 330dp wide column, centered
     * horizontally with no side padding. The hint sits 24dp below the title, the keyboard's wanted
     * top is 200dp, and the next button sits 90dp below the input.
     */
    private void processLandUI() {
        if (mBodyLayout == null) {
            mBodyLayout = new RelativeLayout(mContext);
            mBodyLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        mBodyLayout.removeAllViews();

        int fifteenDip = PPUtils.dip2px(mContext, 15);
        mBodyLayout.setPadding(0, fifteenDip, 0, mOriLandPadding);

        RelativeLayout.LayoutParams bodyLayoutLP = (RelativeLayout.LayoutParams) mBodyLayout
                .getLayoutParams();
        bodyLayoutLP.width = PPUtils.dip2px(mContext, 330);
        bodyLayoutLP.height = LayoutParams.MATCH_PARENT;
        bodyLayoutLP.addRule(RelativeLayout.CENTER_HORIZONTAL,
                RelativeLayout.TRUE);
        mMiddleLayout.addView(mBodyLayout, bodyLayoutLP);

        if (mName == null) {
            mName = new TextView(mContext);
            mName.setId(PPUtils.getNextId());
            mName.setGravity(Gravity.CENTER);
            mName.setTextColor(Color.BLACK);
            mName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            mName.setText(OutRes.getString(OutRes.string.set_mobile_pwd));
            mName.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }

        RelativeLayout.LayoutParams nameLayoutLP = (RelativeLayout.LayoutParams) mName
                .getLayoutParams();
        nameLayoutLP.width = LayoutParams.MATCH_PARENT;
        nameLayoutLP.height = LayoutParams.WRAP_CONTENT;
        nameLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mBodyLayout.addView(mName, nameLayoutLP);

        if (mHint == null) {
            mHint = new TextView(mContext);
            mHint.setId(PPUtils.getNextId());
            mHint.setTextColor(Color.parseColor("#999999"));
            mHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            mHint.setText(OutRes.getString(OutRes.string.mobile_pwd_hint3));
            mHint.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }

        RelativeLayout.LayoutParams hintLayoutLP = (RelativeLayout.LayoutParams) mHint
                .getLayoutParams();
        hintLayoutLP.width = LayoutParams.MATCH_PARENT;
        hintLayoutLP.height = LayoutParams.WRAP_CONTENT;
        hintLayoutLP.addRule(RelativeLayout.BELOW, mName.getId());
        hintLayoutLP.topMargin = PPUtils.dip2px(mContext, 24);
        mBodyLayout.addView(mHint, hintLayoutLP);

        if (mMobilePwdView == null) {
            mMobilePwdView = new MobileKeyBoardEditView(mContext);
            mMobilePwdView.setId(PPUtils.getNextId());
            mMobilePwdView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        // Same tap flow as in portrait; only the wanted keyboard top differs.
        mMobilePwdView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                if (mKeyBoard == null) {
                    mKeyBoard = new MobileKeyBoard(mContext);
                    mKeyBoard.setOnChangedWithMD5(mDefaultlistener);
                }
                clearKeyBorad();
                updateBtnState(false);
                mKeyBoardHeight = mKeyBoard.getHeight()
                        + PPUtils.dip2px(mContext, 10);
                        mScreenHeight =  getView().getHeight();
                        
                LogUtil.w(TAG, "enter scrollBy land");

                // 200dp is the wanted keyboard top in landscape, lower than portrait's 225dp,
                // since landscape screens are shorter.
                int top = PPUtils.dip2px(mContext, 200);
                
                int real_top_position = showKeyBoard(top);
                LogUtil.w(TAG, "real_top_position is : " + real_top_position);
                
                updatePosition(real_top_position);
            }
        });

        RelativeLayout.LayoutParams mobilePwdViewLp = (LayoutParams) mMobilePwdView
                .getLayoutParams();
        mobilePwdViewLp.width = LayoutParams.MATCH_PARENT;
        mobilePwdViewLp.height = PPUtils.dip2px(mContext, 44);
        mobilePwdViewLp.addRule(RelativeLayout.BELOW, mHint.getId());
        mobilePwdViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mobilePwdViewLp.topMargin = PPUtils.dip2px(mContext, 10);
        mBodyLayout.addView(mMobilePwdView, mobilePwdViewLp);

        if (mNext == null) {
            mNext = new TextView(mContext);
            mNext.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (TextUtils.isEmpty(mSecText)) {
                        ToastUtil.show2Bottom(
                                mContext,
                                OutRes.getString(OutRes.string.mp_check_fail));
                    } else {
                        if (!TextUtils.isEmpty(PPUtils
                                .getCheckResult(mSecText))) {
                            ToastUtil.show2Bottom(mContext,
                                    PPUtils.getCheckResult(mSecText));
                        } else {
                            mController.clickSetMobilePwd(mSecText, mMd5Text);
                        }
                    }
                }
            });
            loadResource.loadViewBackgroundDrawable(mNext,
                    -1073741736,
                    -1073741735,
                    -1073741767);
            updateBtnState(false);
            mNext.setId(PPUtils.getNextId());
            mNext.setGravity(Gravity.CENTER);
            mNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            mNext.setTextColor(Color.parseColor("#999999"));
            mNext.setText(OutRes.getString(OutRes.string.next_step));
            mNext.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }

        RelativeLayout.LayoutParams nextLayoutLP = (RelativeLayout.LayoutParams) mNext
                .getLayoutParams();
        nextLayoutLP.width = LayoutParams.MATCH_PARENT;
        nextLayoutLP.height = PPUtils.dip2px(mContext, 45);
        nextLayoutLP.addRule(RelativeLayout.BELOW, mMobilePwdView.getId());
        nextLayoutLP.topMargin = PPUtils.dip2px(mContext, 90);
        mBodyLayout.addView(mNext, nextLayoutLP);
    }

    /**
     * Enabled gives white text; disabled gives the grey #999999 set at creation. mNext must
     * already exist, which holds once processPortUI or processLandUI has run.
     */
    public void updateBtnState(boolean enable) {
        if (enable) {
            mNext.setEnabled(true);
            mNext.setTextColor(Color.WHITE);
        } else {
            mNext.setEnabled(false);
            mNext.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * Enables the scroll view, then jumps straight to vertical offset up with no animation.
     */
    private void MoveImme(int up) {
        mOutScrollView.setEnabled(true);
        mOutScrollView.scrollTo(0, up);
    }

    /**
     * Scrolls so that the next button plus a 45dp margin fits above the screen bottom. For
     * example, at 3x density: 135 + bottom 1500 + height 135 - visible height 1740 gives up = 30,
     * so the view jumps 30px.
     */
    public void scrollToTop() {
        int statusBarHeight = PPUtils.getStatusBarHeight(mContext);
        int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels
                - statusBarHeight;
        int fortyFiveDip = PPUtils.dip2px(mContext, 45);

        int up = fortyFiveDip + mNext.getBottom() + mNext.getHeight()
                - screenHeight;
        LogUtil.w(TAG, "scrollToTop up : " + up);
        LogUtil.w(TAG, "scrollToTop mNext.getBottom() : " + mNext.getBottom());
        LogUtil.w(TAG, "scrollToTop mNext.getHeight() : " + mNext.getHeight());

        // A result of zero or less means the button already fits, so nothing scrolls.
        if (up > 0) {
            MoveImme(up);
        }
    }

    /**
     * Resets both the input display and the keyboard's buffer, and empties the stored text and
     * md5; each view is skipped if it has not been created yet.
     */
    public void clearKeyBorad() {
        if (mMobilePwdView != null) {
            mMobilePwdView.clear();
        }

        if (mKeyBoard != null) {
            mKeyBoard.clear();
        }

        mSecText = "";
        mMd5Text = "";
    }

    /**
     * Opens the keyboard as a user tap would, but only while the input is on screen and no error
     * dialog is showing.
     */
    public void performClickMobilePwdView() {
        if (mMobilePwdView != null
                && mMobilePwdView.isShown()
                && (errorDialogPage == null || !errorDialogPage.isShown())) {
            mMobilePwdView.performClick();
        }
    }

    /**
     * Reports false until the keyboard has been created by the first tap on the input.
     */
    public boolean ifKeyBoardShown() {
        if (mKeyBoard != null) {
            return mKeyBoard.ifShown();
        }
        return false;
    }

    public void dismissKeyBoard() {
        if (mKeyBoard != null) {
            mKeyBoard.dismissKeyBoard();
        }
    }

    /**
     * Animates the scroll back to 0, passing 500 as the last argument, and after a 500 ms delay
     * puts back the orientation's normal bottom padding, undoing updateSelfParam. Restoring only
     * after the delay keeps the extra padding in place while the scroll back is in progress.
     */
    public void clearPosition(final Configuration config) {
        PPUtils.justMoveByCustomScrollView(mContext, mOutScrollView, 0, 500);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int fifteenDip = PPUtils.dip2px(mContext, 15);
                // Uses the configuration passed in; orientations other than portrait and landscape
                // get the portrait padding.
                if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mBodyLayout.setPadding(fifteenDip, fifteenDip, fifteenDip,
                            mOriPortPadding);
                } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mBodyLayout.setPadding(0, fifteenDip, 0, mOriLandPadding);
                } else {
                    mBodyLayout.setPadding(fifteenDip, fifteenDip, fifteenDip,
                            mOriPortPadding);
                }
            }
        }, 500);

    }

    /**
     * Chooses where the keyboard's top edge goes and returns it. With a 1800px screen, a 700px
     * keyboard and top 675, 1375 < 1800 keeps 675. With a 1200px screen, the same values clamp top
     * to 1200 - 700 = 500, so the keyboard ends at the screen bottom.
     */
    private int showKeyBoard(int top) {
        LogUtil.w(TAG, "showKeyBoard mKeyBoardHeight : " + mKeyBoardHeight);

        if (mScreenHeight == 0) {
            mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels
                    - PPUtils.getStatusBarHeight(mContext);
        }

        if (mKeyBoardHeight + top < mScreenHeight) {
            mKeyBoard.showKeyBoard(getView(), top);
        } else {
            mKeyBoard.showKeyBoard(getView(), mScreenHeight - mKeyBoardHeight);
            top = mScreenHeight - mKeyBoardHeight;
        }
        return top;
    }

    /**
     * Scrolls only when the input plus a 45dp margin would sit below the keyboard's top. For
     * example, bottom 755 + 45 = 800 against a keyboard top of 500 gives up = 300.
     */
    private void updatePosition(int real_top_position) {
        int bottom = mMobilePwdView.getBottom() + PPUtils.dip2px(mContext, 45);

        LogUtil.w(TAG, "mMobilePwdView Bottom : " + bottom);

        if (bottom > real_top_position) {// behind keyboard
            int up = bottom - real_top_position;
            updateSelfParam(up);
        }
    }

    /**
     * Makes room to scroll: the body's bottom padding becomes a full screen height, so the scroll
     * view has spare content below. The body is then re-added with fresh params for the current
     * orientation and scrolled up by up, with 500 as the last argument.
     */
    private void updateSelfParam(int up) {
        LogUtil.w(TAG, "updateSelfParam up is : " + up);

        Configuration config = PPUtils.getConfiguration(mContext);
        int statusBarHeight = PPUtils.getStatusBarHeight(mContext);
        int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels
                - statusBarHeight;
        int fifteenDip = PPUtils.dip2px(mContext, 15);

        LayoutParams params = new LayoutParams(0, 0);
        params.height = LayoutParams.MATCH_PARENT;
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = LayoutParams.MATCH_PARENT;
            mBodyLayout.setPadding(fifteenDip, fifteenDip, fifteenDip,
                    screenHeight);
        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = PPUtils.dip2px(mContext, 330);
            mBodyLayout.setPadding(0, fifteenDip, 0, screenHeight);
        } else {
            params.width = LayoutParams.MATCH_PARENT;
            mBodyLayout.setPadding(fifteenDip, fifteenDip, fifteenDip,
                    screenHeight);
        }
        params.addRule(RelativeLayout.CENTER_HORIZONTAL,
                RelativeLayout.TRUE);
        // Removing and re-adding applies the new params; the width repeats the 330dp or
        // match-parent choice made by the layout builders.
        mMiddleLayout.removeView(mBodyLayout);
        mMiddleLayout.addView(mBodyLayout, params);
        PPUtils.justMoveByCustomScrollView(mContext, mOutScrollView, up, 500);
    }

    /**
     * Bridges the keyboard to the page: text changes keep mSecText, mMd5Text and the button state
     * in step, and state changes trigger submission and scroll reset.
     */
    private MobileKeyBoard.KeyChangedListenerWithTwo mDefaultlistener = new MobileKeyBoard.KeyChangedListenerWithTwo() {

        @Override
        public void onStateChanged(String text, String md5,
                int state) {
            // 1: the keyboard's finish key was pressed
            if (state == 1) {
                LogUtil.w(TAG, "onStateChanged finish");

                mSecText = text;
                mMd5Text = md5;
                updateBtnState(true);
                // performClick runs the next button's checks right away, so finishing on the
                // keyboard submits without a second tap.
                mNext.performClick();
            }
            // Runs on every state change, not only on finish, so the body scrolls back whenever
            // the keyboard reports a state.
            clearPosition(PPUtils.getConfiguration(mContext));
        }

        @Override
        public void onTextChanged(String text, String md5,
                int length) {
            LogUtil.w(TAG, "onTextChanged length = " + length);

            mMobilePwdView.setLength(length);
            // Exactly six characters arm the next button; any other length, including deleting
            // back from six, wipes the stored text and md5 and disables the button.
            if (length == 6) {
                mSecText = text;
                mMd5Text = md5;
                updateBtnState(true);
            } else {
                mSecText = "";
                mMd5Text = "";
                updateBtnState(false);
            }
        }
    };

    /**
     * Rebuilds only when the direction changes, so repeated calls with the same direction keep the
     * current views and typed state. Any string other than IS_PORT or IS_LAND is logged and
     * ignored.
     */
    private void updateViewByDirection(String direc) {
        if (!("IS_PORT".equals(direc) || "IS_LAND".equals(direc))) {
            LogUtil.e(TAG, "illegal param for updateViewByDirection!");
            return;
        }
        if (!direc.equals(mCurDirection)) {
            mCurDirection = direc;
            // Detaching mBodyLayout here lets the builder add it back with new params.
            mMiddleLayout.removeAllViews();
            if ("IS_PORT".equals(mCurDirection)) {
                processPortUI();
            } else {
                processLandUI();
            }
        }
    }

    /**
     * Orientations other than landscape, such as undefined, fall back to the portrait layout.
     */
    @Override
    public void configChanged(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateViewByDirection("IS_PORT");
        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateViewByDirection("IS_LAND");
        } else {
            updateViewByDirection("IS_PORT");
        }
    }

    /**
     * Exit handling is delegated entirely to the controller's handleExitSDK.
     */
    @Override
    protected void handleExitSDK() {
        mController.handleExitSDK();
    }
}
