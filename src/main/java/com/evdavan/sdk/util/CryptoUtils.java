/*
 * Encrypts UTF-8 text with AES in ECB mode and PKCS5 padding.
 */
package com.evdavan.sdk.util;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密，密钥为 16 个字符（128 位）
 */
public final class CryptoUtils {

	/**
	 * The key's UTF-8 bytes must number 16, 24 or 32, or init throws, rethrown as
	 * IllegalStateException; output pads up, so 5 bytes become 16.
	 */
	public static byte[] encrypt(String content, String key) {
		Charset utf8 = Charset.forName("UTF-8");
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(utf8), "AES"));
			return cipher.doFinal(content.getBytes(utf8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
