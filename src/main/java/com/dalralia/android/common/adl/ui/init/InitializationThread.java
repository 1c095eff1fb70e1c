package com.dalralia.android.common.adl.ui.init;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.AdlController;
import com.dalralia.android.common.adl.ui.ClickTracker;
import com.dalralia.android.common.adl.ui.UserDataStore;
import com.dalralia.android.common.adl.ui.activity.AppIntentActivity;
import com.dalralia.android.common.adl.ui.background.BackgroundScheduler;
import com.dalralia.android.common.adl.ui.background.BackgroundTaskRegistry;
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.android.common.adl.ui.notification.RegistrationIntentService;
import com.dalralia.android.common.util.FonePageReader;
import com.dalralia.android.common.util.HttpStatusException;
import com.dalralia.android.common.util.HttpUtil;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.MediaUtil;
import com.dalralia.android.common.util.NoNetworkException;
import com.dalralia.android.common.util.ServiceException;
import com.dalralia.android.common.util.StringUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

/**
 * Runs through the app initialization process.  This thread is responsible for determining the user type, loading
 * cached data, checking for updates, and selecting which UI to invoke first.  Code to invoke that first UI is also
 * in this class (launchUiOperation()).
 */
public class InitializationThread extends Thread {

    /**
     * Shared with PostInitThread so its failures log under the same tag.
     */
    static final String LOG_TAG = LogUtil.tagFor(InitializationThread.class);

    //
    // Data
    //

    private int opCode;
    /**
     * Once set to true by any step it stays true for the rest of the run and is passed to the
     * first UI as the "flush" extra.
     */
    private boolean flush;
    private String target;

    /**
     * Written by the init thread and read by other threads; it is not volatile, so a reader may
     * see the change late.
     */
    private boolean finished;
    private Exception error;

    /**
     * Set when the device was offline at start or the cache-update check failed; it skips every
     * later network refresh and the user stats post.
     */
    private boolean cacheCheckFailed;

    /**
     * Read only by launchUiOperation for the 1003 credentials screen, so that screen can tell a
     * rejected login from a first login.
     */
    private boolean authenticationFailed;

    private String latestVersion;
    private String appUpdateUrl;
    private String appUpdateMessage;

    //
    // Constructors
    //

    public InitializationThread(int opCode, boolean flush, String target) {
        this.opCode = opCode;
        this.flush = flush;
        this.target = target;
    }

    //
    // Helpers
    //

    private void addAdlFields(AdlApplication app, List<FormField> fieldList, Map<String, String> dataMap, boolean useHash, String namePrefix) {
        // Profile values missing for a field are sent as empty strings, never omitted.
        for (FormField field : fieldList) {
            String value = app.getProfile().getString(field.getName(), "");
            // A password is sent as hash(mobile + password), never as plain text; an empty mobile
            // hashes just the password.
            if (useHash && field.getType().equals("password")) {
                String mobile = app.getProfile().getString("mobile", "");
                if (mobile == null) mobile = "";
                value = StringUtils.hash(mobile + value);
            }
            // The prefix keeps device settings apart from account fields, so "theme" is sent as
            // "device-setting-theme".
            dataMap.put(namePrefix + field.getName(), value);
        }
    }

    private void addAccountFields(AdlApplication app, Map<String, String> dataMap) {
        addAdlFields(app, app.getConfig().getActions(), dataMap, true, "");
    }

    private void addDeviceSettings(AdlApplication app, Map<String, String> dataMap) {
        addAdlFields(app, app.getConfig().getExtraActions(), dataMap, false, "device-setting-");
    }

    private void addLicenseFields(AdlApplication app, Map<String, String> dataMap) {
        // Copies every profile key that starts with "lic." unchanged, such as "lic.key".
        for (String key : app.getProfile().getKeys()) {
            if (key != null && key.startsWith("lic.")) {
                dataMap.put(key, app.getProfile().getString(key, ""));
            }
        }
    }

    //
    // Init routines
    //

