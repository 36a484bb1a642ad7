/*
 * Hashes bytes with the platform MD5 digest and spells the 16 result bytes out in hex.
 */
package cn.net.fendario.xrbridge.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * MD5 of data as 32 lower-case hex digits.
	 */
	public static String md5(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// The byte is signed, so the mask keeps only the high nibble: 0xA5 is -91, -91 >>
				// 4 is -6, and -6 & 0x0f is 10, giving 'a'; the low nibble 5 gives '5'.
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has MD5
			throw new RuntimeException(e);
		}
	}
}
