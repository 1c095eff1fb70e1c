package com.dalralia.android.common.adl.ui.activity;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HttpUtil;
import com.dalralia.android.common.util.MediaUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a captured picture or video as a multipart form to the camera screen's url, with the
 * album id, name, category, description and tablet flag; the JSON reply names the target that
 * CameraActivity opens next.
 */
class ResultUploader extends BackgroundTask {
	private final Uri captureUri;
	private final String albumId;
	private final String name;
	private final String category;
	private final String description;
	private final String extension;
	private final String mimeType;
	private final String url;
	private final boolean largeScreen;
	private JSONObject result;

	ResultUploader(Uri captureUri, String albumId, String name, String category, String description,
			String extension, String mimeType, String url, boolean largeScreen) {
		this.captureUri = captureUri;
		this.albumId = albumId;
		this.name = name;
		this.category = category;
		this.description = description;
		this.extension = extension;
		this.mimeType = mimeType;
		this.url = url;
		this.largeScreen = largeScreen;
	}

	private static void writeField(DataOutputStream out, String boundary, String field, String value) throws IOException {
		out.writeBytes("--" + boundary + "\r\n");
		out.writeBytes("Content-Disposition: form-data; name=\"" + field + "\"\r\n\r\n");
		out.write((value != null ? value : "").getBytes("UTF-8"));
		out.writeBytes("\r\n");
	}

	@Override
	public void doWork() throws IOException, JSONException {
		byte[] content;
		// The whole capture is read into memory before the form is built.
		InputStream in = AdlApplication.getInstance().getContentResolver().openInputStream(captureUri);
		try {
			content = MediaUtil.readStream(in);
		} finally {
			in.close();
		}

		// The media store item's name, else the last part of the Uri.
		String fileName = captureUri.getLastPathSegment();
		// Media store Uris give a DISPLAY_NAME; a provider that returns no cursor or a null value
		// leaves the path segment.
		Cursor cursor = AdlApplication.getInstance().getContentResolver().query(captureUri,
				new String[] {MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst() && cursor.getString(0) != null) {
					fileName = cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}
		// With no name at all "capture" is used, and a name without an extension gets the given
		// one: "capture" becomes "capture.jpg" when extension is "jpg".
		if (fileName == null || fileName.equals("")) {
			fileName = "capture";
		}
		if (MediaUtil.fileExtension(fileName).equals("")) {
			fileName += "." + extension;
		}

		// A boundary that appeared inside the content would split the form; time and random bits
		// make that unlikely.
		String boundary = "----" + Long.toHexString(System.nanoTime()) + Long.toHexString(Double.doubleToLongBits(Math.random()));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Null field values are sent as empty parts, not left out.
		writeField(out, boundary, "albumId", albumId);
		writeField(out, boundary, "name", name);
		writeField(out, boundary, "category", category);
		writeField(out, boundary, "description", description);
		writeField(out, boundary, "is_tablet", largeScreen ? "1" : "0");
		out.writeBytes("--" + boundary + "\r\n");
		out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n");
		out.writeBytes("Content-Type: " + mimeType + "\r\n\r\n");
		out.write(content);
		// The CRLF closes the file part before the final boundary, which ends with "--".
		out.writeBytes("\r\n--" + boundary + "--\r\n");
		out.flush();

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "multipart/form-data; boundary=" + boundary);
		byte[] response = HttpUtil.doRequest("POST", new URL(url), bytes.toByteArray(), headers);
		result = new JSONObject(new String(response, "UTF-8"));
	}

	@Override
	public void onComplete(Activity activity) {
		CameraActivity camera = (CameraActivity) activity;
		if (getError() != null) {
			camera.showError(ErrorMessages.messageFor(getError()));
		} else {
			camera.openTarget(result);
		}
	}
}
