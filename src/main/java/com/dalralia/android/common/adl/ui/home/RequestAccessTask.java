/*
 * Background task that sends an access request to the configured request-access service. It builds
 * a GET query from the applet's name and short name and the user's email, phone and full name,
 * then parses the reply as JSON. On completion it shows the reply in a response dialog on the home
 * activity, or shows the error as a toast.
 */
package com.dalralia.android.common.adl.ui.home;

import android.app.Activity;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

class RequestAccessTask extends BackgroundTask {

   /**
    * Set by doWork and read in onComplete only when no error was recorded.
    */
   private JSONObject response;

   public RequestAccessTask() {
   }

   @Override
   public void doWork() throws UnsupportedEncodingException, JSONException {
      StringBuilder sb = new StringBuilder();
      String data;

      sb.append(AdlApplication.getInstance().getConfigProvider().getProperty("request-access-service"));
      sb.append("?appletName=");
      // Each value is URL-encoded as UTF-8, so a name like "Sales & Ops" becomes "Sales+%26+Ops"
      // and cannot break the query; a missing email or phone in the profile is sent as an empty
      // value.
      sb.append(URLEncoder.encode(AdlApplication.getInstance().getConfigProvider().getName(), "UTF-8"));
      sb.append("&appletShortName=");
      sb.append(URLEncoder.encode(AdlApplication.getInstance().getConfigProvider().getShortName(), "UTF-8"));
      sb.append("&email=");
      sb.append(URLEncoder.encode(AdlApplication.getInstance().getProfile().getString("email", ""), "UTF-8"));
      sb.append("&phone=");
      sb.append(URLEncoder.encode(AdlApplication.getInstance().getProfile().getString("mobile", ""), "UTF-8"));
      sb.append("&fullName=");
      sb.append(URLEncoder.encode(AdlApplication.getInstance().getUserData().getUserName(), "UTF-8"));
      data = HttpUtil.getString(sb.toString(), null);
      response = new JSONObject(data);
   }

   @Override
   public void onComplete(Activity activity) {
      HomeActivity homeActivity = (HomeActivity) activity;

      if (getError() == null) {
         homeActivity.showResponseDialog(response);
      } else {
         Toast.makeText(homeActivity, ErrorMessages.messageFor(getError()), Toast.LENGTH_LONG).show();
      }
   }
}
