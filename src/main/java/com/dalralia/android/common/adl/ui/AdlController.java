package com.dalralia.android.common.adl.ui;

import com.dalralia.android.common.adl.AdlDocument;
import com.dalralia.android.common.adl.AdlReader;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.util.HttpStatusException;
import com.dalralia.android.common.util.HttpUtil;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;
import com.dalralia.android.common.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;

/**
 * This class provides the main functionality and state for using an ADL.
 * <p>
 * You use this class by calling the {@link #initialize(AdlApplication) 
 * initialize} method.  After initialization, you can get the {@link 
 * AdlDocument} object model for the loaded ADL by calling the {@link 
 * #getAdl() getAdl} method.
 * <p>
 * Call the {@link #selectApplet(AdlApplication, String, boolean) 
 * selectApplet} method to choose the applet to work with.
 */
public class AdlController {
	
	private static final String logTag = LogUtil.tagFor(AdlController.class);
	
	private boolean initialized;
	
	private AdlDocument adlDoc;
	private Applet selectedApplet;
	
	// XML is for saving only, for now
	private String adlXml;
	
	private boolean accountOk;
	
	public AdlController() {
		resetState();
	}

	/**
	 * Fetches the ADL for the configured account (and application, if 
	 * set) from the ADL lookup service and returns its <tt>&lt;app&gt;</tt> 
	 * element.
	 * <p>
	 * This method does network I/O, so it shouldn't be called on 
	 * the UI thread.
	 */
	private String fetchAdl(AdlApplication application, String adlUri) throws IOException {
		String xml;
		
		// The lookup service URL comes from the settings file; the adlUri parameter is not used
		// here.
		String serviceUrl = application.getSettings().getInfo("DalraliaADLLookupService");
		String accountName = application.getAccountName();
		// A blank account name fails before any network call and marks the account invalid, so
		// hasValidAccount() reports false.
		if ((accountName == null) || accountName.equals("")) {
			accountOk = false;
			throw new IOException("Missing ADL account ID.");
		}
		String appName = application.getAppName();
		LogUtil.verbose(logTag, "Looking up ADL for account " + accountName + " and application " + appName);
		
		String adlAppVersion = AdlApplication.getInstance().getSettings().getInfo("DalraliaADLAppVersion");
        
		String multiAppSupportValue = AdlApplication.getInstance().getSettings().getInfo("DalraliaMultipleAppSupport");
		boolean multipleAppSupport = false;
		// Multiple-app support is on only for "1" or, ignoring case, "yes"; any other value, or no
		// value, leaves it off.
		if ((multiAppSupportValue != null) && ((multiAppSupportValue.equals("1") || multiAppSupportValue.equalsIgnoreCase("yes"))))
			multipleAppSupport = true;
		
		// With multiple-app support on, the service needs an application name, so a blank one is
		// treated as a bad account.
		if (multipleAppSupport && ((appName == null) || appName.equals(""))) {
			accountOk = false;
			throw new IOException("Missing application name.");
		}
		
		List<NameValuePair> props = new ArrayList<NameValuePair>();
		props.add(new BasicNameValuePair("p", "ADL_SERVICE_PASSWORD"));
		props.add(new BasicNameValuePair("a", accountName));
		// Blank appName and version are left out of the form, not sent as empty fields.
		if ((appName != null) && !appName.equals("")) {
			props.add(new BasicNameValuePair("appName", appName));
		}
		if ((adlAppVersion != null) && !adlAppVersion.equals("")) {
			props.add(new BasicNameValuePair("v", adlAppVersion));
		}
		props.add(new BasicNameValuePair("multipleAppSupport", multipleAppSupport ? "YES" : "NO"));
		props.add(new BasicNameValuePair("android_version", AdlApplication.getInstance().getVersionName()));
		props.add(new BasicNameValuePair("android_versionCode", Integer.toString(AdlApplication.getInstance().getVersionCode())));
		try {
			xml = HttpUtil.postForm(serviceUrl, props, null);
		} catch (Exception ex) {
			// A 404 from the lookup service means the account is unknown, so it is reported as a
			// bad account; other errors pass through unchanged (HttpUtil throws them undeclared).
			if (ex instanceof HttpStatusException && ((HttpStatusException) ex).getStatusCode() == HttpStatus.SC_NOT_FOUND) {
				accountOk = false;
				throw new IOException("Account '" + accountName + "' not found.");
			} else {
				throw ex;
			}
		}
		// The reply may carry text around the ADL; only the span from the first "<app adl=" to the
		// last "</app>" is kept.
		int i = xml.indexOf("<app adl=");
		if (i < 0) {
			// A reply with no <app> start marks the account invalid, but a missing end tag is only
			// an I/O error and leaves accountOk as it was.
			accountOk = false;
			throw new IOException("Could not find ADL <app> element");
		}
		int j = xml.lastIndexOf("</app>");
		if (j < 0) {
			throw new IOException("Could not find end of ADL <app> element");
		}
		// Adding 6, the length of "</app>", keeps the closing tag: a tag at index 100 gives
		// substring(i, 106).
		xml = xml.substring(i, j + 6);
		
		return xml;
		
	}
	
