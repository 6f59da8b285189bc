package com.zentero.qcoinpay.utils;

/**
 * SDK version and channel sent with every request.
 */
public class Config {
	public static String OUT_VERSION = "1.0.0";
	public static String FROM = "sdk_android";
}
