package com.dalralia.android.common.adl.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Represents a set of stored preferences, which includes settings that persist across 
 * the ADL application (activity) lifecycle.  Every change is committed immediately.
 */
public class PrefsStore {

	private com.dalralia.android.common.util.PrefsStore prefs;
	
	/**
	 * Constructs a new PrefsStore backed by the application's stored preferences.
	 */
	public PrefsStore(Context context) {
		this.prefs = new com.dalralia.android.common.util.PrefsStore(context);
	}
	
	/**
	 * Gets a preference value, returning the default value if not set.
	 */
	public double getDouble(String key, double defaultValue) {
		return prefs.getDouble(key, defaultValue);
	}
	
	/**
	 * Gets a preference value, returning the default value if not set.
	 */
	public int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}
	
	/**
	 * Gets a preference value, returning the default value if not set.
	 */
	public long getLong(String key, long defaultValue) {
		return prefs.getLong(key, defaultValue);
	}

	/**
	 * Gets a preference value, returning the default value if not set.
	 */
	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}	
	
	/**
	 * Gets all keys for this store.
	 */
	public Set<String> getKeys() {
		return prefs.getKeys();
	}
	
	/**
	 * Gets a preference value, returning the default value if not set.
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	/**
	 * Removes ALL keys.  
	 */
	public void clear() {
		SharedPreferences.Editor editor = prefs.editor();
		editor.clear();
		editor.commit();
	}

	/**
	 * Sets a preference value (stored as a string).  
	 * Immediately commits the change.
	 */
	public void putDouble(String key, double value) {
		SharedPreferences.Editor editor = prefs.editor();
		// Doubles are stored as strings, so they must be read back with getDouble, not through the
		// preferences API as a float.
		editor.putString(key, Double.toString(value));
		editor.commit();
	}

	/**
	 * Sets a preference value.  
	 * Immediately commits the change.
	 */
	public void putInt(String key, int value) {
		SharedPreferences.Editor editor = prefs.editor();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * Sets a preference value.  
	 * Immediately commits the change.
	 */
	public void putLong(String key, long value) {
		SharedPreferences.Editor editor = prefs.editor();
		editor.putLong(key, value);
		editor.commit();
	}
	
	/**
	 * Sets a preference value, or removes it if the value is <tt>null</tt>.  
	 * Immediately commits the change.
	 */
    public void putString(String key, String value) {
		// commit() writes at once and blocks until done, so each put costs a disk write on the
		// calling thread.
		SharedPreferences.Editor editor = prefs.editor();
        // A null value removes the key, so a later getString returns the caller's default.
        if (value != null)
            editor.putString(key, value);
        else
            editor.remove(key);
        editor.commit();
    }
    
	/**
	 * Sets a preference value.  
	 * Immediately commits the change.
	 */
    public void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = prefs.editor();
        editor.putBoolean(key, value);
        editor.commit();
    }

}
