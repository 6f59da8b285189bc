/*
 * Shows an H5 page in a WebViewEx inside the content area of DefaultViewPage, under a title bar
 * whose back button defers to WapClickController. initContentView creates mWebView and initTileBar
 * creates mTitleBar; setTitle, goback, loadData, loadDataPassParam and the error callback
 * dereference these fields, so they need both to exist. Navigation to http links stays inside the
 * WebView, while other schemes go to the system through an ACTION_VIEW intent. An optional
 * JavaScript bridge class is created by reflection before the URL loads. goback steps back through
 * the WebView history and leaves only when that history is empty.
 */
package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.framework.LogUtil;
import com.zentero.framework.ui.OnSingleClickListener;
import com.zentero.framework.webview.WebViewClientEx;
import com.zentero.framework.webview.WebViewEx;
import com.zentero.qcoinpay.ActivityTag;
import com.zentero.qcoinpay.DefaultViewPage;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.controller.WapClickController;
import com.zentero.qcoinpay.payview.customview.CustomNewTitleBar;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.ToastUtil;

import java.util.Locale;

/**
 * web h5界面展示
 *
 */
public class WapActPage extends DefaultViewPage {
    private final String TAG = "WapPayPage";
    private CustomNewTitleBar mTitleBar;
    /**
     * Created in initContentView. Every method below that touches it assumes that method has
     * already run.
     */
    private WebViewEx mWebView;
    private WapClickController mController;

    public WapActPage(Activity act, WapClickController controller) {
        super(act);
        mController = controller;
        init();
    }

    /**
     * Broadcasts "SET" with code 600 when isReset is true and 500 otherwise, passing innerCall
     * through. It then closes activities from the BLANK_PAGE tag onward.
     */
    private void handleExit(boolean innerCall, boolean isReset) {
        if (isReset) {
            PPUtils.broadBeforeExit(mContext, "SET", 600, innerCall);
        } else {
            PPUtils.broadBeforeExit(mContext, "SET", 500, innerCall);
        }
        RootActivity.killFromStartTag(ActivityTag.BLANK_PAGE, false);
    }

    @Override
    public void configChanged(Configuration configuration) {
    }

