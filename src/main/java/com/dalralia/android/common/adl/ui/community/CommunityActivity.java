/*
 * Builds a tabbed community screen in which each tab hosts its own activity, chosen by the intent
 * given to setContent. One tab lists posts through the message plugin and one posts through the
 * form plugin. A third tab shows the "communityfeedback" config property's address in a web view,
 * and it is added only when that property is set.
 */
package com.dalralia.android.common.adl.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseTabActivity;
import com.dalralia.android.common.adl.ui.plugin.form.FormPluginActivity;
import com.dalralia.android.common.adl.ui.plugin.message.MessagePluginActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;

public class CommunityActivity extends BaseTabActivity {
  
  @Override
  public int getLayoutId() {
    return LayoutResourceIds.tabs_screen;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    setTitle(intent.getStringExtra("title"));
    
    TabHost tabs = getTabHost();

    TabSpec communityTab = tabs.newTabSpec("Community");
    communityTab.setIndicator("Community", getResources().getDrawable(DrawableIds.ic_tab_group));
    Intent communityIntent = new Intent(this, MessagePluginActivity.class);
    // Here "url" carries a page key, not a web address.
    communityIntent.putExtra("url", "ViewCommunity");
    communityTab.setContent(communityIntent);
    tabs.addTab(communityTab);
    
    TabSpec postTab = tabs.newTabSpec("Post");
    postTab.setIndicator("Post", getResources().getDrawable(DrawableIds.ic_tab_chat));
    Intent postIntent = new Intent(this, FormPluginActivity.class);
    postIntent.putExtra("url", "PostCommunity");
    postTab.setContent(postIntent);
    tabs.addTab(postTab);
    
    String fmFeedbackUrl = AdlApplication.getInstance().getConfigProvider().getProperty("communityfeedback");
    // An absent property gives a two-tab screen, while an empty string still adds the tab.
    if (fmFeedbackUrl != null) {
      TabSpec feedbackTab= tabs.newTabSpec("Feedback");
      feedbackTab.setIndicator("Feedback", getResources().getDrawable(DrawableIds.ic_tab_cycle));
      Intent webIntent = new Intent(this, WebActivity.class);
      webIntent.putExtra("url", fmFeedbackUrl);
      feedbackTab.setContent(webIntent);
      tabs.addTab(feedbackTab);
    }
  }
}
