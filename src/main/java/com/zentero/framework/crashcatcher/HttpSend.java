/*
 * Uploads crash log files with form data through SyncHttpRequst and reports whether the server
 * accepted them. Before signing, post adds a "ts" millisecond timestamp to the data map, so the
 * timestamp is part of the signature. The "sign" parameter is an MD5 of the parameters sorted by
 * key and joined as key=value pairs, followed by the key with the total file length appended.
 * Success means a non-empty response that contains "succ".
 */
package com.zentero.framework.crashcatcher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.zentero.framework.LogUtil;
import com.zentero.framework.MD5;
import com.zentero.framework.net.RequestParams;
import com.zentero.framework.net.SyncHttpRequst;
import com.zentero.framework.net.handler.TextResponseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class HttpSend {
	private static final String TAG = "HttpSend";
	private String mSeckey;
	
	public HttpSend(String secKey){
		this.mSeckey = secKey;
	}
	
	/**
	 * Builds the signed string from the sorted pairs with the trailing '&' removed; {b=2, a=1}
	 * with secKey "k10" gives "a=1&b=2k10", and an empty map gives just "k10".
	 */
	private String GetMD5Sign(HashMap paramMap , String secKey) {
		StringBuilder sb = new StringBuilder();
		List<Entry<String, String>> paramsList = new ArrayList<Entry<String, String>>(
				paramMap.entrySet());
		Collections.sort(paramsList,
				new Comparator<Entry<String, String>>() {
					@Override
					public int compare(Entry<String, String> o1,
							Entry<String, String> o2) {
						return o1.getKey().compareTo(o2.getKey());
					}
				});
		Iterator<Entry<String, String>> paramit = paramsList.iterator();
		while (paramit.hasNext()) {
			Entry<String, String> item = paramit.next();
			sb.append(item.getKey()).append('=').append(item.getValue()).append('&');
		}
		if (sb.toString().endsWith("&")) {
			sb.deleteCharAt(sb.length() - 1) ;
		}
		sb.append(secKey);
		String MD5Sign = MD5.getMD5(sb.toString());
		LogUtil.d(TAG, "MD5Sign=" + MD5Sign);
		return MD5Sign;
	}

	/**
	 * True when any network the system reports is CONNECTED, whatever its type.
	 */
	public boolean isNetworkAvailable(Context context) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netinfo = cm.getAllNetworkInfo();
		
		if (netinfo != null) {
			for (int i = 0; i < netinfo.length; i++) {
				if (netinfo[i].getState() == NetworkInfo.State.CONNECTED) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Changes the caller's datas map by adding "ts".
	 */
	public boolean post( Context context, String url , HashMap datas , FormFile... files ) throws IOException {
		
		int fileLen = 0;
		Log.d(TAG, "enter post.");
		
		long time = System.currentTimeMillis();
		
		datas.put("ts", time + "");
		
		SyncHttpRequst request = new SyncHttpRequst(context);
		RequestParams params = new RequestParams(datas);
		
		if (files != null) {
			for (FormFile file: files) {
				// A streamed file counts its on-disk length, while an in-memory one counts its
				// byte array, and either total is folded into the signing key.
				if (file.getInStream() != null) {
					LogUtil.w(TAG, "post, getInStream != null.");
					fileLen += file.getFile().length();
				} else {
					LogUtil.w(TAG, "post, getInStream == null.");
					fileLen += file.getData().length;
				}
			}
		}
				
		if (datas != null) {
			// The signature is computed before the file parts are added to params, so only the
			// form fields and the length enter the MD5.
			String msign = GetMD5Sign(datas, mSeckey + fileLen);
			params.add("sign", msign);
		}
				
		if (files != null) {
			for (FormFile file : files) {
				params.add(file.getFileSendName(), file.getFile());
			}
		}
		
		SyncHttpRequst.RequestResultWrapper resposeWrapper = request.post(url, params, new TextResponseHandler());
		String result = (String) resposeWrapper.value();
		Log.d(TAG, "resp is : " + result);
		
		return (!TextUtils.isEmpty(result) && result.contains("succ"));
	}
}
