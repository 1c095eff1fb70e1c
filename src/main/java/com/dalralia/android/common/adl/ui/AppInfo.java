package com.dalralia.android.common.adl.ui;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppInfo {
	
	private Properties properties;
	
	/**
	 * Opens and loads the info.properties file in the assets dir.
	 */
	public AppInfo(Context context) throws IOException {
		// The file must exist in the assets; a missing file makes the constructor throw
		// IOException.
		InputStream stream = context.getAssets().open("info.properties");
		try {
			properties = new Properties();
			properties.load(stream);
		} finally {
			// A failure on close is ignored so it cannot hide an error from load or make a loaded
			// result fail.
			try {
				stream.close();
			} catch (IOException ex) {
				// don't cause a problem if close fails
			}
		}
	}
	
	/**
	 * Returns the specified info, null if it's missing.
	 */
	public String getInfo(String name) {
		return properties.getProperty(name);
	}
	
}
