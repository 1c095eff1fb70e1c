package com.dalralia.android.common.util;

/**
 * One encrypted cache entry: the cipher text, the initialisation vector that goes with it and the
 * name of the transformation.
 */
public class EncryptedEntry {

	private final byte[] payload;
	private final byte[] iv;
	private final byte[] transformation;

	/**
	 * All three are needed to decrypt, since each entry has its own IV. The arrays are kept as
	 * passed, not copied.
	 */
	public EncryptedEntry(byte[] payload, byte[] iv, byte[] transformation) {
		this.payload = payload;
		this.iv = iv;
		this.transformation = transformation;
	}

	public byte[] getPayload() {
		return payload;
	}

	public byte[] getIv() {
		return iv;
	}

	public byte[] getTransformation() {
		return transformation;
	}
}
