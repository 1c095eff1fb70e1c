package com.dalralia.android.common.adl.ui.init;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ListLayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.adl.ui.web.WebViewController;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Activity that runs the web login sequence and returns to the initialization
 * when the redirect page at the end of the sequence is reached.
 */
public class WebAuthActivity extends BaseActivity {
    
    /**
     * Controller for the WebView.
     */
    WebViewController webController;

    /**
     * Starting login pages.
     */
    String[] preRedirectUrls;

    /**
     * Redirect page for the end of the login sequence.
     */
    String redirectUrl;

    /**
     * Flag indicating the data saved in the application context should be
     * flushed before resuming the initial load.
     */
    private boolean flush;

    /**
     * The target on login.
     */
    private String target;

    /**
     * Gives the URL handler access to {@link #handleAuthRedirect(String)}.
     */
    static void onAuthRedirect(WebAuthActivity activity, String url) {
        // Static entry point so the URL handler can reach the private redirect handling.
        activity.handleAuthRedirect(url);
    }

    /**
     * Handles the redirect at the end of the login sequence: updates the profile
     * from the query parameters and returns to the initialization.
     *
     * @param url the redirect URL
     */
    private void handleAuthRedirect(String url) {
        // Starts from the incoming flush flag; any profile change below forces a flush as well.
        boolean needsSave = flush;
        
        // Check if the query params include information to update the profile.
        Uri uri = Uri.parse(url);
        String tph = uri.getQueryParameter("tph");
        String email = uri.getQueryParameter("email");
        String savedTph = AdlApplication.getInstance().getProfile().getString("mobile", null);
        String savedEmail = AdlApplication.getInstance().getProfile().getString("email", null);
        // A parameter is written only when present and different from the saved value, so an
        // unchanged redirect keeps the flush flag as passed in.
        if ((tph != null) && ((savedTph == null) || !(savedTph.equals(tph)))) {
            AdlApplication.getInstance().getProfile().putString("mobile", tph);
            needsSave = true;
        }
        if ((email != null) && ((savedEmail == null) || !(savedEmail.equals(email)))) {
            AdlApplication.getInstance().getProfile().putString("email", email);
            needsSave = true;
        }
        
        String authEmailPattern = AdlApplication.getInstance().getConfig().getParam("auth-email-pattern");
        if ((authEmailPattern != null) && !authEmailPattern.equals("")) {
            String authEmailUrl = AdlApplication.getInstance().getConfig().getParam("auth-email-url");
            if ((authEmailUrl != null) && authEmailUrl.equals("")) {
                
            }
        }
        Intent launchIntent = new Intent(WebAuthActivity.this, InitActivity.class);
        // Op 2005 resumes initialization after login, carrying the original target.
        launchIntent.putExtra("op", 2005);
        launchIntent.putExtra("flush", needsSave);
        launchIntent.putExtra("target", target);
        startActivity(launchIntent);
        finish();
    } // handleAuthRedirect

    /**
     * Gets the URL to use for the start of the redirection sequence.
     *
     * @return login URL
     */
    private String getAuthUrl() {
        String authUrl = AdlApplication.getInstance().getConfig().getParam("auth-pre-url");
        // An empty or missing auth-pre-url falls back to the admin URL from the config.
        if ((authUrl == null) || authUrl.equals("")) {
            authUrl = AdlApplication.getInstance().getConfig().getUrl();
        }
        return authUrl;
    } // getAuthUrl

    /**
     * Reload the login page.
     */
    private void reloadAuth() {
        webController.loadGet(getAuthUrl(), false, true, null);
        webController.clearHistoryWhenLoaded();
    } // reloadAuth
    
    /*
     * (non-Javadoc)
     * 
     * @see com.dalralia.android.common.adl.ui.activity.BaseActivity#getLayoutId()
     */
    @Override
    public int getLayoutId() {
        /* Request the progress bar. */
        requestWindowFeature(Window.FEATURE_PROGRESS);
        return LayoutResourceIds.web_auth;
    }
    
