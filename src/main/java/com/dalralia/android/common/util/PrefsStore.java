package com.dalralia.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

/**
 * The application's stored preferences.
 */
public class PrefsStore {

	private final SharedPreferences preferences;

	public PrefsStore(Context context) {
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Doubles are kept as strings.
	 */
	public double getDouble(String key, double defaultValue) {
		// Doubles are stored as strings. A missing or non-numeric value gives the default.
		String value = preferences.getString(key, null);
		try {
			return value == null ? defaultValue : Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public int getInt(String key, int defaultValue) {
		// SharedPreferences throws ClassCastException when the key holds a value of another type.
		return preferences.getInt(key, defaultValue);
	}

	public long getLong(String key, long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

	public String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public Set<String> getKeys() {
		return preferences.getAll().keySet();
	}

	/**
	 * Changes made through the editor take effect only after commit or apply.
	 */
	public SharedPreferences.Editor editor() {
		return preferences.edit();
	}
}