    private int checkLoggedIn() {
        AdlApplication app = AdlApplication.getInstance();
        String accountName = app.getAccountName();
        // Returns 1001 (account entry screen) when there is no account or no configured app data;
        // otherwise 2002 runs the version check next.
        if (accountName == null || accountName.equals("") || !app.getAppDataOrNull().hasValidAccount()) {
            return 1001;
        } else {
            return 2002;
        }
    }

    /**
     * Loads app data, and upgrades it when the version code changed, data is missing, flush was
     * requested or the server pushed a new cache. It then applies the launch applet and location
     * metadata and returns 2003.
     */
    private int checkAppVersion() throws PackageManager.NameNotFoundException, IOException, ParserConfigurationException, SAXException {
        AdlApplication app = AdlApplication.getInstance();

        int nextOp;
        String accountName = app.getAccountName();
        if (accountName == null || accountName.equals("")) {
            nextOp = checkLoggedIn();
        } else {
            try {
                // Get app data
                AdlController appData = app.getAppDataOrNull();
                appData.initializeOffline(app);

                // See if the application has been updated and flush all caches and such as a result of the update.
                int lastCode = app.getProfile().getInt("appVersionCode", 0);
                int thisCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
                // An offline start does not count a version change as a reason to flush.
                if (!cacheCheckFailed && lastCode != thisCode) {
                    LogUtil.verbose(LOG_TAG, "Application was updated from version code " + lastCode + " to " + thisCode + ".  Flushing data.");
                    flush = true;
                }

                boolean appWasUpdated = false;
                // The upgrade stops background tasks first, so none of them runs against data that
                // is being replaced.
                if (flush || !appData.isInitialized()) {
                    // Time for an app data upgrade!
                    BackgroundTaskRegistry.requestStopAll();
                    appData.initialize(app);
                    flush = true;
                    app.getProfile().putInt("appVersionCode", thisCode);
                    appWasUpdated = true;
                }

                // See if cache needs to be flush and if so flush the cache.
                boolean doCacheFlush = checkCacheFlush();
                // When the upgrade above already ran, only the cache is cleared, so the app data
                // is not upgraded twice in one pass.
                if (flush || doCacheFlush) {
                    app.performUpgrade(1);
                    flush = true;
                    if (appWasUpdated) {
                        // performUpgrade above has already cleared the caches.
                    } else {
                        BackgroundTaskRegistry.requestStopAll();
                        appData.initialize(app);
                        app.getProfile().putInt("appVersionCode", thisCode);
                    }
                }

                // See if there is an applet to launch.
                String launchApplet = appData.getAdl().getParams().get("launchapplet");
                if (launchApplet != null && !launchApplet.equals("")) {
                    try {
                        appData.selectApplet(app, launchApplet, false);
                    } catch (ServiceException ex) {
                        LogUtil.warning(LOG_TAG, "Unable to find applet named: " + launchApplet);
                    }
                }

                // See if we need background locations reported.
                String backgroundLocation = appData.getAdl().getParams().get("location");
                boolean reportLocation = backgroundLocation != null && backgroundLocation.equals("1");
                app.getLocationTracker().setEnabled(reportLocation);

                nextOp = 2003;
            } catch (Exception ex) {
                // Failures on a configured app are passed to run(); on an unconfigured one the
                // loop goes back to the login check (2001).
                if (app.getAppDataOrNull().hasValidAccount()) {
                    throw ex;
                } else {
                    // Go back to the login check
                    nextOp = 2001;
                }
            }
        }

        return nextOp;
    }

