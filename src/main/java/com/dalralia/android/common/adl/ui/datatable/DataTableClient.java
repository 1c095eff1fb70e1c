package com.dalralia.android.common.adl.ui.datatable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.oauth.OAuthClient;
import com.dalralia.android.common.adl.ui.oauth.OAuthConfig;
import com.dalralia.android.common.util.TextCache;
import com.dalralia.android.common.util.HttpStatusException;
import com.dalralia.android.common.util.HttpUtil;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ResourceCache;
import com.dalralia.android.common.util.ServiceException;
import com.dalralia.android.common.util.StringUtils;

/**
 * Client library for making requests to the datatable endpoint
 */
public class DataTableClient {

	/** String identifying this class for informational purposes, derived from the simple name of the class */
	private static final String TAG = LogUtil.tagFor(DataTableClient.class);

    /**
     * Screen whose params are checked first when resolving credentials.
     */
    private Screen context;
    /**
     * Datatable url, optionally followed by #id; the part before '#' is also the session cache
     * key.
     */
    private String tableRef;
  
    /** Oauth client used to authenticate with the server. Null if the request is not OAuth authenticated */
    private OAuthClient oauthClient;

    /**
     * Prefix added to a credential name when it is not found directly in the screen params.
     */
    private String credentialPrefix;
	
	/** 
	 * Construct a client for the specified datatable.
	 * 
	 * @param context The screen with the current activity
	 * @param tableRef The datatable url for the service, optionally followed by #id to select a table
	 * @param credentialPrefix Name prefix for screen parameters variables that contain login credentials
	 * @throws ServiceException
	 */
	public DataTableClient(Screen context, String tableRef, String credentialPrefix) throws ServiceException {
		this.context=context;
		this.tableRef=tableRef;
		this.credentialPrefix=credentialPrefix;
		
		// OAuth is enabled only when a non-empty oauth-clientid credential resolves; otherwise
		// oauthClient stays null and requests go out without OAuth params.
		boolean hasOAuth=false;
		String clientId=getCredential("oauth-clientid");
		hasOAuth=( clientId!=null && !clientId.equals("") );
		if( hasOAuth ) {
			oauthClient=new OAuthClient(new OAuthConfig(context, credentialPrefix));
		}
	}
	
    /**
     * Build a url to directly access the server api. The url contains all the 
     * params needed. This is useful if you want to use the url without parsing it (ie for
     * the media cache). The params are url encoded for the query string. 
     * 
     * @param action Action to perform (ie read, list, create, etc)
     * @param params List parameters
     * @return Url to perform the operation. Null if an error occurs.
     */
    private String buildUrl(String action, List<NameValuePair> params) {
    	// Used as a cache key, so it stays null on encoding errors and callers then skip the cache
    	// entirely.
    	String url=null;
    	try {
			String apiUrl=getSchema().getApi();
			// The fixed "cache" session id and noLocation=true keep the key stable across logins
			// and device movement, so the same query maps to the same entry.
			params=buildParams(action, "cache", params, true);
			url=apiUrl+"?"+EntityUtils.toString(new UrlEncodedFormEntity(params, "UTF-8"));
    	
    	} catch(UnsupportedEncodingException e) {
    		// This should be impossible.
    	} catch(IOException e) {
    		// This should be impossible.
    	}
    	return url;
    }

