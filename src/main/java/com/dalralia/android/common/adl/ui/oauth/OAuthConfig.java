/*
 * Holds one service's OAuth settings, read either from a screen and the application settings or
 * from the JSON written by toJson. The JSON form lets the config travel inside intent extras and
 * be rebuilt on the other side. Both constructors end in applyDefaults, so version, redirect URI,
 * access method and client auth method are never left as empty strings.
 */
package com.dalralia.android.common.adl.ui.oauth;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthConfig {
	/**
	 * Prefix placed before each setting name when looking it up in the application settings;
	 * OAuthClient also uses it in its cache and profile keys.
	 */
	private String paramPrefix;
	private String oauthVersion;
	private String clientId;
	private String clientSecret;
	private String scope;
	private String authUrl;
	private String accessTokenUrl;
	private String redirectUri;
	private String accessMethod;
	private String clientAuthMethod;
	/**
	 * Seconds before expiry at which a token is already treated as expired; it is positive after
	 * applyDefaults and 60 when unset.
	 */
	private long minExpiresIn;
	/**
	 * Expiry in seconds given to tokens whose response lacks expires_in; 0 turns that off.
	 */
	private long defaultExpiresIn;

	public OAuthConfig(Screen screen, String paramPrefix) {
		this.paramPrefix = paramPrefix;
		this.oauthVersion = readSetting(screen, "oauth-version", "");
		this.clientId = readSetting(screen, "oauth-clientid", "");
		this.clientSecret = readSetting(screen, "oauth-clientsecret", "");
		this.scope = readSetting(screen, "oauth-scope", "");
		this.authUrl = readSetting(screen, "oauth-authurl", "");
		this.accessTokenUrl = readSetting(screen, "oauth-accesstokenurl", "");
		this.redirectUri = readSetting(screen, "oauth-redirecturi", "");
		this.accessMethod = readSetting(screen, "oauth-accessmethod", "");
		this.clientAuthMethod = readSetting(screen, "oauth-clientauthmethod", "");
		// Unparseable text such as abc falls back to 0 here, which applyDefaults then raises to
		// 60.
		String value = readSetting(screen, "oauth-minexpiresin", "0");
		try {
			this.minExpiresIn = Long.parseLong(value);
		}
		catch (NumberFormatException e) {
			this.minExpiresIn = 0;
		}
		value = readSetting(screen, "oauth-default-expires-in", "0");
		try {
			this.defaultExpiresIn = Long.parseLong(value);
		}
		catch (NumberFormatException e) {
			this.defaultExpiresIn = 0;
		}
		applyDefaults();
	}
	
	public OAuthConfig(JSONObject json) {
		// The JSON form carries the prefix as a value, whereas the screen constructor takes it as
		// an argument.
		this.paramPrefix = json.optString("oauth-paramprefix", "");
		this.oauthVersion = json.optString("oauth-version", "");
		this.clientId = json.optString("oauth-clientid", "");
		this.clientSecret = json.optString("oauth-clientsecret", "");
		this.scope = json.optString("oauth-scope", "");
		this.authUrl = json.optString("oauth-authurl", "");
		this.accessTokenUrl = json.optString("oauth-accesstokenurl", "");
		this.redirectUri = json.optString("oauth-redirecturi", "");
		this.accessMethod = json.optString("oauth-accessmethod", "");
		this.clientAuthMethod = json.optString("oauth-clientauthmethod", "");
		// optLong returns 0 for missing or unparseable values, and applyDefaults then treats 0
		// just as it does for the screen constructor.
		this.minExpiresIn = json.optLong("oauth-minexpiresin", 0);
		this.defaultExpiresIn = json.optLong("oauth-default-expires-in", 0);
		applyDefaults();
	}

	/**
	 * Lookup order is the screen's own parameter under the plain name, then the application
	 * setting under the prefixed name, then the default; for prefix ext_ the second lookup is
	 * ext_oauth-scope.
	 */
	private String readSetting(Screen screen, String property, String defaultValue) {
		String value;
		if (screen != null) {
			value = screen.getParam(property);
			if (value != null)
				return value;
		}
		String fullProperty = this.paramPrefix + property;
		value = AdlApplication.getInstance().resolveSetting(fullProperty, screen);
		if (value != null)
			return value;
		return defaultValue;
	}

	/**
	 * Only empty strings and non-positive numbers are replaced; for example, an empty access
	 * method becomes header and an empty client auth method becomes requestparams, both values
	 * that OAuthClient accepts.
	 */
	private void applyDefaults() {
		if (this.oauthVersion.equals(""))
			this.oauthVersion = "2.0";
		if (this.redirectUri.equals(""))
			this.redirectUri = "https://apps.vendor.example/mobileforce/oauth_redirect";
		if (this.accessMethod.equals(""))
			this.accessMethod = "header";
		if (this.clientAuthMethod.equals(""))
			this.clientAuthMethod = "requestparams";
		if (this.minExpiresIn <= 0)
			this.minExpiresIn = 60;
		if (this.defaultExpiresIn <= 0)
			this.defaultExpiresIn = 0;
	}

	public String getParamPrefix() {
		return this.paramPrefix;
	}

	public String getOauthVersion() {
		return this.oauthVersion;
	}

	public String getClientId() {
		return this.clientId;
	}

	public String getClientSecret() {
		return this.clientSecret;
	}

	public String getScope() {
		return this.scope;
	}

	public String getAuthUrl() {
		return this.authUrl;
	}

	public String getAccessTokenUrl() {
		return this.accessTokenUrl;
	}

	public String getRedirectUri() {
		return this.redirectUri;
	}

	public String getAccessMethod() {
		return this.accessMethod;
	}

	public String getClientAuthMethod() {
		return this.clientAuthMethod;
	}

	public long getMinExpiresIn() {
		return this.minExpiresIn;
	}

	public long getDefaultExpiresIn() {
		return this.defaultExpiresIn;
	}

	/**
	 * Compares every field, so a config and the one rebuilt from its toJson output are equal.
	 */
	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o != null && o instanceof OAuthConfig) {
			OAuthConfig oc = (OAuthConfig)o;
			if (
				StringUtils.equal(this.paramPrefix, oc.paramPrefix) &&
				StringUtils.equal(this.oauthVersion, oc.oauthVersion) &&
				StringUtils.equal(this.clientId, oc.clientId) &&
				StringUtils.equal(this.clientSecret, oc.clientSecret) &&
				StringUtils.equal(this.scope, oc.scope) &&
				StringUtils.equal(this.authUrl, oc.authUrl) &&
				StringUtils.equal(this.accessTokenUrl, oc.accessTokenUrl) &&
				StringUtils.equal(this.redirectUri, oc.redirectUri) &&
				StringUtils.equal(this.accessMethod, oc.accessMethod) &&
				StringUtils.equal(this.clientAuthMethod, oc.clientAuthMethod) &&
				this.minExpiresIn == oc.minExpiresIn &&
				this.defaultExpiresIn == oc.defaultExpiresIn
			) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Writes every field under the keys the JSON constructor reads, so new
	 * OAuthConfig(config.toJson()) equals config.
	 */
	public JSONObject toJson() {
		try {
			JSONObject json = new JSONObject();
			json.put("oauth-paramprefix", this.paramPrefix);
			json.put("oauth-version", this.oauthVersion);
			json.put("oauth-clientid", this.clientId);
			json.put("oauth-clientsecret", this.clientSecret);
			json.put("oauth-scope", this.scope);
			json.put("oauth-authurl", this.authUrl);
			json.put("oauth-accesstokenurl", this.accessTokenUrl);
			json.put("oauth-redirecturi", this.redirectUri);
			json.put("oauth-accessmethod", this.accessMethod);
			json.put("oauth-clientauthmethod", this.clientAuthMethod);
			json.put("oauth-minexpiresin", this.minExpiresIn);
			json.put("oauth-default-expires-in", this.defaultExpiresIn);
			return json;
		}
		catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString() {
		return toJson().toString();
	}

}
