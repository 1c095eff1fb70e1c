/*
 * Provides connectivity checks, whole-stream reading, and MIME-type lookups keyed by file
 * extension. init must run first: it stores the ConnectivityManager that isConnected reads and
 * fills both maps from a raw resource. mimeTypeOf reduces a name or URI to a lowercase extension
 * through fileExtension and looks it up, asking the ContentResolver first for content URIs.
 * iconForMimeType maps a type to an icon file name.
 */
package com.dalralia.android.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.dalralia.android.common.MimeTypeResourceIds;
import com.dalralia.android.common.adl.ui.AdlApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class MediaUtil {
	
    private static final String LOG_TAG = LogUtil.tagFor(MediaUtil.class);
	/**
	 * Filled by loadMimeTypes: one maps each extension to its type, the other maps each type to
	 * the first extension listed for it.
	 */
	private static Map<String, String> mimeTypesByExtension;
	private static Map<String, String> extensionsByMimeType;
	private static ConnectivityManager connectivityManager;
	
	/**
	 * Must run before isConnected or any lookup that reaches the maps, since those read the fields
	 * set here.
	 */
	public static void init(Context context) {
		connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		loadMimeTypes(context);
	}
	
	/**
	 * Determines if there is network connectivity.
	 */
	public static boolean isConnected() {
		// With no active network this is null, which counts as not connected.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
    
    public static byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads 4096-byte chunks until read returns -1; the stream is left open for the caller.
        for (;;) {
            int count = is.read(buf);
            if (count < 0) {
                break;
            }
            os.write(buf, 0, count);
        }
        return os.toByteArray();
    }
	
	public static String fileExtension(String path) {
		// "Photo.JPG" gives "jpg", "a.tar.gz" gives "gz", and a name without a dot gives "".
		int dot = path.lastIndexOf(".");
		String extension = "";
		if (dot >=0) {
			extension = path.substring(dot + 1);
		}
		
		extension = extension.toLowerCase();
		
		for (int i = 0; i < extension.length(); i++) {
			char c = extension.charAt(i);
			// Any other character empties the result: "dir.v2/file" yields "v2/file", which
			// contains '/' and so becomes "".
			if (!Character.isLetterOrDigit(c) && c != '-' && c != '_') {
				// corrupted or otherwise invalid extension
				extension = "";
				break;
			}
		}
		return extension;
	}
	
	@SuppressLint("DefaultLocale")
	public static String mimeTypeOf(String filename) {
		
		if (filename == null || filename.equals("")) {
			return null;
		}
		Uri uri;
		try {
			uri = Uri.parse(filename);
		} catch (IllegalArgumentException e) {
			return null;
		}
		
		// For content URIs the ContentResolver's type wins; a null answer falls through to the
		// extension lookup.
		if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("content")) {
			String contentType = AdlApplication.getInstance().getContentResolver().getType(uri);
			if (contentType != null) {
				return contentType;
			}
		}
		
		String fileName;
		String path = uri.getPath();
		
		if (path == null) {
			return null;
		}
		
		// For ".../getFile?p=Docs/Report.PDF" the p value replaces the path, giving the file name
		// report.pdf and the type listed for pdf.
		if (path.endsWith("getFile") && uri.getQueryParameter("p") != null) {
			path = uri.getQueryParameter("p").toLowerCase();
		}
		
		int slash = path.lastIndexOf("/");
		if (slash >= 0) {
			fileName = path.substring(slash + 1);
		} else {
			fileName = path;
		}
		
		String extension = MediaUtil.fileExtension(fileName);
		
		// An unknown or empty extension gives null, as HashMap.get does for absent keys.
		return mimeTypesByExtension.get(extension);
	}

	/**
	 * Deletes all files from the external download location.
	 */
	public static void clearDownloads(Context context) {
		File downloadDir = context.getExternalFilesDir(null);
		if (downloadDir != null) {
			// Only regular files are deleted; subdirectories and their contents stay.
			for (File file: downloadDir.listFiles()) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}
	
	public static String iconForMimeType(String mimeType) {
		
		if (mimeType == null) {
			return null;
		}
		
		// Order matters: a Word OOXML type contains "xml" but matches doc.png first, and the xml
		// test is the last fallback, so image/svg+xml gives xml.png.
		if (mimeType.equals("text/html") || mimeType.equals("application/xhtml+xml")) {
			return "html.png";
        } else if (mimeType.equals("application/msword") ||
                    mimeType.startsWith("application/vnd.ms-word") ||
                    mimeType.startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml")) {
            return "doc.png";
        } else if (mimeType.startsWith("application/vnd.ms-powerpoint") ||
                    mimeType.startsWith("application/vnd.openxmlformats-officedocument.presentationml")) {
            return "ppt.png";
        } else if (mimeType.startsWith("application/vnd.ms-excel") ||
                    mimeType.startsWith("application/vnd.openxmlformats-officedocument.spreadsheetml")) {
            return "xls.png";
        } else if (mimeType.equals("application/pdf")) {
            return "pdf.png";
        } else if (mimeType.equals("application/rtf")) {
            return "rtf.png";
        } else if (mimeType.startsWith("video")) {
            return "video.png";
        } else if (mimeType.startsWith("audio")) {
            return "audio.png";
        } else if (mimeType.equals("image/png")) {
            return "png.png";
        } else if (mimeType.equals("image/jpeg")) {
            return "jpg.png";
        } else if (mimeType.equals("image/gif")) {
            return "gif.png";
        } else if (mimeType.indexOf("xml") >= 0) {
            return "xml.png";
        }

		return null;
	}
	
	private static void loadMimeTypes(Context context) {
		mimeTypesByExtension = new HashMap<String, String>();
		extensionsByMimeType = new HashMap<String, String>();
		
		try {
			InputStream stream = context.getResources().openRawResource(MimeTypeResourceIds.mimetypes);
			try {
				InputStreamReader reader = new InputStreamReader(stream);
				BufferedReader breader = new BufferedReader(reader);
				String line;
				// Each line reads like "image/jpeg jpeg jpg", with the type first and then its
				// extensions; blank lines and lines starting with # are skipped.
				while ((line = breader.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0 || line.charAt(0) == '#') {
						continue;
					}
					String[] parts = line.split("\\s+");
					// Later lines overwrite earlier ones for a repeated extension or type, and a
					// type listed with no extensions adds nothing.
					for (int i = 1; i < parts.length; i++) {
						mimeTypesByExtension.put(parts[i], parts[0]);						
					}
					if (parts.length >= 2) {
						extensionsByMimeType.put(parts[0], parts[1]);
					}
				}
	
				breader.close();
				reader.close();
			} finally {
				try {
					stream.close();
				} catch (IOException e) {
					// ignore
				}
			}
		} catch (IOException e) {
            // On a read failure the maps keep whatever was filled so far, possibly nothing, and
            // lookups then give null.
            LogUtil.verboseWithCause(LOG_TAG, "Unable to read mime types", e);
		}
	}
	
	public static String extensionForMimeType(String mimeType) {
		if (mimeType == null || mimeType.equals("")) {
			return null;
		}
		return extensionsByMimeType.get(mimeType);
	}
}
