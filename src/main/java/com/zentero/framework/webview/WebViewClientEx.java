/*
 * WebViewClient that re-injects the owning WebViewEx's JavaScript interfaces on every navigation
 * and load event (history update, each resource, page start and finish), then defers to the
 * default behavior. URL loading is split in two. shouldOverrideUrlLoading is final and returns
 * false for "intent:" URLs, which leaves them to the WebView. Every other URL goes to
 * shouldOverrideSafeUrlLoading, the method subclasses override.
 */
package com.zentero.framework.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentero.framework.LogUtil;

import java.util.Locale;

public class WebViewClientEx extends WebViewClient {
	private WebViewEx webEx;
	public WebViewClientEx(WebViewEx webView) {
		super();
		webEx = webView;
	}

	public void doUpdateVisitedHistory (WebView  view, String  url, boolean  isReload) {
		LogUtil.e("WapPayPage","doUpdateVisitedHistory");
		webEx.injectJavascriptInterfaces(view); 
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	public void onLoadResource  (WebView  view, String url) {
		LogUtil.e("WapPayPage", "onLoadResource");
		// onLoadResource fires for each resource, so injection can run many times per page.
		webEx.injectJavascriptInterfaces(view); 
		super.onLoadResource(view,url);
	}

	public void onPageFinished  (WebView  view, String url) {
		LogUtil.e("WapPayPage", "onPageFinished");
		webEx.injectJavascriptInterfaces(view); 
		super.onPageFinished(view,url);
	}

	public void onPageStarted  (WebView  view, String url, Bitmap  favicon) {
		LogUtil.e("WapPayPage", "onPageStarted");
		webEx.injectJavascriptInterfaces(view); 
		super.onPageStarted(view,url,favicon);
	}

public boolean shouldOverrideSafeUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view,url);
    }
    
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    	// Lower-casing with Locale.US makes "INTENT:" match too, and keeps the check independent
    	// of the device locale.
    	if (url.toLowerCase(Locale.US).startsWith("intent:"))
    		return false;
    	return shouldOverrideSafeUrlLoading( view, url);
    }
    
}
