/*
 * Shows a splash layout while an InitializationThread runs in the background, and checks on it
 * through a runnable posted to a Handler created with the activity. When the thread has finished,
 * finishLoading either launches the UI operation the thread chose or shows an error dialog. The
 * thread is built from the intent's op, flush and target extras. It is handed to the next instance
 * across a configuration change through onRetainNonConfigurationInstance, so a rotation reuses it
 * instead of starting a second one. Polling stops in onPause and restarts in onResume while
 * loadTask is still set, and every lifecycle callback is forwarded to the application's default
 * controller.
 */
package com.dalralia.android.common.adl.ui.init;

import android.annotation.TargetApi;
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

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;

/**
 * Display the splash screen while the initialization thread runs.
 */
public class InitActivity extends Activity {
    /**
     * Used for the warning logged when a launcher intent reaches an instance that is not the task
     * root.
     */
    private static final String logTag = LogUtil.tagFor(InitActivity.class);

    /**
     * Initialization thread.
     */
    InitializationThread loadTask;

    /**
     * Handler for polling the initialization thread.
     */
    final Handler handler = new Handler();

    /**
     * Task to poll the initialization thread.
     */
    Runnable pollTask;

    /**
     * Finish loading by starting the next activity, or report the error.
     */
    final void finishLoading() {
        // A null exception means the thread succeeded, so the operation from getOpCode is
        // launched. Clearing loadTask afterwards stops onResume from scheduling further polls, and
        // it also means this method must not run again after a success. On failure, dialog 1 from
        // onCreateDialog reports the error instead.
        if (loadTask.getException() == null) {
            loadTask.launchUiOperation(this, loadTask.getOpCode());
            loadTask = null;
        } else
            showDialog(1);
    } // finishLoading

    /**
     * Schedule a poll of the initialization thread.
     */
    private void schedulePoll() {
        // The runnable is created once and reused, because removeCallbacks in cancelPoll only
        // removes pending posts of this same instance.
        if (pollTask == null)
            pollTask = new InitPollRunnable(this);
        handler.post(pollTask);
    } // schedulePoll

    /**
     * Cancel a scheduled poll of the initialization thread.
     */
    private void cancelPoll() {
        // If no poll was ever scheduled, there is nothing to remove. A poll that is already
        // running is not stopped by this.
        if (pollTask != null)
            handler.removeCallbacks(pollTask);
    } // cancelPoll

    /**
     * Apply the branding data to the initialization UI.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void applyBranding() {
        // The splash layout is set here again before branding. With no selected applet, the plain
        // splash stays as it is.
        setContentView(LayoutResourceIds.splash);
        if (AdlApplication.getInstance().getAppDataOrNull().getSelectedApplet() == null) {
            return;
        }
        
        String
        navBarColor = AdlApplication.getInstance().getAppDataOrNull().getSelectedApplet().getProperty("nav-bar-color");
        if (navBarColor != null) {
            try {
                // A colour string that cannot be parsed throws ServiceException. The empty catch
                // below then leaves both the action bar and the status bar at their defaults.
                int backgroundColor = AdlApplication.parseColor(navBarColor);
                ActionBar bar = getActionBar();
                if (bar != null) {
                    bar.setBackgroundDrawable(new ColorDrawable(backgroundColor));
                }
                // Colouring the status bar needs API 21, which the TargetApi annotation on this
                // method covers.
                if (Build.VERSION.SDK_INT >= 21) {
                    float[] hsv = new float[3];
                    Color.colorToHSV(backgroundColor, hsv);
                    // Scales brightness by 0.8 and keeps hue and saturation, giving a darker shade
                    // of the same colour. For example, a value of 1.0 becomes 0.8, and 0.5 becomes
                    // 0.4.
                    hsv[2] *= 0.8f; // value component
                    int darkerColor = Color.HSVToColor(hsv);
                    Window window = getWindow();
                    // The window must draw system bar backgrounds, with translucent status turned
                    // off, for setStatusBarColor to show.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(darkerColor);
                }
            } catch (ServiceException e) {
            }
        }
    } // applyBranding
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        
        /*
         * Check if main activity is not started as a task root.  If not, then
         * do not continue.
         */
        if (!isTaskRoot()) {
            // Only a launcher MAIN intent is rejected here, so this extra instance finishes
            // instead of running initialization a second time. Other intents continue even when
            // this is not the root.
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null
                && intentAction.equals(Intent.ACTION_MAIN)) {
                LogUtil.warning(logTag, "Main Activity is not the root.  Finishing Main Activity instead of launching.");
                finish();
                return;
            }
        }

        // Forwarded before the layout is set up, like the other lifecycle hooks below.
        AdlApplication.getInstance().getDefaultController().onCreate(this);
        
        // Apply the splash layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutResourceIds.splash);
        applyBranding();
        // When the extra is absent, op defaults to 2001. UpdateAppActivity also sends 2001 when
        // app data is not initialized, and sends 2004 after the user chooses to update later.
        int op = intent.getIntExtra("op", 2001);
        boolean flush = intent.getBooleanExtra("flush", false);
        String target = intent.getStringExtra("target");
        // A non-null value is the thread retained from the previous instance, which may still be
        // running or already done. Only when there is none is a new thread created and started.
        loadTask = (InitializationThread) getLastNonConfigurationInstance();
        if (loadTask == null) {
            loadTask = new InitializationThread(op, flush, target);
            loadTask.start();
        } // if
        // Schedules the first check right away, which covers both a new thread and a retained one.
        schedulePoll();
    } // onCreate

    /**
     * Create an alert dialog for reporting an error.
     *
     * @param id -- the id of the dialog to create
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 1:
            // The error dialog is built only when an exception exists; otherwise null is returned
            // for id 1.
            if (loadTask.getException() != null) {
                String errorMessage = ErrorMessages.messageFor(loadTask.getException());
                dialog = new AlertDialog.Builder(this)
                    .setMessage(errorMessage)
                    .setPositiveButton(android.R.string.ok, new InitFinishClickListener(this))
                    .setOnCancelListener(new InitCancelListener(this))
                    .create();
            } else
                dialog = null;
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        } // switch
        return dialog;
    } // onCreateDialog

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
	super.onDestroy();
        AdlApplication.getInstance().getDefaultController().onDestroy(this);
    } // onDestroy

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        AdlApplication.getInstance().getDefaultController().onPause(this);

        // Location listening runs only while the activity is in the foreground; it is started
        // again in onResume.
        AdlApplication.getInstance().getLocationTracker().stopListening();
        // No poll runs while paused. onResume schedules a new one if loading has not finished.
        cancelPoll();
    } // onPause

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        AdlApplication.getInstance().getDefaultController().onRestart(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        AdlApplication.getInstance().getDefaultController().onResume(this);

        AdlApplication.getInstance().getLocationTracker().startListening();
        // loadTask is null only after a successful finishLoading, so a finished load is not polled
        // again.
        if (loadTask != null)
            schedulePoll();
    } // onResume

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onRetainNonConfigurationInstance()
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Returns the thread, running or finished, so the next instance picks it up in onCreate.
        return loadTask;
    } // onRetainNonConfigurationInstance

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdlApplication.getInstance().getDefaultController().onStart(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
        AdlApplication.getInstance().getDefaultController().onStop(this);
    }
} // InitActivity
