/*
 * Sends a filled form to its action URL by GET or POST, chosen from the form's method in any case,
 * and adds the profile's mobile and email as fm_mobile and fm_email. doWork keeps the response
 * body. onComplete opens the result screen on success, or writes the error into the activity's
 * message bar.
 */
package com.dalralia.android.common.adl.ui.autoform;

import android.app.Activity;
import android.view.View;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.adl.ui.input.InputForm;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HttpStatusException;
import com.dalralia.android.common.util.HttpUtil;
import com.dalralia.android.common.util.ServiceException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class FormSubmitTask extends BackgroundTask {

    private String response;

    final AutoFormActivity activity;

    private InputForm form;

    public FormSubmitTask(AutoFormActivity activity, InputForm form) {
        this.activity = activity;
        this.form = form;
    }

    /**
     * URL-encodes each field as key=value joined by "&", then always appends fm_mobile and
     * fm_email, so the result is never empty. For example, the field name "A B" with mobile "123"
     * and no email gives "name=A+B&fm_mobile=123&fm_email=". Fields appear in the order the map
     * iterates them.
     */
    private String buildQueryString() {
        try {
            StringBuilder query = new StringBuilder();
            Map<String, String> fields = form.getValues();
            for (Map.Entry<String, String> ent : fields.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(ent.getKey(), "UTF-8"));
                query.append('=');
                query.append(URLEncoder.encode(ent.getValue(), "UTF-8"));
            }
            // The separator is added only after at least one field, so a form with no fields
            // starts directly with fm_mobile.
            if (query.length() > 0) {
                query.append('&');
            }
            String mobile = AdlApplication.getInstance().getProfile().getString("mobile", "");
            query.append("fm_mobile=").append(URLEncoder.encode(mobile, "UTF-8"));
            String email = AdlApplication.getInstance().getProfile().getString("email", "");
            query.append("&fm_email=").append(URLEncoder.encode(email, "UTF-8"));
            return query.toString();
        } catch (UnsupportedEncodingException e) {
            //Should never happen
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the same pairs as buildQueryString without encoding them, for the POST body. An
     * absent mobile or email becomes an empty string.
     */
    private List<NameValuePair> buildPostParams() {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        Map<String, String> fields = form.getValues();
        for (Map.Entry<String, String> ent : fields.entrySet()) {
            nvps.add(new BasicNameValuePair(ent.getKey(), ent.getValue()));
        }
        String mobile = AdlApplication.getInstance().getProfile().getString("mobile", "");
        nvps.add(new BasicNameValuePair("fm_mobile", mobile));
        String email = AdlApplication.getInstance().getProfile().getString("email", "");
        nvps.add(new BasicNameValuePair("fm_email", email));
        return nvps;
    }


    @Override
	public void doWork() throws ServiceException{
        if( form.getForm().getMethod().equalsIgnoreCase("get") ) {
            String url = form.getForm().getAction();
            // Uses "&" when the action URL already has a query, and "?" otherwise.
            if( url.indexOf('?')>=0 ) {
                url = url+"&"+buildQueryString();
            } else {
                url = url+"?"+buildQueryString();
            }
            response = HttpUtil.getString(url, null);
        } else if( form.getForm().getMethod().equalsIgnoreCase("post") ) {
            response = HttpUtil.postForm(form.getForm().getAction(), buildPostParams(), null);
        } else {
            // Any method other than get or post fails the task with a ServiceException.
            throw new ServiceException("Unknkown form method: "+form.getForm().getMethod());
        }
    }

    @Override
	public void onComplete(Activity activity) {
        AutoFormActivity formActivity = (AutoFormActivity) activity;
        if( this.getError()==null ) {
            //Success
            formActivity.launchResultScreen(response);
        } else if( getError() instanceof HttpStatusException && ((HttpStatusException)getError()).getStatusCode()==400 ) {
            formActivity.messageView.setText(((HttpStatusException)getError()).getResponseText());
            formActivity.messageView.setVisibility(View.VISIBLE);
        } else {
            formActivity.messageView.setText(ErrorMessages.messageFor(getError()));
            formActivity.messageView.setVisibility(View.VISIBLE);
        }
    }

}
