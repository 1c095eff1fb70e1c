package com.dalralia.android.common.util;

/**
 * One encrypted cache entry: the cipher text, the initialisation vector that goes with it
 * ({@code key}) and the name of the transformation ({@code meta}).
 */
public class CacheEntry2 {

	private final byte[] payload;
	private final byte[] key;
	private final byte[] meta;

	public CacheEntry2(byte[] payload, byte[] key, byte[] meta) {
		this.payload = payload;
		this.key = key;
		this.meta = meta;
	}

	public byte[] getPayload() {
		return payload;
	}

	public byte[] getKey() {
		return key;
	}

	public byte[] getMeta() {
		return meta;
	}
}
