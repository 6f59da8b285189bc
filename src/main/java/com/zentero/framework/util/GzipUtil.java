/*
 * Compresses a string into zlib-format bytes with DeflaterOutputStream, and inflates such bytes
 * back with InflaterInputStream. gzcompress and gzuncompress work as a pair: bytes from the first
 * feed the second. A round trip gives back the string's bytes in the platform default charset, so
 * the caller must decode them with that same charset. Both methods return null for null or empty
 * input instead of throwing.
 */
package com.zentero.framework.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Gzip压缩的简单工具类
 */
public class GzipUtil {
	// 字符串进行压缩后获得一个字节数组
	public static byte[] gzcompress(String str) throws IOException {
		byte[] output = null;
		if (str != null && str.length() != 0) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DeflaterOutputStream gzout = new DeflaterOutputStream(out);
			gzout.write(str.getBytes());
			// Closing finishes the deflate stream and writes its trailer, so the bytes are read
			// from out only after close.
			gzout.close();
			output = out.toByteArray();
		}
		return output;
	}
	// 把gzcompress中获得的字节数组进行解压，解压后获得一个字节数组
	public static byte[] gzuncompress(byte[] input) {
		byte[] output = null;
		if (input != null && input.length != 0) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ByteArrayInputStream in = new ByteArrayInputStream(input);
			try {
				InflaterInputStream gzin = new InflaterInputStream(in);
				byte[] buf = new byte[256];
				int num;
				// read returns -1 at end of stream. Any other count, even 0, is copied into out
				// and the loop goes on.
				while ((num = gzin.read(buf)) >= 0) {
					out.write(buf, 0, num);
				}
				gzin.close();
				output = out.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return output;
	}

	/**
	 * Prints the Base64 of the sample string's raw and compressed bytes, then Base64-decodes and
	 * inflates a fixed payload and passes the resulting array to println.
	 */
	public static void test() throws IOException {
		System.out.println(Base64.encode("我的base64".getBytes()));
		System.out.println(Base64.encode(gzcompress("我的base64")));
		System.out.println(new String(gzuncompress(Base64.decode("eJztk11rgzAUhn/Lct0LP2IZuyyVIbitoLuaRWISWqkm4kdhiP99JyrrpDfb6pgX8SLEk5PnPMJrizJ5OHCGHtAdWqG6go05faBclJI1tI4FyTk0RM2a4SRq7hPmRI3j4DWsmJr9nnx/BXLJaUxy2YhaDTb6B8pJKlhxlEJNM2381QV8n3+qAdfIWaYsrvKKSsZh5GUeHFZNUcgSSi0KvdB3DbVLiDjFqhs6n142nu/GQRB43hYu0CMRgmfhe3F92q0GiDkHxJoDYs8BwXNAnBshW3fjhYpBSckgq29tH5UU8mtAmNLqlPEzz/o31ZKRqhZyzLTKFYyuB/ZYUV2fSZum/veeFytzYmUuxMqaWFkLsbInVvZCrPDECv+n1X64O+b+auQO/gy0818fb/1yTdZkTdZkTdZkTdbkvyTvu677AA/WTYw="))));
	}

}
