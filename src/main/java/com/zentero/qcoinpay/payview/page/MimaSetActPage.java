/*
 * Builds a page for setting a mobile payment password with a custom on-screen keyboard, laid out
 * differently in portrait and landscape. initContentView creates an outer scroll view and an inner
 * layout, and configChanged rebuilds a body of title, hint and password field whenever the
 * orientation changes. Tapping the field opens the keyboard at a computed top and scrolls the
 * content up when the field would sit under it. The keyboard listener keeps the typed text, checks
 * it on confirm and passes it to the controller, then scrolls back and restores the body padding.
 * The body views are created once and re-attached on every rebuild.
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
import com.zentero.qcoinpay.controller.MimaSetClickController;
import com.zentero.qcoinpay.payview.customview.CustomNewTitleBar;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.safeboard.MobileKeyBoard;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.ToastUtil;

/**
 * Exit requests and an accepted password go to the controller; this class only handles layout and
 * keyboard placement.
 */
public class MimaSetActPage extends DefaultViewPage {

    private MobileKeyBoard mKeyBoard;
    private MobileKeyBoardEditView mMobilePwdView;
    private TextView mName;
    private TextView mHint;

    private CustomScrollView mOutScrollView;//最外层的滚动条

    private RelativeLayout mMiddleLayout;
    private RelativeLayout mBodyLayout;

    private MimaSetClickController mController;

    /**
     * Keyboard height plus a 10 dp gap, and the page view height; both are recomputed on each tap
     * of the password field.
     */
    private int mKeyBoardHeight;
    private int mScreenHeight;

    /**
     * Bottom padding the body gets back after the keyboard closes; both are 15 dp, and they
     * replace the large padding set by updateSelfParam.
     */
    private int mOriPortPadding;
    private int mOriLandPadding;

    /**
     * Holds the typed text only once its length reaches 6 and is empty otherwise; a confirm
     * overwrites it with the keyboard's text.
     */
    private String mSecText;

    private static final String TAG = "MimaSetActPage";

    public MimaSetActPage(Activity ctx, MimaSetClickController controller) {
        super(ctx);
        this.mController = controller;
        mOriPortPadding = PPUtils.dip2px(mContext, 15);
        mOriLandPadding = PPUtils.dip2px(mContext, 15);
        // The paddings are assigned before init() because the layout methods of this class read
        // them.
        init();
    }

    @Override
    protected void handleExitSDK() {
        mController.handleExitSDK();
    }

    @Override
    protected CustomTitlebar initTileBar() {
        LogUtil.w(TAG, "enter initTileBar.");
        TextView view = new TextView(mContext);
        loadResource.loadViewBackgroundDrawable(view, -1073741785, -1073741784, -1073741785);

        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ToastUtil.parseSize(mContext, 14));
        view.setGravity(Gravity.CENTER);
        view.setId(PPUtils.getNextId());
        view.setText(OutRes.getString(OutRes.string.goback));
        // The back button has a fixed size of 52 by 30 dp.
        view.setLayoutParams(new RelativeLayout.LayoutParams(ToastUtil
                .dip2px(mContext, 52), ToastUtil
                .dip2px(mContext, 30)));

