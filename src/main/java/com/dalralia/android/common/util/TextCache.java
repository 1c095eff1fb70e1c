package com.dalralia.android.common.util;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * A disk cache of texts, such as server replies, under keys of the caller's choice.
 */
public class TextCache extends ResourceCache {

	public TextCache(Context ctx, String name, File dir, long maxSize, long maxAgeMillis, boolean encrypted,
			int trimLevel) {
		super(ctx, name, dir, maxSize, maxAgeMillis, encrypted, trimLevel);
	}

	/**
	 * The text kept under the key, or null.
	 */
	public String get(String key) {
		// Keys are hashed like DiskCache's, so any text can be a key. The text is UTF-8 both ways.
		byte[] data = read(hashKey(key));
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public void put(String key, String text) {
		// A null text throws NullPointerException.
		write(hashKey(key), text.getBytes(StandardCharsets.UTF_8));
	}
}
