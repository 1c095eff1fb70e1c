/*
 * Builds Android log tags from class simple names with an "fm_" prefix. The logging methods have
 * empty bodies, so calls to them produce no output. setDebugEnabled only stores a flag.
 */
package com.dalralia.android.common.util;

public class LogUtil {
	
	private final static int PREFIX_LENGTH = "fm_".length();
	private static boolean debugEnabled = false;
	
	public static String tagFor(Class<?> c) {
		return truncateTag(c.getSimpleName());
	}
	
	// Android limits log tags to 23 characters.
	public static String truncateTag(String tag) {
		// A 25-character name exceeds 20, so it keeps its first 19 characters: "fm_" plus 19 gives
		// 22 characters; a 20-character name gives 23.
		if (tag.length() > 23 - PREFIX_LENGTH) {
			return "fm_" + tag.substring(0, 23 - PREFIX_LENGTH - 1);
		}
		return "fm_" + tag;
	}
	
	public static void verbose(String tag, String message) {
	}

	public static void verboseWithCause(String tag, String message, Throwable cause) {
	}
	
	public static void setDebugEnabled(boolean enabled) {
		LogUtil.debugEnabled = enabled;
	}
	
	public static void debug(String tag, String message) {
	}
	
	public static void debugWithCause(String tag, String message, Throwable cause) {
	}
	
	public static void info(String tag, String message) {
	}
	
	public static void warning(String tag, String message) {
	}
	
	public static void error(String tag, String message) {
	}
}
