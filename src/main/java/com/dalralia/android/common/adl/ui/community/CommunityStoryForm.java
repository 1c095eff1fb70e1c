/*
 * Posts a free-text story to a community service. saveBodyState copies the story from the form
 * body into a Bundle, and submitWithState reads it back under the same "story" key. It adds the
 * user's login, mobile, e-mail, name and community from the profile and config, then sends them as
 * a form POST to the "communitypost" URL. The response body is kept in result and reported by
 * onFormReady, so onFormReady relies on submitWithState having run first. validateBody rejects
 * blank stories before any of this.
 */
package com.dalralia.android.common.adl.ui.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.plugin.form.DefaultFormHandler;
import com.dalralia.android.common.adl.ui.plugin.form.FormPluginActivity;
import com.dalralia.android.common.adl.ui.plugin.form.FormValidationException;
import com.dalralia.android.common.util.HttpUtil;
import com.dalralia.android.common.util.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommunityStoryForm extends DefaultFormHandler {
  
  /**
   * Raw response text from the post, where "1" means the story was accepted.
   */
  private String result;
  
  /**
   * Missing profile or config values are sent as empty fields rather than left out.
   */
  private static String nullToEmpty(String s) {
    return (s == null ? "" : s);
  }

  @Override
  public void submitWithState(Bundle savedState) {
    try {
      String mobile = AdlApplication.getInstance().getProfile().getString("mobile", null);
      String email = AdlApplication.getInstance().getProfile().getString("email", null);
      String name = AdlApplication.getInstance().getUserData().getUserName();
      String community = AdlApplication.getInstance().getConfigProvider().getProperty("communityname");
      // The story has no null guard, so the "story" key must have been saved or this throws and is
      // rethrown by the catch below.
      String story = savedState.getCharSequence("story").toString();
      // The login is the part of the e-mail address before the '@'
      String login = email;
      if (email != null) {
        int index = email.indexOf("@");
        if (index >= 0) {
          // For example "jo@host" gives login "jo", and an address without '@' is sent whole.
          login = email.substring(0, index);
        }
      }
      
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      params.add(new BasicNameValuePair("login", nullToEmpty(login)));
      params.add(new BasicNameValuePair("tph", nullToEmpty(mobile)));
      params.add(new BasicNameValuePair("email", nullToEmpty(email)));
      params.add(new BasicNameValuePair("name", nullToEmpty(name)));
      params.add(new BasicNameValuePair("community", nullToEmpty(community)));
      params.add(new BasicNameValuePair("story", story));
      
      String url = AdlApplication.getInstance().getConfigProvider().getProperty("communitypost");
      // A missing URL fails before any request is made, with the ServiceException passed out
      // through sneakyThrow.
      if (url == null) {
        throw new ServiceException("Missing Mobile Community URL");
      }
      
      result = HttpUtil.postForm(url, params, null);
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }
  
  @Override
  public void submit() {
  }

  @Override
  public void populateBody(LinearLayout body) {
    LayoutInflater inflater = LayoutInflater.from(body.getContext());
    inflater.inflate(LayoutResourceIds.post_community, body);
  }

  @Override
  public void onFormReady(FormPluginActivity form) {
    // Success is also shown through showError, with a fixed message, and any other reply is
    // appended to the handler's error prefix.
    if (result.equals("1")) {
      form.showError("Your war story has been submitted");
    }
    else {
      form.showError(getErrorPrefix() + result);
    }
  }
  
  @Override
  public boolean isCancelVisible() {
    return false;
  }

  @Override
  public void clearBody(LinearLayout body) {
  }

  @Override
  public boolean skipSubmit() {
    return true;
  }

  @Override
  public void saveBodyState(LinearLayout body, Bundle savedState) {
    EditText storyText = (EditText)body.findViewById(ViewIds.story);
    savedState.putCharSequence("story", storyText.getText());
  }

  @Override
  public void restoreBodyState(LinearLayout body, Bundle savedState) {
    EditText storyText = (EditText)body.findViewById(ViewIds.story);
    storyText.setText(savedState.getCharSequence("story"));
  }

  @Override
  public void validateBody(LinearLayout body) throws FormValidationException {
    EditText storyText = (EditText)body.findViewById(ViewIds.story);
    // Whitespace-only text counts as empty.
    if (storyText.getText() == null || storyText.getText().toString().trim().equals("")) {
      throw new FormValidationException("You must provide a war story");
    }
  }

  @Override
  public void onFormCancelled(FormPluginActivity form) {
  }

  // Rethrows checked exceptions that the overridden method does not declare
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