	/**
	 * Wraps parameters from the caller with parameters required by the server side
	 * 
	 * @param action Action to perform, or null if none is needed
	 * @param sessionId Session to access the server, or null if none is needed
	 * @param queryParams Parameters used by the object / object type
	 * @param noLocation True if not to automatically append latitude and longitude parameters
	 * @return parameter list
	 */
	private List<NameValuePair> buildParams(String action, String sessionId, List<NameValuePair> queryParams, boolean noLocation) {
		// Order is fixed: action and session first, then account, app and profile fields, then
		// location, then caller params, and feature params last.
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		
		String account=AdlApplication.getInstance().getConfig().getParam("fmaccount");
		String app=AdlApplication.getInstance().getConfig().getParam("fmapp");
		String applet="";
		if (AdlApplication.getInstance().getConfigProvider()!=null) {
			applet=AdlApplication.getInstance().getConfigProvider().getName();		
		}
		String email=AdlApplication.getInstance().getProfile().getString("email", null);
		String mobile=AdlApplication.getInstance().getProfile().getString("mobile", null);
		
		if( action!=null ) params.add(new BasicNameValuePair("action", action));
		if( sessionId!=null ) params.add(new BasicNameValuePair("sessionid", sessionId));
		// Missing config or profile values are sent as empty strings rather than omitted, so the
		// server always sees every key.
		params.add(new BasicNameValuePair("account",account!=null?account:""));
		params.add(new BasicNameValuePair("app",app!=null?app:""));
		params.add(new BasicNameValuePair("applet",applet!=null?applet:""));
		params.add(new BasicNameValuePair("mobile",mobile!=null?mobile:""));
		params.add(new BasicNameValuePair("email",email!=null?email:""));
		if (!noLocation) {
			params.add(new BasicNameValuePair("latitude",AdlApplication.getInstance().getLocationTracker().getLatitudeString()));
			params.add(new BasicNameValuePair("longitude",AdlApplication.getInstance().getLocationTracker().getLongitudeString()));
		}
		if (queryParams!=null) {
			for(NameValuePair param : queryParams) {
				params.add(param);
			}
		}
		// Credential prefix is handed to the feature params hook so it can look up this client's
		// own settings.
		AdlApplication.getInstance().addFeatureParams(params, getCredentialPrefix(), context);
		return params;
	}

	/**
	 * Call a datatable api
	 * @param action Action (ie read, create, etc). Can be null if requesting the schema
	 * @param table Table to perform the action on. Can be null if requesting the schema
	 * @param sessionId Session to access the server. Can be null if requesting login or schema
	 * @param params Custom parameters
	 * @return JSONObject with the server side response
	 */
	private JSONObject invokeApi(String action, String table, String sessionId, List<NameValuePair> params) {
		// Loops until a call succeeds; every failure path throws, so the only repeat is one
		// AccessDenied retry after an OAuth token refresh.
		boolean ok=false;
		JSONObject object=null;
		try {
			String apiUrl=getSchema().getApi();
			List<NameValuePair> allParams=buildParams(action, sessionId, params, false);
			
			LogUtil.verbose(TAG, "DataTableClient.invokeApi: "+action+" "+table+ " "+new UrlEncodedFormEntity(params, "UTF-8"));
			for(int attempt=1; !ok; attempt++) {	
				try {
					// Auth params are rebuilt on each attempt from a fresh copy so a refreshed
					// token replaces the old one instead of being appended twice.
					List<NameValuePair> authParams=new ArrayList<NameValuePair>(allParams);
					if (hasOAuth()) {
						oauthClient.addAuthParams(authParams);
					}
					String response=HttpUtil.postForm(apiUrl, authParams, null);

					object=new JSONObject(response);
					String status=object.optString("status");
					// A missing or empty status counts as success; any other value besides
					// "success" (case-insensitive) becomes a DataTableException.
					if( status!=null && !status.equals("") && !status.equalsIgnoreCase("success")) {
						throw new DataTableException(object);
					}
					ok=true;
				} catch(DataTableException error) {
					if(error.getCode().equals("AccessDenied")) {		
						
						// Retry once after refreshing the access token
						boolean retryRequest=false;
						if (hasOAuth()) {
							// Retries only on the first attempt and only if the refresh succeeds
							// and leaves a credential, so at most two requests are made.
							retryRequest=(attempt==1) && oauthClient.refreshAccessToken();
							retryRequest=retryRequest && oauthClient.hasCredential();
							if( !retryRequest ) {
								// A failed refresh drops the stored credential so the next request
								// does not reuse a rejected token.
								oauthClient.clearCredential(); 
							}
						}
						
						if( !retryRequest ) {
							throw error;
						}
					} else {
						throw error;
					}
				}
			}
		} catch(DataTableException error) {
			// Rethrow any error we caught in the loop
			throw error;
		} catch(Exception error) {
			// Wrap any other error, such as an invalid JSON response
			throw new DataTableException(error);
		}
		return object;
	}

