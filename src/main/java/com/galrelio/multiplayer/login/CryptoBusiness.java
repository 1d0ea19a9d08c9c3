package com.galrelio.multiplayer.login;

import com.lormeren.encrytion.SimpleCrypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hex digests sent to the server: a plain SHA-256 of a text (device ids), or one keyed with a
 * secret (HMAC-SHA256) that proves a value came from the app.
 */
public class CryptoBusiness {

	public static String hashText(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			return SimpleCrypto.toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String hashText(String text, String secret) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return SimpleCrypto.toHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
