/*
 * Holds the current user's server-side data (roles, properties, contact name, opt-in flag) and
 * decides which ACL-protected content the user may see. initialize and refresh load it from the
 * server by mobile number, falling back to an email lookup for campaigns that collect email but
 * not mobile. saveState copies it into the profile under the saved* keys, and initializeOffline
 * restores it from there when no server call is wanted. aclRoles is derived from roles plus
 * licence roles by buildAclRoles, which every load path calls after the roles change.
 */
package com.dalralia.android.common.adl.ui;

import android.net.Uri;

import com.dalralia.android.common.adl.Acl;
import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.util.CampaignParser;
import com.dalralia.android.common.util.HttpStatusException;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.NoNetworkException;
import com.dalralia.android.common.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class UserDataStore {
	private static final String TAG = LogUtil.tagFor(UserDataStore.class);
	/**
	 * Gates saveState: only when true are the user fields written to the profile. It is set true
	 * only by initialize and by initializeOffline when a saved copy exists.
	 */
	private boolean initialized;
	private Set<String> roles;
	private Set<String> aclRoles;
	private Map<String, String> properties;
	private String userName;
	private boolean optedIn;
	
	public UserDataStore() {
		super();
		// Starting from reset means the collections are never null, so the getters work before any
		// load.
		reset();
	}
	
	public Map<String, String> getProperties() {
		return properties;
	}

	private String findContactByEmail(AdlApplication app, String email) throws IOException, ParserConfigurationException, SAXException {
		String result = null;
		String account = AdlApplication.getInstance().getConfig().getParam("fmaccount");
		String campaign = app.getConfig().getParam("fmapp");
		if (account != null && campaign != null && email != null && !email.equals("")) {
			String encAccount = Uri.encode(account);
			String encCampaign = Uri.encode(campaign);
			String location = encAccount + "/campaigns/" + encCampaign + "/contacts";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("filter", "prop(email,str,eq," + email + ")"));
			String content = app.getApi(location, params);
			InputStream in = new ByteArrayInputStream(content.getBytes("UTF-8"));
			try {
				CampaignParser response = CampaignParser.parse(campaign, in);
				result = response.getNumber();
			} finally {
				try {
					in.close();
				} catch (IOException ignore) {
				}
			}
		}
		return result;
	}
	
	private String propertiesToJson(Map<String, String> properties) throws JSONException {
		JSONObject result = new JSONObject();
		for (Map.Entry<String, String> entry : properties.entrySet()) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result.toString();
	}
	
	private String rolesToJson(Set<String> roles) {
		JSONArray result = new JSONArray();
		for (String role : roles) {
			result.put(role);
		}
		return result.toString();
	}
	
	/**
	 * Returns true only when the contact was fetched and parsed, in which case properties, roles,
	 * name and opt-in are all replaced. No network or a 404 returns false and leaves the fields
	 * unchanged; other status codes and parse errors propagate.
	 */
	private boolean loadByMobile(AdlApplication app, String mobile) throws IOException, ParserConfigurationException, SAXException {
		boolean result = false;
		LogUtil.verbose(TAG, "Loading user data with mobile number " + mobile);
		String account = AdlApplication.getInstance().getConfig().getParam("fmaccount");
		String campaign = app.getConfig().getParam("fmapp");
		String encAccount = Uri.encode(account);
		String encMobile = Uri.encode(mobile);
		String location = encAccount + "/contacts/" + encMobile;
		try {
			String content = app.getApi(location, null);
			InputStream in = new ByteArrayInputStream(content.getBytes("UTF-8"));
			try {
				CampaignParser response = CampaignParser.parse(campaign, in);
				properties = response.getValues();
				roles = response.getGroups();
				userName = response.getName();
				optedIn = response.isOptedIn();
				result = true;
				LogUtil.verbose(TAG, "User data loaded");
			} finally {
				try {
					in.close();
				} catch (IOException ignore) {
				}
			}
		} catch (NoNetworkException e) {
			// no connection: the user data stays unloaded
		} catch (HttpStatusException e) {
			// A 404 means no contact exists for this mobile number, which is an expected outcome
			// rather than an error.
			if (e.getStatusCode() == 404) {
				LogUtil.verbose(TAG, "User data not found");
			} else {
				throw e;
			}
		}
		return result;
	}
	
	/**
	 * A null value, meaning nothing was saved, gives an empty set; malformed JSON throws.
	 */
	private Set<String> parseRoles(String rolesValue) throws JSONException {
		Set<String> result = new HashSet<String>();
		if (rolesValue != null) {
			JSONArray rolesArray = new JSONArray(rolesValue);
			for (int i = 0; i < rolesArray.length(); i++) {
				result.add(rolesArray.getString(i));
			}
		}
		return result;
	}
	
	private Map<String, String> parseProperties(String propertiesValue) throws JSONException {
		Map<String, String> result = new HashMap<String, String>();
		if (propertiesValue != null) {
			JSONObject obj = new JSONObject(propertiesValue);
			Iterator<String> i = obj.keys();
			while (i.hasNext()) {
				String name = i.next();
				String value = obj.getString(name);
				result.put(name, value);
			}
		}
		return result;
	}
	
	/**
	 * Clears memory only; the saved copy in the profile is left alone, which flush handles.
	 */
	private void reset() {
		initialized = false;
		roles = new HashSet<String>();
		aclRoles = new HashSet<String>();
		properties = new HashMap<String, String>();
		userName = null;
		optedIn = false;
	}
	
	/**
	 * Clears the user fields first, so a contact that is not found leaves an empty user rather
	 * than the previous one. aclRoles and initialized are not touched here.
	 */
	private void initFromServer(AdlApplication app) throws IOException, ParserConfigurationException, SAXException {
		String mobile = null;
		String email = null;
		boolean campaignHasMobile = false;
		boolean campaignHasEmail = false;
		boolean result = false;
		properties = new HashMap<String, String>();
		roles = new HashSet<String>();
		userName = null;
		optedIn = false;
		if (app.getConfig().getParam("fmaccount") != null) {
			for (FormField field : AdlApplication.getInstance().getConfig().getActions()) {
				if (field.getName().equals("mobile")) {
					campaignHasMobile = true;
				} else if (field.getName().equals("email")) {
					campaignHasEmail = true;
				}
			}
			mobile = app.getProfile().getString("mobile", null);
			if (mobile != null) {
				result = loadByMobile(app, mobile);
			}
			if (!campaignHasMobile && campaignHasEmail) {
				email = AdlApplication.getInstance().getProfile().getString("email", null);
				// Cases: nothing loaded gives a lookup, which returns null when email is also
				// null; loaded with email null skips it; loaded with an email equal to the
				// contact's stored email property skips it; loaded with a different email looks up
				// and reloads.
				boolean lookUpMobileByEmail = !result || email != null;
				if (result && email != null) {
					String previousEmail = getProperties().get("email");
					if (previousEmail != null && previousEmail.equals(email)) {
						lookUpMobileByEmail = false;
					}
				}
				if (lookUpMobileByEmail) {
					String newMobile = lookupMobileByEmail(app);
					if (newMobile != null) {
						if (loadByMobile(app, newMobile)) {
							// The mobile number is stored only after the contact actually loads,
							// so a failed lookup keeps the previous number.
							app.getProfile().putString("mobile", newMobile);
						}
					}
				}
			}
		}
		// During initialize, initialized is still false here, so only the "0" flag is written;
		// initialize saves again once the flag is true. During refresh of an initialized store,
		// the new data is written here.
		saveState(app);
		applyDeviceSettings(app);
	}
	
	private void saveToSettings(AdlApplication app) throws JSONException {
		app.getProfile().putString("savedUserRoles", rolesToJson(roles));
		app.getProfile().putString("savedUserProperties", propertiesToJson(properties));
		app.getProfile().putString("savedUserName", userName);
		// Opt-in is stored as "1" or "0" because restoreFromSettings compares against "1",
		// defaulting to "0".
		app.getProfile().putString("savedOptedIn", (optedIn ? "1" : "0"));
	}
	
	private void restoreFromSettings(AdlApplication app) throws JSONException {
		properties = parseProperties(app.getProfile().getString("savedUserProperties", null));
		roles = parseRoles(app.getProfile().getString("savedUserRoles", null));
		userName = app.getProfile().getString("savedUserName", null);
		optedIn = app.getProfile().getString("savedOptedIn", "0").equals("1");
	}
	
	private void clearSettings(AdlApplication app) {
		app.getProfile().putString("savedUserRoles", null);
		app.getProfile().putString("savedUserProperties", null);
		app.getProfile().putString("savedUserName", null);
		app.getProfile().putString("savedOptedIn", null);
	}
	
	/**
	 * Rebuilt from scratch on each call, so roles removed on the server or from lic.acl also
	 * disappear here.
	 */
	private void buildAclRoles(AdlApplication app) {
		aclRoles = new HashSet<String>();
		for (String role : roles) {
			aclRoles.add(role);
		}
		String licRoles = app.getProfile().getString("lic.acl", null);
		if (licRoles != null && !licRoles.equals("")) {
			for (String role : StringUtils.split(licRoles, ",", true)) {
				aclRoles.add(role);
			}
		}
	}
	
	private String lookupMobileByEmail(AdlApplication app) throws IOException, ParserConfigurationException, SAXException {
		String email = AdlApplication.getInstance().getProfile().getString("email", null);
		return findContactByEmail(app, email);
	}
	
	/**
	 * Any exception is only logged. initialized becomes true only after restore and buildAclRoles
	 * both succeed, so a failure leaves the store uninitialized.
	 */
	public void initializeOfflineSafely(AdlApplication app) {
		try {
			initializeOffline(app);
		} catch (Exception e) {
			LogUtil.verboseWithCause(TAG, "onCreate error", e);
		}
	}
	
	/**
	 * A null ACL is visible to everyone. Server roles are checked first; the licence roles in
	 * aclRoles count only when the application is licensed.
	 */
	public boolean isVisibleTo(Acl acl) {
		boolean result;
		if (acl == null) {
			result = true;
		} else if (acl.allows(roles)) {
			result = true;
		} else if (AdlApplication.getInstance().isLicensed() && acl.allows(aclRoles)) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Checks server roles only; roles added from lic.acl do not count here.
	 */
	public boolean hasRole(String role) {
		return roles.contains(role);
	}
	
	public String getUserName() {
		return userName;
	}
	
	public String getProperty(String name) {
		return getProperties().get(name);
	}
	
	public void save(AdlApplication app) {
		saveState(app);
	}
	
	/**
	 * reset and flush clear both memory and the saved copy before contacting the server, so a
	 * failed load cannot leave the previous user's data in place. An exception from initFromServer
	 * propagates with initialized still false.
	 */
	public void initialize(AdlApplication app) throws IOException, ParserConfigurationException, SAXException {
		LogUtil.verbose(TAG, "User data initialization started");
		reset();
		flush(app);
		initFromServer(app);
		buildAclRoles(app);
		initialized = true;
		LogUtil.verbose(TAG, "User data initialization done");
		saveState(app);
	}
	
	public boolean isOptedIn() {
		return optedIn;
	}

	/**
	 * Without a saved "1" flag the store stays reset and uninitialized.
	 */
	public void initializeOffline(AdlApplication app) throws JSONException {
		LogUtil.verbose(TAG, "Offline user data initialization started");
		reset();
		if (app.getProfile().getString("savedUserInitialized", "0").equals("1")) {
			restoreFromSettings(app);
			buildAclRoles(app);
			LogUtil.verbose(TAG, "User data restored");
			initialized = true;
		}
	}
	
	public boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * The unsigned shift makes n non-negative, so n % 10000000000 is between 0 and 9999999999 and
	 * the result is an 11-digit string from 10000000000 to 19999999999.
	 */
	public String generateRandomNumber() {
		SecureRandom random = new SecureRandom();
		long n = random.nextLong() >>> 1;
		return Long.toString((n % 10000000000l) + 10000000000l);
	}
	
	/**
	 * Unlike initialize this neither resets nor flushes and keeps the current initialized flag, so
	 * a never-initialized store saves only its "0" flag.
	 */
	public void refresh(AdlApplication app) throws IOException, ParserConfigurationException, SAXException {
		initFromServer(app);
		buildAclRoles(app);
		saveState(app);
	}
	
	/**
	 * The flag is written before the data, and every exception is caught and logged rather than
	 * passed to the caller.
	 */
	public void saveState(AdlApplication app) {
		try {
			app.getProfile().putString("savedUserInitialized", (initialized ? "1" : "0"));
			if (initialized) {
				saveToSettings(app);
			}
		} catch (Exception e) {
			LogUtil.verboseWithCause(TAG, "Error saving user data", e);
		}
	}
	
	public void flush(AdlApplication app) {
		try {
			clearSettings(app);
			app.getProfile().putString("savedUserInitialized", null);
			reset();
		} catch (Exception e) {
			LogUtil.verboseWithCause(TAG, "Error flushing user data", e);
		}
	}

	public boolean isLocalSettingsSynced(AdlApplication app) {
		boolean result = false;
		String syncLocalSettings = app.getConfig().getParam("sync-local-settings");
		// Only the exact value "1" turns syncing on; a missing parameter or any other value leaves
		// it off.
		if (syncLocalSettings != null && syncLocalSettings.equals("1")) {
			result = true;
		}
		return result;
	}

	public void applyDeviceSettings(AdlApplication app) {
		if (isLocalSettingsSynced(app)) {
			String devicePrefix = "device-setting-";
			for (Map.Entry<String, String> entry : properties.entrySet()) {
				// Copies synced properties into the profile without their prefix, e.g.
				// "device-setting-theme" is stored under the profile key "theme".
				if (entry.getKey().startsWith(devicePrefix)) {
					String key = entry.getKey().substring(devicePrefix.length());
					app.getProfile().putString(key, entry.getValue());
				}
			}
		}
	}

	/**
	 * Each entry is sent as a "property" parameter of the form "key:value" and is merged into the
	 * local properties before the post, so the local map holds the new values even if postApi
	 * throws. With deleteMissing, the request also carries deleteMissingProps=1.
	 */
	public void saveProperties(AdlApplication app, Map<String, String> properties, boolean deleteMissing) {
		String account = app.getConfig().getParam("fmaccount");
		String campaign = app.getConfig().getParam("fmapp");
		String mobile = app.getProfile().getString("mobile", null);
		if (account != null && campaign != null && mobile != null) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : properties.entrySet()) {
				params.add(new BasicNameValuePair("property", entry.getKey() + ":" + entry.getValue()));
				this.properties.put(entry.getKey(), entry.getValue());
			}
			if (deleteMissing) {
				params.add(new BasicNameValuePair("deleteMissingProps", "1"));
			}
			if (userName != null && !userName.equals("")) {
				params.add(new BasicNameValuePair("contactName", userName));
			}
			String encAccount = Uri.encode(account);
			String encCampaign = Uri.encode(campaign);
			String encMobile = Uri.encode(mobile);
			String location = encAccount + "/campaigns/" + encCampaign + "/contacts/" + encMobile + "/optin";
			app.postApi(location, params);
			saveState(app);
			applyDeviceSettings(app);
		} else {
			// Reached when the account, campaign or stored mobile number is missing; nothing is
			// sent or changed locally.
			throw new IllegalStateException("Unable to save user properties.  Missing account information.");
		}
	}
}
