/*
 * Holds the lifecycle work shared by the base activities. The constructor sets up window features,
 * the content view and the custom title, restores the applet name and error message, picks up the
 * retained TaskHolder, tints the action bar and status bar, and sends the user to HomeActivity
 * when the session is not ready. Host activities forward each lifecycle callback to the matching
 * method here. runTaskWithOptions stores a BackgroundTask in the TaskHolder, starts it and posts a
 * PollRunnable; pause stops the polling and resume restarts it while a task is set. showError
 * stores the message and shows dialog 6301 on the UI thread, and prepareDialog copies the message
 * into that dialog.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.android.common.ui.imageloader.ImageLoader;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;

/**
 * Shared activity logic: window setup, the error dialog, progress display 
 * and polling of background tasks. 
 */
public class ActivityDelegate { 
	/**
	 * Log tag, also used by PollRunnable and DialogShowRunnable.
	 */
	static final String TAG = LogUtil.tagFor(ActivityDelegate.class);
	/**
	 * Package-private so that the helper runnables can reach the host activity.
	 */
	Activity activity;
	/**
	 * The no-argument Handler binds to the current thread's Looper; the delegate is built in
	 * onCreate, so polls run on the UI thread.
	 */
	final Handler handler = new Handler();
	/**
	 * Applet that resume selects again; saved under "currentAppletName".
	 */
	private String appletName;
	ProgressHandler progressHandler;
	private ImageLoader imageLoader; 
	/**
	 * Message shown by the error dialog; it is kept in saved state so a recreated activity still
	 * has it.
	 */
	String errorMessage;	
	
	/**
	 * Created lazily and then reused, so that removeCallbacks in cancelPoll matches the instance
	 * that was posted.
	 */
	Runnable pollTask;
	/**
	 * Milliseconds between polls of a running task.
	 */
	long pollDelay;
	/**
	 * Reused across configuration changes through getRetainedState, so a task started by one
	 * activity instance is polled by the next.
	 */
	TaskHolder taskHolder;
	
	/**
	 * Must run inside onCreate after super.onCreate, because requestFeatures has to request window
	 * features before setContentView adds content.
	 */
	public ActivityDelegate(Activity activity, boolean useProgressBar, int layoutId,
			Bundle savedInstanceState, ProgressHandler progressHandler) {
		this.activity = activity;
		AdlApplication.getInstance().getDefaultController().onCreate(activity);	
		
		requestFeatures(useProgressBar);
		activity.setContentView(layoutId);
		
		imageLoader = new ImageLoader(activity); 
		
		this.progressHandler = progressHandler;
		pollDelay = 100L;

		// Tab content activities are marked by the "isTab" intent extra and keep their own title.
		boolean isTab =  activity.getIntent().getBooleanExtra("isTab", false);
		int customTitleLayoutId = AdlApplication.getInstance().getCustomTitleLayoutId();
		// A non-zero id is passed as the custom title layout; tabs keep their own title.
		if (customTitleLayoutId!=0 && !isTab) {
			// custom title bar
			activity.getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, customTitleLayoutId);
			// Uses the same condition that requestFeatures checks before it requests
			// FEATURE_CUSTOM_TITLE.
			AdlApplication.getInstance().setupCustomTitle(activity);
			
		}
		// Saved state takes precedence; otherwise the applet that is selected now is adopted, if
		// there is one.
		if (savedInstanceState != null) {
			appletName = savedInstanceState.getString("currentAppletName");
			errorMessage = savedInstanceState.getString("errorMessage");
		} else {
			if (AdlApplication.getInstance().getAppDataOrNull().getSelectedApplet()!=null) {
				appletName = AdlApplication.getInstance().getAppDataOrNull().getSelectedApplet().getName();
			}
		}
		
		// Pick up fields retained across configuration changes
		taskHolder = (TaskHolder) activity.getLastNonConfigurationInstance();
		if (taskHolder == null) {
			taskHolder = new TaskHolder(); 
		}
		