    private int checkAppUpdate() throws PackageManager.NameNotFoundException, IOException, ParserConfigurationException, SAXException {
        AdlApplication app = AdlApplication.getInstance();

        int nextOp;
        if (!app.getAppDataOrNull().isInitialized()) {
            // We don't have ADL data yet
            nextOp = checkAppVersion();
        } else {
            // Without a version-info source the update check is skipped, going on to the auth
            // config (2004).
            String sigmaAppInfo = app.getSettings().getInfo("DalraliaAppVersion");
            if (sigmaAppInfo == null || sigmaAppInfo.equals("")) {
                nextOp = 2004;
            } else {
                try {
                    String sigmaData;
                    if (sigmaAppInfo.startsWith("http:") || sigmaAppInfo.startsWith("https:")) {
                        // This is a URL
                        sigmaData = HttpUtil.getString(sigmaAppInfo, null);
                    } else {
                       // This is a file name
                        String accountName = app.getAccountName();

                        // See if the app being invoked has a custom name.  If it does, prefix the invoked file name with that name.
                        String multipleAppSupport = app.getSettings().getInfo("DalraliaMultipleAppSupport");
                        boolean supportsMultipleApps = multipleAppSupport != null
                                && (multipleAppSupport.equals("1") || multipleAppSupport.equalsIgnoreCase("yes"));
                       // With multiple app support, "ver.txt" for the app "shop" is read as
                       // "shop_ver.txt".
                       if (supportsMultipleApps) {
                            String appName = app.getAppName();
                            if (appName != null && !appName.equals("")) {
                                sigmaAppInfo = appName + "_" + sigmaAppInfo;
                            }
                        }

                        FonePageReader reader = FonePageReader.open(accountName, sigmaAppInfo);
                        sigmaData = reader.getContent();
                    }

                    // Expected format: "latestVersion|updateUrl[|message]"; a third part is
                    // optional and becomes "" when absent.
                    List<String> sigmaAppInfoData = StringUtils.split(sigmaData, "|", true);
                    if (sigmaAppInfoData.size() < 2) {
                        // Unknown file format.  Skip the update check.
                        nextOp = 2004;
                    } else {
                        // See if we need to update the app.
                        latestVersion = sigmaAppInfoData.get(0);
                        appUpdateUrl = sigmaAppInfoData.get(1);
                        appUpdateMessage = (sigmaAppInfoData.size() < 3) ? "" : sigmaAppInfoData.get(2);
                        // The latest version is saved before the comparison, so it is stored even
                        // when no update is shown.
                        app.getProfile().putString("dialogAppUpdatedLastShownVersion", latestVersion);
                        // The update screen appears only when the installed version is lower, for
                        // example "1.2" against "1.3".
                        if (StringUtils.compareVersions(app.getVersionName(), latestVersion) < 0) {
                            // There is an update, so we have to show the UI to the user
                            nextOp = 1002;
                        } else {
                            // The app is up to date
                            nextOp = 2004;
                        }
                    }
                } catch (NoNetworkException ex) {
                    // No network
                    nextOp = 2004;
                } catch (HttpStatusException ex) {
                    // A missing version file (404) means there is no update to check; any other
                    // HTTP status fails initialization.
                    if (ex.getStatusCode() == 404) {
                        // Not found is ok!
                        nextOp = 2004;
                    } else {
                        throw ex;
                    }
                }
            }
        }

        return nextOp;
    }

    private int checkAuthConfig() throws PackageManager.NameNotFoundException, IOException, ParserConfigurationException, SAXException {
        AdlApplication app = AdlApplication.getInstance();

        int nextOp;
        if (!app.getAppDataOrNull().isInitialized()) {
            // We don't have ADL data yet
            nextOp = checkAppVersion();
        } else {
            // "web" goes to web login (1004), every type other than "none" goes to the credentials
            // screen (1003), and "none" goes straight to the account sync (2005).
            if (app.getConfig().getType().equals("web")) {
                nextOp = 1004;
            } else if (!app.getConfig().getType().equals("none")) {
                nextOp = 1003;
            } else {
                nextOp = 2005;
            }
        }

        return nextOp;
    }

    private int syncAccountSettings() throws PackageManager.NameNotFoundException, IOException, ParserConfigurationException, JSONException, SAXException {
        AdlApplication app = AdlApplication.getInstance();

        int nextOp;
        if (!app.getAppDataOrNull().isInitialized()) {
            // We don't have ADL data yet
            nextOp = checkAppVersion();
        } else {
            UserDataStore userData = app.getUserDataOrNull();
            userData.initializeOffline(app);

            // Make sure we have user info for this user.
            boolean doUserFlush = flush || !userData.isInitialized();
            // Data that is already synced is refreshed from the server only when online.
            if (!doUserFlush) {
                // Double-check our info to make sure that it is up-to-date.
                if (!cacheCheckFailed) {
                    userData.refresh(app);
                    doUserFlush = false;
                }
            }

            if (doUserFlush) {
                // Time for a user upgrade!
                userData.initialize(app);
                flush = true;
            }

            nextOp = 2006;
        }

        return nextOp;
    }

