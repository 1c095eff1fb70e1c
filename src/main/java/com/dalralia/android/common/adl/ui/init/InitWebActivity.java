package com.dalralia.android.common.adl.ui.init;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.adl.ui.web.WebViewController;
import com.dalralia.android.common.util.ErrorMessages;

/**
 * Activity that loads the URL given in the intent in a WebView and shows an
 * error message if loading cannot be started.
 */
public class InitWebActivity extends BaseActivity {
    
    /**
     * Controller for the WebView.
     */
    private WebViewController webController;

    /**
     * Shows the web view error state along with the given message text.
     * @param message the error message to display
     */
    private void showError(String message) {
    	// Hides the web content and shows the error view in its place; the layout must provide the
    	// content, error and error_message views.
    	findViewById(ViewIds.content).setVisibility(View.GONE);
    	View errorView = findViewById(ViewIds.error);
    	TextView messageView = (TextView) findViewById(ViewIds.error_message);
    	errorView.setVisibility(View.VISIBLE);
    	messageView.setText(message);    	
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.dalralia.android.common.adl.ui.activity.BaseActivity#getLayoutId()
     */
    @Override
    public int getLayoutId() {
        /* Request the progress bar. */
        requestWindowFeature(Window.FEATURE_PROGRESS);
        return LayoutResourceIds.web;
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
	// Back navigates within the web history first; the activity closes only when there is no page
	// to go back to.
	if (webController == null) {
	    finish();
	} else if (!webController.goBack()) {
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
        
        // Any failure while setting up the WebView or starting the load replaces the page with an
        // error message instead of crashing.
        try {
            Intent intent = getIntent();
            String title = intent.getStringExtra("title");
            String url = intent.getStringExtra("url");
            // With no title extra the activity keeps its default title.
            if (title != null)
                setTitle(title);
            
            CookieSyncManager.getInstance().startSync();
            final WebView webView = (WebView) findViewById(ViewIds.webView);
            
            webController = new WebViewController(this, webView, null, null, null);
            webController.setProgressVisible(true);
            // A missing url extra is passed on as null; any exception it causes is shown through
            // showError.
            webController.loadGet(url, false, true, null);
        } catch (Exception e) {
        	showError(ErrorMessages.messageFor(e));
        }
    } // onCreate

    /*
     * (non-Javadoc)
     * @see com.dalralia.android.common.adl.ui.activity.BaseActivity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // webController stays null if onCreate failed before creating it, so it is checked here
        // and in the back, pause, resume and state handlers.
        if (webController != null) {
            // Loading a blank page stops the current page from running after the activity is gone.
            webController.loadBlankPage();
        }
    } // onDestroy

    /*
     * (non-Javadoc)
     * @see com.dalralia.android.common.adl.ui.activity.BaseActivity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        if (webController != null)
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
        if (webController != null)
            webController.restoreState(bundle);
    } // onRestoreInstanceState

	
    /*
     * (non-Javadoc)
     * @see com.dalralia.android.common.adl.ui.activity.BaseActivity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        if (webController != null)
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
        if (webController != null)
            webController.saveState(bundle);
    } // onSaveInstanceState
    
}
