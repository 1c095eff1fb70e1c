/*
 * Maps a tap on a settings row to its SettingItem through the activity's adapter and hands it to
 * handleSetting. The list position equals the adapter index.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;
import android.widget.AdapterView;

class SettingsItemClickListener implements AdapterView.OnItemClickListener {
    final SettingsHomeActivity activity;
    SettingsItemClickListener(SettingsHomeActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SettingItem item = (SettingItem)activity.adapter.getItem(position);
        activity.handleSetting(item);
    }
}
