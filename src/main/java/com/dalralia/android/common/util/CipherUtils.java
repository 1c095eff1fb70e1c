package com.dalralia.android.common.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of cache entries.
 */
public final class CipherUtils {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private CipherUtils() {
	}

	public static CacheKey generateKey() throws GeneralSecurityException {
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		// New keys are 128-bit. keyFromString accepts whatever length the stored text decodes to.
		generator.init(128);
		return new CacheKey(generator.generateKey());
	}

	public static CacheKey keyFromString(String text) throws IOException {
		return new CacheKey(new SecretKeySpec(Base64Util.decode(text), "AES"));
	}

	public static EncryptedEntry encrypt(byte[] data, CacheKey key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// No IV is passed, so the cipher picks its own. It is kept in the entry because decryption
		// needs the same one.
		cipher.init(Cipher.ENCRYPT_MODE, key.getSecretKey());
		return new EncryptedEntry(cipher.doFinal(data), cipher.getIV(), TRANSFORMATION.getBytes(StandardCharsets.UTF_8));
	}

	public static byte[] decrypt(EncryptedEntry entry, CacheKey key) throws GeneralSecurityException {
		// The transformation comes from the entry, not the constant, so an entry is always read
		// with the cipher it was written with.
		Cipher cipher = Cipher.getInstance(new String(entry.getTransformation(), StandardCharsets.UTF_8));
		cipher.init(Cipher.DECRYPT_MODE, key.getSecretKey(), new IvParameterSpec(entry.getIv()));
		return cipher.doFinal(entry.getPayload());
	}
}
