/*
 * Sends an action and its form values to the screen's URL and returns the reply as JSON, with an
 * optional per-screen-type text cache and optional OAuth parameters. requestJson posts a
 * URL-encoded form and uploadMultipart posts a multipart body holding one file. Both build their
 * parameter list with buildParams and retry once after a 401 when OAuth is on. They then pass the
 * parsed reply to isErrorResponse and createException, which subclasses override to change what
 * counts as a failure. Cache keys are the screen URL plus the encoded parameters without location,
 * so readCachedJson and requestJson look up the same entries.
 */
package com.dalralia.android.common.adl.ui.domainscreen;

import android.content.ContentResolver;
import android.net.Uri;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.oauth.OAuthClient;
import com.dalralia.android.common.adl.ui.oauth.OAuthConfig;
import com.dalralia.android.common.util.AbortException;
import com.dalralia.android.common.util.TextCache;
import com.dalralia.android.common.util.HttpStatusException;
import com.dalralia.android.common.util.HttpUtil;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.MediaUtil;
import com.dalralia.android.common.util.ResourceCache;
import com.dalralia.android.common.util.ServiceException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Sends the requests of a domain screen to its server, with optional OAuth
 * authorization and caching of responses.
 */
public class DomainScreen {

	private static final String         TAG      = LogUtil.tagFor(DomainScreen.class);
	private              String         paramPrefix;
	private              Screen         adl;
	/**
	 * Null when no OAuth client id is configured; isOauthEnabled and every auth step in this class
	 * test this field rather than a separate flag.
	 */
	private              OAuthClient    oauth;

	/**
	 * Creates a new domain screen
	 */
	public DomainScreen(Screen adl, String paramPrefix) throws ServiceException {
		this.adl = adl;
		// paramPrefix must be assigned before getSetting runs on the next line, because
		// getSetting's fallback builds its name from getParamPrefix().
		this.paramPrefix = paramPrefix;
		String oauthClientId = getSetting("oauth-clientid");		
		// An empty client id counts the same as a missing one, so a blank setting turns
		// authorization off instead of building a client without an id.
		boolean useOauth = (oauthClientId != null && !oauthClientId.equals(""));
		if (useOauth) {
			oauth = new OAuthClient(new OAuthConfig(this.adl, paramPrefix));
		}
	}
	
	//===========================================================================
	// Accessor Methods
	//---------------------------------------------------------------------------
	public Screen getAdl() {
		return adl;
	}
	
	public String getSetting(String name) {
		// A parameter on the screen itself wins; only when it is null is the application asked for
		// the prefixed name, e.g. prefix "collab." and name "oauth-clientid" give
		// "collab.oauth-clientid".
		String value = adl.getParam(name);
		if (value == null) {
			String namespacedName = getParamPrefix() + name;
			value = AdlApplication.getInstance().resolveSetting(namespacedName, adl);
		}
		return value;
	}
	
	//===========================================================================
	// Public Methods
	//---------------------------------------------------------------------------
    public JSONObject readCachedJson(String action, List<NameValuePair> params) {
		// Returns null when no cache exists yet (it is not created here), when the key has no
		// entry, or when reading or parsing fails, so callers must treat null as a miss.
		JSONObject document = null;
		try {
			TextCache cache = getCache(false);
			if (cache != null) {
				// Built by the same buildUrl call that requestJson uses for its key, so entries
				// written there are found here.
				String uri = buildUrl(action, params);			
				String content = cache.get(uri);
				if (content != null) {
			        document = new JSONObject(content);
				}
			}
		}
		catch (Exception e) {
			// Failure to read the cached response shouldn't stop the whole process.
			LogUtil.verboseWithCause(TAG, "Error reading cached response", e);
		}
		return document;    	
    }
    