	private String readAdl(String path) {
		LogUtil.verbose(logTag, "Loading ADL");
		return HttpUtil.getString(path, null);
	}
	
    /**
     * Resets all instance variables to initial state (not initialized).
     */
    private void resetState() {
    	this.initialized = false;
    	
    	this.adlDoc = null;
    	this.selectedApplet = null;
    	this.adlXml = null;
    	
    	this.accountOk = false;
    	
    }
	
	/**
	 * Loads the ADL (a test ADL from the profile, the configured ADL 
	 * location, or the ADL lookup service) and parses it.
	 */
	private void loadAdl(AdlApplication application) throws IOException, ParserConfigurationException, SAXException {
		
		// removes any previous ADL (this will avoid leaving an old ADL around if there is a parse error loading the new one)
		this.clearSavedAdl(application);
		
		// check for a test ADL first
		String testAdlXml = application.getProfile().getString("testAdlXml", null);
		// A non-empty test ADL in the profile takes priority over both the configured location and
		// the lookup service.
		if ((testAdlXml != null) && !testAdlXml.equals("")) {
			adlXml = testAdlXml;
		} else {
		
			String adlPath = application.getSettings().getInfo("DalraliaADL");
			String xml;
			// A configured path that is only whitespace counts as absent, so the lookup service is
			// used instead.
			if ((adlPath != null) && (adlPath.trim().length() > 0)) {
				xml = readAdl(adlPath);
			} else {
				xml = fetchAdl(application, adlPath);
			}
			
			adlXml = xml;
		}
		LogUtil.verbose(logTag, "ADL loaded.  Parsing.");
		this.adlDoc = (AdlDocument) AdlReader.parse(this.adlXml);
		LogUtil.verbose(logTag, "ADL parsed.");
	}
	
	/**
	 * Stores the current ADL in a preferences setting.
	 */
	private void saveAdl(AdlApplication application) {
		application.getProfile().putString("savedAdl", adlXml);
	}
	
	/**
	 * Restores the ADL most recently saved with saveAdl().
	 */
	private void restoreAdl(AdlApplication application) throws IOException, ParserConfigurationException, SAXException {
		// A null result means nothing was saved; adlDoc then stays null and the caller treats the
		// controller as uninitialized.
		adlXml = application.getProfile().getString("savedAdl", null);
		if (adlXml != null) {
			adlDoc = (AdlDocument) AdlReader.parse(adlXml);
			LogUtil.verbose(logTag, "ADL restored");
		}
	}
	
