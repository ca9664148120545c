/*
 * Encrypts and decrypts strings with AES using the given key's UTF-8 bytes; that byte length must
 * be 16, 24 or 32, or Cipher.init throws.
 */
package com.ixvatra.xiaoyouauthpaysdk.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with the key's bytes; the cipher text travels as Base64.
 */
public class CryptAES {

	/**
	 * Returns null on any failure instead of throwing, so callers must check for null.
	 */
	public static String AES_Encrypt(String key, String text){
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Unlike encryption, this throws, for example on bad Base64, a wrong key or bad padding.
	 */
	public static String AES_Decrypt(String key, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		// DEFAULT decoding also accepts line breaks, so it reads both the NO_WRAP output above and
		// wrapped Base64.
		return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
	}
}