    private int checkAuthentication() throws PackageManager.NameNotFoundException, ServiceException, IOException, ParserConfigurationException, JSONException, SAXException {
        AdlApplication app = AdlApplication.getInstance();

        int nextOp;
        if (!app.getAppDataOrNull().isInitialized()) {
            // We don't have ADL data yet
            nextOp = checkAppVersion();
        } else if (!app.getUserDataOrNull().isInitialized()) {
            // We don't have sync account settings yet
            nextOp = syncAccountSettings();
        } else {
            // Authentication is cleared before the check, so an exception from isCredentialsValid
            // leaves the app unauthenticated.
            app.setAuthenticated(false);
            if (!isCredentialsValid(app)) {
                authenticationFailed = true;
                nextOp = 1003;
            } else {
                app.setAuthenticated(true);
                authenticationFailed = false;
                nextOp = 2007;
            }
        }

        return nextOp;
    }

    private int checkTestAdl() throws PackageManager.NameNotFoundException, ServiceException, IOException, ParserConfigurationException, JSONException, SAXException {
        AdlApplication app = AdlApplication.getInstance();

        int nextOp;
        if (!app.getAppDataOrNull().isInitialized()) {
            // We don't have ADL data yet
            nextOp = checkAppVersion();
        } else if (!app.getUserDataOrNull().isInitialized()) {
            // We don't have sync account settings yet
            nextOp = syncAccountSettings();
        } else if (!app.isAuthenticated()) {
            // We haven't authenticated yet
            nextOp = checkAuthentication();
        } else {
            // A null testAdlXml stands for "no test ADL"; it is compared with the stored value
            // below like any other text.
            String testAdlXml;
            String testAdlUrl = app.getUserData().getProperties().get("adl");
            if (testAdlUrl == null || testAdlUrl.equals("")) {
                // There is no test ADL for this account
                testAdlXml = null;
            } else {
                // We need to load the test ADL
                testAdlXml = null;
                try {
                    if (testAdlUrl.startsWith("http:") || testAdlUrl.startsWith("https:")) {
                        // This is a URL
                        testAdlXml = HttpUtil.getString(testAdlUrl, null);
                    } else {
                        // This is a file name
                        FonePageReader reader = FonePageReader.open(app.getAccountName(), testAdlUrl);
                        String fullSigmaPage = reader.getContent();

                        // Strip the non-ADL HTML from it
                        int start = fullSigmaPage.indexOf("<!--");
                        int end = fullSigmaPage.lastIndexOf("-->");
                        if (start < 0 || end < 0) {
                            // We can't find an embedded XML, so just use the whole thing and let the parser complain
                            testAdlXml = fullSigmaPage;
                        } else {
                            // Get the embedded XML starting from just after <!-- to just before -->
                            testAdlXml = fullSigmaPage.substring(start + 4, end).trim();
                        }
                    }
                } catch (Exception ex) {
                    // Something went wrong reading the page.
                    LogUtil.warning(LOG_TAG, "Unable to read test ADL with URL " + testAdlUrl);
                    testAdlXml = app.getProfile().getString("testAdlXml", null);
                }
            }

            // If the test ADL has changed, load the application data again.
            if (StringUtils.equal(testAdlXml, app.getProfile().getString("testAdlXml", null))) {
                // The test ADL is the same as before - just use what we have.
                nextOp = 2008;
            } else {
                // The test ADL is new - we need to reset the ADL too.
                app.getProfile().putString("testAdlXml", testAdlXml);
                // A changed test ADL forces a flush and restarts at the version check (2002), so
                // the app data is rebuilt from it.
                flush = true;
                nextOp = 2002;
            }
        }

        return nextOp;
    }

