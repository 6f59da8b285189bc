package com.zentero.qcoinpay.utils;

import com.zentero.framework.MD5;
import com.zentero.framework.util.Base64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The secure keyboard's state, in Java in place of its native library. The keys show their
 * digits in a shuffled order; the digits entered are kept here and leave only encrypted
 * (getSec) or hashed (getSecMd5).
 */
public class SafeBoardUtil {
	private static final int LENGTH = 6;
	private static final List<Integer> sOrder = new ArrayList<Integer>(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9));
	private static final char[] sDigits = new char[LENGTH];

	/** The image names of the ten digit keys, in a new shuffled order. */
	public static String[] getImages() {
		Collections.shuffle(sOrder);
		String[] images = new String[sOrder.size()];
		for (int i = 0; i < images.length; i++) {
			images[i] = "n_key_" + sOrder.get(i) + "_nor.png";
		}
		return images;
	}

	/** The digit on key imgIndex goes to position pos. */
	public static void add(int pos, int imgIndex) {
		sDigits[pos] = (char) ('0' + sOrder.get(imgIndex));
	}

	public static void delete(int pos) {
		sDigits[pos] = 0;
	}

	public static void release() {
		Arrays.fill(sDigits, (char) 0);
	}

	/**
	 * A weak-pattern code (six equal digits, a run up, a run down) that PPUtils.getCheckResult
	 * reads, otherwise the digits encrypted with the request key.
	 */
	public static String getSec() {
		String digits = digits();
		if (digits.length() == LENGTH) {
			if (isRun(digits, 0)) {
				return "illegal_input_repeat";
			} else if (isRun(digits, 1)) {
				return "illegal_input_loopup";
			} else if (isRun(digits, -1)) {
				return "illegal_input_loopdown";
			}
		}
		return Base64.encode(SignUtil.getDesSign(digits));
	}

	public static String getSecMd5() {
		return MD5.getMD5(digits());
	}

	private static boolean isRun(String digits, int step) {
		for (int i = 1; i < digits.length(); i++) {
			if (digits.charAt(i) - digits.charAt(i - 1) != step) {
				return false;
			}
		}
		return true;
	}

	private static String digits() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LENGTH && sDigits[i] != 0; i++) {
			sb.append(sDigits[i]);
		}
		return sb.toString();
	}
}
