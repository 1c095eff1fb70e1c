/*
 * Shows a grid of Drupal content types configured on an ADL screen and opens a node list for the
 * one tapped. onCreate looks up the screen named in the intent and builds the content types from
 * three comma-separated screen parameters. It then colors the background and fills the grid. When
 * exactly one content type is configured, it finishes itself and starts that type's node list
 * directly. Any exception during setup is rethrown as an IllegalStateException.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.UiHelper;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.ui.view.IconGridLayout;
import com.dalralia.android.common.util.ServiceException;
import com.dalralia.android.common.util.StringUtils;

import java.util.List;

public class DrupalActivity extends BaseActivity {
    /**
     * Filled by loadContentTypes in the order the screen parameters list them, and each entry
     * becomes one grid cell.
     */
    private ContentType[] contentTypes;
    private Screen screen;
    private boolean hideLabels;
    
    @Override
    public int getLayoutId() {
        return LayoutResourceIds.drupal_top_content;
    }
    
    /**
     * Passes the screen key, tid and icon URL under the extra names that DrupalNodeListActivity
     * reads back in its onCreate.
     */
    void startNodeList(ContentType contentType, String title) {
        Intent launch = new Intent(this, DrupalNodeListActivity.class);
        launch.putExtra("title", title);
        launch.putExtra("adlScreen", screen.getKey());
        launch.putExtra("contentTid", contentType.getTid());
        launch.putExtra("contentIconUrl", contentType.getIconUrl());
        startActivity(launch);
    }
    
    private void applyBackgroundColor() {
        // Color precedence is black by default, then the applet-wide screens background, then this
        // screen's bgcolor. Each one is applied only if it parses.
        int backgroundColor = Color.BLACK;
        Applet applet = AdlApplication.getInstance().getConfigProvider();
        // Apply the applet-wide background color.
        if (applet.getScreensBackground() != null) {
            try {
                backgroundColor = AdlApplication.parseColor(applet.getScreensBackground());
            } catch (ServiceException e) {
                // Silently ignore the format error, and don't update the color.
            }
        }
        
        // Apply screen specific background color.
        String colorStr = screen.getParam("bgcolor");
        // An empty bgcolor counts as unset, so the applet-wide color stays.
        if (colorStr != null && !colorStr.equals("")) {
            try {
                backgroundColor = AdlApplication.parseColor(colorStr);
            } catch (ServiceException e) {
                // Silently ignore the format error, and don't update the color.
            }
        }
        
        View view = findViewById(ViewIds.content);
        view.setBackgroundColor(backgroundColor);
        
        // Apply the background image for the current orientation.
        String url = UiHelper.chooseByOrientation(this, applet.getLandscapeUrl(),
                applet.getPortraitUrl());
        // The image is set on the same content view after the color, using the landscape or
        // portrait URL from the applet.
        getImageLoader().displayBackground(view, url);
    }
    
    private void loadContentTypes() throws ServiceException {
        String labelsParam = screen.getParam("contentlabels");
        if (labelsParam == null)
            throw new ServiceException("Drupal screen is missing contentlabels property");
        
        String tidParam = screen.getParam("contenttypetids");
        if (tidParam == null)
            throw new ServiceException("Drupal screen is missing contenttypetids property");
        
        String iconsParam = screen.getParam("contenticons");
        if (iconsParam == null)
            throw new ServiceException("Drupal screen is missing contenticons property");
        
        // The three lists are parallel, and entry i of each forms content type i. For example,
        // labels "News,Events", tids "5,7" and icons "a.png,b.png" build two types: (a.png, News,
        // 5) and (b.png, Events, 7).
        List<String> labels = StringUtils.split(labelsParam, ',', true);
        List<String> tids = StringUtils.split(tidParam, ',', true);
        List<String> iconUrls = StringUtils.split(iconsParam, ',', true);
        // Mismatched counts fail the whole screen rather than pairing labels, tids and icons
        // wrongly.
        if ((tids.size() != labels.size()) || (tids.size() != iconUrls.size()))
            throw new ServiceException("Unequal number of elements in contentlabels, contenttypetids, and contenticons");
        
        contentTypes = new ContentType[tids.size()];
        for (int i = 0; i < contentTypes.length; ++i) {
            contentTypes[i] = new ContentType(iconUrls.get(i), labels.get(i), tids.get(i));
        }
    }
    
    /**
     * Text color follows the same precedence as the background: white by default, then the applet
     * foreground, then this screen's textcolor, each applied only if it parses.
     */
    public void setupGrid() {
        Applet applet = AdlApplication.getInstance().getConfigProvider();
        int textColor = Color.WHITE;
        if (applet.getScreensForeground() != null) {
            try {
                textColor = AdlApplication.parseColor(applet.getScreensForeground());
            } catch (ServiceException e) {
                // Silently ignore the format error, and don't update the color.
            }
        }
        
        // Apply screen specific text color.
        String colorStr = screen.getParam("textcolor");
        if (colorStr != null && !colorStr.equals("")) {
            try {
                textColor = AdlApplication.parseColor(colorStr);
            } catch (ServiceException e) {
                // Silently ignore the format error, and don't update the color.
            }
        }
        
        IconGridLayout grid = (IconGridLayout) findViewById(ViewIds.grid);
        // The grid is cleared first, so calling this again rebuilds the cells instead of appending
        // duplicates.
        grid.removeAllViews();

        int numColumns = 3;
        grid.setItemLayout(0);
        grid.setNumColumns(numColumns);
        grid.setShowLabels(!hideLabels);
        
        boolean hideShadow = false;
        String hide = screen.getParam("disable-icon-shadow");
        if (hide != null && hide.equals("1"))
            hideShadow = true;
        
        // Label shadows are only shown for non-black text when icon shadows are enabled.
        boolean hideLabelShadow = true;
        // With shadows on and white text, both icon and label shadows show. With black text, only
        // the icon shadow shows. With disable-icon-shadow set to 1, neither shows.
        if (!hideShadow && textColor != Color.BLACK) {
            hideLabelShadow = false;
        }
        
        grid.setShowIconShadow(!hideShadow);
        grid.setShowLabelShadow(!hideLabelShadow);
        grid.setTextColor(textColor);

        // Each cell gets its own listener bound to its content type, in the order of contentTypes.
        for (ContentType c : contentTypes) {
            DrupalClickListener clickListener = new DrupalClickListener(this, c);
            grid.addItem(c.getIconUrl(), 0, c.getLabel(), clickListener);
        }
        grid.padLastRow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
            Intent intent = getIntent();
            String title = intent.getStringExtra("title");
            String screenName = intent.getStringExtra("adlScreen");
            screen = AdlApplication.getInstance().getConfigProvider().findScreen(screenName);
            hideLabels = false;
            String hide = screen.getParam("hidelabels");
            if (hide != null && hide.equals("1"))
                hideLabels = true;
            
            if (title != null) {
                setTitle(title);
            }
            loadContentTypes();
            // finish() only marks this activity to close. The node list is still started, and the
            // rest of onCreate still runs on the finishing activity.
            if (contentTypes.length == 1) {
                finish();
                startNodeList(contentTypes[0], title);
            }
            applyBackgroundColor();
            setupGrid();
        } catch (Exception e) {
            // Wraps the checked ServiceException from loadContentTypes, along with any other
            // failure, so a misconfigured screen stops creation.
            throw new IllegalStateException(e);
        }
    }
}
