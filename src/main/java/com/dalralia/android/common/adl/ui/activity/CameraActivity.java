/*
 * Runs one camera capture followed by an upload. onCreate reads the screen's params to show or
 * hide the name, category and description fields, restores any saved state, and then either shows
 * an error, launches the camera, or goes on with a capture it already has. launchCapture creates a
 * media store item for the camera to write into. onActivityResult marks it captured, and
 * uploadIfFieldsHidden uploads at once if no field needs input. Otherwise the upload waits for the
 * upload button's listener. captureUri, captured, errorMessage and the field texts go through
 * onSaveInstanceState, so a recreated activity resumes at the same step instead of starting a
 * second capture.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.android.common.ui.imageloader.ImageLoader;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.ServiceException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Takes a snapshot with the camera, collects an optional name, category and
 * description, and uploads it.  Afterwards a returned target may be opened.
 */
public class CameraActivity extends BaseActivity {
	/**
	 * Media store item the camera writes into. It is null until launchCapture inserts one and is
	 * set back to null on cancel or failure; in onCreate its absence is what triggers a new
	 * capture.
	 */
	private Uri captureUri;
	/**
	 * Set only on RESULT_OK, so after recreation onCreate can tell a finished capture from one
	 * still waiting on the camera.
	 */
	private boolean captured;
	/**
	 * The "url" intent extra, passed unchanged to the uploader.
	 */
	private String targetUrl;
	/**
	 * Non-null while the error view is showing; it is saved so a recreated activity goes straight
	 * back to the error screen.
	 */
	private String errorMessage;
	/**
	 * Screen whose params control field visibility and labels and supply the album id used for
	 * upload.
	 */
	private Screen screen;

	private EditText nameField;
	private EditText categoryField;
	private EditText descField;

	/**
	 * Appends account, app, applet, profile and device parameters to a URL.
	 */
	private String appendParams(String url) {
        try {
            String account = AdlApplication.getInstance().getConfig().getParam("fmaccount");
            String app = AdlApplication.getInstance().getConfig().getParam("fmapp");
            String applet = "";
            if (AdlApplication.getInstance().getAppDataOrNull().getSelectedApplet() != null)
            	applet = AdlApplication.getInstance().getAppDataOrNull().getSelectedApplet().getShortName();
            String email = AdlApplication.getInstance().getProfile().getString("email", null);
            String tph = AdlApplication.getInstance().getProfile().getString("mobile", null);
            boolean isLargeScreen = ImageLoader.isLargeScreen(CameraActivity.this);
            
            return url
                    + (url.contains("?") ? '&' : '?') 
        			+ "account=" + URLEncoder.encode(account, "utf-8")
        			+ "&app=" + URLEncoder.encode(app, "utf-8")
        			+ "&applet=" + URLEncoder.encode(applet != null ? applet : "", "utf-8")
        			+ "&mobile=" + URLEncoder.encode(tph != null ? tph : "", "utf-8")
        			+ "&email=" + URLEncoder.encode(email != null ? email : "", "utf-8")
        			+ "&device_type=" + "android"
        			+ "&is_tablet=" + (isLargeScreen ? "1" : "0");
        } catch (UnsupportedEncodingException e) {
            // Wrapping the checked exception lets callers such as openTarget handle it with their
            // general catch.
            throw new RuntimeException(e); // utf-8 not supported?  Never happens.
        }
	}

	/**
	 * A "web" target opens WebActivity on the url with the context params added, and a "screen"
	 * target is routed by screen_id. Both finish this activity. An unknown type or any JSON or
	 * routing exception shows the error view and leaves the activity open.
	 */
	final void openTarget(JSONObject jo) {
        try {
            String type = jo.getString("type");
            if (type.equals("web")) {
                Intent intent = new Intent(CameraActivity.this, WebActivity.class);
	            intent.putExtra("url", appendParams(jo.getString("url")));
	            startActivity(intent);
	            finish();	// CameraActivity no longer needs to continue.
            } else if (type.equals("screen")) {
            	AdlApplication.getInstance().getActivityRouter().openScreenById(this, jo.getString("screen_id"));
	            finish();	// CameraActivity no longer needs to continue.
            } else {
            	throw new ServiceException("Unknown target type: " + type);
            }
        } catch (Exception e) {
            showError(ErrorMessages.messageFor(e));
        }
    }

