package com.zentero.qcoinpay.utils;

import com.zentero.framework.MD5;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing and device-parameter encryption. The keys are placeholders, shared with the
 * stand-in server, which checks the sign and decrypts what it reads.
 */
public class SignUtil {
	public static final String SIGN_KEY = "placeholder-sign-key";
	public static final String DES_KEY = "placeholder-3des-key-24b";
	public static final String DES_TRANSFORMATION = "DESede/ECB/PKCS5Padding";

	/** 3DES of the text with DES_KEY. */
	public static byte[] getDesSign(String text) {
		try {
			Cipher cipher = Cipher.getInstance(DES_TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8), "DESede"));
			return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** MD5 (hex) of the sorted "k=v&..." string followed by SIGN_KEY. */
	public static String getSign(String text) {
		return MD5.getMD5(text + SIGN_KEY);
	}
}