    /*
     * (non-Javadoc)
     * @see com.dalralia.android.common.adl.ui.activity.BaseActivity#
     *      onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webController.onActivityResult(requestCode, resultCode, data);
    } // onActivityResult

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
	if (!webController.goBack()) {
	    // Stop cancel in-progress loading of content.
	    webController.stopLoading();
		finish();
	    }
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
    	super.onConfigurationChanged(config);
    	
        /*
         * Re-layout the web container for the new configuration.
         */
        findViewById(ViewIds.webContainer).requestLayout();
    } // onConfigurationChanged

    /*
     * (non-Javadoc)
     * @see com.dalralia.android.common.adl.ui.activity.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
            Intent intent = getIntent();
            flush = intent.getBooleanExtra("flush", false);
            target = intent.getStringExtra("target");
            
            // Without ready app data the config is not available, so initialization is restarted
            // with op 2001 and the same flush and target.
            if (!AdlApplication.getInstance().getAppDataOrNull().isInitialized()) {
                Intent launchIntent = new Intent(this, InitActivity.class);
                launchIntent.putExtra("op", 2001);
                launchIntent.putExtra("flush", flush);
                launchIntent.putExtra("target", target);
                startActivity(launchIntent);
                finish();
                return;
            }
            
            // Get the name of the redirection page that ends the login sequence.
            redirectUrl = AdlApplication.getInstance().getConfig().getParam("auth-redirecturl");
            // An empty or missing setting falls back to the fixed redirect URL.
            if ((redirectUrl == null) || redirectUrl.equals("")) {
                redirectUrl = "https://apps.vendor.example/auth/redirect";
            }

            // The pre-redirect setting is either a JSON array of URLs or a single URL.
            String preRedirecUrl = AdlApplication.getInstance().getConfig().getParam("auth-pre-redirecturl");
            if ((preRedirecUrl != null) && !preRedirecUrl.equals("")) {
                // Only a value starting with '[' is parsed as JSON; if that parse fails the whole
                // string is kept as one URL.
                if (preRedirecUrl.charAt(0) == '[') {
                    try {
                        JSONArray preUrls = new JSONArray(preRedirecUrl);
                        preRedirectUrls = new String[preUrls.length()];
                        for (int i = 0; i < preRedirectUrls.length; i++) {
                            preRedirectUrls[i] = preUrls.getString(i);
                        }
                    } catch (JSONException e) {
                        /*
                         * Not a valid array, so just use it as the single value.
                         */
                        preRedirectUrls = new String[1];
                        preRedirectUrls[0] = preRedirecUrl;
                    }
                } else {
                    // This is a single login page.
                    preRedirectUrls = new String[1];
                    preRedirectUrls[0] = preRedirecUrl;
                }
            } else
                preRedirectUrls = new String[0];

            /*
             * Finally, load the login page.
             */
            CookieSyncManager.getInstance().startSync();
            final WebView webView = (WebView) findViewById(ViewIds.webView);

            webController = new WebViewController(this, webView, null, null, null);
            webController.setProgressVisible(true);
            // The URL handler must be set before loading so the redirect page is intercepted
            // during the login sequence.
            webController.setUrlHandler(new WebAuthUrlListener(this));
            webController.loadGet(getAuthUrl(), false, true, null);
        } catch (Exception e) {
        	// Setup failures are rethrown unchecked, so this screen crashes rather than showing an
        	// error view.
        	throw new RuntimeException(e);
        }
    } // onCreate

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ListLayoutResourceIds.web_auth, menu);
        return true;
    } // onCreateOptionsMenu

    /*
     * (non-Javadoc)
     * @see com.dalralia.android.common.adl.ui.activity.BaseActivity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // webController stays null if onCreate returned early to restart initialization or threw
        // before creating it.
        if (webController != null) {
            webController.loadBlankPage();
        }
    } // onDestroy

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
	boolean result;
	
	if (menuItem.getItemId() == ViewIds.menu_refresh) {
	    reloadAuth();
	    result = true;
	} else
	    result = super.onOptionsItemSelected(menuItem);
	return result;
    } // onOptionsItemSelected

    /*
     * (non-Javadoc)
     * @see com.dalralia.android.common.adl.ui.activity.BaseActivity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        webController.pause();
    } // onPause
	
    /*
     * (non-Javadoc)
     * @see
     * com.dalralia.android.common.adl.ui.activity.BaseActivity#onRestoreInstanceState
     * (android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        webController.restoreState(bundle);
    } // onRestoreInstanceState

	
    /*
     * (non-Javadoc)
     * @see com.dalralia.android.common.adl.ui.activity.BaseActivity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        webController.resume();
    } // onResume

    /*
     * (non-Javadoc)
     * @see
     * com.dalralia.android.common.adl.ui.activity.BaseActivity#onSaveInstanceState
     * (android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        webController.saveState(bundle);
    } // onSaveInstanceState
    
}