    private int checkAdlState() throws PackageManager.NameNotFoundException, ServiceException, IOException, ParserConfigurationException, JSONException, SAXException {
        AdlApplication app = AdlApplication.getInstance();

        int nextOp;
        if (!app.getAppDataOrNull().isInitialized()) {
            // We don't have ADL data yet
            nextOp = checkAppVersion();
        } else if (!app.getUserDataOrNull().isInitialized()) {
            // We don't have sync account settings yet
            nextOp = syncAccountSettings();
        } else if (!app.isAuthenticated()) {
            // We haven't authenticated yet
            nextOp = checkAuthentication();
        } else {
            // Renewal failing sends the user to the license screen (1005).
            if (!app.renewLicense(null)) {
                // We don't have a valid license
                nextOp = 1005;
            } else {
                nextOp = 2010;
            }
        }

        return nextOp;
    }

    private int finishInitialization() throws PackageManager.NameNotFoundException, ServiceException, IOException, ParserConfigurationException, JSONException, SAXException {
        AdlApplication app = AdlApplication.getInstance();

        int nextOp;
        if (!app.getAppDataOrNull().isInitialized()) {
            // We don't have ADL data yet
            nextOp = checkAppVersion();
        } else if (!app.getUserDataOrNull().isInitialized()) {
            // We don't have sync account settings yet
            nextOp = syncAccountSettings();
        } else if (!app.isAuthenticated()) {
            // We haven't authenticated yet
            nextOp = checkAuthentication();
        } else if (!app.isLicensed()) {
            // There's no license
            nextOp = checkAdlState();
        } else if (!app.isSessionReady()) {
            // Every earlier gate has passed here, so an unready session is an error and not
            // another step.
            throw new IllegalStateException("Application is uninitialized");
        } else {
            // If we need defaults for device settings, select them now.
            applyDefaultSettings();

            // If we don't have a mobile number, save off the one from the user data.
            String mobileNumber = app.getProfile().getString("mobile", "");
            if (mobileNumber == null || mobileNumber.trim().length() == 0) {
                app.getProfile().putString("mobile", app.getUserData().generateRandomNumber());
            }

            // Start the background scheduler.
            BackgroundScheduler.schedule(app);

            // If the user is invoking an ADL page, translate the URL here before the UI starts up.
            if (target != null && !target.equals("")) {
                target = AppIntentActivity.translateUrl(target);
            }

            // Track the user's access.
            ClickTracker.getInstance().registerClick("open", "initalize", "");
            app.createTracker().track();

            // Send the user statistics
            if (!cacheCheckFailed) {
                // This calls run() directly, not start(), so the stats post runs on this thread
                // and finishes before 1006 is returned.
                new PostInitThread(this).run();
            }

            nextOp = 1006;
        }

        return nextOp;
    }

    private void applyDefaultSettings() {
        AdlApplication app = AdlApplication.getInstance();
        for (FormField field : app.getConfig().getExtraActions()) {
            String currentValue = app.getProfile().getString(field.getName(), null);
            // Only settings never stored get their default; a value the user stored, even an empty
            // one, is kept.
            if (currentValue == null && field.getValue() != null) {
                app.getProfile().putString(field.getName(), field.getValue());
            }
        }
    }

    //
    // Implementation
    //

    private boolean checkCacheFlush() {
        boolean doFlush = false;
        if (!cacheCheckFailed) {
            try {
                doFlush = fetchCacheFlushStatus();
            } catch (IOException ex) {
                LogUtil.verboseWithCause(LOG_TAG, "Error reading cache-update url from network", ex);
                cacheCheckFailed = true;
            }
        }
        return doFlush;
    }