		// Apply the navigation bar color
		if (AdlApplication.getInstance().getAppDataOrNull().getSelectedApplet()!=null) {
			String color = AdlApplication.getInstance().getAppDataOrNull().getSelectedApplet().getProperty("nav-bar-color");
			if (color!=null) {
				try {
					// If the color fails to parse, the ServiceException is swallowed and the
					// theme's default colors stay.
					int navColor = AdlApplication.parseColor(color);
					ActionBar actionBar = activity.getActionBar();
					if (actionBar != null) {
						// ActionBar may be null if the theme has no ActionBar (e.g. @android:style/Theme.NoTitleBar)
						actionBar.setBackgroundDrawable(new ColorDrawable( navColor ));
					}
					// Status bar coloring exists only from API 21 on.
					if (Build.VERSION.SDK_INT>=21) {
						float[] hsv = new float[3];
						Color.colorToHSV(navColor, hsv);
						// Darkens the status bar by scaling the HSV value: pure red, value 1.0,
						// becomes value 0.8, which is 0xCC0000, with hue and saturation unchanged.
						hsv[2] *= 0.8f; // value
						int darkColor = Color.HSVToColor(hsv);
						Window window = activity.getWindow();
						// setStatusBarColor takes effect only when the window draws the system bar
						// backgrounds and the status bar is not translucent.
						window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);			
						window.setStatusBarColor(darkColor);
					}
				} catch (ServiceException e) {}
			}
		}
		
		// handle context loss and reload the home screen
		if (!AdlApplication.getInstance().isSessionReady() && // context loss detection
				activity.getClass().getName().startsWith("com.dalralia.android.common.adl.ui.") &&
				!(activity instanceof HomeActivity) &&
				!activity.getClass().getName().startsWith("com.dalralia.android.common.adl.ui.init.")) {
			// Only activities in the adl.ui package are redirected; HomeActivity and the init
			// activities are excluded because they run while the session is still being set up.
			// CLEAR_TOP drops any activities above an existing HomeActivity, and finish removes
			// this one.
			LogUtil.warning(TAG, "Application is not properly initialized.  Redirecting to home screen.");
			Intent intent = new Intent(activity, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			activity.finish();
		}		
	}
	
	/**
	 * Expects the AlertDialog built by createErrorDialog.
	 */
	private void setDialogMessage(Dialog dialog) {
		// set the dialog message
		((AlertDialog)dialog).setMessage(errorMessage);
	}

	/**
	 * With progress support, a custom title is requested only for non-tab activities when a layout
	 * id is set; without it, the title bar is removed.
	 */
	private void requestFeatures(boolean useProgressBar) {
		if (useProgressBar) {
			boolean isTab =  activity.getIntent().getBooleanExtra("isTab", false);
			if (AdlApplication.getInstance().getCustomTitleLayoutId()!=0 && !isTab) {
				// custom title bar
				activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			} 
		} else {
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}

	/**
	 * The message starts empty because prepareDialog fills it in each time the dialog is shown.
	 */
	private Dialog createErrorDialog() {
		// build a dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Error");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage("");
		builder.setCancelable(true);
		builder.setPositiveButton("Ok", new DismissClickListener(this));
		return builder.create();
	}

	/**
	 * Posts at once; PollRunnable then reposts itself every pollDelay ms until the task is done.
	 */
	private void schedulePoll() {
		if (pollTask==null) {
			pollTask = new PollRunnable(this);
		}
		handler.post(pollTask);
	}
	
	/**
	 * Removes pending posts but keeps pollTask so that schedulePoll can reuse it.
	 */
	private void cancelPoll() {
		if (pollTask!=null) {
			handler.removeCallbacks(pollTask); 
		}
	}	

	/**
	 * Returns null for any id other than 6301, so the host falls back to its superclass.
	 */
	public Dialog createDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		case 6301: // error dialog
			dialog = createErrorDialog();
			break; 
		}
		return dialog;				
	}
	
	public void resume() {
		AdlApplication.getInstance().getDefaultController().onResume(activity);	
		
		imageLoader.resume();

		AdlApplication.getInstance().getLocationTracker().startListening();
		
		// complete pending enabling of an access key
		if (AdlApplication.getInstance().getAppDataOrNull().isInitialized() && appletName!=null) {
			try {
				AdlApplication.getInstance().selectApplet(appletName);
			} catch (ServiceException e) {
				throw new RuntimeException(e);
			}
		}
		
		AdlApplication.getInstance().updateCustomTitle(activity);
		
		// A task still pending after a pause or a rotation gets its progress display and polling
		// back.
		if (taskHolder.task!=null) {
			progressHandler.showIfNeeded();
			schedulePoll();
		}	
	}
	
	public void prepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 6301: // error dialog
			setDialogMessage(dialog);
			break;
		}
	}

	/**
	 * Replaces the intent so that later getIntent calls return the new one.
	 */
	public void handleNewIntent(Intent intent) {
		activity.setIntent(intent); 
		
		imageLoader.resume();
	}

	public void saveState(Bundle outState) {
		// save off the progress
		progressHandler.saveState(outState);
		outState.putString("errorMessage", errorMessage);
		
		if (appletName!=null) {
			outState.putCharSequence("currentAppletName", appletName);
		}

	}

	public void launchApplet(Applet app) { 
		// Recorded before selecting, so that resume selects this applet again after a restart.
		appletName = app.getName();
		
		try {
			AdlApplication.getInstance().selectApplet(app.getName());
		} catch (ServiceException e) {
			throw new RuntimeException(e);
		}
	}

	public void runTask(BackgroundTask task, String message) {
		runTaskWithOptions(task, message, false);
	}

	/**
	 * Allows one task per delegate. If a task of the same class is already running, the new one is
	 * ignored; a task of a different class throws IllegalStateException. Progress is shown before
	 * start so the first poll has something to update.
	 */
	public void runTaskWithOptions(BackgroundTask task, String message,
			boolean required) {
		// tie task to current activity and start waiting for it to complete
		if (taskHolder.task!=null) {
			if (taskHolder.task.getClass() != task.getClass()) {
				throw new IllegalStateException("There is already a task (" + taskHolder.task.getClass().getName() + ") running.");
			} // same class as running task; do nothing
		} else {
			// kick off background task
			taskHolder.task = task;
			progressHandler.show(message, task.getProgress(), required);
			task.start();
			// start poll process with the current activity
			schedulePoll();
		}		
	}

	public void onTitleChanged(CharSequence title) {
		AdlApplication.getInstance().updateCustomTitle(activity);	
	}

	/**
	 * Kept in the TaskHolder so the result survives a configuration change.
	 */
	public void setTaskResult(Object result) {
		this.taskHolder.result = result;
	}
	
	public void showError(String errorMessage) {
		this.errorMessage = errorMessage;
		// Can be called from any thread; the dialog is shown on the UI thread.
		activity.runOnUiThread(new DialogShowRunnable(this));
	}
	
	public void handleError(Throwable t) {
		showError(ErrorMessages.messageFor(t));
	}

	public void pause() {
		AdlApplication.getInstance().getDefaultController().onPause(activity);	
	
		imageLoader.stop();
		// Only the polling stops; the task keeps running and stays in taskHolder, so resume picks
		// it up again.
		cancelPoll();
		progressHandler.dismiss();
		AdlApplication.getInstance().getLocationTracker().stopListening();
	}

	public void start() {	
		AdlApplication.getInstance().getDefaultController().onStart(activity);		
		imageLoader.resume();
	}	
	
	public void restart() {
		AdlApplication.getInstance().getDefaultController().onRestart(activity);
	}

	public void stop() {
		AdlApplication.getInstance().getDefaultController().onStop(activity);
		imageLoader.release();
	}

	public void destroy() {
		imageLoader.shutdown();
	
		// The task is aborted only when the activity is really finishing; on a configuration
		// change it keeps running for the next instance.
		if (activity.isFinishing()) {
			abortTask();
		}
		AdlApplication.getInstance().getDefaultController().onDestroy(activity);
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public Object getRetainedState() {
		return taskHolder;
	}

	public boolean isTaskRunning() {
		return taskHolder.task!=null;
	}
	
	/**
	 * Only requests an abort; the task stays in the holder until a poll sees it done.
	 */
	public void abortTask() {
		BackgroundTask task = taskHolder.task;
		if (task!=null) {
			task.abort();
		}
	}	

	public Object getTaskResult() {
		return taskHolder.result;
	}
}
