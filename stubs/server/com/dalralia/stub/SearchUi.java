/*
 * Stand-in for the system's search dialog, which Robolectric does not show: it keeps the search an
 * activity starts (SearchManager.startSearch: the activity to deliver to and its app data), so that
 * AppDriver.search can deliver the query typed in as the dialog does, in an ACTION_SEARCH intent.
 * A test class turns it on with @Config(shadows = SearchUi.class).
 */
package com.dalralia.stub;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;

@Implements(SearchManager.class)
public class SearchUi extends ShadowSearchManager {

    private static Intent pending;

    @Implementation
    protected void startSearch(String initialQuery, boolean selectInitialQuery, ComponentName launchActivity,
            Bundle appSearchData, boolean globalSearch) {
        // Ignores globalSearch, unlike Android, which then opens the global search instead.
        pending = new Intent(Intent.ACTION_SEARCH).setComponent(launchActivity);
        if (appSearchData != null) {
            pending.putExtra(SearchManager.APP_DATA, appSearchData);
        }
    }

    /** The intent that delivers the query to the activity that started the search, or null. */
    static Intent submit(String query) {
        Intent intent = pending;
        pending = null;
        return intent == null ? null : intent.putExtra(SearchManager.QUERY, query);
    }
}
