package com.dalralia.android.common.adl.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.adl.ui.web.WebViewController;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;

import java.util.Timer;

/**
 * Intro screen that shows a web page or an image and closes itself after a configured time.
 */
public class IntroActivity extends BaseActivity {
    
    private final static String logTag = LogUtil.tagFor(IntroActivity.class);

    private WebViewController webController;
    
    /**
     * Uses whichever URL is present. When both are present, the current orientation decides. When
     * both are null, the result is null.
     */
    private static String chooseImageUrl(Context context, String landscapeImageUrl, String portraitImageUrl) {
        String imageUrl = null;    
        if (landscapeImageUrl == null) {
            imageUrl = portraitImageUrl;
        }
        else {
            if (portraitImageUrl == null) {
                imageUrl = landscapeImageUrl;
            }
            else {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    imageUrl = landscapeImageUrl;
                }
                else {
                    imageUrl = portraitImageUrl;
                }
            }
        }
        return imageUrl;
    }
    
    private void showError(String message) {
        View content = findViewById(ViewIds.content);
        View error = findViewById(ViewIds.error);
        TextView errorMessage = (TextView)findViewById(ViewIds.error_message);

        content.setVisibility(View.GONE);
        error.setVisibility(View.VISIBLE);
        errorMessage.setText(message);
    }
    
    
    
    /**
     * Progress is supported only when "showAppletTitleBar" is exactly "1".
     */
    @Override
    protected boolean supportsProgress() {
        String showTitleBar = AdlApplication.getInstance().getConfigProvider().getProperty("showAppletTitleBar");
        return ((showTitleBar != null) && (showTitleBar.equals("1")));
    }
    
    
    /**
     * @return the layoutId
     */
    @Override
    public int getLayoutId() {
        // requestWindowFeature must come before any content is set. This relies on getLayoutId
        // being called before the base class sets the layout.
        requestWindowFeature(Window.FEATURE_PROGRESS);                
        
        // A null or "web" intro type selects the web layout. An unknown type is logged and also
        // falls back to web, matching the branch in onCreate.
        if ((AdlApplication.getInstance().getConfigProvider().getIntroType() == null) || (AdlApplication.getInstance().getConfigProvider().getIntroType().equalsIgnoreCase("web"))) {
            return LayoutResourceIds.intro_web;
        }
        else {
            if (AdlApplication.getInstance().getConfigProvider().getIntroType().equalsIgnoreCase("image")) {
                return LayoutResourceIds.intro_image;
            }
            else {
                LogUtil.warning(logTag, "Unknown value for type parameter in intro element: " + AdlApplication.getInstance().getConfigProvider().getIntroType());
                return LayoutResourceIds.intro_web;
            }
        }
    }
    
         
    /**
     * Starts cookie sync before the WebView loads, so cookies from the intro page are kept.
     */
    protected void setupWebIntro() throws ServiceException {
        CookieSyncManager.getInstance().startSync();

        WebView webView = (WebView)findViewById(ViewIds.web);
        webController = new WebViewController(this, webView, null, null, null);
        webController.setProgressVisible(true);
        String introUrl = AdlApplication.getInstance().getConfigProvider().getIntroPortraitUrl();
        // The web intro always loads the portrait URL; the landscape URL is used only by the image
        // intro.
        webController.loadGet(introUrl, false, true, null);
        
        Button skipButton = (Button)findViewById(ViewIds.skipButton);
        String dismissButtonLabel = AdlApplication.getInstance().getConfigProvider().getProperty("intro-dismiss-button-label");
        if ((dismissButtonLabel != null)&&(!dismissButtonLabel.equals(""))) {
            skipButton.setText(dismissButtonLabel);
        }
        // The web intro uses its own click listener classes; the image intro uses
        // SkipClickListener and SkipForeverClickListener.
        skipButton.setOnClickListener(new IntroContinueClickListener(this));

        Button skipAndDontShowAgainButton = (Button)findViewById(ViewIds.skipAndDontShowAgainButton);
        String dismissForeverButtonLabel = AdlApplication.getInstance().getConfigProvider().getProperty("intro-dismiss-forever-button-label");
        if ((dismissForeverButtonLabel != null) && (!dismissForeverButtonLabel.equals(""))) {
            skipAndDontShowAgainButton.setText(dismissForeverButtonLabel);
        }
        skipAndDontShowAgainButton.setOnClickListener(new IntroSecondaryClickListener(this));
    }
    
    
    protected void setupImageIntro() {
        String imageUrl = chooseImageUrl(this, AdlApplication.getInstance().getConfigProvider().getIntroLandscapeUrl(), AdlApplication.getInstance().getConfigProvider().getIntroPortraitUrl());
        
        
        ImageView imageView = (ImageView)findViewById(ViewIds.image);
        getImageLoader().displayImage(imageView, imageUrl);
        
        Button skipButton = (Button)findViewById(ViewIds.skipButton);
        String dismissButtonLabel = AdlApplication.getInstance().getConfigProvider().getProperty("intro-dismiss-button-label");
        if ((dismissButtonLabel != null)&&(!dismissButtonLabel.equals(""))) {
            skipButton.setText(dismissButtonLabel);
        }
        skipButton.setOnClickListener(new SkipClickListener(this));

        Button skipAndDontShowAgainButton = (Button)findViewById(ViewIds.skipAndDontShowAgainButton);
        String dismissForeverButtonLabel = AdlApplication.getInstance().getConfigProvider().getProperty("intro-dismiss-forever-button-label");
        if ((dismissForeverButtonLabel != null) && (!dismissForeverButtonLabel.equals(""))) {
            skipAndDontShowAgainButton.setText(dismissForeverButtonLabel);
        }
        skipAndDontShowAgainButton.setOnClickListener(new SkipForeverClickListener(this));
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
            // Must pick the same branch as getLayoutId, or the views looked up below will not
            // exist in the inflated layout.
            if ((AdlApplication.getInstance().getConfigProvider().getIntroType() == null) || (AdlApplication.getInstance().getConfigProvider().getIntroType().equalsIgnoreCase("web"))) {
                setupWebIntro();
            }
            else {
                if (AdlApplication.getInstance().getConfigProvider().getIntroType().equalsIgnoreCase("image")) {
                    setupImageIntro();
                }
                else {
                    LogUtil.warning(logTag, "Unknown value for type parameter in intro element: " + AdlApplication.getInstance().getConfigProvider().getIntroType());
                    setupWebIntro();
                }
            }
           
            // The timer task runs on a background thread, not the UI thread. It still runs if the
            // user has already dismissed the intro.
            Timer timer = new Timer();
            FinishIntroTimerTask task = new FinishIntroTimerTask(this);
            long introTime = AdlApplication.getInstance().getConfigProvider().getIntroTime();
            // Converts seconds to milliseconds and clamps to 0..120000; for example, 5 becomes
            // 5000 and 300 is capped at 120000.
            long duration =  (introTime * 1000);
            if (duration < 0) {
                duration = 0;
            }
            else {
                if (duration > 120*1000) {
                    duration = 120*1000;
                }
            }
            timer.schedule(task, duration);
            
        } 
        catch (Exception ex) {
            showError(ErrorMessages.messageFor(ex));
        }
    }
    
    
    protected void skipIntro() {
        finish();
    }
    
    protected void skipForever() {
        // The flag key is per applet, so "don't show again" for one applet does not affect
        // another.
        AdlApplication.getInstance().getProfile().putBoolean("skipIntroForApplet." + AdlApplication.getInstance().getConfigProvider().getShortName(), true);
        finish();
    }

    
    /**
     * This method is called when an activity you launched exits, giving you a
     * requestCode value.
     * 
     * @param requestCode
     *            The request that was used to start the activity - it is what
     *            allows you to correlate the result.
     * @param resultCode
     *            The result code specified by the second activity or RESULT_
     *            constant. It is what can be used to detect cancellation or
     *            failure.
     * @param data
     *            An Intent object that can return result data to the caller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // webController is null for image intros and when setup fails; the lifecycle hooks below
        // check for this.
        if (webController != null) {
            webController.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    
    /**
     * Perform any final cleanup before an activity is destroyed. This can
     * happen either because the activity is finishing (someone called
     * {@link #finish} on it), or because the system is temporarily destroying
     * this instance of the activity to save space. You can distinguish between
     * these two scenarios with the {@link #isFinishing} method.
     * <p>
     * <em>Note: do not count on this method being called as a place for
     * saving data! For example, if an activity is editing data in a content
     * provider, those edits should be committed in either {@link #onPause} or
     * {@link #onSaveInstanceState}, not here.</em> This method is usually
     * implemented to free resources like threads that are associated with an
     * activity, so that a destroyed activity does not leave such things around
     * while the rest of its application is still running. There are situations
     * where the system will simply kill the activity's hosting process without
     * calling this method (or any others) in it, so it should not be used to do
     * things that are intended to remain around after the process goes away.
     * 
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webController != null) {
            // Loads a blank page so the web intro stops its activity once the screen is gone.
            webController.loadBlankPage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webController != null) {
            webController.pause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (webController != null) {
            webController.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webController != null) {
            webController.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (webController != null) {
            webController.saveState(savedInstanceState);
        }
    }

}