	/**
	 * Replaces the content with the error view and stores the message so it survives recreation.
	 */
	final void showError(String errorMessage) {
		this.errorMessage = errorMessage;
		findViewById(ViewIds.content).setVisibility(View.GONE);
		View error = findViewById(ViewIds.error);
		TextView errorTextView = (TextView) findViewById(ViewIds.error_message);
		error.setVisibility(View.VISIBLE);
		errorTextView.setText(errorMessage);
	}
	
	private boolean isPictureMode() {
		return true;
	}

	private boolean isExternalStorageAvailable() {
	    return true;
	}

	private File getCaptureDir() {
		String dirType = isPictureMode() ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES;

		// The result may be null, which launchCapture takes to mean there is nowhere to store a
		// capture.
		return isExternalStorageAvailable()
				? Environment.getExternalStoragePublicDirectory(dirType)
				: getExternalFilesDir(dirType);
	}

	private void launchCapture() {
		try {
			String action = isPictureMode() ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE;
			Intent intent = new Intent(action);

			File dir = getCaptureDir();
			if (dir == null) {
				// No directory available to save the capture in.
				showError("Mobile device must have a mounted and writable SD card to save a snapshot.");
				return;
			}

			// Locale.US keeps the digits ASCII whatever the device locale. Names look like
			// IMG_yyyyMMdd_HHmmss.jpg, so captures made in different seconds don't collide.
			String ts = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
			String filename = isPictureMode() ? "IMG_" + ts + ".jpg" : "VID_" + ts + ".mp4";

			// Set before launching the camera so onActivityResult and saved state know where the
			// capture was written: a media store item, as a file Uri may not be passed to the
			// camera app.
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
			values.put(MediaStore.MediaColumns.MIME_TYPE, isPictureMode() ? "image/jpeg" : "video/mpeg");
			captureUri = getContentResolver().insert(isPictureMode() ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
					: MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
			// Request code 100 is the one onActivityResult matches; any other code is shown as an
			// error.
			startActivityForResult(intent, 100);
		} catch (Exception e) {
			showError(ErrorMessages.messageFor(e));
		}
	}

	private void scanCapturedFile() {
		Intent scanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// Uses the media store Uri so the captured item is indexed.
		scanner.setData(captureUri);
		sendBroadcast(scanner);
	}

	private void uploadIfFieldsHidden() {
		// All three must be GONE. If any one is visible the user still has input to give, and the
		// upload is left to the button.
		if (nameField.getVisibility() == View.GONE 
				&& categoryField.getVisibility() == View.GONE 
				&& descField.getVisibility() == View.GONE) {
			uploadCapture();
		}
	}

	final void uploadCapture() {
		// The screen's "type" param is used as the album id. Hidden fields still contribute their
		// text, which is empty unless restored from saved state.
		String albumId = screen.getParam("type");
		String name = nameField.getText().toString();
		String category = categoryField.getText().toString();
		String desc = descField.getText().toString();
		boolean isLargeScreen = ImageLoader.isLargeScreen(this);
		String ext = isPictureMode() ? "jpg" : "mp4";
		String mime = isPictureMode() ? "image/jpeg" : "video/mpeg";
		
		// The runTask label "Uploading" is the progress text shown while ResultUploader runs.
		runTask(new ResultUploader(captureUri, albumId, name, category, desc, ext, mime, targetUrl, isLargeScreen), "Uploading");
	}

	/**
	 * Reverses showError, and clearing errorMessage stops the next recreation from going back to
	 * the error screen.
	 */
	final void clearError() {
		errorMessage = null;
		findViewById(ViewIds.content).setVisibility(View.VISIBLE);
		findViewById(ViewIds.error).setVisibility(View.GONE);
	}

	@Override
	public int getLayoutId () {
		return LayoutResourceIds.camera;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful capture is recorded and may upload at once. A cancel closes the activity,
		// and any other result shows an error.
		switch (requestCode) {
			case 100: // Capture request
				if (resultCode == RESULT_OK) {
					captured = true;
					if (isExternalStorageAvailable()) {
						// Scan the file.
						scanCapturedFile();
					}
					uploadIfFieldsHidden();
				} else if (resultCode == RESULT_CANCELED) {
				    // Backed out of picture (or video).
				    captureUri = null; // No file associated with result of camera.
				    // Backing out of the camera ends the flow with no upload and no error screen.
				    finish();
				} else {
					captureUri = null;
					showError("Image capture failed");
				}
				break;
	
			default:
				showError("Unknown request code "+requestCode);
				break;
		}
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // title, adlScreen and url come from the launching intent; url is kept only to pass to the
        // uploader.
        String title = intent.getStringExtra("title");
        String id = intent.getStringExtra("adlScreen");
        targetUrl = intent.getStringExtra("url");
        if (title != null)
        	setTitle(title);
        
        String showParam, label;
        screen = AdlApplication.getInstance().getConfigProvider().findScreen(id);

		// Manage visibility and text for "name".
		showParam = screen.getParam("get-name");
		// Only the exact value "1" shows a field; null or any other value hides both the field and
		// its label. The same rule applies to category and description below.
		boolean showName = (showParam != null && showParam.equals("1"));

		// Setup "nameLabel".
		TextView nameLabel = (TextView) findViewById(ViewIds.nameLabel);
		nameLabel.setVisibility(showName ? View.VISIBLE : View.GONE);		
		
		label = screen.getParam("name-label");
		if (label != null) {
			nameLabel.setText(label);
		}

		// Setup "name" entry field.
		nameField = (EditText) findViewById(ViewIds.name);
		nameField.setVisibility(showName ? View.VISIBLE : View.GONE);

		// Manage visibility and text for "category".
		showParam = screen.getParam("get-category");
		boolean showCat = (showParam != null && showParam.equals("1"));

		// Setup "catLabel".
		TextView catLabel = (TextView) findViewById(ViewIds.categoryLabel);
		catLabel.setVisibility(showCat ? View.VISIBLE : View.GONE);
		
		label = screen.getParam("category-label");
		if (label != null) {
			catLabel.setText(label);
		}

		// Setup "catField" entry field.
		categoryField = (EditText) findViewById(ViewIds.category);
		categoryField.setVisibility(showCat ? View.VISIBLE : View.GONE);

		// Manage visibility and text for "desc".
		showParam = screen.getParam("get-desc");
		boolean showDesc = (showParam != null && showParam.equals("1"));

		// Setup "descLabel".
		TextView descLabel = (TextView) findViewById(ViewIds.descLabel);
		descLabel.setVisibility(showDesc ? View.VISIBLE : View.GONE);
		
		label = screen.getParam("desc-label");
		if (label != null) {
			descLabel.setText(label);
		}

		// Setup "descField" entry field.
		descField = (EditText) findViewById(ViewIds.desc);
		descField.setVisibility(showDesc ? View.VISIBLE : View.GONE);

		// Setup button
        Button uploadButton = (Button) findViewById(ViewIds.uploadButton);
        uploadButton.setOnClickListener(new CameraClickListener(this));
        
		// State is restored before the checks below, so a rotation after capture neither
		// relaunches the camera nor loses typed text.
		if (savedInstanceState != null) {
			errorMessage = savedInstanceState.getString("errorMessage");
			String s = savedInstanceState.getString("captureFileUri");
			captureUri = (s != null) ? Uri.parse(s) : null;
			captured = savedInstanceState.getBoolean("captured");
	
			nameField.setText(savedInstanceState.getCharSequence("name"));
			categoryField.setText(savedInstanceState.getCharSequence("category"));
			descField.setText(savedInstanceState.getCharSequence("desc"));
		}

		// Anything that previously went wrong returns us to error screen.
		if (errorMessage != null) {
			showError(errorMessage);
			return;
		}

		// Determine if no camera present... and provide user with message.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			showError("Unable to take picture.  There is no camera present.");
			return;
		}

		// If file not captured, launch camera and prepare for result.
		if (captureUri == null) {
			launchCapture();
		} else if (captured) {
			uploadIfFieldsHidden();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("errorMessage", errorMessage);
		// The Uri is stored as a string and rebuilt with Uri.parse in onCreate; null is kept as
		// null so a new capture starts on recreation.
		outState.putString("captureFileUri", (captureUri != null) ? captureUri.toString() : null);
		outState.putBoolean("captured", captured);
		outState.putCharSequence("name", nameField.getText());
		outState.putCharSequence("category", categoryField.getText());
		outState.putCharSequence("desc", descField.getText());
	}
}
