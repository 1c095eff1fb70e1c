/*
 * Posts the credentials form to the form's action URL in the background and, on success, stores
 * returned properties and settings. doWork sends the params from buildRequestParams, rejects any
 * response whose status is not success, ensures a mobile id exists, merges server props into the
 * profile and a settings map, then flushes and saves user data. onComplete passes propsChanged on
 * or shows the error.
 */
package com.dalralia.android.common.adl.ui.init;

import android.app.Activity;

import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.adl.ui.input.InputForm;
import com.dalralia.android.common.util.AbortException;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HttpUtil;
import com.dalralia.android.common.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

class CredentialsSubmitTask extends BackgroundTask 
{
	final EditCredentialsActivity activity;
	
	private InputForm form;
	private boolean propsChanged;
	
	public CredentialsSubmitTask(EditCredentialsActivity activity, InputForm form, boolean propsChanged)
	{
		super();
		
		this.activity = activity;
		this.form = form;
		this.propsChanged = propsChanged;
	}
	
	/**
	 * Copies each field's current profile value into settings under sourcePrefix plus the field
	 * name; a missing value becomes the empty string.
	 */
	private void putSettingValues(AdlApplication app, List<FormField> fields, Map<String, String> settings, boolean encrypt, String sourcePrefix)
	{
		for (FormField field : fields)
		{
			String value = app.getProfile().getString(field.getName(), "");
			
			// With encrypt set, password fields are stored as StringUtils.hash of the mobile id
			// followed by the password, e.g. mobile "555" and password "pw" hash "555pw".
			if (encrypt && field.getType().equals("password"))
			{
				String mobile = app.getProfile().getString("mobile", "");
				if (mobile == null)
					mobile = "";
				value = StringUtils.hash(mobile + value);
			}
				
			settings.put(sourcePrefix + field.getName(), value);
		}
	}
	
	private void putAllSettings(AdlApplication app, Map<String, String> settings)
	{
		// Config actions are treated as form fields here, with encryption on and no key prefix.
		putSettingValues(app, app.getConfig().getActions(), settings, true, "");
	}
	
	private List<NameValuePair> buildRequestParams()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		for (Map.Entry<String, String> entry : form.getValues().entrySet())
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		
		// Send account and app information
		String account = AdlApplication.getInstance().getConfig().getParam("fmaccount");
		String app = AdlApplication.getInstance().getConfig().getParam("fmapp");
		
		// Send info on global setting for multiple apps support
		String globalMultAppSupportStr = AdlApplication.getInstance().getSettings().getInfo("DalraliaMultipleAppSupport");
		boolean globalMultAppSupport = false;
		// Only "1" or a case-insensitive "yes" enables multiple-app support; null or any other
		// value sends "NO".
		if (globalMultAppSupportStr != null) {
			if (globalMultAppSupportStr.equals("1") || globalMultAppSupportStr.equalsIgnoreCase("yes"))
				globalMultAppSupport = true;
		}

		params.add(new BasicNameValuePair("account", account));
		// A missing app parameter is sent as an empty string, while the account value is passed as
		// read.
		params.add(new BasicNameValuePair("app", app == null ? "" : app));
		params.add(new BasicNameValuePair("multipleAppSupport", globalMultAppSupport ? "YES" : "NO"));
		
		params.add(new BasicNameValuePair("androidVersion", AdlApplication.getInstance().getVersionName()));
		params.add(new BasicNameValuePair("latitude", AdlApplication.getInstance().getLocationTracker().getLatitudeString()));
		params.add(new BasicNameValuePair("longitude", AdlApplication.getInstance().getLocationTracker().getLongitudeString()));
		
		return params;
	}

	@Override
	public void doWork() throws AbortException, IOException, ParserConfigurationException, JSONException, SAXException 
	{
		String response = HttpUtil.postForm(form.getForm().getAction(), buildRequestParams(), null);
		JSONObject result = new JSONObject(response);
		// A response without a status counts as failure; the server's reason, or "Unknown error",
		// becomes the AbortException message.
		if (!result.optString("status", "failure").equals("success"))
			throw new AbortException(result.optString("reason", "Unknown error"));
		
		// Ensure mobile number is set before proceeding
		String mobileId = AdlApplication.getInstance().getProfile()
				.getString("mobile", "");

		// A blank or whitespace-only mobile id is replaced and written back before settings are
		// built, since password hashing below reads this value.
		if (mobileId == null || mobileId.trim().length() == 0) {
			mobileId = AdlApplication.getInstance().getUserDataOrNull()
					.generateRandomNumber();

			AdlApplication.getInstance().getProfile()
					.putString("mobile", mobileId);
		}
		
		JSONObject props = result.optJSONObject("props");
		Map<String, String> settings = new HashMap<String, String>();
		// Settings start from the config action fields and are then overlaid by server props, so a
		// prop with the same name wins.
		putAllSettings(AdlApplication.getInstance(), settings);
		
		if (props != null)
		{
			Iterator<?> names = props.keys();
			while (names.hasNext())
			{
				String name = (String) names.next();
				String value = props.optString(name);
				
				settings.put(name, value);
				
				// Keep track of whether any values changed, not just whether the profile
				// had been overwritten
				String existingProp = AdlApplication.getInstance().getProfile().getString(name, null);
				// Unchanged values skip the profile write, so propsChanged turns true only for a
				// new or differing prop; it stays true if the constructor set it.
				if (existingProp != null && existingProp.equals(value))
					continue;
				
				propsChanged = true;
				AdlApplication.getInstance().getProfile().putString(name, value);
			}
		}
		
		AdlApplication.getInstance().getUserDataOrNull().flush(AdlApplication.getInstance());
		AdlApplication.getInstance().getUserDataOrNull().saveProperties(AdlApplication.getInstance(), settings, false);
	}
	
	@Override
	public void onComplete(Activity activity)
	{
		EditCredentialsActivity edca = (EditCredentialsActivity) activity;

		// propsChanged here reflects either the caller's flag or a prop changed in doWork.
		if (getError() == null)
			edca.proceedToInit(propsChanged);
		else
			edca.showMessage(ErrorMessages.messageFor(getError()));
	}
}
