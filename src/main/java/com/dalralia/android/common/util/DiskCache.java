package com.dalralia.android.common.util;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * A disk cache of resources fetched by URL.
 */
public class DiskCache extends ResourceCache {

	private final Context context;
	private final long maxEntrySize;

	/**
	 * @param maxEntrySize the largest resource kept, in bytes, or zero or less for no limit
	 */
	public DiskCache(Context ctx, String name, File dir, long maxSize, long maxAgeMillis, long maxEntrySize,
			boolean encrypted, int trimLevel) {
		super(ctx, name, dir, maxSize, maxAgeMillis, encrypted, trimLevel);
		this.context = ctx;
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
	 * POST of that data. The cache key is the URL alone. A bare name (no scheme) is one of the
	 * app's own assets; a missing one throws FileNotFoundException.
	 */
	@SneakyThrows
	public byte[] fetch(String url, String postData) {
		// @SneakyThrows lets IOExceptions from the assets or the network escape without being
		// declared.
		byte[] data = get(url);
		if (data == null) {
			// A text with no colon has no scheme and is read from the assets. Anything with one,
			// such as http:, goes to the network.
			if (!url.contains(":")) {
				try (InputStream in = context.getAssets().open(url)) {
					data = MediaUtil.readStream(in);
				}
			} else {
				// The post data is sent as its UTF-8 bytes, as it stands. It must already be
				// form-encoded.
				data = postData == null ? HttpUtil.getBytes(url, null)
						: HttpUtil.doRequest("POST", new URL(url), postData.getBytes("UTF-8"),
								Map.of("Content-Type", "application/x-www-form-urlencoded"));
			}
			// The reply is kept under the URL alone, so a later fetch of that URL with other post
			// data gets this reply. A reply over maxEntrySize is not kept and is fetched again
			// each time.
			put(url, data);
		}
		return data;
	}

	public byte[] get(String url) {
		// Entries are filed under hashKey(url), and get, put and remove must all go through it.
		return read(hashKey(url));
	}

	public void put(String url, byte[] data) {
		// An entry that is too large is dropped without notice; the caller of fetch still gets the
		// data.
		if (maxEntrySize <= 0 || data.length <= maxEntrySize) {
			write(hashKey(url), data);
		}
	}

	@Override
	public void remove(String url) {
		super.remove(hashKey(url));
	}
}