	/*
	 * Request json from the datatable api. If requesting the schema, set action, table and params to null.
	 * Table is used for cache management. The cache key
	 * is built using the table name, the action and the parameters; this ensures
	 * that all list queries are cached uniquely. 
	 */
	private JSONObject requestWithCache(String action, String table, List<NameValuePair> params, boolean useCache, boolean writeToCache) {
		
		// Return the cached value, if present
		JSONObject result=null;
		// The key is the full request url including action and params, so each distinct list query
		// gets its own cache entry.
		String cacheKey=buildUrl(action, params);

		// A null key disables both reading and writing the cache for this request.
		if (useCache && cacheKey!=null) {
			try {
				TextCache entry=getCache(table);
				String value=entry.get(cacheKey);
				if (value!=null) {
					return new JSONObject(value);
				}
			} catch(JSONException e) {
				LogUtil.verboseWithCause(TAG, "Cached result is not a valid JSON object", e);
				//If we get an error parsing the json, just ignore it
			}
		}
	
		// Invoke the service to fetch from the server
		final int maxAttempts=2;
		// Two attempts allow one session timeout: the first clears the session and the second logs
		// in again before calling.
		DataTableException lastException=null;
		for(int attempt=0; result==null && attempt<maxAttempts; attempt++) {
			// Make sure we are logged in; we stay logged in unless we encounter an expired session error
			if( getSessionId()==null ) {
				// Login throws on failure, so a missing session never reaches invokeApi silently.
				login();
			}
			// Call the service with the current session
			try {
				result=invokeApi(action, table, getSessionId(), params);
			} catch(DataTableException error) {
				// Only SessionTimedOut is retried; any other error is rethrown at once.
				if(error.getCode().equals("SessionTimedOut")) {
					lastException=error;
					// Clear the expired session so that the next attempt logs in again
					saveSessionId(null);
				} else {
					throw error;
				}
			}
		}
		// If we could not fetch the params successfully throw an exception
		if( result==null ) {
			throw lastException;
		}

		// Update the cache with the results.
		if (writeToCache && cacheKey!=null && result!=null) {
			TextCache entry=getCache(table);
			entry.put(cacheKey, result.toString());
		}
		
		return result;
	}
	
	/**
	 * Return true if this is a character that is part of a json identifier
	 * 
	 * @param c Character
	 * @return True if a json identifier char
	 */
	private boolean isIdentifierChar(char c) {
		// Matches [A-Za-z0-9_$] in ASCII only; accented letters end a token.
		return ((c>='A' && c<='Z') || (c>='a' && c<='z') || (c>='0' && c<='9') || c=='_' || c=='$');
	}
	
	/** 
	 * Return a cache entry to be used for the specified table; the service endpoint is used to make sure
	 * that we only return cached entries for the currently configured server.
	 * 
	 * @param table Table name
	 * @return Cache entry
	 */
	private TextCache getCache(String table) {
		// The api url is part of the name so entries from a different server are never returned;
		// the table suffix lets a single table's cache be cleared alone.
		String cacheName="datatable-"+getSchema().getApi()+(table!=null?"#"+table:"");
		TextCache entry=(TextCache)ResourceCache.findByName(cacheName);
		if (entry==null) {
			// Created on first use and registered so later calls with the same name share one
			// entry.
			entry=new TextCache(AdlApplication.getInstance(), cacheName, AdlApplication.getInstance().getCacheDir(), -1, -1, true, 2);
			ResourceCache.register(entry);
		}
		return entry;
	}
	
	/** Cache of session ids, By default the session id is cached until the application restarts.*/
	private static final Map<String,String> sessionIds = new HashMap<String,String>();
	
	/**
	 * Clear any cached sessions forcing a new login next time a call is requested
	 */
	public static void clearSessionCache() {
		// Locked because the map is static and shared by every client instance.
		synchronized(sessionIds) {
			sessionIds.clear();
		}
	}
	