    /**
     * Each call undoes one step of WebView history. Exit happens only once no history remains, so
     * repeated back presses walk back through the visited pages first.
     */
    public void goback(boolean innerCall, boolean isReset) {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            LogUtil.w(TAG, "canGoBack ");
        } else {
            LogUtil.w(TAG, "no canGoBack ");
            handleExit(innerCall, isReset);
        }
    }

    @Override
    protected void handleExitSDK() {
    }

    @Override
    public void initContentView(RelativeLayout rllayout_content,
                                Configuration configuration) {

        mWebView = new WebViewEx(mContext);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rllayout_content.addView(mWebView, params);

        // Pages open at 70% scale, and the zoom settings below let the user enlarge them.
        mWebView.setInitialScale(70);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings websets = mWebView.getSettings();
        websets.setSupportZoom(true);
        websets.setBuiltInZoomControls(true);
        // 支持js
        websets.setJavaScriptEnabled(true);
        // DOM storage is on, so pages that use localStorage keep working.
        websets.setDomStorageEnabled(true);
        websets.setRenderPriority(WebSettings.RenderPriority.HIGH);

        mWebView.setWebViewClient(new WebViewClientEx(mWebView) {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.d(TAG, "Finish -- url = " + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.d(TAG, "Start -- url = " + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // On a load error only the title changes to the error string; the WebView keeps
                // showing whatever it rendered.
                mTitleBar.setTitle(OutRes.getString(OutRes.string.alipay_wap_error));
            }

            @Override
            public boolean shouldOverrideSafeUrlLoading(WebView view, String url) {
                LogUtil.d(TAG, "loading -- url = " + url);
                try {
                    // http链接在本页加载，其它协议交给系统处理
                    if (!TextUtils.isEmpty(url)
                            && url.toLowerCase(Locale.US).startsWith("http")) {
                        view.loadUrl(url);
                    } else {
                        // Any failure here, such as parsing or no activity handling the scheme, is
                        // caught below and only logged.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "Exception", e);
                }

                // Always returning true stops the WebView from loading the URL on its own. http
                // links load only through the explicit loadUrl call above.
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Hides the base class's progress indicator once loading reaches 100, and only if
                // one is showing.
                if (newProgress == 100 && isProcessing()) {
                    dismissProgress();
                }

            }
        });

    }

    public void setTitle(String title) {
        mTitleBar.setTitle(title);
    }

    /**
     * jsClass must name a class with a public constructor taking an Activity. The new instance is
     * exposed to page scripts under jsName. If the lookup or construction fails, the error is
     * logged and the page loads without a bridge. The bridge is added before loadUrl so the first
     * page can use it.
     */
    public void loadData(String url, String jsClass, String jsName) {
        if (!TextUtils.isEmpty(jsClass)) {
            try {
                Class<?> bridgeClass = Class.forName(jsClass);
                mWebView.addJavascriptInterface(
                        bridgeClass.getConstructor(Activity.class).newInstance(
                                mContext), jsName);
            } catch (Exception e) {
                LogUtil.e(TAG, e.getClass().getSimpleName(), e);
            }
        }
        LogUtil.w(TAG, "loadData time " + System.currentTimeMillis());
        mWebView.loadUrl(url);
        // Makes the WebView focusable and gives it focus, including touch-mode focus, so that page
        // inputs can receive keyboard input.
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        mWebView.requestFocus();
        mWebView.requestFocusFromTouch();
    }

    /**
     * Works like loadData, but looks up a constructor of (Activity, exact runtime class of param).
     * A constructor declared with a supertype of param is therefore not matched. A null param
     * throws inside the try and is only logged.
     */
    public void loadDataPassParam(String url, String jsClass, String jsName, Object param) {
        if (!TextUtils.isEmpty(jsClass)) {
            try {
                Class<?> bridgeClass = Class.forName(jsClass);
                mWebView.addJavascriptInterface(
                        bridgeClass.getConstructor(Activity.class, param.getClass()).newInstance(
                                mContext, param), jsName);
            } catch (Exception e) {
                LogUtil.e(TAG, e.getClass().getSimpleName(), e);
            }
        }
        mWebView.loadUrl(url);
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        mWebView.requestFocus();
        mWebView.requestFocusFromTouch();
    }

    /**
     * Builds a 52x30dp back button with a three-id background and wraps it in a CustomNewTitleBar,
     * which is stored in mTitleBar for setTitle and the error callback.
     */
    @Override
    protected CustomTitlebar initTileBar() {
        LogUtil.w(TAG, "enter initTileBar.");

        TextView goBack = new TextView(mContext);
        loadResource.loadViewBackgroundDrawable(goBack,
                -1073741785,
                -1073741784,
                -1073741785);
        goBack.setTextColor(Color.WHITE);
        // The 14 is passed through ToastUtil.parseSize and applied in dip units.
        goBack.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                ToastUtil.parseSize(mContext, 14));
        goBack.setGravity(Gravity.CENTER);
        goBack.setId(PPUtils.getNextId());
        goBack.setText(OutRes.getString(OutRes.string.goback));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ToastUtil.dip2px(mContext, 52),
                ToastUtil.dip2px(mContext, 30));
        goBack.setLayoutParams(layoutParams);

        mTitleBar = new CustomNewTitleBar(mContext, goBack, null);
        mTitleBar.setId(PPUtils.getNextId());
        mTitleBar.setLeftClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                // Hides the soft keyboard first so it does not stay open, then leaves the back
                // decision to the controller.
                PPUtils.hideInputNotAlways(mContext);
                mController.goback();
            }
        });

        return mTitleBar;
    }

}
