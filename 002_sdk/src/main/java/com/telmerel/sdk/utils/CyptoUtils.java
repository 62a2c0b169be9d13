/*
 * Turns text into Base64 AES ciphertext and back with one fixed key. Each call creates its own
 * Cipher, so calls from several threads share no cipher state.
 */
package com.telmerel.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密解密：AES，密文为Base64文本。请求、返回数据及保存的账号密码都用它。
 */
public class CyptoUtils {
	private static final SecretKeySpec KEY = new SecretKeySpec(
			"telmerel.sdk.key".getBytes(StandardCharsets.UTF_8), "AES");

	public static String encrypt(String data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, KEY);
			return Base64.getEncoder().encodeToString(
					cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			// Any failure, including null input, is printed and gives null; Utils.getData then
			// turns that null into an empty string.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return 明文；不是本算法的密文时为null
	 */
	public static String decrypt(String data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, KEY);
			// trim removes surrounding spaces or line breaks, which the basic Base64 decoder would
			// reject.
			return new String(cipher.doFinal(Base64.getDecoder().decode(data.trim())),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
