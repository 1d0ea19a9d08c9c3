/*
 * Encrypts and decrypts strings with AES under a key derived from a seed string, and converts
 * between bytes and lowercase hex text. The public string methods chain key derivation, the cipher
 * call and hex encoding, so decrypt needs the same seed and the hex that encrypt produced.
 */
package com.lormeren.encrytion;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {

	public static String encrypt(String seed, String cleartext) throws Exception {
		// Seed and text become bytes with the platform default charset, so both sides must use the
		// same charset.
		byte[] rawKey = getRawKey(seed.getBytes());
		byte[] result = encrypt(rawKey, cleartext.getBytes());
		return toHex(result);
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		byte[] rawKey = getRawKey(seed.getBytes());
		byte[] enc = toByte(encrypted);
		byte[] result = decrypt(rawKey, enc);

		return new String(result);
	}

	/**
	 * The 32-byte SHA-256 digest is cut to its first 16 bytes, giving an AES-128 key, and equal
	 * seeds always give equal keys.
	 */
	private static byte[] getRawKey(byte[] seed) throws Exception {
		// A seeded SHA1PRNG no longer gives the same key twice (Android 7+, Conscrypt): derive it from the seed.
		byte[] raw = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);

		return raw;
	}

	private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		// "AES" alone uses the provider's default mode and padding, so encrypt and decrypt must
		// run with the same default.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(clear);

		return encrypted;
	}

	private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(encrypted);

		return decrypted;
	}

	public static String toHex(String txt) {
		return toHex(txt.getBytes());
	}

	public static String fromHex(String hex) {
		return new String(toByte(hex));
	}

	/**
	 * Reads two hex digits per byte, drops an odd trailing digit, and throws NumberFormatException
	 * on a non-hex pair; "0aff" gives {10, -1}, since 255 narrows to -1.
	 */
	public static byte[] toByte(String hexString) {
		int len = hexString.length() / 2;
		byte[] result = new byte[len];

		for (int i = 0; i < len; i++) {
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		}

		return result;
	}

	public static String toHex(byte[] buf) {
		if (buf == null) {
			return "";
		}

		StringBuffer result = new StringBuffer(2 * buf.length);

		for ( int i = 0; i < buf.length; i++) {
			// Masking with 0xFF turns -1 into 255 ("ff"), and values below 16 get a leading zero
			// so each byte is two digits, e.g. 10 gives "0a".
			if ((buf[i] & 0xFF) < 16) {
				result.append("0");
			}
			result.append(Long.toString(buf[i] & 0xFF, 16));
		}

		return result.toString();
	}

}
