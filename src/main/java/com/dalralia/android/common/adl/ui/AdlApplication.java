/*
 * Sets up and holds the app-wide state of an ADL application: configuration, user data, the
 * preference profile, plugin classes, caches and the license and login flags. onCreate stores the
 * static instance and runs initialize, which builds the profile and plugin table, creates the data
 * stores and caches, then restores the authenticated and licensed flags from the profile. Settings
 * are resolved in layers: form-field actions (which the profile may override), then screen params,
 * then the selected applet's properties, then the ADL document's params. API calls join a method
 * path to the "fmapi" parameter. performUpgrade and reset clear cached and session state at graded
 * levels.
 */
package com.dalralia.android.common.adl.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Typeface;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.dalralia.android.common.adl.AdlDocument;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.activity.ActivityLifecycle;
import com.dalralia.android.common.adl.ui.activity.AdlNavigator;
import com.dalralia.android.common.adl.ui.activity.NoOpActivityListener;
import com.dalralia.android.common.adl.ui.background.BackgroundScheduler;
import com.dalralia.android.common.adl.ui.binder.BinderListActivity;
import com.dalralia.android.common.adl.ui.buildconfig.AppContext;
import com.dalralia.android.common.adl.ui.buildconfig.ConfigListActivity;
import com.dalralia.android.common.adl.ui.community.CommunityFormFactory;
import com.dalralia.android.common.adl.ui.community.CommunityMessageLoader;
import com.dalralia.android.common.adl.ui.dashboard.DashboardActivity;
import com.dalralia.android.common.adl.ui.datatable.DataTableClient;
import com.dalralia.android.common.adl.ui.datatable.DataTableSchemaCache;
import com.dalralia.android.common.adl.ui.domainscreen.collab.CollabRepository;
import com.dalralia.android.common.adl.ui.drupal.DrupalNodeLoader;
import com.dalralia.android.common.adl.ui.knowledgbase.CategoryStore;
import com.dalralia.android.common.adl.ui.knowledgbase.KbFormPluginFactory;
import com.dalralia.android.common.adl.ui.knowledgbase.KbSearchPlugin;
import com.dalralia.android.common.adl.ui.knowledgbase.KbTreePlugin;
import com.dalralia.android.common.adl.ui.plugin.leaderboard.LeaderboardPlugin;
import com.dalralia.android.common.adl.ui.plugin.leaderboard.TriviaFormFactory;
import com.dalralia.android.common.adl.ui.applet.AppletSelectorCache;
import com.dalralia.android.common.adl.ui.download.DownloadController;
import com.dalralia.android.common.adl.ui.products.ProductService;
import com.dalralia.android.common.adl.ui.products.TopProductsActivity;
import com.dalralia.android.common.callbacks.AnalyticsTracker;
import com.dalralia.android.common.callbacks.NoOpListener;
import com.dalralia.android.common.ui.imageloader.BitmapCache;
import com.dalralia.android.common.util.AbortException;
import com.dalralia.android.common.util.HttpUtil;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.MediaUtil;
import com.dalralia.android.common.util.ResourceCache;
import com.dalralia.android.common.util.ServiceException;
import com.dalralia.android.common.util.SystemSetup;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.x500.X500Principal;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Application holding the ADL app data, user data and settings, and providing plugin lookups, API access and license
 * checks.
 */
public class AdlApplication extends android.app.Application {

    /**
     * Log tag shared by the verbose license messages in renewLicense.
     */
    private static final String TAG = LogUtil.tagFor(AdlApplication.class);

    /**
     * Assigned in onCreate before initialize runs and cleared in onTerminate, so getInstance
     * returns null outside that span.
     */
    private static AdlApplication instance;

    /**
     * Subject of the standard Android debug signing certificate; isSignedWithDebugKey compares
     * each package signature against it.
     */
    private static final X500Principal DEBUG_CERT_PRINCIPAL = new X500Principal("CN=Android Debug,O=Android,C=US");

