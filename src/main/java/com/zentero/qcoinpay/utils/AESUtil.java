/*
 * Wraps one Cipher with a key and IV that are fixed at construction. Each encrypt call initialises
 * the cipher again in encrypt mode, encrypts the text's UTF-8 bytes in one doFinal, and wraps any
 * crypto error in IllegalStateException.
 */
package com.zentero.qcoinpay.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密（密钥与向量取自字符串的字节）
 */
public class AESUtil {
	private final Cipher mCipher;
	private final SecretKeySpec mKey;
	private final IvParameterSpec mIv;

	public AESUtil(String key, String iv, String transformation, int bits) throws NoSuchAlgorithmException, NoSuchPaddingException {
		mCipher = Cipher.getInstance(transformation);
		// Only the first bits/8 bytes of the key string's UTF-8 bytes are used: 128 bits takes 16
		// bytes, and a shorter key makes SecretKeySpec throw.
		mKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), 0, bits / 8, "AES");
		mIv = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
	}

	public byte[] encrypt(String text) {
		try {
			mCipher.init(Cipher.ENCRYPT_MODE, mKey, mIv);
			return mCipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
