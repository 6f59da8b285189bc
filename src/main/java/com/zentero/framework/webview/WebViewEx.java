/*
 * Records each JavaScript interface by name, in insertion order, while it is registered.
 * injectJavascriptInterfaces can then register the same objects under the same names on another
 * WebView.
 */
package com.zentero.framework.webview;

import android.content.Context;
import android.webkit.WebView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 记住添加过的 JavaScript 接口，injectJavascriptInterfaces 把它们重新放回页面，
 * 这样之后加载的页面也能调用（见 WebViewClientEx）。
 */
public class WebViewEx extends WebView {
	private final Map<String, Object> mJsInterfaces = new LinkedHashMap<String, Object>();

	public WebViewEx(Context context) {
		super(context);
	}

	@Override
	public void addJavascriptInterface(Object object, String name) {
		// Adding a name again replaces its object but keeps the name's original place in the
		// LinkedHashMap.
		mJsInterfaces.put(name, object);
		super.addJavascriptInterface(object, name);
	}

	public void injectJavascriptInterfaces(WebView view) {
		for (Map.Entry<String, Object> entry : mJsInterfaces.entrySet()) {
			view.addJavascriptInterface(entry.getValue(), entry.getKey());
		}
	}
}
