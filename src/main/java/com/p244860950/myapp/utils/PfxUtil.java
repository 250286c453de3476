/*
 * Loads a key store from bytes, extracts a private key by alias, and signs data with
 * SHA256withRSA. The signature is returned as raw bytes or as hex text.
 */
package com.p244860950.myapp.utils;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * Signing with a terminal certificate (PKCS12) that the caller hands in: SHA256withRSA.
 */
public class PfxUtil {

	/**
	 * The type is the KeyStore name passed by the caller, such as "PKCS12".
	 */
	public static KeyStore getKeyStore(String password, byte[] cert, String type) throws Exception {
		KeyStore ks = KeyStore.getInstance(type);
		ks.load(new ByteArrayInputStream(cert), password.toCharArray());
		return ks;
	}

	public static PrivateKey getPrivateKey(KeyStore ks, String alias, String password) throws Exception {
		// KeyStore.getKey returns null when the alias is absent, so the cast result can be null.
		return (PrivateKey) ks.getKey(alias, password.toCharArray());
	}

	public static byte[] signBytes(byte[] data, PrivateKey key) throws Exception {
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(key);
		signature.update(data);
		return signature.sign();
	}

	/** The signature as upper-case hex. */
	public static String sign(byte[] data, PrivateKey key) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : signBytes(data, key)) {
			// Each byte becomes two hex digits, so a 2048-bit RSA key gives 256 bytes and a
			// 512-character string.
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}
