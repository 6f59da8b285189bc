package com.zentero.qcoinpay.utils;

import com.zentero.framework.MD5;

/**
 * MD5 as the pay web pages' JavaScript computes it: UTF-8 bytes, 32 lowercase hex digits.
 */
public class QftJSMD5Util {
	public static String getMD5Str(String text) {
		return MD5.getMD5(text);
	}
}
