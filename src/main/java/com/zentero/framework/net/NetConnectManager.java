/*
 * Reads the active network from ConnectivityManager to tell whether the device is online, and
 * whether it uses a mobile WAP access point. When it does, getProxy returns the default proxy
 * host.
 */
package com.zentero.framework.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.util.Locale;

/**
 * 网络状态：是否联网、是否 wap 接入点及其代理
 */
public class NetConnectManager {
	private Context mContext;

	public NetConnectManager(Context context) {
		mContext = context;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/** 移动网络且接入点名含 wap（如 cmwap、uniwap） */
	public boolean isWapNetwork() {
		NetworkInfo info = getActiveNetwork(mContext);
		// On mobile networks extraInfo holds the access point name. It is lowercased with
		// Locale.US so the match does not depend on the device locale.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
				&& info.getExtraInfo() != null
				&& info.getExtraInfo().toLowerCase(Locale.US).contains("wap");
	}

	/** wap 接入点的代理主机，非 wap 时为 null */
	public String getProxy() {
		return isWapNetwork() ? Proxy.getDefaultHost() : null;
	}

	public String getProxyPort() {
		// Unlike getProxy, this returns the default port whatever the network type is.
		return String.valueOf(Proxy.getDefaultPort());
	}
}
