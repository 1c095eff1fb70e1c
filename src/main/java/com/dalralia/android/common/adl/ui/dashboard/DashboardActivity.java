/*
 * Shows a dashboard web page for a run of days starting at a chosen date. onCreate resolves the
 * page URL, the start date (today, or the saved one) and the day count. It then builds a
 * WebViewController over the content view and calls reload, which runs a DashboardTask. Results
 * come back through loadEvents, which posts the events to the page, or through showError, which
 * swaps the page for an error panel. setDate and refresh reload with the current parameters, and
 * the start date and day count survive recreation through the instance-state bundle.
 */
package com.dalralia.android.common.adl.ui.dashboard;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ListLayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.adl.ui.web.WebViewController;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.ServiceException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class DashboardActivity extends BaseActivity {
  
  private Screen screen;
  
  private WebViewController webController;
  
  private int year;
  
  /**
   * Zero-based month, as Calendar and DatePickerDialog both use.
   */
  private int month;
  
  private int dayOfMonth;
  
  private String url;
  
  /**
   * Extra parameters from the launching intent, passed unchanged to each DashboardTask.
   */
  private String nativeUrlNavParams;
  
  /**
   * Number of days shown, kept at 1 or more.
   */
  private int numberOfDays;
  
  /**
   * Stores a new start date and fetches again at once, leaving the day count unchanged.
   */
  final void setDate(int year, int month, int dayOfMonth) {
    this.year = year;
    this.month = month;
    this.dayOfMonth = dayOfMonth;
    reload();
  }
  
  /**
   * Hides the web content and shows the error panel with the message, and showContent reverses
   * this.
   */
  final void showError(String error) {
    findViewById(ViewIds.content).setVisibility(View.GONE);
    View view = findViewById(ViewIds.error);
    TextView messageText = (TextView)findViewById(ViewIds.error_message);
    view.setVisibility(View.VISIBLE);
    messageText.setText(error);
  }
  
  final void loadEvents(final String url, final JSONArray events, long startDate, final String params) {
    try {
      showContent();
      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
      nameValuePairs.add(new BasicNameValuePair("events", events.toString()));
      // The start date arrives in milliseconds and is sent in seconds as a decimal, so 1500
      // becomes "1.5".
      nameValuePairs.add(new BasicNameValuePair("eventsStartDate", Double.toString(startDate / 1000.0)));
      // Null or empty params are left out of the body rather than sent blank.
      if (params != null && !params.equals("")) {
        nameValuePairs.add(new BasicNameValuePair("params", params));
      }
      // The pairs are URL-encoded as UTF-8 and posted as the request body, and any encoding or
      // posting error is shown in place of the page.
      String data = EntityUtils.toString(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
      webController.postUrl(url, true, true, data);
    }
    catch (Exception e) {
      showError(ErrorMessages.messageFor(e));
    }
  }
  
  final void refresh() {
    reload();
  }
  
  private Dialog createDatePicker() {
    DashboardDateListener listener = new DashboardDateListener(this);
    return new DatePickerDialog(this, listener, year, month, dayOfMonth);
  }
  
  private void showContent() {
    findViewById(ViewIds.content).setVisibility(View.VISIBLE);
    findViewById(ViewIds.error).setVisibility(View.GONE);
  }
  
  private void reload() {
    showContent();
    // Each reload starts a fresh task from the current fields, so date or day changes must be
    // stored before calling it.
    runTask(new DashboardTask(url, year, month, dayOfMonth, numberOfDays, nativeUrlNavParams), "Loading");
  }

  @Override
  public int getLayoutId() {
    // Android accepts window features only before content is added to the window.
    requestWindowFeature(Window.FEATURE_PROGRESS);
    return LayoutResourceIds.dashboard;
  }

  @Override
  public void onActivityResult(int requestId, int result, Intent intent) {
    super.onActivityResult(requestId, result, intent);
    webController.onActivityResult(requestId, result, intent);
  }

  @Override
  public void onBackPressed() {
    // Leaves the activity only when the web view has no history; otherwise the controller has gone
    // back in it.
    if (webController == null) {
      finish();
    }
    else if (!webController.goBack()) {
      webController.stopLoading();
      finish();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration config) {
    super.onConfigurationChanged(config);
    // Asks the web container to lay itself out again for the new size or orientation.
    findViewById(ViewIds.webContainer).requestLayout();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      Intent intent = getIntent();
      
      String title = intent.getStringExtra("title");
      this.url = intent.getStringExtra("url");
      this.nativeUrlNavParams = intent.getStringExtra("nativeUrlNavParams");
      String screenKey = intent.getStringExtra("adlScreen");
      
      if (title != null) {
        setTitle(title);
      }
      
      if (screenKey != null) {
        screen = AdlApplication.getInstance().getConfigProvider().findScreen(screenKey);
      }
      
      // A missing or empty url extra falls back to the "dashboard-url" setting resolved for this
      // screen.
      if (this.url == null || url.equals("")) {
        this.url = AdlApplication.getInstance().resolveSetting("dashboard-url", screen);
      }
      
      Calendar cal = Calendar.getInstance();
      this.year = cal.get(Calendar.YEAR);
      this.month = cal.get(Calendar.MONTH);
      this.dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
      
      String daysSetting = AdlApplication.getInstance().resolveSetting("dashboard-days", screen);
      this.numberOfDays = 1;
      // A non-numeric setting fails the whole screen with an error message, while zero or negative
      // values become 1, so "0" gives one day.
      if (daysSetting != null && !daysSetting.equals("")) {
        try {
          this.numberOfDays = Integer.parseInt(daysSetting);
          if (this.numberOfDays < 1) {
            this.numberOfDays = 1;
          }
        }
        catch (NumberFormatException e) {
          throw new ServiceException("Value of dashboard-days must be a number: " + daysSetting);
        }
      }
      
      // Saved values win over today's date and the setting, and the keys must match those written
      // in onSaveInstanceState.
      if (savedInstanceState != null) {
        year = savedInstanceState.getInt("startYear", year);
        month = savedInstanceState.getInt("startMonth", month);
        dayOfMonth = savedInstanceState.getInt("startDayofMonth", dayOfMonth);
        numberOfDays = savedInstanceState.getInt("numberOfDays", numberOfDays);
      }
      String prefix = screen.getParam("param-prefix");
      
      WebView webView = (WebView)findViewById(ViewIds.content);
      webController = new WebViewController(this, webView, null, screen, prefix);
      webController.setProgressVisible(true);
      webController.setForceNewActivity(true);
      webController.setSkipFormResubmitConfirm(true);
      webController.setReloadCallback(new DashboardRefreshListener(this));
      
      reload();
    }
    catch (Exception e) {
      showError(ErrorMessages.messageFor(e));
    }
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(ListLayoutResourceIds.dashboard, menu);
    return true;
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (webController != null) {
      webController.loadBlankPage();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    if (item.getItemId() == ViewIds.menu_refresh) {
      refresh();
    }
    else if (item.getItemId() == ViewIds.menu_date) {
      // The picker opens on the current start date, and its listener receives the chosen date.
      createDatePicker().show();
    }
    else {
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  @Override
  public void onPause() {
    super.onPause();
    if (webController != null) {
      webController.pause();
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedState) {
    super.onRestoreInstanceState(savedState);
    if (webController != null) {
      webController.restoreState(savedState);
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
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (webController != null) {
      webController.saveState(outState);
    }
    // These keys, including the spelling "startDayofMonth", are read back in onCreate.
    outState.putInt("startYear", year);
    outState.putInt("startMonth", month);
    outState.putInt("startDayofMonth", dayOfMonth);
    outState.putInt("numberOfDays", numberOfDays);
  }
}