	/**
	 * Deletes any saved ADL.
	 */
	private void clearSavedAdl(AdlApplication application) {
		// Passing null to putString removes the key rather than storing an empty value.
		application.getProfile().putString("savedAdl", null);
		adlXml = null;
	}
	
	/**
	 * Either restores the previously selected applet (looking it up 
	 * using its name), or if there is only one applet, initializes to that 
	 * one.  If there are multiple applets, then this method does not 
	 * select one.
	 */
	private void restoreDefaultApplet(AdlApplication application) {
		String defaultAppletName = application.getProfile().getString("defaultAppletName", null);
		// Clearing first makes selectApplet see no previous applet, so a stored name is always
		// looked up again.
		selectedApplet = null;
		if (defaultAppletName != null) {
			// try to restore previously selected applet
			try {
				selectApplet(application, defaultAppletName, false);
			} catch (ServiceException ex) {
				// if the default applet is invalid, clear it
				application.getProfile().putString("defaultAppletName", null);
			}
		}
		// Needs adlDoc to be non-null; callers only reach here after a successful parse.
		if ((selectedApplet == null) && (adlDoc.getItems().size() == 1)) {
			// only one applet item - preselect it
			selectedApplet = adlDoc.getItems().get(0);
			try {
				selectApplet(application, selectedApplet.getName(), false);
			} catch (ServiceException e) {
				// should never occur
				throw new RuntimeException(e);
			}
		}
		LogUtil.verbose(logTag, "Applet initialized");
	}
	