        CustomNewTitleBar customTitleBar = new CustomNewTitleBar(mContext, view, null);
        customTitleBar.setId(PPUtils.getNextId());
        customTitleBar.setLeftClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                // Hides any soft input before the controller leaves the page.
                PPUtils.hideInputNotAlways(mContext);
                mController.exit();
            }
        });

        return customTitleBar;
    }

    @Override
    public void initContentView(RelativeLayout ctnLayout, Configuration cfg) {

        mOutScrollView = new CustomScrollView(mContext);
        ctnLayout.addView(mOutScrollView, new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mMiddleLayout = new RelativeLayout(mContext);
        mOutScrollView.addView(mMiddleLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Builds the first layout through the same path an orientation change takes.
        configChanged(cfg);
    }

    @Override
    public void configChanged(Configuration cfg) {
        // Every orientation other than landscape, including an undefined one, uses the portrait
        // layout.
        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateViewByDirection("IS_PORT");
        } else if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateViewByDirection("IS_LAND");
        } else {
            updateViewByDirection("IS_PORT");
        }
    }

    @SuppressWarnings("deprecation")
    private void processPortUI() {
        // The body and its children are created once and reused, so their ids stay stable for the
        // BELOW rules; rebuilding only detaches and re-adds them.
        if (mBodyLayout == null) {
            mBodyLayout = new RelativeLayout(mContext);
            // The 0 by 0 params are a placeholder so the later cast to RelativeLayout.LayoutParams
            // works; the real size is set just below.
            mBodyLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        mBodyLayout.removeAllViews();
        int topPadding = PPUtils.dip2px(mContext, 15);
        int sidePadding = PPUtils.dip2px(mContext, 15);

        mBodyLayout.setPadding(sidePadding, topPadding, sidePadding, mOriPortPadding);
        LayoutParams bodylp = (LayoutParams) mBodyLayout.getLayoutParams();
        bodylp.width = LayoutParams.MATCH_PARENT;
        bodylp.height = LayoutParams.MATCH_PARENT;
        bodylp.addRule(RelativeLayout.CENTER_HORIZONTAL,
                RelativeLayout.TRUE);
        mMiddleLayout.addView(mBodyLayout, bodylp);

        if (mName == null) {
            mName = new TextView(mContext);
            mName.setId(PPUtils.getNextId());
            mName.setGravity(Gravity.CENTER);
            mName.setTextColor(Color.BLACK);
            mName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            mName.setText(OutRes.getString(OutRes.string.set_mobile_pwd));
            mName.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        LayoutParams namelp = (LayoutParams) mName.getLayoutParams();
        namelp.width = LayoutParams.MATCH_PARENT;
        namelp.height = LayoutParams.WRAP_CONTENT;
        namelp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        mBodyLayout.addView(mName, namelp);

        if (mHint == null) {
            mHint = new TextView(mContext);
            mHint.setId(PPUtils.getNextId());
            mHint.setTextColor(0xff999999);
            mHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            mHint.setText(OutRes.getString(OutRes.string.mobile_pwd_hint1));
            mHint.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        LayoutParams hintlp = (LayoutParams) mHint.getLayoutParams();
        hintlp.width = LayoutParams.MATCH_PARENT;
        hintlp.height = LayoutParams.WRAP_CONTENT;
        // The hint is placed under the title by id, 50 dp below it in portrait and 24 dp in
        // landscape.
        hintlp.addRule(RelativeLayout.BELOW, mName.getId());
        hintlp.topMargin = PPUtils.dip2px(mContext, 50);
        mBodyLayout.addView(mHint, hintlp);

        if (mMobilePwdView == null) {
            mMobilePwdView = new MobileKeyBoardEditView(mContext);
            mMobilePwdView.setId(PPUtils.getNextId());
            mMobilePwdView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        // The click listener is set again on each rebuild, replacing the one from the other
        // orientation.
        mMobilePwdView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View view) {
                // The keyboard is created on the first tap only, and the shared listener is
                // attached then.
                if (mKeyBoard == null) {
                    mKeyBoard = new MobileKeyBoard(mContext);
                    mKeyBoard.setOnTextChangeListener(mDefaultlistener);
                }
                // Each tap clears earlier input, so entry always starts from an empty field.
                clearKeyBorad();
                mKeyBoardHeight = mKeyBoard.getHeight()
                        + PPUtils.dip2px(mContext, 10);
                // This can be 0 before the page has been laid out; showKeyBoard then falls back to
                // the display height.
                mScreenHeight = getView().getHeight();

                LogUtil.w(TAG, "enter scrollBy port");
                // In portrait the keyboard should start 225 dp from the top; showKeyBoard may move
                // it up, and the returned top is what updatePosition compares against.
                int realTop = PPUtils.dip2px(mContext, 225);
                realTop = showKeyBoard(realTop);

                updatePosition(realTop);
            }
        });
        LayoutParams mobilepwdlp = (LayoutParams) mMobilePwdView.getLayoutParams();
        mobilepwdlp.width = LayoutParams.MATCH_PARENT;
        mobilepwdlp.height = PPUtils.dip2px(mContext, 44);
        mobilepwdlp.addRule(RelativeLayout.BELOW, mHint.getId());
        mobilepwdlp.topMargin = PPUtils.dip2px(mContext, 10);
        mBodyLayout.addView(mMobilePwdView, mobilepwdlp);
    }

    /**
     * One listener serves both orientations and is the only path by which input reaches the
     * controller.
     */
    private MobileKeyBoard.KeyChangedListener mDefaultlistener = new MobileKeyBoard.KeyChangedListener() {

        @Override
        public void onStateChanged(String text, int state) {
            // state 1: input confirmed on the keyboard
            if (state == 1) {
                LogUtil.w(TAG, "onStateChanged");
                mSecText = text;

                // Checks run in order: empty text shows a fixed failure message, a non-empty
                // message from PPUtils.getCheckResult is shown as is, and only when both pass does
                // the text go to the controller.
                if (TextUtils.isEmpty(mSecText)) {
                    ToastUtil.show2Bottom(mContext, OutRes.getString(OutRes.string.mp_check_fail));
                } else if (!TextUtils.isEmpty(PPUtils.getCheckResult(mSecText))) {
                    ToastUtil.show2Bottom(mContext, PPUtils.getCheckResult(mSecText));
                } else {
                    mController.gotoConfirmMobilePwd(mSecText);
                }
            }
            // Runs for every state, not only a confirm, so the scroll position and padding are
            // restored whenever the keyboard reports a change of state.
            clearPosition(PPUtils.getConfiguration(mContext));
        }

        @Override
        public void onTextChanged(String text, int length) {
            LogUtil.w(TAG, "onTextChanged length = " + length);
            mMobilePwdView.setLength(length);
            // After the fifth character the stored text is empty; the sixth character stores the
            // full text; deleting one clears it again.
            if (length == 6) {
                mSecText = text;
            } else {
                mSecText = "";
            }
        }
    };

    /**
     * Resets the field display, the keyboard buffer and the stored text together so none of them
     * keeps stale input.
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

    public void clearPosition(final Configuration cfg) {
        // Scrolls back to the top with a value of 500; the padding reset below waits the same 500
        // ms before it runs.
        PPUtils.justMoveByCustomScrollView(mContext, mOutScrollView, 0, 500);

        // The Handler is bound to the looper of the calling thread, so this must be called from a
        // thread that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int topPadding = PPUtils.dip2px(mContext, 15);
                int sidePadding = PPUtils.dip2px(mContext, 15);

                if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mBodyLayout.setPadding(sidePadding, topPadding, sidePadding, mOriPortPadding);
                } else if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Landscape uses no side padding, matching processLandUI.
                    mBodyLayout.setPadding(0, topPadding, 0, mOriLandPadding);
                } else {
                    mBodyLayout.setPadding(sidePadding, topPadding, sidePadding, mOriPortPadding);
                }
            }
        }, 500);
    }

    @SuppressWarnings("deprecation")
    private void processLandUI() {
        if (mBodyLayout == null) {
            mBodyLayout = new RelativeLayout(mContext);
            mBodyLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        mBodyLayout.removeAllViews();
        int topPadding = PPUtils.dip2px(mContext, 15);

        // In landscape the body has no side padding; its children are instead fixed at 330 dp wide
        // and centred.
        mBodyLayout.setPadding(0, topPadding, 0, mOriLandPadding);
        LayoutParams bodylp = (LayoutParams) mBodyLayout.getLayoutParams();
        bodylp.width = LayoutParams.MATCH_PARENT;
        bodylp.height = LayoutParams.MATCH_PARENT;
        bodylp.addRule(RelativeLayout.CENTER_HORIZONTAL,
                RelativeLayout.TRUE);
        mMiddleLayout.addView(mBodyLayout, bodylp);

        if (mName == null) {
            mName = new TextView(mContext);
            mName.setId(PPUtils.getNextId());
            mName.setGravity(Gravity.CENTER);
            mName.setTextColor(Color.BLACK);
            mName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            mName.setText(OutRes.getString(OutRes.string.set_mobile_pwd));
            mName.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        LayoutParams nameLp = (LayoutParams) mName.getLayoutParams();
        nameLp.width = PPUtils.dip2px(mContext, 330);
        nameLp.height = LayoutParams.WRAP_CONTENT;
        nameLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        nameLp.addRule(RelativeLayout.CENTER_HORIZONTAL,
                RelativeLayout.TRUE);
        mBodyLayout.addView(mName, nameLp);

        if (mHint == null) {
            mHint = new TextView(mContext);
            mHint.setId(PPUtils.getNextId());
            mHint.setTextColor(0xff999999);
            mHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            mHint.setText(OutRes.getString(OutRes.string.mobile_pwd_hint1));
            mHint.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        LayoutParams hintlp = (LayoutParams) mHint.getLayoutParams();
        hintlp.width = PPUtils.dip2px(mContext, 330);
        hintlp.height = LayoutParams.WRAP_CONTENT;
        hintlp.addRule(RelativeLayout.BELOW, mName.getId());
        hintlp.addRule(RelativeLayout.CENTER_HORIZONTAL,
                RelativeLayout.TRUE);
        hintlp.topMargin = PPUtils.dip2px(mContext, 24);
        mBodyLayout.addView(mHint, hintlp);

        if (mMobilePwdView == null) {
            mMobilePwdView = new MobileKeyBoardEditView(mContext);
            mMobilePwdView.setId(PPUtils.getNextId());
            mMobilePwdView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }

        mMobilePwdView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View view) {
                if (mKeyBoard == null) {
                    mKeyBoard = new MobileKeyBoard(mContext);
                    mKeyBoard.setOnTextChangeListener(mDefaultlistener);
                }
                clearKeyBorad();
                mKeyBoardHeight = mKeyBoard.getHeight()
                        + PPUtils.dip2px(mContext, 10);
                mScreenHeight = getView().getHeight();
                LogUtil.w(TAG, "enter scrollBy land");
                // In landscape the keyboard should start 200 dp from the top, lower than the 225
                // dp used in portrait.
                int realTop = PPUtils.dip2px(mContext, 200);
                realTop = showKeyBoard(realTop);
                LogUtil.w(TAG, "real_top_position is : " + realTop);
                updatePosition(realTop);
            }
        });
        LayoutParams mobilepwdlp = (LayoutParams) mMobilePwdView.getLayoutParams();
        mobilepwdlp.width = PPUtils.dip2px(mContext, 330);
        mobilepwdlp.height = PPUtils.dip2px(mContext, 44);
        mobilepwdlp.addRule(RelativeLayout.BELOW,mHint.getId());
        mobilepwdlp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        mobilepwdlp.topMargin = PPUtils.dip2px(mContext, 10);
        mBodyLayout.addView(mMobilePwdView, mobilepwdlp);
        // Asks for a redraw of the rebuilt body.
        mBodyLayout.invalidate();
    }

    /**
     * Shows the keyboard at realTop if it fits, else pins it to the bottom and returns the top
     * actually used. Example: screen 1000, keyboard 400, realTop 675 gives 1075, which is not
     * below 1000, so the keyboard is shown at 600 and 600 is returned.
     */
    private int showKeyBoard(int realTop) {
        LogUtil.w(TAG, "showKeyBoard mKeyBoardHeight : " + mKeyBoardHeight);

        // A 0 height means the view has not been measured, so the display height minus the status
        // bar is used instead.
        if (mScreenHeight == 0) {
            mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels
                    - PPUtils.getStatusBarHeight(mContext);
        }

        // A strict comparison, so a keyboard that would end exactly at the bottom edge is also
        // moved up.
        if (mKeyBoardHeight + realTop < mScreenHeight) {

            mKeyBoard.showKeyBoard(getView(), realTop);
        } else {

            mKeyBoard.showKeyBoard(getView(), mScreenHeight
                    - mKeyBoardHeight);
            realTop = mScreenHeight - mKeyBoardHeight ;

        }

        return realTop;
    }

    /**
     * Scrolls up only when the field's bottom plus a 45 dp gap, in its parent's coordinates, falls
     * below the keyboard top. Example: bottom 700 plus 135 (45 dp at 3x) gives 835; against a top
     * of 600 the content scrolls up by 235.
     */
    private void updatePosition(int realTop) {
        int targetY = mMobilePwdView.getBottom() + PPUtils
                .dip2px(mContext, 45f);
        LogUtil.w(TAG, "mMobilePwdView Bottom : " + targetY);

        if (targetY > realTop) {
            updateSelfParam(targetY - realTop);
        }
    }

    /**
     * The body's bottom padding is set to the full usable screen height so the scroll view has
     * enough room to move the content up by the given amount; clearPosition later puts the small
     * padding back.
     */
    private void updateSelfParam(int up) {
        LogUtil.w(TAG, "updateSelfParam up is : " + up);
        Configuration cfg = PPUtils.getConfiguration(mContext);
        int height = mContext.getResources().getDisplayMetrics().heightPixels
                - PPUtils.getStatusBarHeight(mContext);
        int topPadding = PPUtils.dip2px(mContext, 15);
        int sidePadding = PPUtils.dip2px(mContext, 15);
        // Fresh params avoid rules left over from the reused ones, and the width follows the
        // orientation: full width in portrait, 330 dp in landscape.
        LayoutParams params = new LayoutParams(0, 0);
        params.height = LayoutParams.MATCH_PARENT;
        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = LayoutParams.MATCH_PARENT;
            mBodyLayout.setPadding(sidePadding, topPadding, sidePadding, height);
        } else if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = PPUtils.dip2px(mContext, 330);
            mBodyLayout.setPadding(0, topPadding, 0, height);
        } else {
            params.width = LayoutParams.MATCH_PARENT;
            mBodyLayout.setPadding(sidePadding, topPadding, sidePadding, height);
        }

        params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        // The body must be removed first because a view can have only one parent, and adding it
        // again while attached throws.
        mMiddleLayout.removeView(mBodyLayout);
        mMiddleLayout.addView(mBodyLayout, params);

        PPUtils.justMoveByCustomScrollView(mContext, mOutScrollView, up, 500);
    }

    /*
     * 横竖屏切换时更新主界面中全部view的布局
     *
     * @param direction 标记横竖屏的字符串
     */
    private void updateViewByDirection(String direction) {

        // Any other string only logs an error and leaves the layout as it is.
        if ("IS_PORT".equals(direction) || "IS_LAND".equals(direction)) {

            // The layout is rebuilt only when the direction differs from the stored one, so
            // repeated events for the same orientation keep the current views and input.
            if (!direction.equals(mCurDirection)) {

                mCurDirection = direction;
                // Detaches the old body so processPortUI or processLandUI can add it again with
                // new params.
                mMiddleLayout.removeAllViews();

                if ("IS_PORT".equals(mCurDirection)) {
                    processPortUI();

                } else {
                    processLandUI();
                }
            }
        } else {
            LogUtil.e(TAG, "illegal param for updateViewByDirection!");
        }
    }

    /**
     * Does nothing if the keyboard was never created.
     */
    public void dismissKeyBoard() {
        if (mKeyBoard != null) {
            mKeyBoard.dismissKeyBoard();
        }
    }

    public boolean ifKeyBoardShown() {
        // Reports false until the field has been tapped once and the keyboard exists.
        return mKeyBoard != null ? mKeyBoard.ifShown() : false;
    }

    public void performClickMobilePwdView() {
        // The field is clicked only while it and its ancestors are visible; the click runs the tap
        // listener, which clears the input and opens the keyboard.
        if (mMobilePwdView != null && mMobilePwdView.isShown()) {
            mMobilePwdView.performClick();
        }
    }
}
