package com.dalralia.android.common.util;

import android.content.Context;

import java.io.File;
import java.net.URL;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * A disk cache of resources fetched by URL.
 */
public class DiskCache extends ResourceCache {

	private final long maxEntrySize;

	/**
	 * @param maxEntrySize the largest resource kept, in bytes, or zero or less for no limit
	 */
	public DiskCache(Context ctx, String name, File dir, long maxSize, long maxAgeMillis, long maxEntrySize,
			boolean encrypted, int trimLevel) {
		super(ctx, name, dir, maxSize, maxAgeMillis, encrypted, trimLevel);
		this.maxEntrySize = maxEntrySize;
	}

	/**
	 * The cached copy of the resource, or null when none is kept; never goes to the network.
	 */
	public byte[] load(String url) {
		return get(url);
	}

	/**
	 * The cached copy of the resource, else fetched with GET and kept.
	 */
	public byte[] fetch(String url) {
		return fetch(url, null);
	}

	/**
	 * The cached copy of the resource, else fetched and kept; with post data the request is a form
	 * POST of that data. The cache key is the URL alone.
	 */
	@SneakyThrows
	public byte[] fetch(String url, String postData) {
		byte[] data = get(url);
		if (data == null) {
			data = postData == null ? HttpUtil.getBytes(url, null)
					: HttpUtil.doRequest("POST", new URL(url), postData.getBytes("UTF-8"),
							Map.of("Content-Type", "application/x-www-form-urlencoded"));
			put(url, data);
		}
		return data;
	}

	public byte[] get(String url) {
		return read(hashKey(url));
	}

	public void put(String url, byte[] data) {
		if (maxEntrySize <= 0 || data.length <= maxEntrySize) {
			write(hashKey(url), data);
		}
	}

	@Override
	public void remove(String url) {
		super.remove(hashKey(url));
	}
}