	/**
	 * Only fills in a type and form fields when the ADL gives no type; an ADL with its own type is
	 * left as it is.
	 */
	private void applySettings(AdlApplication application) {
		
		// if the ADL has no type, set one based on the 
		// account mode settings
		if (adlDoc.getType() == null) {
			String val = application.getSettings().getInfo("DalraliaSettingsAssertionMode");
			// An unset or non-numeric mode stays 0, which adds no fields.
			int assertModeByte = 0;
			if (val != null) {
				try {
					assertModeByte = Integer.parseInt(val);
				} catch (NumberFormatException ex) {
					// use default
				}
			}
			val = application.getSettings().getInfo("DalraliaUserAccessMode");
			int userAccessMode = 0;
			if (val != null) {
				try {
					userAccessMode = Integer.parseInt(val);
				} catch (NumberFormatException ex) {
					// use default
				}
			}
			// Access mode 2 gives type "dalralia"; mode 1 gives type "none" with caching; any
			// other value gives "none" without caching.
			adlDoc.setType( ( userAccessMode == 2 ) ? "dalralia" : "none");
			adlDoc.setCached(userAccessMode == 1);
			// Modes 1, 2, 4, 5 and 7 add a phone field; 1, 3, 4, 6 and 7 add email; 1, 5, 6 and 7
			// add password. Mode 1 adds all three, as does 7.
			if ((assertModeByte == 1) || (assertModeByte == 2) || (assertModeByte == 4) || (assertModeByte == 5) || (assertModeByte == 7)) {
				// add a phone number form field
				FormField ff = new FormField("number", "Phone Number", "tel", "", true);
				ff.setPlaceholder("1XXXYYYYYYY");
				ff.setMaxLength(16);
				adlDoc.addAction(ff);
			}
			if ((assertModeByte == 1) || (assertModeByte == 3) || (assertModeByte == 4) || (assertModeByte == 6) || (assertModeByte == 7)) {
				// add an email form field
				FormField ff = new FormField("email", "Email Address", "email", "", true);
				ff.setPlaceholder("user@domain");
				adlDoc.addAction(ff);
			}
			if ((assertModeByte == 1) || (assertModeByte == 5) || (assertModeByte == 6) || (assertModeByte == 7)) {
				// add a password form field
				FormField ff = new FormField("password", "Password", "password", "", true);
				adlDoc.addAction(ff);
			}
		}
		
	}
	
	
	/**
	 * Matches ignoring case and returns the first match, or null for a null or unknown name. Needs
	 * a loaded ADL.
	 */
	public Applet findApplet(String name) {
		if (name != null) {
			for (Applet applet : this.adlDoc.getItems()) {
				if (name.equalsIgnoreCase(applet.getName())) {
					return applet;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the ADL document.  If the ADL hasn't been 
	 * {@link #initialize(AdlApplication) initialized}, this method returns 
	 * <tt>null</tt>.
	 */
	public AdlDocument getAdl() {
		return adlDoc;
	}
	
	/**
	 * Loads or fetches the ADL and sets up the ADL document according to 
	 * the account mode settings, then selects the default applet.
	 */
	public void initialize(AdlApplication application) throws IOException, ParserConfigurationException, SAXException {

		LogUtil.verbose(logTag, "Application initialization started");
		
		// Clears in-memory state so a failure part way through leaves the controller uninitialized
		// rather than holding the old ADL.
		resetState();
		
		// discard any previously saved ADL and state
		this.flushAppData(application);

		// assume valid account for now; loading the ADL may set it otherwise
		accountOk = true;
		
		loadAdl(application);
		
		// apply the account mode settings
		applySettings(application);
		
		// Must run after applySettings and before initialized is set, so saveAppData stores the
		// ADL only once setup has fully succeeded.
		restoreDefaultApplet(application);
		
		initialized = true;

		LogUtil.verbose(logTag, "Application initialization done");
		
		// save ADL in case the app is restarted
		this.saveAppData(application);
		
	}
	
	/**
	 * Selecting the applet already selected does nothing and sends no tracking events. A null name
	 * clears the selection and the stored default. An unknown name throws and leaves the current
	 * selection unchanged.
	 */
	public void selectApplet(AdlApplication application, String name, boolean notify) throws ServiceException {
		Applet previous = this.getSelectedApplet();
		String oldName = (previous != null) ? previous.getName() : null;
		if (!StringUtils.equal(oldName, name)) {
			// Tracking events are sent only when notify is true; restoring selections at startup
			// passes false.
			if (notify && (previous != null)) {
				// record that the previous applet has been closed
				ClickTracker.getInstance().registerClick("close", previous.getName(), "");
			}
			if (name != null) {
				Applet applet = findApplet(name);
				if (applet != null) {
					selectedApplet = applet;
					// The name is stored so that restoreDefaultApplet can select the same applet
					// on the next start.
					application.getProfile().putString("defaultAppletName", selectedApplet.getName());
					if (notify) {
						// record that the applet has been opened
						ClickTracker.getInstance().registerClick("open", selectedApplet.getName(), "");
					}
				} else {
					throw new ServiceException("There is no applet with name " + name);
				}
			} else {
				selectedApplet = null;
				application.getProfile().putString("defaultAppletName", null);
			}
		}
	}
	
	public Applet getSelectedApplet() {
		return selectedApplet;
	}	
	
	public Applet findAppletByShortName(String shortName) {
		if (shortName != null) {
			for (Applet applet : this.adlDoc.getItems()) {
				if (shortName.equalsIgnoreCase(applet.getShortName())) {
					return applet;
				}
			}
		}
		return null;		
	}
	
	/**
	 * Restores the ADL from the saved state (as prepared by 
	 * {@link #saveAppData(AdlApplication) saveAppData}) and applies the 
	 * settings.  Does nothing if no initialized state was saved.
	 */
	public void initializeOffline(AdlApplication application) throws IOException, ParserConfigurationException, SAXException {
		
		LogUtil.verbose(logTag, "Offline application initialization started");
		
		resetState();
		
		accountOk = true;
		
		// "1" is written by saveAppData only after a full initialize; any other value skips the
		// restore and leaves the controller uninitialized.
		if (application.getProfile().getString("savedAppInitialized", "0").equals("1")) {
			// if the ADL hadn't been initialized yet, don't bother to try open it
			restoreAdl(application);
			
			// if it wasn't able to restore the ADL, it just stays uninitialized
			if (adlDoc != null) {
					
				// apply the account mode settings
				applySettings(application);
				
				restoreDefaultApplet(application);
				
				initialized = true;
				
				LogUtil.verbose(logTag, "App data restored");
			}
		}
	
		LogUtil.verbose(logTag, "Application initialization done");
		
	}
	
	/**
	 * Works like selectApplet but compares and finds by short name; the stored default and the
	 * tracking events still use the full name.
	 */
	public void selectAppletByShortName(AdlApplication application, String shortName, boolean notify) throws ServiceException {
		Applet previous = this.getSelectedApplet();
		String oldShortName = (previous != null) ? previous.getShortName() : null;
		if (!StringUtils.equal(oldShortName, shortName)) {
			if (notify && (previous != null)) {
				// record that the previous applet has been closed
				ClickTracker.getInstance().registerClick("close", previous.getName(), "");
			}
			if (shortName != null) {
				Applet applet = findAppletByShortName(shortName);
				if (applet != null) {
					selectedApplet = applet;
					application.getProfile().putString("defaultAppletName", selectedApplet.getName());
					if (notify) {
						// record that the applet has been opened
						ClickTracker.getInstance().registerClick("open", selectedApplet.getName(), "");
					}
				} else {
					throw new ServiceException("There is no applet with short name " + shortName);
				}
			} else {
				selectedApplet = null;
				application.getProfile().putString("defaultAppletName", null);
		    }
		}
	}
	
	public void onCreate(AdlApplication application) {
		try {
			
			// Errors are logged and swallowed so a bad saved ADL cannot stop creation; the
			// controller just stays uninitialized.
			initializeOffline(application);
		
		} catch (Exception ex) {
			// don't choke if there's a problem initializing
			LogUtil.verboseWithCause(logTag, "onCreate error", ex);
		}
	}

	/**
	 * Returns true once the ADL has been loaded and set up.
	 */
	public boolean isInitialized() {
		return initialized;
	}
	
	public void onStop(AdlApplication application) {
		saveAppData(application);
	}
	
	/**
	 * Returns true if the account is in a valid state.
	 */
	public boolean hasValidAccount() {
		return accountOk;
	}
	
	/**
	 * Preserves the ADL in case the App is later recreated.
	 */
	public void saveAppData(AdlApplication application) {
		try {
			// The flag is written even when uninitialized, so a later offline start will not reuse
			// an out-of-date saved ADL.
			application.getProfile().putString("savedAppInitialized", initialized ? "1" : "0");
			if (initialized) {
				saveAdl(application);
			}
		} catch (Exception e) {
			// errors are only logged
			LogUtil.verboseWithCause(logTag, "Error saving app data", e);
		}
	}
	
	/**
	 * Returns true if the ADL URL and the ADL account name are both missing
	 */
	public boolean isAdlMissing() {
		String adlUri = AdlApplication.getInstance().getSettings().getInfo("DalraliaADL");
		String accountName = AdlApplication.getInstance().getSettings().getInfo("DalraliaADLAccountName");
		// True only when both the ADL location and the account name are blank in the settings.
		return ((adlUri == null) || adlUri.equals("")) && ((accountName == null) || accountName.equals(""));
	}
	
	/**
	 * Removes any saved ADL and state, such as the 
	 * setting needed to determine whether the ADL should be reloaded 
	 * when the App is recreated.
	 */
	public void flushAppData(AdlApplication application) {
		try {
			clearSavedAdl(application);
			// Removing the flag makes initializeOffline skip the restore until a new initialize
			// succeeds.
			application.getProfile().putString("savedAppInitialized", null);
			
			// make sure everything is cleared out
			resetState();
		
		} catch (Exception e) {
			// errors are only logged
			LogUtil.verboseWithCause(logTag, "Error flushing app data", e);
		}
	}
	
}
