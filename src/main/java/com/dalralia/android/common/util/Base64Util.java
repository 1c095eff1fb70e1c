package com.dalralia.android.common.util;

import android.util.Base64;

import java.io.IOException;

/**
 * Base64 in its standard alphabet, on one line.
 */
public final class Base64Util {

	private Base64Util() {
	}

	/**
	 * NO_WRAP keeps the text on one line, so it can be kept as a single preference value.
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) throws IOException {
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			// Android's decoder throws IllegalArgumentException on bad input; callers get it as an
			// IOException.
			throw new IOException(e.getMessage(), e);
		}
	}
}