    /**
     * Returns true if the package is signed with the Android debug certificate.
     */
    private boolean isSignedWithDebugKey() {
        // Parses each package signature as an X.509 certificate and returns true on the first
        // whose subject equals the debug principal. A missing package or an unparsable certificate
        // is swallowed, and the method returns false; initialize uses the result to switch debug
        // logging.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] sigs = info.signatures;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            for (int i = 0; i < sigs.length; i++) {
                ByteArrayInputStream in = new ByteArrayInputStream(sigs[i].toByteArray());
                Certificate cert = cf.generateCertificate(in);
                if (((X509Certificate) cert).getSubjectX500Principal().equals(DEBUG_CERT_PRINCIPAL)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (CertificateException e) {
        }
        return false;
    }

    /**
     * Read-only application info used by getAccountName and getAppName, checked before the profile
     * fallback.
     */
    private AppInfo settings;

    /**
     * Plugin name to class name table: built-in entries from registerPlugins, overlaid by the
     * plugins.properties asset.
     */
    private Properties pluginProperties;

    /**
     * Persistent key/value store; it also holds the "authenticated" and "licenseValid" flags as
     * "1"/"0" and the lic.* results of renewLicense.
     */
    private PrefsStore profile;

    private AdlController appData;
    private UserDataStore userData;

    /**
     * authenticated and licensed mirror the profile values written by setAuthenticated and
     * setLicensed, so they survive restarts.
     */
    private boolean authenticated;
    private boolean licensed;
    private LocationTracker locationTracker;
    private AdlNavigator activityRouter;
    private ActivityLifecycle defaultController;

    /**
     * Keyed by asset path so that each font file is loaded once, by getTypeface.
     */
    private Map<String, Typeface> typefaceCache;

    /**
     * Runs from onCreate and again from reset. The profile must exist before the version is
     * written and before the flags are read back, and the plugin table must be loaded before any
     * getPluginClass call.
     */
    private void initialize() {
        try {
            // Decided first so that logging during the rest of setup already uses the right debug
            // setting.
            LogUtil.setDebugEnabled(isSignedWithDebugKey());

            SystemSetup.setup();

            settings = new AppInfo(this);
            profile = new PrefsStore(this);

            // The current version name is stored on every start.
            profile.putString("version", getVersionName());

            activityRouter = createActivityRouter();
            defaultController = createDefaultController();

            loadPlugins(this);

            appData = new AdlController();
            userData = new UserDataStore();
            locationTracker = new LocationTracker(this);
            typefaceCache = new HashMap<String, Typeface>();

            MediaUtil.init(this);
            ClickTracker.init(this);
            // Files left in the cache directory by the previous run are deleted on every start.
            ResourceCache.deleteFilesIn(getCacheDir());
            BitmapCache.registerDiskCache(this);
            DrupalNodeLoader.registerCache(this);
            AppContext.initCache(this);
            DataTableSchemaCache.init(this);
            AppletSelectorCache.register(this);
            DownloadController.initialize(this);
            CookieSyncManager.createInstance(this);

            // The ADL document and selected applet become readable through getAppData only once
            // appData reports itself initialized; the branches below test that.
            appData.onCreate(this);
            userData.initializeOfflineSafely(this);

            // Location tracking is turned on only when the ADL param "location" is exactly "1"; a
            // missing param or any other value such as "true" leaves it disabled.
            if (appData.isInitialized()) {
                String value = appData.getAdl().getParam("location");
                boolean enabled = (value != null && value.equals("1"));
                locationTracker.setEnabled(enabled);
            }
            else {
                userData.initializeOfflineSafely(this);
            }

            // With user data ready, the flags are restored from the profile (default "0").
            // Otherwise both are forced false, and the setters also write "0" back to the profile.
            if (userData.isInitialized()) {
                authenticated = getProfile().getString("authenticated", "0").equals("1");
                licensed = getProfile().getString("licenseValid", "0").equals("1");
            }
            else {
                setAuthenticated(false);
                setLicensed(false);
            }

            BackgroundScheduler.schedule(this);
        }
        catch (IOException e) {
            // Wrapping the IOException makes a setup failure abort application creation instead of
            // leaving half-built state.
            throw new IllegalStateException(e);
        }
    }

    public static AdlApplication getInstance() {
        return instance;
    }

    /**
     * Built-in registrations are written first, so a plugins.properties entry with the same key
     * replaces the built-in class. A missing asset is not an error. Any other read failure is
     * fatal, while a failure on close is ignored once loading is done.
     */
    private void loadPlugins(Context context) {
        pluginProperties = new Properties();
        registerPlugins(pluginProperties);
        try {
            InputStream pluginStream = context.getAssets().open("plugins.properties");
            try {
                pluginProperties.load(pluginStream);
            }
            finally {
                try {
                    pluginStream.close();
                }
                catch (IOException e) {
                }
            }
        }
        catch (FileNotFoundException e) {
        }
        catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setInstance(AdlApplication instance) {
        AdlApplication.instance = instance;
    }

    /**
     * Adds every entry whose key starts with prefix, with the prefix stripped. OAuth keys and
     * names already in params are skipped, so scopes applied earlier keep their values. For
     * example, with prefix "map." the key "map.zoom" is added as "zoom" unless a "zoom" pair is
     * already present.
     */
    private void copyPrefixedSettings(List<NameValuePair> params, String prefix, Map<String, String> settings) {
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                String name = entry.getKey().substring(prefix.length());
                if (isNotOAuthKey(name) && !containsParam(params, name)) {
                    params.add(new BasicNameValuePair(name, entry.getValue()));
                }
            }
        }
    }

