/*
 * Static helpers that read device state. They cover storage space through StatFs, telephony ids,
 * IP and MAC addresses from NetworkInterface, and the app's version code, plus a view-id counter
 * and dip-to-pixel conversion. The address readers catch any exception, log it and return an empty
 * string; getVersionCode returns 0 on failure.
 */
package com.zentero.framework.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.zentero.framework.LogUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备与存储相关的工具方法
 */
public class Utils {
	private static final String TAG = "Utils";

	/**
	 * 生成的 View id 从这里开始，与 PPUtils.getNextId() 从 1 开始的计数不会重叠，
	 * 也低于 aapt 资源 id（0x01000000 起）
	 */
	private static int sNextId = 0x00F00000;

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 外部存储可用字节数 */
	public static long getAvailableExternalSize() {
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
	}

	/** 内部存储可用字节数 */
	public static long getAvailableInternalSize() {
		return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
	}

	private static TelephonyManager getTelephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getPhoneImei(Context context) {
		return getTelephony(context).getDeviceId();
	}

	public static String getPhoneImsi(Context context) {
		return getTelephony(context).getSubscriberId();
	}

	public static String getPhoneNum(Context context) {
		return getTelephony(context).getLine1Number();
	}

	/** 第一个非回环 IPv4 地址，没有时为 "" */
	public static String getHostIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// A 4-byte address is IPv4; 16-byte IPv6 addresses are skipped. The first
					// match in interface order is returned.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			LogUtil.w(TAG, "getHostIp failed", e);
		}
		return "";
	}

	/** wlan0 的 MAC 地址（aa:bb:...），没有时为 "" */
	public static String getLocalMacAddress() {
		try {
			NetworkInterface ni = NetworkInterface.getByName("wlan0");
			// A missing wlan0, or one with no hardware address, falls through to the empty result.
			byte[] mac = ni != null ? ni.getHardwareAddress() : null;
			if (mac != null) {
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					// Each byte becomes two lowercase hex digits, joined by colons; for example,
					// bytes 0x0A and 0xFF give 0a:ff.
					sb.append(String.format("%02x", b & 0xff));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			LogUtil.w(TAG, "getLocalMacAddress failed", e);
		}
		return "";
	}

	public static String getPhoneType() {
		return Build.MODEL;
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			LogUtil.w(TAG, "getVersionCode failed", e);
			return 0;
		}
	}

	/**
	 * synchronized so two callers never get the same id. The post-increment returns the current
	 * value first, so the first call yields 0x00F00000.
	 */
	public static synchronized int getNextId() {
		return sNextId++;
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before the cast rounds positive values to the nearest integer. At density
		// 1.5, 10 dip gives 15.5, which is cast to 15, and 3 dip gives 4.5 + 0.5, which is 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
