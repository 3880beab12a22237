/*
 * Turns text into its MD5 digest written as lower-case hex. The checked exceptions for MD5 and
 * UTF-8, which every Java platform provides, are rethrown as IllegalStateException. A null text
 * throws NullPointerException.
 */
package com.android.quxue.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 hashing. */
public class MD5Helper {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** The MD5 of the UTF-8 bytes of text, as 32 lower-case hex characters. */
	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// Each byte becomes two characters, high nibble first, so the byte 0x3c gives
				// "3c". The masks keep the sign extension of negative bytes from indexing outside
				// HEX.
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
