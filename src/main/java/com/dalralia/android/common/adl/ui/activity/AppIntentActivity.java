package com.dalralia.android.common.adl.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.android.common.util.HttpUtil;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;
import com.dalralia.android.common.util.StringUtils;

import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Activity for handling an incoming app intent whose data URI carries
 * the account, app and target as query parameters.
 */
public class AppIntentActivity extends Activity {
    /**
     * Log tag derived from this class, shared by every log call here.
     */
    static final String logTag = LogUtil.tagFor(AppIntentActivity.class);

    /**
     * Created while the activity is constructed on the main thread, so posted poll runs happen on
     * the UI thread.
     */
    final Handler handler = new Handler();
    Runnable pollTask;
    
    AppIntentTask session;

    /**
     * Translates a URL through the configured translate-url service, passing
     * account, app and profile information along with the link.
     * 
     * @param url The url to be translated.
     * @return The translated URL, or the given url if there is no translation.
     */
    public static String translateUrl (String url) {
        try {
        	// An absent or empty translate-url means no translation service, and the url is
        	// returned unchanged.
        	String translateServiceUrl = AdlApplication.getInstance().getConfig().getParam("translate-url");
        	if (translateServiceUrl == null || translateServiceUrl.equals(""))
    			return url;	// No translation.

        	String params = "";
        	String mobile = AdlApplication.getInstance().getProfile().getString("mobile", null);
        	String email = AdlApplication.getInstance().getProfile().getString("email", null);

        	boolean isMultiRef = false;
        	String mref = AdlApplication.getInstance().getSettings().getInfo("DalraliaMultipleAppSupport");
        	if (mref != null) {
        		if (mref.equals("1") || mref.equalsIgnoreCase("yes"))
        			isMultiRef = true;
        	}

        	params = (translateServiceUrl.contains("?") ? "&" : "?") 
        			+ "account=" + URLEncoder.encode(AdlApplication.getInstance().getAccountName(), "utf-8")
        			+ "&app=" + URLEncoder.encode(AdlApplication.getInstance().getAppName(), "utf-8")
        			+ "&tph=" + URLEncoder.encode(mobile != null ? mobile : "", "utf-8")
        			+ "&email=" + URLEncoder.encode(email != null ? email : "", "utf-8")
        			+ "&multipleAppSupport=" + (isMultiRef ? "YES" : "NO")
        			+ "&androidVersion=" + URLEncoder.encode(AdlApplication.getInstance().getVersionName(), "utf-8")
        			+ "&link=" + URLEncoder.encode(url, "utf-8");
        	
        	// The response body of the service is taken as the translated link. Any failure here
        	// or above falls back to the original url.
        	return HttpUtil.getString(new URL(translateServiceUrl + params), null);
        } catch (Exception e) {
        	// Swallow exception.  Return url to open "as is".
            LogUtil.verboseWithCause(logTag, "Error translating URL: " + url, e);
            return url;
        }
    }
    
    /**
     * Always ends by finishing this activity, whether or not a new activity could be started.
     */
    final void handleTarget (String account, String appName, String target) {
    	try {
        	// If target does not point to the currently loaded app, then AdlApplication
        	// is set up for the new account and app and HomeActivity is restarted.

        	boolean changedApp = !StringUtils.equal(account, AdlApplication.getInstance().getAccountName())
        			|| !StringUtils.equal(appName,  AdlApplication.getInstance().getAppName());

        	Intent nextIntent = null;
        	// A full HomeActivity initialization is needed when no session is ready yet or when
        	// the link names a different account or app than the loaded one.
        	if (!AdlApplication.getInstance().isSessionReady() || changedApp) {
        		if (account != null && appName != null) {
        			// Start new instance of HomeActivity and send it to initialize 
        			// with a target to open.
        			if (changedApp)
        				AdlApplication.getInstance().reset();
            		// Written to the profile before HomeActivity starts, so its forced init picks
            		// up the new account and app.
            		AdlApplication.getInstance().getProfile().putString("account", account);
            		AdlApplication.getInstance().getProfile().putString("appname", appName);
            	
            		nextIntent = new Intent(this, HomeActivity.class);
            		nextIntent.putExtra("forceInit", true);
                	nextIntent.putExtra("target", target);
                	// NEW_TASK with CLEAR_TASK replaces the whole task, so no activity of the
                	// previously loaded app stays on the back stack.
                	nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        		} else {
        			// No account or app given, so let the user choose one.
        			nextIntent = new Intent(this, HomeActivity.class);
        			// Asks HomeActivity to let the user choose an account, and keeps the target
        			// for use afterwards.
        			nextIntent.putExtra("changeAccount", true);
        			nextIntent.putExtra("target", target);
        			nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        		}
        	} else {
        		// No change in app.  Determine if target can be opened immediately.
        		if (target != null 
        				&& !target.equals("") 
        				&& !hasMissingFields() 
        				&& AdlApplication.getInstance().getConfigProvider() != null) 
        		{
            		// Target is not null and all mandatory fields have values, so 
                	// we attempt to determine the target activity.
            		Intent targetIntent = null;
            		
                	// A routing failure is only logged; nextIntent stays null and the HomeActivity
                	// fallback below is used.
                	try {
                    	targetIntent = AdlApplication.getInstance().getActivityRouter().webIntent(this, target, null);
                	} catch (Exception e) {
                		LogUtil.debugWithCause(logTag, "Error determining activity for target: " + target, e);
                	}

                	// The target activity is used directly only when a HomeActivity
        			// is already running in the background.
        			if (targetIntent != null && isHomeActivityRunning())
        				nextIntent = targetIntent;
        		}

    			// Reached when there is no target, a required field is empty, routing failed, or
    			// no HomeActivity is running.
    			if (nextIntent == null) {
    				// No live HomeActivity in background stack or target requires login
    				// or there is no target.
                	
                	nextIntent = new Intent(this, HomeActivity.class);
                    nextIntent.putExtra("target", target);
                    nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    			}
        	}
        	
        	// Close this activity after navigating to the new target.
            startActivity(nextIntent);
            // Finishing after starting the next activity keeps this splash screen off the back
            // stack.
            finish();
    	} catch (Exception e) {
    		LogUtil.verboseWithCause(logTag, "Error handling target: " + target, e);
    		// Even on failure the activity is closed rather than left on the splash layout.
    		finish();
    	}
    }