    /**
     * Linear scan by exact, case-sensitive name match.
     */
    private boolean containsParam(List<NameValuePair> params, String name) {
        for (NameValuePair param : params) {
            if (param.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("DefaultLocale")
    public static int parseColor(String html) throws ServiceException {
        if (html == null) {
            throw new ServiceException("Not a valid color: " + html);
        }
        int result = 0;
        try {
            result = Color.parseColor(html);
        }
        catch (Exception e) {
            // fall back to hex digits with an optional 0x prefix
            html = html.toUpperCase();
            if (html.startsWith("0X")) {
                html = html.substring(2);
            }
            try {
                result = Integer.parseInt(html, 16);
                // Example: "0xff0000" becomes "FF0000", parsed as 0x00FF0000, then ORed to
                // 0xFFFF0000. Short inputs such as "ABC" also get full alpha: 0xFF000ABC.
                if (html.length() <= 6) {
                    // color was specified as 6 hex digits without
                    // alpha - we must set the alpha manually
                    result |= 0xFF000000;
                }
            }
            catch (NumberFormatException f) {
                throw new ServiceException("Not a valid color: " + html);
            }
        }
        return result;
    }

    /**
     * Names starting with "oauth-" are never copied into request parameters by the feature-param
     * helpers.
     */
    private boolean isNotOAuthKey(String key) {
        return !key.startsWith("oauth-");
    }

    private String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public AdlNavigator getActivityRouter() {
        return activityRouter;
    }

    /**
     * Overridable hook; the default listener does nothing. initialize calls it once and
     * getDefaultController returns the stored result.
     */
    protected ActivityLifecycle createDefaultController() {
        return new NoOpActivityListener();
    }

    public ActivityLifecycle getDefaultController() {
        return defaultController;
    }

    @SuppressWarnings("unchecked")
    public <T> Class<? extends T> getPluginClass(String name, Class<T> baseClass) throws AbortException {
        String className = pluginProperties.getProperty(name);
        if (className == null) {
            throw new AbortException("There is no class registered for plugin " + name);
        }
        else {
            try {
                Class<?> pluginClass = Class.forName(className);
                if (!baseClass.isAssignableFrom(pluginClass)) {
                    throw new AbortException("Class " + className + " registered for plugin " + name
                            + " is not a subclass of " + baseClass.getName());
                }
                // The unchecked cast is backed by the isAssignableFrom check just above.
                return (Class<? extends T>) pluginClass;
            }
            catch (ClassNotFoundException e) {
                throw new AbortException("Unable to find class " + className + " registered for plugin " + name);
            }
        }
    }

    /**
     * Resolves in order and returns the first hit. Action fields, then extra-action fields, return
     * the profile value under that name, with the field's own value as default. Next come the
     * screen param, then the selected applet's property, and last the ADL document param, which
     * may be null. This needs initialized app data, because getConfig and getConfigProvider throw
     * otherwise.
     */
    public String resolveSetting(String name, Screen screen) {
        for (FormField property : getConfig().getActions()) {
            if (property.getName().equals(name)) {
                return getProfile().getString(name, property.getValue());
            }
        }
        for (FormField property : getConfig().getExtraActions()) {
            if (property.getName().equals(name)) {
                return getProfile().getString(name, property.getValue());
            }
        }
        String result;
        if (screen != null) {
            result = screen.getParam(name);
            if (result != null) {
                return result;
            }
        }
        if (getConfigProvider() != null) {
            result = getConfigProvider().getProperty(name);
            if (result != null) {
                return result;
            }
        }
        return getConfig().getParam(name);
    }

    /**
     * Requests an API method path relative to the "fmapi" setting, with the given parameters as query string.
     * 
     * @return response content
     */
    public String getApi(String methodPath, List<NameValuePair> params) {
        // Example: fmapi "base" and methodPath "items" with params q=x give "base/items?q=x"; a
        // trailing slash on fmapi is not doubled.
        String effectiveUrl = getConfig().getParam("fmapi");
        if (effectiveUrl.charAt(effectiveUrl.length() - 1) != '/') {
            effectiveUrl += "/";
        }
        effectiveUrl += methodPath;
        if (params != null) {
            // Parameters are URL-encoded as UTF-8. When params is null, no "?" is appended at all.
            effectiveUrl += "?" + URLEncodedUtils.format(params, "UTF-8");
        }
        return HttpUtil.getString(effectiveUrl, null);
    }

    /**
     * Level 1 or below only trims caches and resets session-level state. Level 2 or higher also
     * flushes app data and collaboration sync times, and level 3 or higher removes all downloads.
     * reset passes 4, which takes every branch.
     */
    public void performUpgrade(int level) {
        ResourceCache.trimCachesToLevel(level);
        if (level >= 2) {
            // The OrNull getters skip the initialized check, so an upgrade can run even when app
            // or user data failed to initialize.
            getAppDataOrNull().flushAppData(this);
            CollabRepository.clearLastSyncTimes();
        }
        getUserDataOrNull().initializeOfflineSafely(this);
        HttpUtil.clearSessionCookies();
        DataTableSchemaCache.reset();
        DataTableClient.clearSessionCache();
        ProductService.resetInstance();
        AppletSelectorCache.reset();
        AppContext.resetInstance();
        MediaUtil.clearDownloads(this);
        CategoryStore.reset();
        DownloadController.getInstance().removeUnusedFiles();
        if (level >= 3) {
            DownloadController.getInstance().clearAll();
        }
    }

    /**
     * Empty hook; subclasses may override it to install a custom title bar.
     */
    public void setupCustomTitle(Activity activity) {
    }

    public void updateCustomTitle(Activity activity) {
    }

    /**
     * The trailing true is passed through unchanged to the controller's selection call, as in
     * selectAppletByShortName.
     */
    public void selectApplet(String key) throws ServiceException {
        getAppData().selectApplet(this, key, true);
    }

    public void selectAppletByShortName(String key) throws ServiceException {
        getAppData().selectAppletByShortName(this, key, true);
    }

    /**
     * Collects all configuration settings (both internal and literal) in the given screen or application scope that
     * begin with a given prefix string.
     */
    public void addFeatureParams(List<NameValuePair> params, String prefix, Screen screen) {
        for (FormField property : getConfig().getActions()) {
            if (property.getName().startsWith(prefix)) {
                String name = property.getName().substring(prefix.length());
                if (isNotOAuthKey(name)) {
                    String value = getProfile().getString(property.getName(), property.getValue());
                    params.add(new BasicNameValuePair(name, value));
                }
            }
        }
        for (FormField property : getConfig().getExtraActions()) {
            if (property.getName().startsWith(prefix)) {
                String name = property.getName().substring(prefix.length());
                if (isNotOAuthKey(name)) {
                    String value = getProfile().getString(property.getName(), property.getValue());
                    params.add(new BasicNameValuePair(name, value));
                }
            }
        }
        if (screen != null) {
            copyPrefixedSettings(params, prefix, screen.getParams());
        }
        if (getConfigProvider() != null) {
            copyPrefixedSettings(params, prefix, getConfigProvider().getProperties());
        }
        copyPrefixedSettings(params, prefix, getConfig().getParams());
    }

    public void saveSettings(Map<String, String> data, boolean deleteMissing) {
        getUserData().saveProperties(this, data, deleteMissing);
    }

    /**
     * Built-in plugin names mapped to their classes; subclasses can override this to register
     * more, and plugins.properties can still replace any of them.
     */
    protected void registerPlugins(Properties pluginProperties) {
        pluginProperties.setProperty("BinderViewController", BinderListActivity.class.getName());
        pluginProperties.setProperty("BuildConfigsViewController", ConfigListActivity.class.getName());
        pluginProperties.setProperty("Leaderboard", LeaderboardPlugin.class.getName());
        pluginProperties.setProperty("PlayGame", TriviaFormFactory.class.getName());
        pluginProperties.setProperty("ProductView", TopProductsActivity.class.getName());
        pluginProperties.setProperty("KBBrowse", KbTreePlugin.class.getName());
        pluginProperties.setProperty("KBPost", KbFormPluginFactory.class.getName());
        pluginProperties.setProperty("KBSearch", KbSearchPlugin.class.getName());
        pluginProperties.setProperty("PostCommunity", CommunityFormFactory.class.getName());
        pluginProperties.setProperty("ViewCommunity", CommunityMessageLoader.class.getName());
        pluginProperties.setProperty("Dashboard", DashboardActivity.class.getName());
    }

    /**
     * Persists immediately, so initialize can restore the flag on the next start once user data is
     * ready.
     */
    public void setLicensed(boolean licensed) {
        this.licensed = licensed;
        getProfile().putString("licenseValid", this.licensed ? "1" : "0");
    }

    /**
     * Blocks a feature only when all three hold: a non-empty "lic.url" is configured, the app is
     * not licensed, and the screen does not set "full-access" to "1". When blocked, it shows a
     * long toast with the ADL's "demo-access-popup-msg", or a built-in text, and returns false.
     */
    public boolean checkLicenseFeature(Activity context, Screen screen) {
        String checkLicenseUrl = getConfig().getParam("lic.url");
        String fullAccessSetting = screen != null ? screen.getParam("full-access") : null;
        boolean demoLicense = fullAccessSetting != null && fullAccessSetting.equals("1");
        if (checkLicenseUrl != null && !checkLicenseUrl.equals("") && !licensed && !demoLicense) {
            String message = getAppData().getAdl().getParam("demo-access-popup-msg");
            if (message == null) {
                message = "This feature is not available with the demo license.";
            }
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            return false;
        }
        else {
            return true;
        }
    }

    public AppInfo getSettings() {
        return settings;
    }

    /**
     * Needs the registered class to have an accessible no-argument constructor. Both reflection
     * failures are reported as the same AbortException.
     */
    public <T> T newPluginInstance(String name, Class<T> defaultClass) throws AbortException {
        Class<? extends T> factoryClass = getPluginClass(name, defaultClass);
        try {
            return factoryClass.newInstance();
        }
        catch (IllegalAccessException e) {
            throw new AbortException("Unable to instantiate class " + factoryClass.getName()
                    + " registered for plugin " + name);
        }
        catch (InstantiationException e) {
            throw new AbortException("Unable to instantiate class " + factoryClass.getName()
                    + " registered for plugin " + name);
        }
    }

    public String postApi(String methodPath, List<NameValuePair> params) {
        String effectiveUrl = getConfig().getParam("fmapi");
        // This has the same rule as getApi: "fmapi" must be non-empty, and exactly one slash
        // separates it from the method path.
        if (effectiveUrl.charAt(effectiveUrl.length() - 1) != '/') {
            effectiveUrl += "/";
        }
        effectiveUrl += methodPath;
        // An empty list is passed instead of null, so the form post always carries a parameter
        // list.
        if (params == null) {
            params = new ArrayList<NameValuePair>();
        }
        return HttpUtil.postForm(effectiveUrl, params, null);
    }

    /**
     * Same "1"/"0" persistence rule as setLicensed, read back by initialize.
     */
    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
        getProfile().putString("authenticated", this.authenticated ? "1" : "0");
    }

    /**
     * Not synchronized. Two callers that race on the same uncached path may each create a
     * Typeface, and the later put wins.
     */
    public Typeface getTypeface(String assetPath) {
        Typeface result = typefaceCache.get(assetPath);
        if (result == null) {
            result = Typeface.createFromAsset(getAssets(), assetPath);
            typefaceCache.put(assetPath, result);
        }
        return result;
    }

    public PrefsStore getProfile() {
        return profile;
    }

    /**
     * Throws rather than returning partly loaded data. Callers that must tolerate that state use
     * getAppDataOrNull.
     */
    public AdlController getAppData() {
        if (!appData.isInitialized()) {
            throw new IllegalStateException("Application data is uninitialized");
        }
        return appData;
    }

    /**
     * Without a configured "lic.url" the app counts as licensed. Offline and without a code, the
     * last stored "lic.status" decides. Otherwise the license server is queried and its JSON
     * answer replaces all lic.* profile entries. In every path the result is persisted through
     * setLicensed.
     */
    public boolean renewLicense(String code) throws UnsupportedEncodingException, JSONException {
        boolean result;
        String checkLicenseUrl = getConfig().getParam("lic.url");
        if (checkLicenseUrl != null && !checkLicenseUrl.equals("")) {
            if (!MediaUtil.isConnected() && code == null) {
                result = getProfile().getString("lic.status", "").equalsIgnoreCase("success");
            }
            else {
                LogUtil.verbose(TAG, "Renewing License");
                String account = getConfig().getParam("fmaccount");
                String app = getConfig().getParam("fmapp");
                String user = getMobileId();
                // The separator is '&' when lic.url already has a query. Example: "base?x=1"
                // becomes "base?x=1&acc=...&app=...&usr=...".
                String url = checkLicenseUrl
                        + (checkLicenseUrl.indexOf('?') >= 0 ? '&' : '?')
                        + "acc=" + URLEncoder.encode(account, "utf-8")
                        + "&app=" + URLEncoder.encode(app, "utf-8")
                        + "&usr=" + URLEncoder.encode(user, "utf-8");
                // An activation code is sent as "cod". Without a code, the group name is sent as
                // "grp", with null sent as an empty value.
                if (code != null) {
                    url += "&cod=" + URLEncoder.encode(code, "utf-8");
                }
                else {
                    String groupName = getGroupName();
                    if (groupName == null) {
                        groupName = "";
                    }
                    url += "&grp=" + URLEncoder.encode(groupName, "utf-8");
                }
                String content = HttpUtil.getString(url, null);
                JSONObject json = new JSONObject(content);
                // Missing response fields are stored as empty strings, so later reads never find
                // an entry from an older response.
                getProfile().putString("lic.status", nullToEmpty(json.optString("status", "")));
                getProfile().putString("lic.reason", nullToEmpty(json.optString("reason", "")));
                getProfile().putString("lic.id", nullToEmpty(json.optString("id", "")));
                getProfile().putString("lic.type", nullToEmpty(json.optString("type", "")));
                getProfile().putString("lic.groupKey", nullToEmpty(json.optString("groupKey", "")));
                getProfile().putString("lic.groupName", nullToEmpty(json.optString("groupName", "")));
                getProfile().putString("lic.groupDesc", nullToEmpty(json.optString("groupDesc", "")));
                getProfile().putString("lic.groupLevel", nullToEmpty(json.optString("groupLevel", "")));
                getProfile().putString("lic.expires", nullToEmpty(json.optString("expires", "")));
                // The status comparison ignores case, so "Success" and "SUCCESS" both count as
                // valid.
                result = getProfile().getString("lic.status", "").equalsIgnoreCase("success");
                LogUtil.verbose(TAG, "License " + (result ? "valid" : "invalid: " + json.optString("reason")));
            }
        }
        else {
            result = true;
        }
        setLicensed(result);
        return result;
    }

    public AdlController getAppDataOrNull() {
        return appData;
    }

    public UserDataStore getUserData() {
        if (!userData.isInitialized()) {
            throw new IllegalStateException("User data is uninitialized");
        }
        return userData;
    }

    /**
     * All four conditions must hold: both stores initialized, authenticated and licensed.
     */
    public boolean isSessionReady() {
        return appData.isInitialized() && userData.isInitialized() && isAuthenticated() && isLicensed();
    }

    public UserDataStore getUserDataOrNull() {
        return userData;
    }

    public AdlDocument getConfig() {
        return getAppData().getAdl();
    }

    /**
     * The currently selected applet, which may be null; resolveSetting and addFeatureParams check
     * for that before using it.
     */
    public Applet getConfigProvider() {
        return getAppData().getSelectedApplet();
    }

    /**
     * "defaultappletindex" picks the applet; empty, missing or non-numeric values fall back to 0.
     * Example: "2" returns the third item of the document's list.
     */
    public Applet getDefaultApplet() {
        int appletIndex = 0;
        String value = getConfig().getParam("defaultappletindex");
        if (value != null && !value.equals("")) {
            try {
                appletIndex = Integer.parseInt(value);
            }
            catch (NumberFormatException e) {
            }
        }
        return getConfig().getItems().get(appletIndex);
    }

    public Map<String, String> getUserDataMap() {
        return getUserData().getProperties();
    }

    public void refreshUserData() throws IOException, ParserConfigurationException, SAXException {
        getUserData().refresh(this);
    }

    /**
     * The mobile id stored in the profile under "mobile", or null if none is stored; renewLicense
     * sends it as "usr".
     */
    public String getMobileId() {
        return profile.getString("mobile", null);
    }

    public String getGroupName() {
        String node = null;
        return node;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AdlApplication.setInstance(this);
        initialize();
    }

    @Override
    public void onTerminate() {
        // User data is saved before app data stops, and the static instance is cleared last, so
        // later getInstance calls return null.
        userData.save(this);
        appData.onStop(this);
        AdlApplication.setInstance(null);
        super.onTerminate();
    }

    public String getAccountName() {
        // A non-empty value from the application info wins; otherwise the profile's "account"
        // entry is used, or an empty string if neither exists. getAppName follows the same rule
        // with "appname".
        String result = getSettings().getInfo("DalraliaADLAccountName");
        if (result == null || result.equals("")) {
            result = getProfile().getString("account", "");
        }
        return result;
    }

    public String getAppName() {
        String result = getSettings().getInfo("DalraliaADLAppName");
        if (result == null || result.equals("")) {
            result = getProfile().getString("appname", "");
        }
        return result;
    }

    /**
     * Clearing the profile first makes initialize restore nothing, so both flags come back false.
     * The level-4 upgrade then clears every cache and download.
     */
    public void reset() {
        profile.clear();
        initialize();
        performUpgrade(4);
    }

    /**
     * Zero means no custom title layout; subclasses may return a layout resource id.
     */
    public int getCustomTitleLayoutId() {
        return 0;
    }

    /**
     * Default tracker does nothing; subclasses may return a real one.
     */
    public AnalyticsTracker createTracker() {
        return new NoOpListener();
    }

    public boolean isLicensed() {
        return licensed;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public LocationTracker getLocationTracker() {
        return locationTracker;
    }

    /**
     * Returns version name for the package of the Application.
     */
    public String getVersionName() {
        // Falls back to "0.0.0" when the package cannot be found; getVersionCode likewise falls
        // back to 0.
        String result = "0.0.0";
        try {
            result = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    /**
     * Returns version code for the package of the Application.
     */
    public int getVersionCode() {
        int result = 0;
        try {
            result = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    /**
     * Overridable hook, called once by initialize; getActivityRouter returns the stored result.
     */
    protected AdlNavigator createActivityRouter() {
        return new AdlNavigator();
    }

}