    private boolean fetchCacheFlushStatus() throws IOException {
        LogUtil.verbose(LOG_TAG, "Checking for cache flush");
        AdlApplication app = AdlApplication.getInstance();
        String cacheCheckUrl = app.getSettings().getInfo("DalraliaCacheUpdateCheckURL");
        if (cacheCheckUrl == null) {
            return false;
        }
        String fileContents;
        try {
            // Any value starting with "http" is fetched over the network; anything else is read as
            // a file name. A missing setting means no flush.
            if (cacheCheckUrl.startsWith("http")) {
                fileContents = HttpUtil.getString(cacheCheckUrl, null);
            } else {
                // See if the app being invoked has a custom name.  If it does, prefix the invoked file name with that name.
                String accountName = app.getAccountName();
                String multipleAppSupport = app.getSettings().getInfo("DalraliaMultipleAppSupport");
                boolean supportsMultipleApps = multipleAppSupport != null
                        && (multipleAppSupport.equals("1") || multipleAppSupport.equalsIgnoreCase("yes"));
                // The app name prefix is added only to bare file names; a path that contains '/'
                // is used as given.
                if (supportsMultipleApps && cacheCheckUrl.indexOf('/') < 0) {
                    String appName = app.getAppName();
                    if (appName != null && !appName.equals("")) {
                        cacheCheckUrl = appName + "_" + cacheCheckUrl;
                    }
                }
                FonePageReader reader = FonePageReader.open(accountName, cacheCheckUrl);
                fileContents = reader.getContent();
            }
        } catch (HttpStatusException ex) {
            // A missing cache-check file (404) means no flush; any other HTTP status goes up as an
            // IOException and marks the cache check as failed.
            if (ex.getStatusCode() == 404) {
                fileContents = null;
            } else {
                throw ex;
            }
        }

        boolean shouldFlush;
        if (fileContents == null || fileContents.equals("")) {
            shouldFlush = false;
        } else {
            List<String> lineItems = StringUtils.split(fileContents, "|", true);
            if (lineItems.size() <= 0) {
                shouldFlush = false;
            } else {
                // Only the first field is the flush marker; any change from the stored marker,
                // including the first check when none is stored, flushes once.
                String lastCacheCheck = lineItems.get(0);
                String previousCacheCheck = app.getProfile().getString("lastCacheFlush", "");
                if (previousCacheCheck == null || !previousCacheCheck.equals(lastCacheCheck)) {
                    // New cache has been pushed.  Flush the old cached version, then save lastCacheCheck.
                    LogUtil.verbose(LOG_TAG, "Flushing cache");
                    // The marker is stored before the flush happens, so a flush that fails later
                    // is not retried on the next start.
                    app.getProfile().putString("lastCacheFlush", lastCacheCheck);
                    shouldFlush = true;
                } else {
                    // The ADL file hasn't been updated, so we don't need to flush the cache.
                    shouldFlush = false;
                }
            }
        }

        LogUtil.verbose(LOG_TAG, "Cache flush check done");
        return shouldFlush;
    }

    // Information to send up when the application is started.
    final void sendUserStats() {
        AdlApplication app = AdlApplication.getInstance();
        String accountName = app.getConfig().getParam("fmaccount");
        String appName = app.getConfig().getParam("fmapp");
        // Stats are sent only for apps whose config has both the fmaccount and fmapp meta
        // properties.
        if (accountName == null || appName == null) {
            return;
        }
        LogUtil.verbose(LOG_TAG, "Updating user stats.");
        // The fields below are written into the user info map returned here; new fields are added
        // to it.
        Map<String, String> info = app.getUserData().getProperties();

        // Sign up for FonePage if necessary
        if (app.getConfig().isCached() && !app.getUserData().isOptedIn()) {
            String mobile = app.getProfile().getString("mobile", "");
            if (mobile == null || mobile.trim().length() == 0) {
                app.getProfile().putString("mobile", app.getUserData().generateRandomNumber());
            }
            if ("dalralia".equals(app.getConfig().getType())) {
                addAccountFields(app, info);
            }
        }

        // Save Settings
        String saveSettings = app.getConfig().getParam("save-settings");
        boolean reallySaveSettings = saveSettings != null && saveSettings.equals("1");
        if (reallySaveSettings) {
            addDeviceSettings(app, info);
        }

        // License info
        addLicenseFields(app, info);

        long now = System.currentTimeMillis();
        // Seconds with three-digit milliseconds, so 1700000000123 ms becomes "1700000000.123".
        info.put("timestamp", String.format("%d.%03d", now / 1000, now % 1000));

        String accessCountStr = app.getUserData().getProperty("accessCount");
        if (accessCountStr != null) {
            try {
                // An access count that is missing or not a number starts again at 1.
                accessCountStr = Integer.toString(Integer.parseInt(accessCountStr) + 1);
                info.put("accessCount", accessCountStr);
            } catch (NumberFormatException ex) {
                // Unknown access count.
                info.put("accessCount", "1");
            }
        } else {
            info.put("accessCount", "1");
        }

        info.put("version", app.getVersionName());
        info.put("deviceOs", "android" + Build.VERSION.RELEASE);
        info.put("deviceType", "android" + Build.MODEL);

        app.getUserData().saveProperties(app, info, true);

        LogUtil.verbose(LOG_TAG, "User stats updated.");
        startRegistrationService();
    }

