/*
 * Routes billing calls to a per-operator SDK class chosen from the SIM operator code. doPayCenter
 * and the callback form of invoke store the callback, order and context in public static fields,
 * then callSdkMethod loads the class by name and calls a no-argument method on a fresh instance.
 * Because that method takes no arguments, the static fields are the way it can reach the order,
 * callback and context, so they must be set before the call. Helpers read the app label, manifest
 * meta-data and an asset properties file.
 */
package com.garsatia.x;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Properties;

@SuppressWarnings("rawtypes")
public class SG {
	/**
	 * Overwritten on each payment or callback invoke, so only the latest callback is kept.
	 */
	public static ICallback mCallback;
	private static SG mSG;
	public static SGOrder mOrder;
	/**
	 * Set on every SDK dispatch; SGOrder.getProductName reads it, so it stays null until the first
	 * dispatch.
	 */
	public static Context mContext;
	public static HashMap<String, String> mParams = new HashMap();
	private static final String TAG = "SG";

	/**
	 * Creates the instance on the first call; later calls return that same one.
	 */
	public static SG getInstance() {
		if (mSG == null) {
			mSG = new SG();
		}
		return mSG;
	}

	@SuppressLint("NewApi")
	public void init(Context ctx) {
		Log.i(TAG, "init..");
		// Failures are only printed here; no callback is told.
		invoke(ctx, "init");
	}

	public static void doPayCenter(final Activity ctx,SGOrder order, final ICallback callback) {
		// Stored before the UI-thread post so they are already in place when payCenter runs.
		mCallback = callback;
		mOrder = order;

		// The SDK is called on the UI thread; an error (no SIM, or the call throws) fails the payment.
		ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					callSdkMethod(ctx,"payCenter");
				} catch (Exception e1) {
					e1.printStackTrace();
					callback.onFailed(-1, "fail");
				}
			}
		});
	}

	protected static void invoke(Context ctx,String methodName) {
		try {
			callSdkMethod(ctx,methodName);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Like the two-argument form, but it also records the callback and reports any failure to it
	 * with code -1.
	 */
	protected static void invoke(Context ctx,String methodName, ICallback callback) {
		mCallback = callback;
		try {
			callSdkMethod(ctx,methodName);
		} catch (Exception e1) {
			e1.printStackTrace();
			callback.onFailed(-1, "fail");
		}
	}

	/** 按运营商加载对应的sdk实现类并调用其无参方法 */
	@SuppressLint("DefaultLocale")
	private static void callSdkMethod(Context ctx , String methodName) throws Exception {
		String sdkname = getSimType(ctx);
		mContext = ctx;
		// Example: type "cu" gives com.garsatia.x.sdk.Sdkcu. Each call makes a new instance, which
		// needs a public no-arg constructor.
		String className = "com.garsatia.x.sdk.Sdk" + sdkname;
		Class sdkClass = Class.forName(className);
		Object sdk = sdkClass.getClassLoader().loadClass(className).newInstance();

		// getMethod finds public methods only, including inherited ones, and here only the
		// overload with no parameters.
		Method method = sdk.getClass().getMethod(methodName);
		method.invoke(sdk);
	}

	/**
	 * Wraps a paycode in a Bundle under the key "paycode", the type that ICallback.onSuccess
	 * takes.
	 */
	public static Bundle paySuccess(String paycode) {
		Bundle data = new Bundle();
		data.putString("paycode", paycode);
		return data;
	}

	public static String getSimType(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);

		String operator = tm.getSimOperator();
		String sn = null;
		// An empty operator code returns null after a toast.
		if (TextUtils.isEmpty(operator)) {
			// 没插sim卡
			Toast.makeText(ctx, "识别不卡.", Toast.LENGTH_SHORT).show();
			return sn;
		}
		// Any non-empty code other than the two checked below maps to "cm".
		sn = "cm";
		if (operator.equals("46001")) {
			sn = "cu";
		}else if (operator.equals("46003")) {
			sn = "ct";
		}
		return sn;
	}
	
	public static String getGameName(Context ctx) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return (String) packageInfo.applicationInfo.loadLabel(ctx.getPackageManager());
	}

	public static String readMetaData(Context ctx,String name) {
		ApplicationInfo appInfo;
		String val = "";
		try {
			appInfo = ctx.getPackageManager().getApplicationInfo(
					ctx.getPackageName(), PackageManager.GET_META_DATA);
			// String.valueOf turns a missing key into the text "null", not null; the empty default
			// is returned only after a NameNotFoundException.
			val = String.valueOf(appInfo.metaData.get(name));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return val;
	}

	public static Properties getConfig(Context ctx) {
		Properties props = new Properties();
		// Try-with-resources closes the stream; on any failure, including a missing asset, the
		// Properties comes back empty or partly loaded.
		try (InputStream in = ctx.getAssets().open("yyftSGConf.properties")) {
			props.load(in);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return props;
	}
}
