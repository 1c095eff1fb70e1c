package com.dalralia.android.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * String helpers shared by the screens.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/** Null-safe equality. */
	public static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** Case-insensitive search of {@code part} in {@code text}; a null text contains nothing. */
	public static boolean contains(String text, String part) {
		// A null part also gives false.
		if (text == null || part == null) {
			return false;
		}
		// Locale.US gives the same lower case on every device; in a Turkish locale, 'I' would
		// become a dotless i.
		return text.toLowerCase(Locale.US).contains(part.toLowerCase(Locale.US));
	}

	public static List<String> split(String text, char delimiter) {
		return split(text, String.valueOf(delimiter), false);
	}

	public static List<String> split(String text, char delimiter, boolean trim) {
		return split(text, String.valueOf(delimiter), trim);
	}

	/**
	 * Splits at each occurrence of {@code delimiter}, keeping empty pieces; null gives an empty list.
	 */
	public static List<String> split(String text, String delimiter, boolean trim) {
		List<String> parts = new ArrayList<String>();
		if (text == null) {
			return parts;
		}
		int start = 0;
		int next;
		// The delimiter must not be empty, since indexOf would find it at start every time and the
		// loop would never end. The search goes on past each match, so "aaa" split on "aa" gives
		// "" and "a".
		while ((next = text.indexOf(delimiter, start)) >= 0) {
			parts.add(trim ? text.substring(start, next).trim() : text.substring(start, next));
			start = next + delimiter.length();
		}
		// The piece after the last delimiter is always added: "a," gives "a" and "", and "" gives
		// one empty piece.
		parts.add(trim ? text.substring(start).trim() : text.substring(start));
		return parts;
	}

	public static String join(Iterable<?> items, char delimiter) {
		StringBuilder sb = new StringBuilder();
		if (items != null) {
			for (Iterator<?> it = items.iterator(); it.hasNext();) {
				// StringBuilder.append writes a null item as "null". A null iterable gives "".
				sb.append(it.next());
				if (it.hasNext()) {
					sb.append(delimiter);
				}
			}
		}
		return sb.toString();
	}

	/** Escapes a text for XML or HTML content and attribute values. */
	public static String escape(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			// Both kinds of quote are escaped, so the result fits in an attribute quoted either
			// way.
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Quotes a value for a CSV field. */
	public static String csvQuote(String text) {
		// The value is always quoted, even when empty: null gives "", and a"b gives "a""b".
		return "\"" + (text == null ? "" : text.replace("\"", "\"\"")) + "\"";
	}

	/** Removes markup and decodes the common entities, giving plain text. */
	public static String stripTags(String html) {
		if (html == null) {
			return "";
		}
		// &amp; is decoded last, so &amp;lt; becomes the text &lt; and not <. (?s) lets a tag span
		// lines.
		return html.replaceAll("(?s)<[^>]*>", "").replace("&nbsp;", " ").replace("&lt;", "<")
				.replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&").trim();
	}

	/** SHA-256 of the text, in lower-case hex. */
	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff gives 0 to 255, two hex digits per byte: 64 characters for the 32-byte
				// digest.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// SHA-256 and UTF-8 are required on every Java platform, so neither catch is expected
			// to run. A null text throws NullPointerException.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Compares dotted version numbers part by part, numerically where both parts are numbers.
	 * @return negative, zero or positive as {@code a} is older, the same or newer than {@code b}
	 */
	public static int compareVersions(String a, String b) {
		// A null version gives no parts, so it compares like "0".
		List<String> left = split(a, '.', true);
		List<String> right = split(b, '.', true);
		for (int i = 0; i < Math.max(left.size(), right.size()); i++) {
			// A missing part counts as 0, so 1.2 equals 1.2.0.
			String l = i < left.size() ? left.get(i) : "0";
			String r = i < right.size() ? right.get(i) : "0";
			int result;
			try {
				result = Long.compare(Long.parseLong(l), Long.parseLong(r));
			} catch (NumberFormatException e) {
				// If either part isn't a number, string order decides: 1.10 is newer than 1.9, but
				// 1.10a is older than 1.9a.
				result = l.compareTo(r);
			}
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	/** The lower-case words of a search query. */
	public static List<String> tokenize(String query) {
		List<String> tokens = new ArrayList<String>();
		if (query != null) {
			Collections.addAll(tokens, query.toLowerCase(Locale.US).trim().split("\\s+"));
			// After trim, only an empty or all-blank query yields an empty token, [""]. This drops
			// it.
			tokens.remove("");
		}
		return tokens;
	}

	/** The share of the search terms found in the text, from 0 (none) to 1 (all). */
	public static float matchRank(String text, List<String> terms) {
		if (text == null || terms == null || terms.isEmpty()) {
			return 0;
		}
		int found = 0;
		for (String term : terms) {
			if (contains(text, term)) {
				found++;
			}
		}
		// Each term counts separately, duplicates included: [a, a, b] against "a" gives 2 of 3.
		return (float) found / terms.size();
	}
}