    private void startRegistrationService() {
        try {
            AdlApplication app = AdlApplication.getInstance();
            Intent intent = new Intent(app, RegistrationIntentService.class);
            app.startService(intent);
        } catch (Exception ex) {
            // A failure to start the registration service is only logged, so the stats already
            // saved are kept.
            LogUtil.verboseWithCause(LOG_TAG, "Error starting the GCM registration service", ex);
        }
    }

    //
    // Getters and setters
    //

    public int getOpCode() {
        return opCode;
    }

    // Background operations are numbered in the 2000s.
    public boolean isInitOperation(int anOpCode) {
        // Codes 2000–2999 are run by this thread; anything else (the 1000s) is a UI step for
        // launchUiOperation.
        return anOpCode >= 2000 && anOpCode < 3000;
    }

    public boolean isCredentialsValid(AdlApplication app) throws ServiceException {
        boolean retVal;
        if (app.getConfig().getType().equals("none")) {
            // No authentication
            retVal = true;
        } else if (app.getConfig().getType().equals("dalralia")) {
            // Check against locally-stored values
            if (!app.getUserData().isOptedIn()) {
                // User has not registered on this device
                retVal = false;
            } else {
                retVal = true;
                for (FormField field : app.getConfig().getActions()) {
                    String configVal = app.getProfile().getString(field.getName(), "");
                    boolean doCaseInsensitive = false;
                    if (field.getType().equals("password")) {
                        configVal = StringUtils.hash(app.getProfile().getString("mobile", "") + configVal);
                        doCaseInsensitive = true;

                    }
                    if (field.getName().equals("email")) {
                        doCaseInsensitive = true;
                    }
                    // An optional field the user left empty is not checked.
                    if (!field.isRequired() && (configVal == null || configVal.equals(""))) {
                        // User did not set this field
                    } else if (field.getName().equals("account")
                            || field.getName().equals("appname")
                            || field.getName().equals("mobile")) {
                        // We don't have any way to verify these fields.  Trust that the user entered the right values.
                    } else {
                        String userDataVal = app.getUserData().getProperty(field.getName());
                        // Password and email compare without regard to case; other fields need an
                        // exact match. A null on only one side counts as a mismatch.
                        if ((configVal == null && userDataVal != null)
                                || (configVal != null && userDataVal == null)
                                || (configVal != null
                                    && ((doCaseInsensitive && !configVal.equalsIgnoreCase(userDataVal))
                                    || (!doCaseInsensitive && !configVal.equals(userDataVal))))) {
                            // Different value
                            retVal = false;
                            break;
                        }
                    }
                }
            }
        } else if (app.getConfig().getType().equals("native") || app.getConfig().getType().equals("web")
                || app.getConfig().getType().equals("form")) {
            // These authentication types are not checked locally
            retVal = true;
        } else {
            // An unknown auth type fails initialization, not authentication.
            throw new ServiceException("Unknown authentication type: " + app.getConfig().getType());
        }
        return retVal;
    }