	/**
	 * Login to the server
	 */
	private void login() {
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		// Each auth key is taken from the user profile first, then from the credentials; a key
		// with no value in either aborts login with AccessDenied.
		for(String key : getSchema().getAuth()) {
			String value=AdlApplication.getInstance().getProfile().getString(key, null);
			if( value==null ) {
				value=getCredential(key);
			}
			if( value==null ) {
				throw new DataTableException("AccessDenied", "Could not find value for credential "+key);
			}
			params.add(new BasicNameValuePair(key,value));
		}
		// Login is called without a session id, and its result is stored under this table's key
		// for later calls.
		JSONObject result=invokeApi("login", null, null, params);
		String sessionId;
		try {
			sessionId=result.getString("sessionid");
		} catch(JSONException e) {
			// Any error interpreting the response is handled here
			throw new DataTableException("InternalError", "Login api did not return a sessionid");
		}
		saveSessionId(sessionId);
	}

	/**
	 * Get the screen context
	 * 
	 * @return Screen with the current activity
	 */
	public Screen getContext() {
		return context;
	}
	
	/**
	 * Replace all instances of the matching keys with their values;
	 * keys are written as @name and the name can be only c-identifier type characters [a-zA-Z0-9_$]
	 * 
	 * @param s String containing text to replace
	 * @param values Map of key/value pairs in the text to replace
	 * @return String with all tokens replaced
	 */
	public String replaceTokens(String s, Map<String, String> values) {
		// Null, empty input or a null map returns s unchanged.
		if (s!=null && !s.equals("") && values!=null) {
			StringBuilder builder=new StringBuilder();
			int index=0;
			while(true) {
				// Look for the next reference key in the name
				int start=s.indexOf("@", index);
				if (start<0) {
					break;
				}
				// Get the ref
				builder.append(s.substring(index,start));
				index=start+1;
	            // The key runs until the first non-identifier character, so "@name." replaces only
	            // "name".
	            while( index<s.length() && isIdentifierChar(s.charAt(index)) ) {
	            	index++;
	            }
	            if (index>(start+1)) {
	            	String key=s.substring(start+1,index);
	            	String value=values.get(key);
	            	if (value!=null) {
	            		builder.append(value);
	            	} else {
	            		builder.append('@');
	            		builder.append(key);
	            	}
	            } else {
	            	// A lone '@' with no identifier after it is copied through unchanged.
	            	builder.append('@');
	            }
			}
			// Appends the text after the last token.
			s=builder.append(s.substring(index)).toString();
		}
		return s;
	}