    /**
     * Colors the action bar, and on Lollipop and later the status bar, from the applet's
     * nav-bar-color. Without that property the default colors stay.
     */
    private void applyNavBarColor() {
        String navbarcolor = null;
        if (AdlApplication.getInstance().getAppDataOrNull().getSelectedApplet() != null)
        	navbarcolor = AdlApplication.getInstance().getAppDataOrNull().getSelectedApplet().getProperty("nav-bar-color");

        if (navbarcolor != null) {
        	try {
	            int color = AdlApplication.parseColor(navbarcolor);
	
	            ActionBar bar = getActionBar();
	            if (bar != null) {
	                bar.setBackgroundDrawable(new ColorDrawable(color));
	            }
	
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	                // Darken the color to get a status bar color
	                float[] hsv = new float[3];
	                Color.colorToHSV (color, hsv);
	                // Scales HSV value by 0.8 for a darker status bar. For example, V 1.0 becomes
	                // 0.8 with the same hue and saturation.
	                hsv[2] *= 0.80f;
	                int statusBarcolor = Color.HSVToColor(hsv);
	
	                Window window = getWindow();
	                // The status bar color only shows when the window draws system bar backgrounds
	                // and the translucent status flag is cleared.
	                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	
	                // Set the color
	                window.setStatusBarColor(statusBarcolor);
	            }
        	} catch (ServiceException ex) {
        		// Ignore minor failure
        	}
        }
    }
    
    /**
     * A required field counts as filled when either its profile value or its default value is
     * non-empty. Optional fields are never checked.
     */
    private boolean hasMissingFields () {
    	AdlApplication app = AdlApplication.getInstance();
    	for (FormField f: app.getConfig().getActions()) {
    		if (!f.isRequired())
    			continue;	// Optional field
    		
    		String value = app.getProfile().getString(f.getName(), null);
    		if (value == null || value.equals(""))
    			value = f.getValue();

    		if (value == null || value.equals(""))
    			// Missing required field.
    			return true;
    	}

    	// No missing required fields.
    	return false;
    }
    
    private void schedulePoll () {
        // The runnable is created once and reused, so removeCallbacks in cancelPoll matches the
        // instance that was posted.
        if (pollTask == null)
            pollTask = new AppIntentPollRunnable(this);

        handler.post(pollTask);
    }

    private void cancelPoll () {
        if (pollTask != null)
            handler.removeCallbacks(pollTask);
    }

    private boolean isHomeActivityRunning () {
        final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Only the 10 most recent tasks are checked, matching on the task's base activity.
        List<RunningTaskInfo> runningTasks = activityManager.getRunningTasks(10);
        for (RunningTaskInfo task: runningTasks)
            if (task.baseActivity.getClassName().equals(HomeActivity.class.getName()))
                return true;
        
        return false;
    }
    
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set a splash layout while the intent is handled.
        setContentView(LayoutResourceIds.splash);

        // Get remainder of the intent...
        String intentString = getIntent().getDataString();
        LogUtil.verbose(logTag, "Handling External URL: " + intentString);

        try {
        	applyNavBarColor();

            Uri uri = Uri.parse(intentString);
            String account = uri.getQueryParameter("account");
            String appName = uri.getQueryParameter("app");
            String target = uri.getQueryParameter("target");

            // Recover from Configuration change
            session = (AppIntentTask) getLastNonConfigurationInstance();
            if (session == null) {
            	session = new AppIntentTask(account, appName, target);
            	session.start();
            }

            // Polling is stopped in onPause and restarted in onResume only while a session exists.
            schedulePoll();
        } catch (Exception e) {
            // Something went wrong in parsing the link.
            LogUtil.debugWithCause(logTag, "Error handling external URL: " + intentString, e);
            finish();
        }
    }

    @Override
    public void onPause () {
        super.onPause();
        cancelPoll();
    }

    @Override
    public void onResume () {
        super.onResume();
        if (session != null)
            schedulePoll();
    }

}