    //
    // Runnable implementation
    //

    public boolean isFinished() {
        return finished;
    }

    public Exception getException() {
        return error;
    }

    @Override
    public void run() {
        finished = false;
        authenticationFailed = false;
        error = null;

        try {
            // Connectivity is checked once at start; an offline start turns off every network
            // refresh for this run.
            cacheCheckFailed = !MediaUtil.isConnected();
            // Each step returns the next code; the loop stops at the first UI code (1000s), which
            // the caller reads with getOpCode().
            while (isInitOperation(opCode)) {
                opCode = runOperation(opCode);
            }
        } catch (Exception ex) {
            // The op code logged is the last one stored, which is the step that was running when
            // the error happened.
            LogUtil.debugWithCause(LOG_TAG, "INIT: Error while performing op: " + opCode, ex);
            error = ex;
        }

        finished = true;
    }

    private int runOperation(int opCode) throws PackageManager.NameNotFoundException, ServiceException, IOException, ParserConfigurationException, JSONException, SAXException {
        int retVal;

        LogUtil.verbose(LOG_TAG, "INIT: Start background op: " + opCode);
        AdlApplication app = AdlApplication.getInstance();

        // Every step before 2007 clears both authenticated and licensed, and 2007–2008 clear
        // licensed, so a restart at any step redoes all later checks.
        switch (opCode) {
            case 2001:
                app.setAuthenticated(false);
                app.setLicensed(false);
                retVal = checkLoggedIn();
                break;
            case 2002:
                app.setAuthenticated(false);
                app.setLicensed(false);
                retVal = checkAppVersion();
                break;
            case 2003:
                app.setAuthenticated(false);
                app.setLicensed(false);
                retVal = checkAppUpdate();
                break;
            case 2004:
                app.setAuthenticated(false);
                app.setLicensed(false);
                retVal = checkAuthConfig();
                break;
            case 2005:
                app.setAuthenticated(false);
                app.setLicensed(false);
                retVal = syncAccountSettings();
                break;
            case 2006:
                app.setAuthenticated(false);
                app.setLicensed(false);
                retVal = checkAuthentication();
                break;
            case 2007:
                app.setLicensed(false);
                retVal = checkTestAdl();
                break;
            case 2008:
                app.setLicensed(false);
                retVal = checkAdlState();
                break;
            case 2010:
                retVal = finishInitialization();
                break;
            default:
                throw new IllegalStateException("Unknown background operation type: " + opCode);
        }

        LogUtil.verbose(LOG_TAG, "INIT: End background op: " + opCode);
        return retVal;
    }

    //
    // UI Launch
    //

    public void launchUiOperation(Activity activity, int opCode) {
        LogUtil.verbose(LOG_TAG, "INIT: perfoming UI operation: " + opCode);
        Intent intent;
        switch (opCode) {
            case 1004:
                intent = new Intent(activity, WebAuthActivity.class);
                break;
            case 1003:
                intent = new Intent(activity, EditCredentialsActivity.class);
                intent.putExtra("authenticationFailed", authenticationFailed);
                break;
            case 1001:
                intent = new Intent(activity, EditAccountActivity.class);
                break;
            case 1002:
                intent = new Intent(activity, UpdateAppActivity.class);
                intent.putExtra("latestVersion", latestVersion);
                intent.putExtra("appUpdateUrl", appUpdateUrl);
                intent.putExtra("appUpdateMessage", appUpdateMessage);
                break;
            case 1005:
                intent = new Intent(activity, EditLicenseActivity.class);
                break;
            case 1006:
                intent = new Intent(activity, HomeActivity.class);
                break;
            default:
                throw new IllegalStateException("Unknown UI operation type: " + opCode);
        }
        // Every first screen gets the same flush and target extras; target is already translated
        // when the home screen is reached.
        intent.putExtra("fromInit", true);
        intent.putExtra("flush", flush);
        intent.putExtra("target", target);
        activity.startActivity(intent);
        // The launching activity is closed, so pressing back from the first screen does not return
        // to it.
        activity.finish();
    }
}