	/**
	 * Uploads a file as a HTTP multipart form.
	 * NOTE: Does NOT use form-data keys from the ADL but uses the given name as key instead,
	 * just like in HTML.
	 */
    @SneakyThrows
    public JSONObject uploadMultipart(String action, List<NameValuePair> formParams, String name, String filePath) {
        String           url      = adl.getUrl();
        // Location is included in the sent parameters; OAuth parameters are added later,
        // separately for each attempt.
        List<NameValuePair> params   = buildParams(action, formParams, false);
        String           fileName = filePath;
        int              slashPos = 0;
        Uri              uri      = Uri.parse(filePath);

        if (uri.getPath() != null) {
        	fileName = uri.getPath();
        	slashPos = fileName.lastIndexOf('/');
        	if (slashPos >= 0) {
        		fileName = fileName.substring(slashPos+1);
        	}
        }

        String mimetype = MediaUtil.mimeTypeOf(filePath);
        if (mimetype == null || mimetype.equals("")) {
        	mimetype = "application/octet-stream";
        }
        // A name without an extension gets one from the MIME type when MediaUtil returns one, e.g.
        // "42" with extension "jpg" becomes "42.jpg".
        if (MediaUtil.fileExtension(fileName).equals("")) {
        	String ext = MediaUtil.extensionForMimeType(mimetype);
        	if (ext != null && ! ext.equals("")) {
        		fileName += "." + ext;
        	}
        }

    	// Read once before the loop, so a retry resends the same bytes without reading the source
    	// again.
    	byte[] bytes = readContent(filePath);
    	boolean retry = true;
    	int attempts = 0;
    	String s = null;
    	// Runs at most twice: a second pass happens only after a 401 on the first attempt with
    	// OAuth enabled, a successful token refresh and a credential present.
    	while (retry) {
    		retry = false;
    		attempts++;
    		try {
        		// A fresh copy per attempt keeps the auth parameters of a failed attempt from
        		// piling up beside the refreshed ones.
        		List<NameValuePair> requestParams = new ArrayList<NameValuePair>(params);
        		if (isOauthEnabled()) {
        			oauth.addAuthParams(requestParams);
        		}
            	// A new boundary is made for each attempt and used both inside the body and in the
            	// Content-Type header.
            	String boundary = generateBoundary();
                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bytearrayoutputstream);
            	dos.writeBytes("--" + boundary + "\r\n");
                // Each text field becomes a part followed by a boundary line, so two fields give:
                // boundary, field, boundary, field, boundary, file part, closing boundary.
                for (NameValuePair pair : requestParams) {
                	dos.writeBytes("Content-Disposition: form-data; name=\"" + pair.getName() + "\"" + "\r\n" +
                			"\r\n" + pair.getValue() + "\r\n");
     		    	dos.writeBytes("--" + boundary + "\r\n");
                } 
                dos.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"\r\n");
                dos.writeBytes("Content-Type: " + mimetype + "\r\n\r\n");
                dos.write(bytes);
                // The trailing "--" marks the end of the whole multipart body.
                dos.writeBytes("\r\n--" + boundary + "--\r\n");
    		    dos.flush();
        		ByteArrayEntity body = new ByteArrayEntity(bytearrayoutputstream.toByteArray());
        		body.setContentType("multipart/form-data;boundary=" + boundary);

        		Map<String, String> extraHeaders = new HashMap<String, String>();
        		extraHeaders.put("Content-Type", "multipart/form-data;boundary=" + boundary);
        		byte[] requestBody = bytearrayoutputstream.toByteArray();
        		byte[] response = HttpUtil.doRequest("POST", new URL(url), requestBody, extraHeaders);
        		s = new String(response, "UTF-8");
    		} catch (HttpStatusException hse) {
				// Any other HTTP error, or a 401 while OAuth is off, is rethrown at once without a
				// retry.
				if (isOauthEnabled() && hse.getStatusCode() == 401) {
					// Access token might have expired, so we'll try refreshing it.  But we
					// still want to throw the original exception if that operation fails.
					retry = (attempts == 1 && oauth.refreshAccessToken() && oauth.hasCredential());
					if (!retry) {
						// Clear the access token and refresh token.
						oauth.clearCredential();
						throw hse;
					}
				}
				else {
					throw hse;
				}
			} 
        }
        // The loop only ends normally after a successful request, so s holds the reply here; a
        // JSON parse error propagates undeclared through @SneakyThrows.
        JSONObject document = new JSONObject(s);
        // The overridable hooks decide what a failed reply looks like and which exception it turns
        // into.
        if (isErrorResponse(document)) {
        	throw createException(document);
        }
        return document;
    }
    	
    @SneakyThrows
    public JSONObject requestJson(String action, List<NameValuePair> formParams, boolean checkCache, boolean writeCache) {

        // The request carries location but the cache key built below does not, so the same action
        // and form values share one cache entry wherever the device is.
        String url = adl.getUrl();
        List<NameValuePair> params = buildParams(action, formParams, false);
        
        //
        // Load from cache if possible
        //
        String key = buildUrl(action, formParams);
        String s = null;
        boolean fromNetwork = false;
    	if (checkCache) {
    		// Unlike readCachedJson, checking here creates the cache if it does not exist yet.
    		s = getCache(true).get(key);
    	}
    	if (s == null) {
    		boolean retry = true;
    		int attempts = 0;
    		while (retry) {
    			retry = false;
    			attempts++;
	    		try {
	                ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>(params);
	                if (isOauthEnabled()) {
	                	oauth.addAuthParams(requestParams);
	                }
	            	s = HttpUtil.postForm(url, requestParams, null);
	    		} catch (Exception e) {
	    			// HttpUtil throws its HttpStatusException undeclared.
	    			if (!(e instanceof HttpStatusException)) throw e;
	    			HttpStatusException hse = (HttpStatusException) e;
					if (isOauthEnabled() && hse.getStatusCode() == 401) {
						// Access token might have expired, so we'll try refreshing it.  But we
						// still want to throw the original exception if that operation fails.
						retry = (attempts == 1 && oauth.refreshAccessToken() && oauth.hasCredential());
						if (!retry) {
							// Clear the access token and refresh token.
							oauth.clearCredential();
							throw hse;
						}
					}
					else {
						throw hse;
					}
				}
    		}
    		// Stays false on a cache hit, which stops the write below from storing text that came
    		// from the cache.
    		fromNetwork = true;
    	}
        JSONObject document = new JSONObject(s);
        if (isErrorResponse(document)) {
        	throw createException(document);
        }
        // Only fresh, non-error responses are cached.
        if (writeCache && fromNetwork) {
        	TextCache cache = getCache(true);
        	cache.put(key, s);
        }
        return document;
    }

    protected boolean isErrorResponse(JSONObject response) {
		// optString yields "" for a missing field, so a reply without "type" is not an error; only
		// "error" in any letter case is.
		String status = response.optString("type");
		return (status != null && status.equalsIgnoreCase("error"));
    }
    
	protected AbortException createException(JSONObject response) {
    	// A reply without "message" yields an exception with an empty message.
    	return new AbortException(response.optString("message"));
    }
	
	//===========================================================================
	// Public Methods
	//---------------------------------------------------------------------------
	public void clearCache() {
		// Passing false avoids creating an empty cache just to clear it.
		TextCache cache = getCache(false);
		if (cache != null) {
			cache.clear();
		}
	}
	
	public boolean isOauthEnabled() {
		return (oauth != null);
	}
	
	public OAuthClient getOauth() {
		return oauth;
	}

	public String getParamPrefix() {
		return paramPrefix;
	}
	
    //===========================================================================
    // Private Methods
    //---------------------------------------------------------------------------
	private TextCache getCache(boolean create) {
		// Every DomainScreen whose screen has the same type shares one cache found in the
		// ResourceCache registry by this name, e.g. type "collab" uses "domain-screen-collab".
		String name = "domain-screen-" + adl.getType();
		TextCache cache = (TextCache) ResourceCache.findByName(name);
		if (cache == null && create) {
			// Registered right after creation so later lookups by name, from this or any other
			// instance, find the same cache.
			cache = new TextCache(AdlApplication.getInstance(), name, AdlApplication.getInstance().getCacheDir(), -1L, -1L, true, 2);
			ResourceCache.register(cache);
		}
		return cache;
	}

	private List<NameValuePair> buildParams(String actionName, List<NameValuePair> formParams, boolean excludeLocation) {
        // Order: action, account, app, applet, mobile and email, then latitude and longitude
        // unless excluded, then the caller's form values, then whatever addFeatureParams appends;
        // null fixed values are sent as empty strings.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String account = AdlApplication.getInstance().getConfig().getParam("fmaccount");
        String app = AdlApplication.getInstance().getConfig().getParam("fmapp");
        String applet = "";
		if (AdlApplication.getInstance().getConfigProvider() != null) {
			applet = AdlApplication.getInstance().getConfigProvider().getName();
		}
		String email = AdlApplication.getInstance().getProfile().getString("email", null);
        String mobile = AdlApplication.getInstance().getProfile().getString("mobile", null);
        params.add(new BasicNameValuePair("action", actionName));
        params.add(new BasicNameValuePair("account", (account == null ? "" : account)));
        params.add(new BasicNameValuePair("app", (app == null ? "" : app)));
        params.add(new BasicNameValuePair("applet", (applet == null ? "" : applet)));
        params.add(new BasicNameValuePair("mobile", (mobile == null ? "" : mobile)));
        params.add(new BasicNameValuePair("email", (email == null ? "" : email)));
        if (! excludeLocation) {
        	params.add(new BasicNameValuePair("latitude", AdlApplication.getInstance().getLocationTracker().getLatitudeString()));
        	params.add(new BasicNameValuePair("longitude", AdlApplication.getInstance().getLocationTracker().getLongitudeString()));
        }
        // Form values are appended as given, so a form field named like a fixed parameter is sent
        // twice rather than replacing it.
        if (formParams != null) {
            for (NameValuePair nvp : formParams) {
            	params.add(nvp);
            }
        }
        AdlApplication.getInstance().addFeatureParams(params, paramPrefix, adl);
    	return params;
	}
	
    @SneakyThrows
    private String buildUrl(String actionName, List<NameValuePair> formParams) {
        String url = adl.getUrl();
        List<NameValuePair> params = buildParams(actionName, formParams, true);
        // E.g. a screen URL with action "list" gives "<url>?action=list&account=..." with every
        // value URL-encoded as UTF-8; in this class the result serves only as a cache key.
        return url + "?" + EntityUtils.toString(new UrlEncodedFormEntity(params, "UTF-8"));
    }

    
	/**
	 * Return the bytes for a file given the pathname. If the pathname has the
	 * "content" scheme, then the file will be resolved as a content URI. Otherwise
	 * the content is fetched through HttpUtil.
	 * @param pathname the pathname of the file
	 * @return the bytes content of the file
	 * @throws IOException in case of an error reading the file
	 */
	private byte[] readContent(String pathname) throws IOException {
		byte[] b;
    	Uri uri = Uri.parse(pathname);
    	// Only the "content" scheme goes through the ContentResolver; everything else, including a
    	// missing scheme, is handed to HttpUtil.getBytes.
    	if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("content")) {
        	ContentResolver cr = AdlApplication.getInstance().getContentResolver();
        	InputStream is = cr.openInputStream(uri);
        	try {
        		b = MediaUtil.readStream(is);
        	}
        	finally {
        		// Close errors are swallowed so they cannot hide the bytes already read or an
        		// exception thrown while reading.
        		try { is.close(); } catch (IOException ioe) { }
        	}
    	}
    	else {
    		b = HttpUtil.getBytes(pathname, null);
    	}
    	return b;
    }		

    /**
     * 64 characters: dash, underscore, digits, and lower- and upper-case letters, none of which is
     * a quote, space or line break in the part headers.
     */
    private static final char[] ALPHABET = 
    	    "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private String generateBoundary() {
		StringBuilder sb = new StringBuilder();
		SecureRandom r = new SecureRandom();
		int length = r.nextInt(11) + 30;  // a random size from 30 to 40
		for (int i = 0; i < length; ++i) {
			// Each character is drawn uniformly from the 64-character alphabet with a new
			// SecureRandom, so each position carries 6 random bits.
			sb.append(ALPHABET[r.nextInt(ALPHABET.length)]);
		}
		return sb.toString();
	}
}