	/**
	 * Read from the table
	 * 
	 * @param table Table name
	 * @param id Id of the row to read
	 * @param useCache True if to use a cached version of the response
	 * @return Server response containing the row read
	 */
	public JSONObject read(String table, String id, boolean useCache) {
		if (table==null || table.equals("")) {
			throw new DataTableException("InvalidArgument", "Datatable 'read' action requires a non empty 'table' parameter.");
		} else if (id==null || id.equals("")) {
			throw new DataTableException("InvalidArgument", "Datatable 'read' action requires a non empty 'id' parameter.");
		}
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("table", table));
		params.add(new BasicNameValuePair("id", id));
        // Reads are always written to the cache, even when useCache is false, so a forced refresh
        // updates the stored copy.
        return requestWithCache("read", table, params, useCache, true);
	}

	/** 
	 * List rows in the table
	 * 
	 * @param table Flat file or database table name
	 * @param fields Column names of the fields to return. If null, the standard list fields are returned
	 * @param search Search pattern to match rows
	 * @param filter Filter to use
 	 * @param orderBy Sort order to use
	 * @param offset Offset of rows to skip
	 * @param length Max number of rows returned, or 0 to leave it unset
	 * @param additionalColumns Additional column names, sent as a comma separated list
	 * @param useCache Cache pull results
	 * @return JSON object representing the result
	 */
	public JSONObject list(String table, List<String> fields,  String search, String filter, String orderBy, int offset, int length, List<String> additionalColumns, boolean useCache) {
		if (table==null || table.equals("")) {
			throw new DataTableException("InvalidArgument", "Datatable 'list' action requires a non empty 'table' parameter.");
		}
    	
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("table", table));

		// Add query parameters
		if (fields!=null && fields.size()>0) {
			String value=StringUtils.join(fields, ',');
			params.add(new BasicNameValuePair("fields", value));
		}
		if (search!=null && search.length()>0) {
			params.add(new BasicNameValuePair("search", search));
		}
		if (filter!=null && filter.length()>0) {
			params.add(new BasicNameValuePair("filter", filter));
		}
		if( orderBy!=null && orderBy.length()>0 ) {
			params.add(new BasicNameValuePair("orderby", orderBy));
		}
		// Zero or negative offset and length are not sent, leaving the server defaults.
		if (offset>0) {
			params.add(new BasicNameValuePair("offset", ""+offset));
		}
		if (length>0) {
			params.add(new BasicNameValuePair("length", ""+length));
		}
		if (additionalColumns!=null && additionalColumns.size()>0) {
			params.add(new BasicNameValuePair("additionalcolumns", StringUtils.join(additionalColumns, ',')));
		}
		return requestWithCache("list", table, params, useCache, true);
	}

	
	/**
	 * Create a row in a table
	 * 
	 * @param table Table name
	 * @param row Row to add
	 * @return Row created
	 */
	public JSONObject create(String table, JSONObject row) {
		if (table==null || table.equals("")) {
			throw new DataTableException("InvalidArgument", "Datatable 'create' action requires a non empty 'table' parameter.");
		} else if (row==null) {
			throw new DataTableException("InvalidArgument", "Datatable 'create' action requires a non null 'row' parameter.");
		}
		
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("table", table));
		params.add(new BasicNameValuePair("row", row.toString()));
        // Writes bypass the cache, and afterwards the whole table cache is cleared so later reads
        // and lists see the change.
        JSONObject result=requestWithCache("create", table, params, false, false);
        TextCache entry=getCache(table);
        entry.clear();
        return result;
	}
	
	/**
	 * Resolve any list item labels for fields in the schema
	 * 
	 * @param table Table
	 * @param action Action
	 * @param values Field values
	 * @param useCache Cache pull results
	 * @exception DataTableException if an error occurs
 	 */
	public void resolveListLabels(TableSchema table, String action, Map<String, String> values, boolean useCache) throws DataTableException {
		try {
			for(DataTableField field : table.getFields()) {
				// Only fields with a list source that are allowed for this action are resolved;
				// the others keep their current list items.
				if( field.getListSource()!=null && field.isAllowed(table, action)) {
					List<String> listItems=new ArrayList<String>();
					// The list source is a comma-separated list of table references, and items
					// from all of them end up in one list.
					StringTokenizer st=new StringTokenizer(field.getListSource(), ",");
					while(st.hasMoreTokens()) {
						String tableName=st.nextToken();
						String nameField="";
						int i=tableName.indexOf("|");
						if( i>0 ) {
							nameField=tableName.substring(i+1).trim();
							tableName=tableName.substring(0, i).trim();
						}
					
						// Replace any embedded tokens in the name field
						nameField=replaceTokens(nameField, values);
						
						DataTableSchema s=getSchema();
						TableSchema lookupTable=s.findTable(tableName);
						
						// Unknown tables are logged and skipped rather than failing the whole
						// resolve.
						if( lookupTable!=null ) {
							if (field.isListExternal()) {
								// Only resolve the label of the row selected in the field
								String id=values!=null?values.get(field.getName()):null;
								if( id!=null && !id.equals("") ) {
									String rowId=null;
									String rowName=null;
									// A keyvalue field may already hold a JSON {key, value} pair,
									// which avoids a server read; if it cannot be parsed the row
									// is read instead.
									if(field.getValueType().equalsIgnoreCase("keyvalue") ) {
										try {
											JSONObject json=new JSONObject(id);
											rowId=json.getString("key");
											rowName=json.getString("value");
										} catch(JSONException e) {
											rowId=null;
										}
									}
									if( rowId==null || rowName==null ) {
										LogUtil.verbose(TAG, "Reading one list item label for field "+field.getName()+" from table "+tableName+" and row "+id);
										JSONObject row=read(tableName, id, useCache).optJSONObject("row");
										if( row!=null ) {
											rowId=row.getString(lookupTable.getRowId());
											rowName=row.getString(lookupTable.getRowName());
										}
									}
									if( rowId!=null && rowName!=null ) {
										// Items are stored as flat pairs: id then label, e.g.
										// ["7","Red","9","Blue"].
										listItems.add(rowId);
										listItems.add(rowName);
									}
								}
							} else {
								LogUtil.verbose(TAG, "Reading all list item labels for field "+field.getName()+" from table "+tableName);
								List<String> listFields=new ArrayList<String>();
								listFields.add(lookupTable.getRowId());
								listFields.add(lookupTable.getRowName());
								JSONObject results=list(tableName, listFields, nameField, null, null, 0, 0, null, useCache);
								JSONArray rows=results.getJSONArray("rows");
								for(int i2=0; i2<rows.length(); i2++) {
									JSONObject row=rows.getJSONObject(i2);
									listItems.add(row.getString(lookupTable.getRowId()));
									listItems.add(row.getString(lookupTable.getRowName()));
								}
							}
						} else {
							LogUtil.warning(TAG, "Unknown table reference "+tableName+" in field "+field.getName());
						}
					}
					
					// Write the results to the field for future use
					field.setListItems(listItems.toArray(new String[listItems.size()]));
				}
			}
		} catch(JSONException e) {
			throw new DataTableException(e);
		}
	}

	/**
	 * Update the name of the datatable based on the current id
	 * @param id Primary key of the datatable instance
	 */
	public void setId(String id) {
		// Drops any existing id first, so "url#a" becomes "url#b", not "url#a#b".
		tableRef=getTable()+"#"+id;
	}

	/**
	 * Get datatable reference used to access this flat file
	 * @return datatable reference
	 */
	public String getTableRef() {
		return tableRef;
	}

	/**
	 * Update the specified row
	 * 
	 * @param table Flat file or database table name
	 * @param row Row to update
	 * @return Row that was updated
	 */
	public JSONObject update(String table, JSONObject row) {
		if (table==null || table.equals("")) {
			throw new DataTableException("InvalidArgument", "Datatable 'update' action requires a non empty 'table' parameter.");
		} else if (row==null) {
			throw new DataTableException("InvalidArgument", "Datatable 'update' action requires a non null 'row' parameter.");
		}
		
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("table", table));
		params.add(new BasicNameValuePair("row", row.toString()));
        JSONObject result=requestWithCache("update", table, params, false, false);
	
        TextCache entry=getCache(table);
        entry.clear();
        return result;
	}

	/**
	 * Delete a row in the table
	 * 
	 * @param table Table name
	 * @param row Row to delete
	 * @return Server response
	 */
	public JSONObject delete(String table, JSONObject row) {
		if (table==null || table.equals("")) {
			throw new DataTableException("InvalidArgument", "Datatable 'delete' action requires a non empty 'table' parameter.");
		} else if (row==null) {
			throw new DataTableException("InvalidArgument", "Datatable 'delete' action requires a non null 'row' parameter.");
		}
		
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("table", table));
		params.add(new BasicNameValuePair("row", row.toString()));
        JSONObject result=requestWithCache("delete", table, params, false, false);
        
        TextCache entry=getCache(table);
        entry.clear();
        return result;
	}
	
	/** Schema fetched from the server for the datatable */
	private DataTableSchema schema;
	
	/** Get currently loaded schema for the datatable */
	public DataTableSchema getSchema() {
		// Callers must call loadSchema first; most requests depend on the schema's api url.
		if( schema==null ) {
			throw new IllegalStateException("Datatable schema has not yet been loaded.");
		}
	
		return schema;
	}
	
	/**
	 * Load the schema from the datatable. The schema is fetched from the datatable url
	 * with the standard parameters added to the query string.
	 */
	public void loadSchema() {
		try {
			// Clear the current schema before fetching it again
			schema=null;
			String url=getTable();
			List<NameValuePair> params=buildParams(null, null, null, false);
			UrlEncodedFormEntity entity=new UrlEncodedFormEntity(params, "UTF-8");
			// Params go on the query string, joined with '&' if the url already has one.
			url=url+(url.indexOf('?')>=0?"&":"?")+EntityUtils.toString(entity);
			
			boolean ok=false;
			for(int attempt=1; !ok; attempt++) {	
				try {
					String postData=null;
					if (hasOAuth()) {
						// OAuth params travel only in the post data, so the url stays the same key
						// for the schema cache.
						List<NameValuePair> authParams=new ArrayList<NameValuePair>(params);
						oauthClient.addAuthParams(authParams);
						postData=EntityUtils.toString(new UrlEncodedFormEntity(authParams, "UTF-8"));
					}
		
					schema=DataTableSchemaCache.getInstance().getSchema(url, postData);

					ok=true;
					
				} catch(HttpStatusException e) {
					boolean retryRequest=false;
					if (e.getStatusCode()==401) {
						
						// Retry once after refreshing the access token
						if (hasOAuth()) {
							// Same single retry rule as invokeApi: one refresh on the first 401,
							// otherwise the credential is cleared and the error rethrown.
							retryRequest=(attempt==1) && oauthClient.refreshAccessToken();
							retryRequest=retryRequest && oauthClient.hasCredential();
							if (!retryRequest) {
								oauthClient.clearCredential(); 
							}
						}
						
						if (!retryRequest) {
							throw e;
						}
					} else {
						throw e;
					}
				}
			}
		} catch(Throwable error) {
			// Pass any error on to the caller unchanged
			throw rethrow(error);
		}
	}
	
	/**
	 * Throw the given error without declaring it
	 * 
	 * @param thrown Error to throw
	 * @return Never returns
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets any Throwable be thrown from a method with no throws clause; the
		// return type only lets callers write "throw rethrow(e)".
		throw (T) thrown;
	}
	
   /**
     * Return the id of the table
     * @return Id, or null if the id is not set.
     */
    public String getId() {
    	String id=null;
		int i=tableRef.indexOf('#');
		// A '#' at position 0 is not treated as an id separator.
		if (i>0) {
			id=tableRef.substring(i+1);
		}
		return id;
    }

    public String getCredentialPrefix() {
		return credentialPrefix;
	}
    
	/**
	 * Get the datatable reference without the id. This does not check to make sure the table still exists, so use 
	 * DataTableSchema.findTable if you need to make sure of it.
	 * @return Table name
	 */
	public String getTable() {
		int i=tableRef.indexOf('#');
		return (i>0)?tableRef.substring(0,i):tableRef;
	}
	
	/**
	 * Get current table of the datatable schema using the current id
	 * to select the exact table, or the first table if no id is set.
	 * @return Table schema
	 * @exception ServiceException if the table could not be found
	 */
	public TableSchema getCurrentTable() throws ServiceException {
		TableSchema result;
		String id=getId();
		if( id!=null ) {
			result=getSchema().findTable(id);
			if (result==null) {
				throw new ServiceException("Unable to find table named "+id);
			}
		} else {
			// With no id set, the first table of the schema is used.
			if (getSchema().getTables().size()==0) {
				throw new ServiceException("Datatable schema has no tables");
			}
			result=getSchema().getTables().get(0);
		}
		return result;
	}

	/**
	 * Get the current session id
	 * 
	 * @return Session id
	 */
	public String getSessionId() {
		synchronized(sessionIds) {
			// Sessions are keyed by the table url without the id, so clients for different ids of
			// one datatable share a session.
			return sessionIds.get(getTable());
		}
	}

	/**
	 * Save the specified session id for future use
	 * 
	 * @param sessionId Session id, or null to clear the current session
	 */
	public void saveSessionId(String sessionId) {
		synchronized(sessionIds) {
			sessionIds.put(getTable(), sessionId);
		}		
	}

	/**
	 * Get the credential associated with this client
	 * @param credentialName Name to return
	 */
	public String getCredential(String credentialName) {
		// Screen params take precedence over the prefixed application setting.
		String credential=getContext().getParam(credentialName);
		if( credential==null ) {
			String name=(credentialPrefix+credentialName);
			credential=AdlApplication.getInstance().resolveSetting(name, context);
		}
		return credential;
	}

	/**
	 * Return true if the client is OAuth authenticated
	 * 
	 * @return True if has oauth
	 */
	public boolean hasOAuth() {
		return oauthClient!=null;
	}

	/**
	 * Return OAuth client or null if not oauth authenticated
	 * 
	 * @return OAuth client or null
	 */
	public OAuthClient getOAuthClient() {
		return oauthClient;
	}
		
}
