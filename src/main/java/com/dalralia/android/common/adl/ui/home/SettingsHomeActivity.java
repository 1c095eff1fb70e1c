/*
 * Shows the settings list and runs the action tied to each row's type code. SettingsAdapter builds
 * the rows, and SettingsItemClickListener passes the tapped row to handleSetting. The chosen
 * branch then opens another screen, clears data, signs out, or opens a web page.
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;
import com.dalralia.android.common.adl.ui.binder.BinderListActivity;
import com.dalralia.android.common.adl.ui.download.DownloadController;
import com.dalralia.android.common.adl.ui.oauth.OAuthClient;
import com.dalralia.android.common.adl.ui.oauth.OAuthConfig;
import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HttpUtil;
import com.dalralia.android.common.util.ServiceException;

public class SettingsHomeActivity extends BaseListActivity {

    /**
     * Package-private so that SettingsItemClickListener can look up the tapped item.
     */
    SettingsAdapter adapter;
    
    
    /**
     * Signs out one OAuth configuration, selected only by its parameter prefix, by clearing its
     * stored credential.
     */
    private void signOutWithPrefix(String prefix) throws ServiceException {
        OAuthConfig config2 = new OAuthConfig(null, prefix);
        OAuthClient signOutClient = new OAuthClient(config2);
        signOutClient.clearCredential();        
    }
    
    
    /**
     * Expires cookies for each comma-separated domain after trimming it. Blank pieces are skipped,
     * so "x, ,y" expires x and y only.
     */
    private void clearDomainCookies(String domains) {
        String[] domainsArray = domains.split(",");
        for (String domain : domainsArray) {
            String domainTrimmed = domain.trim();
            if (!domainTrimmed.equals("")) {
                HttpUtil.expireCookies(domainTrimmed);
            }
        }
    }
    
    
    void handleSetting(SettingItem item) {
        Intent intent;
        
        switch (item.getType()) {
        case 2: // binder
            intent = new Intent(this, BinderListActivity.class);
            startActivity(intent);
            break;
            
        case 1: // custom settings
            intent = new Intent(this, EditSettingsActivity.class);
            startActivity(intent);
            break;
            
        case 6: // downloaded files
            DownloadController.getInstance().clearAll();
            Toast.makeText(this, "Flushed all downloaded files.", Toast.LENGTH_SHORT).show();
            break;
            
        // Flushing the cache restarts HomeActivity with forceInit, clearing the activities above
        // it, and finishes this screen.
        case 5: // flush cache
            intent = new Intent(this, HomeActivity.class);
            intent.putExtra("forceInit", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
            startActivity(intent);
            finish();
            break;
            
        case 3: // my products
            // SettingsAdapter never creates a type 3 item, so this branch is reached only by items
            // built some other way.
            throw new IllegalStateException("The 'My Prodiucts' setting action is not implemented.");
            
        case 7: // sign out
            // The sign-out URL's query carries param-prefix and domain. Each step runs only when
            // its value is non-empty, and any failure is shown as a toast instead of being thrown.
            Uri uri = Uri.parse(item.getActionUrl());
            String paramPrefix = uri.getQueryParameter("param-prefix");  
            String domainsToFlush = uri.getQueryParameter("domain");
            try {
                if ((paramPrefix != null) && (!paramPrefix.equals(""))) {
                    signOutWithPrefix(paramPrefix);
                }
                if ((domainsToFlush != null) && (!domainsToFlush.equals(""))) {
                    clearDomainCookies(domainsToFlush);
                }
                Toast.makeText(this, "Signed out.", Toast.LENGTH_SHORT).show();
            }
            catch (Exception ex) {
                Toast.makeText(this, "Error signing out:" + ErrorMessages.messageFor(ex), Toast.LENGTH_SHORT).show();
            }
            break;
            
        case 4: // website
            // SettingsAdapter has already appended the account, app, screen-size and contact
            // parameters to this URL.
            AdlApplication.getInstance().getActivityRouter().openUrl(this, item.getActionUrl(), item.getTitle());            
            break;
            
        default:
            throw new IllegalStateException("Unknown setting type: " + item.getType());
            
        }
     
    }
    
    
    @Override
    public int getLayoutId() {
        return LayoutResourceIds.settings_home;
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is passed both as the owner and as the context.
        adapter = new SettingsAdapter(this, this);
        setListAdapter(adapter);
        
        ListView listView = getListView();
        registerForContextMenu(getListView());
        listView.setOnItemClickListener(new SettingsItemClickListener(this));
    }

}
