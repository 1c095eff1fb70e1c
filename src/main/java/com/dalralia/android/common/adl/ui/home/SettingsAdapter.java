/*
 * Builds the fixed list of rows for the settings home screen from applet configuration and profile
 * values, then renders each row as an icon and a title. The list is computed once in the
 * constructor, so later configuration changes appear only in a new adapter. SettingsHomeActivity
 * supplies the image loader and reads items back through getItem when a row is tapped.
 */
package com.dalralia.android.common.adl.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.ui.imageloader.ImageLoader;
import com.dalralia.android.common.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

class SettingsAdapter extends BaseAdapter {
    
    final SettingsHomeActivity activity;    
    private LayoutInflater inflater;
    /**
     * Built once by buildSettingItems. Its order is the row order, and a row's position also
     * serves as its id.
     */
    private List<SettingItem> items;
    
    public SettingsAdapter(SettingsHomeActivity activity, Context context) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        items= buildSettingItems();
    }

    
    /**
     * Builds the setting items from the applet configuration.
     */
    @SuppressLint("DefaultLocale")
    private List<SettingItem> buildSettingItems() {
        List<SettingItem> settingItems = new ArrayList<SettingItem>();
        String iconUrl = AdlApplication.getInstance().getConfigProvider().getProperty("my-settings-icon");
        String title = null;
        title = AdlApplication.getInstance().getConfigProvider().getProperty("my-settings-name");
        if ((title == null) || (title.equals(""))) {
            title = "My Settings";
        }
        // The custom settings row (type 1) is always first. A missing or empty name falls back to
        // the default title.
        settingItems.add(new SettingItem(1, 0, iconUrl, title, null));
        
        String hideBinder = AdlApplication.getInstance().getConfigProvider().getProperty("hide-binder");
        String hideSettingsBinder = AdlApplication.getInstance().getConfigProvider().getProperty("hide-settings-binder");
        // The binder row is shown unless either hide flag is exactly "1". Any other value,
        // including null, keeps the row.
        boolean showBinder = !(((hideBinder != null) && hideBinder.equals("1") || (((hideSettingsBinder != null) && (hideSettingsBinder.equals("1")))))); 
        if (showBinder) {
            iconUrl = AdlApplication.getInstance().getConfigProvider().getProperty("my-binder-icon");
            title = null;
            title = AdlApplication.getInstance().getConfigProvider().getProperty("my-binder-name");
            if ((title == null) || (title.equals(""))) {
                title = "My Binder";
            }
            settingItems.add(new SettingItem(2, 0, iconUrl, title, null));
        }
        
        String settingActions = AdlApplication.getInstance().getConfigProvider().getProperty("additional-settings");
        if ((settingActions != null) && (!settingActions.equals(""))) {
            String fmAccount = AdlApplication.getInstance().getConfig().getParam("fmaccount");      
            String fmApp = AdlApplication.getInstance().getConfig().getParam("fmapp");      
            String email = AdlApplication.getInstance().getProfile().getString("email", null);
            String phone = AdlApplication.getInstance().getProfile().getString("mobile", null);
            boolean largeScreen = ImageLoader.isLargeScreen(activity);
            // Entries are separated by "||" and fields within an entry by "|", in the order hint,
            // icon URL, action URL. Entries with fewer than three fields are skipped, and extra
            // fields are ignored.
            List<String> entries = StringUtils.split(settingActions, "||", true);
            for (String actionString : entries) {
                List<String> attributes = StringUtils.split(actionString, "|", true);
                if (attributes.size() >= 3) {
                    String hint = attributes.get(0);
                    iconUrl = attributes.get(1);
                    String actionUrl = attributes.get(2);
                    // The flush-cache and flush-downloaded-files rows match the whole URL,
                    // ignoring case, and keep no action URL. Sign-out matches only the prefix and
                    // keeps its full URL, because handleSetting later reads that URL's query.
                    if (actionUrl.equalsIgnoreCase("action://flush-cache")) {
                        settingItems.add(new SettingItem(5, 0, iconUrl, hint, null));
                    }
                    else if (actionUrl.equalsIgnoreCase("action://flush-downloaded-files")) {
                        settingItems.add(new SettingItem(6, 0, iconUrl, hint, null));
                    }
                    else if (actionUrl.toLowerCase().startsWith("action://signout")) {
                        settingItems.add(new SettingItem(7, 0, iconUrl, hint, actionUrl));
                    }
                    else {
                        try {
                            // Any other URL becomes a website row with account, app, screen-size
                            // and contact values appended; a missing value is encoded as an empty
                            // string. A '?' at index 0 does not count as a query start, so "page"
                            // gets "?&fmaccount=..." and "page?id=1" gets "&&fmaccount=...".
                            actionUrl += (actionUrl.indexOf("?") > 0 ? "&" : "?") + "&fmaccount=" + URLEncoder.encode(fmAccount != null ? fmAccount : "", "UTF-8") + "&fmapp=" + URLEncoder.encode(fmApp != null ? fmApp : "", "UTF-8") + "&ipad=" + (largeScreen ? "1" : "0") + "&tph=" + URLEncoder.encode(phone != null ? phone : "", "UTF-8") + "&email=" + URLEncoder.encode(email != null ? email : "", "UTF-8");
                            settingItems.add(new SettingItem(4, 0, iconUrl, hint, actionUrl));
                        }
                        catch (UnsupportedEncodingException ex) {
                            // Every Java platform must support UTF-8, so this branch is not
                            // expected to run. The exception is rethrown unchecked so the method
                            // signature declares no checked exception.
                            throw new RuntimeException(ex);
                        }
                    }
                }
            }
        }
        
        return settingItems;
    }
    
    
    @Override
    public int getCount() {
        return items.size();
    }

    
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    
    @Override
    public long getItemId(int position) {
        // Items have no stable ids, so the position is used instead.
        return position;
    }

    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(LayoutResourceIds.list_item_adl_screen, parent, false);
        }
        else {
            view = convertView;
        }

        SettingItem item = items.get(position);

        ImageView iconView = (ImageView)view.findViewById(ViewIds.icon);
        // Every item built here has resource id 0, so in practice the icon shows only when a URL
        // is set.
        if ((item.getIconResId() == 0) && (item.getIconUrl() == null)) {
            iconView.setVisibility(View.GONE);
        }
        else {
            iconView.setVisibility(View.VISIBLE);
            if (item.getIconResId() != 0) {
                iconView.setImageResource(item.getIconResId());
            }
            if (item.getIconUrl() != null) {
                activity.getImageLoader().displayImage(iconView, item.getIconUrl());
            }
            else {
                // A recycled row view may still carry an earlier item's image request, so
                // cancelImage is called on this view.
                activity.getImageLoader().cancelImage(iconView);
            }
        }
        
        TextView titleView = (TextView)view.findViewById(ViewIds.title);
        titleView.setText(item.getTitle());

        return view;
    }

}
