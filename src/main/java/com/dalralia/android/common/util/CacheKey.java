package com.dalralia.android.common.util;

import javax.crypto.SecretKey;

/**
 * The key that encrypts a resource cache; its text form is kept in the preferences.
 */
public class CacheKey {

	private final SecretKey secretKey;

	public CacheKey(SecretKey secretKey) {
		this.secretKey = secretKey;
	}

	public SecretKey getSecretKey() {
		return secretKey;
	}

	@Override
	public String toString() {
		// The key's raw bytes in Base64. CipherUtils.keyFromString turns this text back into a
		// key.
		return Base64Util.encode(secretKey.getEncoded());
	}
}
