/*
 * Computes MD5 digests of strings or bytes, and their Base64 text, including hashes of
 * "user:password".
 */
package com.belbelor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	/**
	 * A 16-byte digest in Base64 with padding is 24 characters ending in "==".
	 */
	public static final int MD5_len = 24;
	public static final String MD5_end = "==";

	/**
	 * getBytes uses the platform default charset.
	 */
	public static byte[] encode(String key) { return encode(SDK_util.to_empS(key).getBytes()); }
	public static byte[] encode(byte[] input) { byte[] result = null;
		try { MessageDigest m = MessageDigest.getInstance("MD5");
			m.update(input); result = m.digest();
		} catch (NoSuchAlgorithmException e) { e.printStackTrace(); }

		// Returns null if the MD5 algorithm is unavailable.
		return result;
	}
	/**
	 * Checks only the length and the ending, not the characters in between.
	 */
	public static boolean is_md5(String key) { return (SDK_util.Len(key) == MD5_len && SDK_util.SameEnd(key, MD5_end)); }

	public static String b64_md5(String aUser, String aPW) { return b64_md5(aUser + ":" + aPW); }
	public static String b64_md5(String key) { return B64.encode(encode(key), false); }
}
