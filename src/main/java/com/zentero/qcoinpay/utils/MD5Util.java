/*
 * Reads the stream to its end in 4 KB chunks into an MD5 digest and formats the 16 digest bytes as
 * hex. The stream is not closed here.
 */
package com.zentero.qcoinpay.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a stream, as 32 lowercase hex digits.
 */
public class MD5Util {
	public static String getFileMD5String(InputStream in) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			digest.update(buffer, 0, read);
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			// Masking avoids negative bytes: (byte) -1 becomes 255 and prints "ff", and %02x pads
			// 10 to "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
