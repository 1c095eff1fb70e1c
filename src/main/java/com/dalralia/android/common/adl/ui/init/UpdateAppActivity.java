/*
 * Shows a software-update prompt with the latest version, the current version and an optional
 * message, styled with the config applet's background, banner and foreground colour. The update
 * button gets UpdateNowClickListener and the later button gets UpdateLaterClickListener.
 * startUpdate opens appUpdateUrl through the activity router and finishes. launchInit returns to
 * InitActivity with op 2004, passing the incoming flush flag and target through. If app data is
 * not initialized yet, onCreate instead restarts InitActivity with op 2001 and finishes before
 * building any of the screen.
 */
package com.dalralia.android.common.adl.ui.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.UiHelper;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.util.ServiceException;

/**
 * UI for handling a software version update.
 * 
 */
public class UpdateAppActivity extends BaseActivity {
    /**
     * Flag indicating the data saved in the application context should be
     * flushed before resuming the initial load.
     */
    private boolean flush;
    
    /**
     * The target action for transferring to another activity.
     */
    private String targetAction;

    /**
     * The URL used to download the new application version.
     */
    private String appUpdateUrl;
    
    /**
     * The update message to show the user.
     */
    private String updateMessage;
    
    /**
     * Start the update process.
     */
    final void startUpdate() {
        // This activity finishes right after opening the URL, so it does not stay on the back
        // stack behind the update page.
        AdlApplication.getInstance().getActivityRouter().openUrlForResult(this, appUpdateUrl, null, false, -1, null);
        finish();
    } // startUpdate

    /**
     * Transfer to the InitActivity.
     */
    final void launchInit() {
        Intent intent = new Intent(this, InitActivity.class);
        // Op 2004 tells InitActivity the update was declined, and the flush and target values read
        // in onCreate are passed on unchanged.
        intent.putExtra("op", 2004);
        intent.putExtra("flush", flush);
        intent.putExtra("target", targetAction);
        startActivity(intent);
        finish();
    } // launchInit
	
    /*
     * (non-Javadoc)
     * 
     * @see com.dalralia.android.common.adl.ui.activity.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        flush = intent.getBooleanExtra("flush", false);
        String newVersion = intent.getStringExtra("latestVersion");
        appUpdateUrl = intent.getStringExtra("appUpdateUrl");
        updateMessage = intent.getStringExtra("appUpdateMessage");
        targetAction = intent.getStringExtra("target");

        // Without initialized app data the applet and config below cannot be used, so
        // initialization restarts with op 2001 and this screen is never built.
        if (!AdlApplication.getInstance().getAppDataOrNull().isInitialized()) {
            Intent launchIntent = new Intent(this, InitActivity.class);
            launchIntent.putExtra("op", 2001);
            launchIntent.putExtra("flush", flush);
            launchIntent.putExtra("target", targetAction);
            startActivity(launchIntent);
            finish();
            return;
        }
        
        // Falls back to the default applet when no config provider is set.
        Applet applet = AdlApplication.getInstance().getConfigProvider();
        if (applet == null)
            applet = AdlApplication.getInstance().getDefaultApplet();
        
        final View wrapperView = findViewById(ViewIds.top);
        // Picks the landscape or portrait background URL for the current orientation; a null
        // result leaves the layout's own background.
        String url = UiHelper.chooseByOrientation(this, applet.getLandscapeUrl(),
            applet.getPortraitUrl());
        if (url != null)
            getImageLoader().displayBackground(wrapperView, url);
        
        String bannerUrl = applet.getProperty("bannerimage");
        final ImageView bannerView = (ImageView) findViewById(ViewIds.gridBanner);
        if (bannerUrl != null) {
            bannerView.setVisibility(View.VISIBLE);
            getImageLoader().displayImage(bannerView, bannerUrl);
        } else
            bannerView.setVisibility(View.GONE);
        
        // 0xdeadbeef marks that no foreground color is set.
        int fg = 0xdeadbeef;
        if (applet.getScreensForeground() != null) {
            try {
                // If the colour fails to parse, fg keeps the marker value, so the message text
                // keeps the layout's colour.
                fg = AdlApplication.parseColor(applet.getScreensForeground());
            } catch (ServiceException e) {
            }
        }
        
        String versionName = AdlApplication.getInstance().getVersionName();        
        // For example, with message "Bug fixes", new version 2.1 and current version 2.0, the text
        // begins "Bug fixes", then a blank line, then "Latest app version is (2.1).  Your current
        // version (2.0) needs to be updated." A null or empty message drops the first part and the
        // blank line.
        String message =  ((updateMessage != null) && !updateMessage.equals("") ? updateMessage + "\n\n" : "") +
            "Latest app version is (" + newVersion + ").  Your current version (" + 
            versionName + ") needs to be updated.\n\nWould you like to update now?";
        TextView messageView = (TextView) findViewById(ViewIds.message);
        messageView.setText(message);
        // The colour is applied only when a foreground colour was actually parsed.
        if (fg != 0xdeadbeef)
            messageView.setTextColor(fg);
        
        final Button updateButton = (Button) findViewById(ViewIds.updateButton);
        updateButton.setOnClickListener(new UpdateNowClickListener(this));
        
        final Button noUpdateButton = (Button) findViewById(ViewIds.laterButton);
        noUpdateButton.setOnClickListener(new UpdateLaterClickListener(this));
    } // onCreate

    /*
     * (non-Javadoc)
     * @see com.dalralia.android.common.adl.ui.activity.BaseActivity#getLayoutId()
     */
    @Override
    public int getLayoutId() {
        // Supplies the update layout, in which the message view and both buttons are looked up by
        // onCreate.
        return LayoutResourceIds.update_app;
    } // getLayoutId
} // UpdateAppActivity
