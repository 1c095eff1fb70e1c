package com.dalralia.android.common.adl.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.Item;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.ClickTracker;
import com.dalralia.android.common.adl.ui.download.DownloadLauncher;
import com.dalralia.android.common.adl.ui.applet.AppletSelectorActivity;
import com.dalralia.android.common.adl.ui.applet.SetAppletActivity;
import com.dalralia.android.common.adl.ui.applet.SetAppletCarouselActivity;
import com.dalralia.android.common.adl.ui.autoform.AutoFormActivity;
import com.dalralia.android.common.adl.ui.binder.BinderListActivity;
import com.dalralia.android.common.adl.ui.buildconfig.ConfigListActivity;
import com.dalralia.android.common.adl.ui.community.CommunityActivity;
import com.dalralia.android.common.adl.ui.dashboard.DashboardActivity;
import com.dalralia.android.common.adl.ui.datatable.DataTableListActivity;
import com.dalralia.android.common.adl.ui.datatable.DataTableSearchActivity;
import com.dalralia.android.common.adl.ui.domainscreen.collab.CollabListActivity;
import com.dalralia.android.common.adl.ui.domainscreen.collab.CollabSearchActivity;
import com.dalralia.android.common.adl.ui.drupal.DrupalActivity;
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.android.common.adl.ui.home.SettingsHomeActivity;
import com.dalralia.android.common.adl.ui.notification.ViewNotificationsActivity;
import com.dalralia.android.common.adl.ui.plugin.form.FormPluginActivity;
import com.dalralia.android.common.adl.ui.plugin.message.MessagePluginActivity;
import com.dalralia.android.common.adl.ui.plugin.search.SearchPluginActivity;
import com.dalralia.android.common.adl.ui.plugin.tree.TreePluginActivity;
import com.dalralia.android.common.adl.ui.products.TopProductsActivity;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.android.common.util.AttachmentFile;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HtmlListTagHandler;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.MediaUtil;
import com.dalralia.android.common.util.ServiceException;
import com.dalralia.android.common.util.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AdlNavigator {
    private static final String TAG = LogUtil.tagFor(AdlNavigator.class);

    /*
     * A mapping between short app schemes and a combination of the app name to display in the
     * prompt and the package name of that app on google play.
     */
    private static final String[][] knownApps = new String[][]{
            {"linkedin", "LinkedIn", "com.linkedin.android"},
            {"fb", "Facebook", "com.facebook.android"}
    };

    /**
     * Build an alert dialog that asks the user if they want to download an app.
     *
     * @param activity  the activity that will present and launch from the dialog
     * @param appPieces the list of elements that define the app
     * @return The built dialog
     */
    private Dialog buildInstallDialog(
            final Activity activity,
            String[] appPieces) {
        // Entries hold the short scheme, the display name and the package name, in that order.
        final String appName = appPieces[1];
        final String appPackage = appPieces[2];

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Cannot display " + appName + " link");
        builder.setMessage("This link can only be displayed by the " + appName
                + " app.  Download it from Google Play?");
        // The Yes button receives the package name, the third element of the entry.
        builder.setPositiveButton("Yes", new MarketClickListener(this, appPackage, activity));
        builder.setNegativeButton("No", new NoOpClickListener(this));
        return builder.create();
    }

    /**
     * Return the known app entry for the given short app name (eg. 'linkedin').
     *
     * @param scheme the url scheme, which is the short app name
     * @return A 3-element string array with the app short name, app long name, and package name
     *         respectively.  If the given short name is unknown, null is returned
     */
    private static String[] findKnownApp(String scheme) {
        // The match is case sensitive, so callers must pass a lower-case scheme. startUrlActivity
        // lowercases it first.
        for (String[] appPieces : AdlNavigator.knownApps) {
            if (scheme.equals(appPieces[0])) {
                return appPieces;
            }
        }
        return null;
    }

    /**
     * Generate an intent for a native:// protocol url
     *
     * @param activity the calling activity
     * @param nativeUrl the native url
     * @return the intent for the url, or null if there is nothing to launch
     */
    private Intent nativeUrlIntent(
            Activity activity,
            String nativeUrl) {
        try {
            Intent intent = null;
            nativeUrl = nativeUrl.trim();
            Uri intentUri = Uri.parse(nativeUrl);
            String intentType = intentUri.getHost();
            if (intentType.equalsIgnoreCase("nav")) {
                String to = intentUri.getQueryParameter("to");
                if (to != null) {
                    try {
                        // A lookup failure is shown as a toast and leaves intent null, so the
                        // params step below is skipped.
                        intent = screenIdIntent(activity, to, null);
                    } catch (ServiceException e) {
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(activity, "Missing 'to' parameter for url: " + nativeUrl, Toast.LENGTH_LONG).show();
                }

                if (intent != null) {
                    String params = intentUri.getQueryParameter("params");
                    if (params != null) {
                        // Pass the url's 'params' on to the target screen
                        intent.putExtra("nativeUrlNavParams", params);
                    }
                }

            } else if (intentType.equalsIgnoreCase("notification")) {
                intent = new Intent(activity, ViewNotificationsActivity.class);
            } else if (intentType.equalsIgnoreCase("settings")) {
                intent = new Intent(activity, SettingsHomeActivity.class);
            } else if (intentType.equalsIgnoreCase("applet-selector")) {
                String homeApplet = AdlApplication.getInstance().getConfig().getParam("homeapplet");
                // The home applet is used only when one is configured and it is not already the
                // current applet. Otherwise the applet chooser is shown.
                if (homeApplet != null && !homeApplet.equals("") && !homeApplet.equals(AdlApplication.getInstance().getConfigProvider().getShortName())) {
                    try {
                        // Any failure to switch to the home applet is reported, and nothing is
                        // launched.
                        AdlApplication.getInstance().selectAppletByShortName(homeApplet);
                        intent = new Intent(activity, HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } catch (Exception ex) {
                        Toast.makeText(activity, "Unable to find home applet with short-name: " + homeApplet, Toast.LENGTH_LONG).show();
                        intent = null;
                    }
                } else {
                    String appletsViewValue = AdlApplication.getInstance().getConfig().getParam("appletsview");
                    // Only the exact value "carousel" selects the carousel chooser. Any other
                    // value, or none, uses the list chooser.
                    if (appletsViewValue != null && appletsViewValue.equals("carousel")) {
                        intent = new Intent(activity, SetAppletCarouselActivity.class);
                    } else {
                        intent = new Intent(activity, SetAppletActivity.class);
                    }
                }

            } else if (intentType.equalsIgnoreCase("binder")) {
                intent = new Intent(activity, BinderListActivity.class);
            } else if (intentType.equalsIgnoreCase("call")) {
                String to = intentUri.getQueryParameter("to");
                if (to != null) {
                    // ACTION_DIAL only fills in the dialer and does not place the call.
                    intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", to, null));
                } else {
                    Toast.makeText(activity, "Missing 'to' parameter for url: " + nativeUrl, Toast.LENGTH_LONG).show();
                }
            } else if (intentType.equalsIgnoreCase("jabberCall")) {
                String to = intentUri.getQueryParameter("to");
                String type = intentUri.getQueryParameter("type");

                if (to == null) {
                    Toast.makeText(activity, "Missing 'to' parameter for url: " + nativeUrl, Toast.LENGTH_LONG).show();
                } else if (type == null) {
                    Toast.makeText(activity, "Missing 'type' parameter for url: " + nativeUrl, Toast.LENGTH_LONG).show();
                } else {
                    // Both values are URL-encoded so that '&', '=' and spaces cannot break the
                    // built query.
                    String jabberUrl = "ciscojabber://call?address=" + URLEncoder.encode(to, "UTF-8") + "&type=" + URLEncoder.encode(type, "UTF-8");

                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jabberUrl));
                }
            } else if (intentType.equalsIgnoreCase("jabberIM")) {
                String to = intentUri.getQueryParameter("to");

                if (to == null) {
                    Toast.makeText(activity, "Missing 'to' parameter for url: " + nativeUrl, Toast.LENGTH_LONG).show();
                } else {
                    // The message parameter is left empty, so only the chat with that screen name
                    // is opened.
                    String jabberUrl = "ciscojabber://goim?screenname=" + URLEncoder.encode(to, "UTF-8") + "&message=";

                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jabberUrl));
                }
            } else if (intentType.equalsIgnoreCase("alert")) {
                String title = intentUri.getQueryParameter("title");
                String msg = intentUri.getQueryParameter("msg");
                Toast.makeText(activity, title + ": " + msg, Toast.LENGTH_LONG).show();
            } else if (intentType.equalsIgnoreCase("log")) {
                String msg = intentUri.getQueryParameter("msg");
                LogUtil.info(TAG, msg);
            } else if (intentType.equalsIgnoreCase("web")) {
                String url = intentUri.getQueryParameter("to");
                String headerbar = intentUri.getQueryParameter("headerbar-enable");
                // The header bar is hidden only for the exact value "0". It is shown when the
                // parameter is missing.
                boolean showTitleBar = (headerbar == null || !headerbar.equals("0"));

                String method = intentUri.getQueryParameter("method");

                String addEmailContacts = intentUri.getQueryParameter("add-email-contacts");
                // Adding email contacts is on only for the exact value "1".
                boolean addEmailContactsParam = (addEmailContacts == null || !addEmailContacts.equals("1")) ? false : true;

                // A missing or empty method defaults to get, and the method is always sent in
                // lower case.
                if (method == null || method.equals("")) {
                    method = "get";
                }
                method = method.toLowerCase();
                Uri uri = Uri.parse(url);
                String mimeType = MediaUtil.mimeTypeOf(url);
                // Urls that the web view should not show are routed like any other external url,
                // and the web extras are dropped.
                if (!shouldUseWebView(uri, mimeType)) {
                    intent = urlIntent(activity, url, (String) activity.getTitle(), mimeType, null);
                } else {
                    intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("addUserParamsToUrl", false);
                    intent.putExtra("showTitleBar", showTitleBar);
                    intent.putExtra("method", method);
                    intent.putExtra("addEmailContacts", addEmailContactsParam);
                }
            } else if (intentType.equalsIgnoreCase("logout")) {
                intent = new Intent(activity, HomeActivity.class);
                // forceInit together with CLEAR_TOP returns to the existing home screen and makes
                // it start over.
                intent.putExtra("forceInit", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (intentType.equalsIgnoreCase("background-sync")) {
                Toast.makeText(activity, "Global background sync is not supported for Android.  Click 'Sync Downloads' in the action bar of the screen you wish to check.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, "Unknown type '" + intentType + "' for native url: " + nativeUrl, Toast.LENGTH_LONG).show();
            }

            return intent;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this exception is rethrown as unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Generate an intent to open a URL resource
     *
     * @param activity       the calling activity
     * @param url            the resource url
     * @param title          the display title of the resource
     * @param mimeType       The MIME type of the resource
     * @param extraUrlParams Extra parameters to be passed with this URL in some cases
     * @return the intent for the url, or null if there is nothing to launch
     */
    @SuppressLint("DefaultLocale")
    private Intent urlIntent(
            Activity activity,
            String url,
            String title,
            String mimeType,
            String extraUrlParams) {
        String _url = null;
        // If extra params were provided, append them to the url.
        if (extraUrlParams != null && !extraUrlParams.equals("")) {
            StringBuilder sbUrl = new StringBuilder();
            sbUrl.append(url);
            char sep;
            if (url.indexOf('?') > 0) {
                sep = '&';
            } else {
                sep = '?';
            }
            sbUrl.append(sep);
            sbUrl.append(extraUrlParams);
            _url = sbUrl.toString();
        } else {
            _url = url;
        }

        Uri uri = Uri.parse(_url);
        String scheme = "";
        if (uri.getScheme() != null) {
            scheme = uri.getScheme().toLowerCase();
        }

        // A linkedin url with no host is pointed at the "you" page so the app has a target.
        if (scheme.equals("linkedin")) {
            // A linkedin:// url without a host is pointed at linkedin://you
            if (uri.getHost() == null || uri.getHost().equals("")) {
                uri = Uri.parse("linkedin://you");
            }
        }

        Intent intent;
        if (scheme.equals("native")) {
            // This passes the original url, not _url, so extraUrlParams are never part of a native
            // url.
            intent = nativeUrlIntent(activity, url);

        } else if (scheme.equals("content")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
        } else if (scheme.equals("fmcontent")) {
            // Remove the fmcontent scheme and replace it with a content scheme for android
            String newUrl = "content:" + url.substring("fmcontent".length() + 1);
            uri = Uri.parse(newUrl);

            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
        } else if (scheme.equals("calshow")) {
            Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
            // The calendar opens at the current time.
            long startMillis = System.currentTimeMillis();
            builder.appendPath("time");
            ContentUris.appendId(builder, startMillis);
            intent = new Intent(Intent.ACTION_VIEW).setData(builder.build());

        } else if (scheme.equals("mailto")) {
            intent = mailtoIntent(activity, url);
        } else if (DownloadLauncher.requiresAuthForType(url, mimeType)) {
            intent = DownloadLauncher.createDownloadIntent(
                    activity,
                    url,
                    null,
                    title,
                    "",
                    mimeType,
                    "",
                    0,
                    false,
                    extraUrlParams, 0L, 4, 0L);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            // BROWSABLE limits the handlers to apps that accept links from a browser.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Tells the browser which app opened the url
            intent.putExtra("com.android.browser.application_id", AdlApplication.getInstance().getPackageName());

            if (mimeType != null) {
                // Setting an explicit type lets apps registered for that MIME type handle the url.
                intent.setDataAndType(uri, mimeType);
            } else {
                intent.setData(uri);
            }
        }

        return intent;
    }

    private boolean containsHtml(String s) {
        // This matches a tag such as "<b>" or an entity such as "&amp;" or "&#39;" anywhere in the
        // text. A lone "<" or "&" does not count.
        return (s.matches(".*<[a-zA-Z][^<>]*>.*") || s.matches(".*&#?[a-zA-Z0-9]+;.*"));
    }

    private Intent mailtoIntent(Activity activity, String url) {
        String to = null;
        String query = null;

        int n = url.indexOf("?");
        if (n >= 0) {
            to = url.substring("mailto".length() + 1, n);
            query = url.substring(n);
        } else {
            to = url.substring("mailto".length() + 1);
            query = "";
        }

        // Keep plus signs, which URLDecoder would turn into spaces
        to = to.replace("+", "%2B");

        try {
            to = URLDecoder.decode(to, "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }

        List<String> toList;

        if (!TextUtils.isEmpty(to)) {
            // Recipients in the path are comma separated. Any 'to' query parameters are appended
            // after them, so both forms end up in one address list.
            toList = new ArrayList<String>(Arrays.asList(TextUtils.split(to, ",")));
        }
        else {
            toList = new ArrayList<String>();
        }

        // Prefix a dummy url so that the query parameters can be parsed.
        Uri parsedQuery = Uri.parse("http://dummy/url" + query);

        List<String> ccList = parsedQuery.getQueryParameters("cc");
        List<String> toListParameter = parsedQuery.getQueryParameters("to");
        List<String> bccList = parsedQuery.getQueryParameters("bcc");
        String subject = parsedQuery.getQueryParameter("subject");
        String body = parsedQuery.getQueryParameter("body");

        for (String s : toListParameter) {
            toList.add(s);
        }

        // The combined list is joined back with commas. An empty list gives a mailto uri with no
        // recipient.
        Uri mailTo = Uri.fromParts("mailto", TextUtils.join(",", toList), null);

        Intent intent = new Intent(Intent.ACTION_SENDTO, mailTo);

        if (ccList.size() > 0) {
            intent.putExtra(Intent.EXTRA_CC, ccList.toArray(new String[0]));
        }

        if (bccList.size() > 0) {
            intent.putExtra(Intent.EXTRA_BCC, bccList.toArray(new String[0]));
        }

        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        if (body != null) {
            LogUtil.verbose(TAG, "is html: " + containsHtml(body));
            // Bodies that look like markup are sent as styled text so list tags survive. Anything
            // else is passed through unchanged.
            if (containsHtml(body)) {
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body, null, new HtmlListTagHandler()));
            }
            else {
                intent.putExtra(Intent.EXTRA_TEXT, body);
            }
        }

        LogUtil.verbose(TAG, "mailto: to=(" + TextUtils.join(",", toList) + "), cc=(" + TextUtils.join(",", ccList)
                + "), bcc=(" + TextUtils.join(",", bccList) + "), subject='" + subject + "', body='" + body
                + "'");

        return intent;
    }

    /**
     * Generate the intent for the given url(or native url) and title
     *
     * @param activity the calling activity
     * @param url      the resource url
     * @param title    the display title of the resource
     * @return the intent for the url
     */
    private Intent urlIntentWithTitle(
            Activity activity,
            String url,
            String title) {
        url = url.trim();
        String mimeType = MediaUtil.mimeTypeOf(url);
        return urlIntent(activity, url, title, mimeType, null);
    }

    /**
     * Generate the intent to navigate to the screen given the screen id as defined in the adl. The
     * screen id is made up of ';' separated sub elements.
     *
     * @param activity The calling activity.
     * @param id       The screen id.
     * @param anItem   The tab item the screen is shown in, or null
     * @return The intent that will launch the given screen
     * @throws com.dalralia.android.common.util.ServiceException
     */
    public Intent screenIdIntent(
            Activity activity,
            String id,
            Item anItem)
            throws ServiceException {
        Screen screen = null;
        Applet applet = null;
        // A screen id with a ';' is read as "appletKey;screenKey". A single piece is first tried
        // as an applet key and, failing that, as a screen in the current configuration.
        List<String> pieces = StringUtils.split(id, ";", true);
        if (pieces.size() > 1) {
            String appletKey = pieces.get(0);
            applet = AdlApplication.getInstance().getAppData().findApplet(appletKey);
            if (applet != null) {
                screen = applet.findScreen(pieces.get(1));
            }
        } else {
            String appletKey = pieces.get(0);
            applet = AdlApplication.getInstance().getAppData().findApplet(appletKey);
            if (applet == null) {
                // The config provider is asked only when no applet matched the single piece, so an
                // applet key always wins over a screen of the same name.
                screen = AdlApplication.getInstance().getConfigProvider().findScreen(id);
            }
        }

        // Any matched applet becomes the active one here, before the intent is built. A screen
        // found in another applet therefore opens with that applet current.
        if (applet != null) {
            if (anItem != null) {
                throw new ServiceException("ADL screens of type 'screen' that go to different applets are currently not supported within tabs.");
            }
            // switching applets
            AdlApplication.getInstance().selectApplet(applet.getName());
        }

        Intent intent = null;
        if (screen != null) {
            intent = screenIntent(activity, screen, anItem);
        } else if (applet != null) {
            // switching applets, go back to the home activity
            intent = new Intent(activity, HomeActivity.class);
            // This reads the name after the access key was enabled, so the home activity receives
            // the applet being switched to.
            String appletName = AdlApplication.getInstance().getConfigProvider().getName();
            intent.putExtra("applet", appletName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            // An id that matches neither an applet nor a screen is reported to the caller instead
            // of returning null.
            throw new ServiceException("Can't find ADL screen with ID: " + id);
        }

        return intent;
    }

    //***************************************************************
    // ---------------------- Public Methods -----------------------
    //***************************************************************

    /**
     * Build the desired intent to view the given url.  For resources that can be viewed in a web
     * viewer, this intent will generate a web viewer intent.   Else, the intent will be appropriate
     * based on the resoure type and installed Apps.
     *
     * @param activity       The calling activity
     * @param url            The url to the resource
     * @param title          The display title of the resource url.
     * @param enableTracking Whether the web viewer tracks the visit.
     * @param useSharing     Enable sharing button from within the viewed resource.  This only applies when viewing
     *                       the url in a web viewer.
     * @param addUserParams  Whether user parameters are added to the url.  This only applies when viewing
     *                       the url in a web viewer.
     * @param extraParams    Extra url parameters for the web viewer, or appended to the url for other
     *                       intent types if not null.
     * @return The intent that can launch the given resource url
     */
    public Intent buildUrlIntent(
            Activity activity,
            String url,
            String title,
            boolean enableTracking,
            boolean useSharing,
            boolean addUserParams,
            String extraParams) {
        // The url is trimmed before both the MIME lookup and the web view test, so surrounding
        // whitespace cannot change the route.
        url = url.trim();
        Uri uri = Uri.parse(url);
        String mimeType = MediaUtil.mimeTypeOf(url);
        Intent intent;
        if (shouldUseWebView(uri, mimeType)) {
            intent = webIntentWithOptions(activity, url, title, enableTracking, useSharing, addUserParams, extraParams);
        } else {
            intent = urlIntent(activity, url, title, mimeType, extraParams);
        }
        return intent;
    }

    /**
     * Launch the given screen.
     *
     * @param activity The calling activity
     * @param screen   The ADL screen object to open
     */
    public void openScreen(
            Activity activity,
            Screen screen) {
        openScreenInTab(activity, screen, null);
    }

    /**
     * Launch the given screen.
     * @param activity The calling activity
     * @param screen The ADL screen object to open
     * @param tab The tab item the screen is shown in, or null
     */
    public void openScreenInTab(
            Activity activity,
            Screen screen,
            Item tab) {
        Intent screenIntent = screenIntent(activity, screen, tab);

        if (screenIntent != null) {
            activity.startActivity(screenIntent);
        }
    }

    /**
     * Launch the screen given the screen id.
     *
     * @param activity The calling activity
     * @param id       The screen id
     * @throws com.dalralia.android.common.util.ServiceException
     *
     */
    public void openScreenById(
            Activity activity,
            String id)
            throws ServiceException {
        Intent intent = screenIdIntent(activity, id, null);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Open the given url, using the indicated title as the title of the object in the event its
     * opened in a web viewer.
     *
     * @param activity The calling activity
     * @param url      The url to open
     * @param title    The display title of the resource url
     */
    public void openUrl(
            Activity activity,
            String url,
            String title) {
        // Defaults are tracking on, sharing off, user params on and request code -1. A request
        // code of -1 makes startActivityForResult behave like a plain start.
        openUrlWithOptions(activity, url, title, true, false, true, -1, null);
    }

    /**
     * Send an email with the given contents to the 'to' email address specified..
     *
     * @param activity    the activity
     * @param to          the recipient address
     * @param subject     The email message subject
     * @param msgContents The email message contents
     */
    public void sendEmailFrom(
            Activity activity,
            String to,
            String subject,
            String msgContents,
            String metricsPrefix) {
        if (metricsPrefix != null) {
            ClickTracker.getInstance().registerClick("mail", subject, metricsPrefix);
        }
        // get the user's email address so we can always cc ourselves
        Map<String, String> userData = AdlApplication.getInstance().getUserDataMap();
        // When the user data has no email, the message is sent without a cc.
        String email = userData.get("email");

        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", to, null));

        if (email != null) {
            i.putExtra(Intent.EXTRA_CC, new String[]{email});
        }

        if (subject != null) {
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        if (msgContents != null) {
            i.putExtra(Intent.EXTRA_TEXT, msgContents);
        }

        // The chooser always shows, even when only one mail app can handle the intent.
        activity.startActivity(Intent.createChooser(i, "Send email..."));
    }

    /**
     * Send an email with the given contents..
     *
     * @param activity    the activity
     * @param subject     The email message subject
     * @param msgContents The email message contents
     */
    public void sendEmail(
            Activity activity,
            String subject,
            String msgContents,
            String metricsPrefix) {
        if (metricsPrefix != null) {
            ClickTracker.getInstance().registerClick("mail", subject, metricsPrefix);
        }
        // get the user's email address so we can always cc ourselves
        Map<String, String> userData = AdlApplication.getInstance().getUserDataMap();
        String email = userData.get("email");

        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "", null));

        if (email != null) {
            i.putExtra(Intent.EXTRA_CC, new String[]{email});
        }

        if (subject != null) {
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        if (msgContents != null) {
            i.putExtra(Intent.EXTRA_TEXT, msgContents);
        }

        activity.startActivity(Intent.createChooser(i, "Send email..."));
    }

    /**
     * Send an email with the given contents and attachment.  The attachment is written to the
     * app's external "Attachments" directory.
     *
     * @param activity       the activity
     * @param subject        The email message subject
     * @param msgContent     The email message contents
     * @param attachmentName the attachment file name
     * @param attachment     the attachment contents
     * @param attachmentType the attachment MIME type
     */
    public void sendEmailWithAttachment(
            Activity activity,
            String subject,
            String msgContent,
            String attachmentName,
            String attachment,
            String attachmentType,
            String metricsPrefix) {
        if (metricsPrefix != null) {
            ClickTracker.getInstance().registerClick("mail", subject, metricsPrefix);
        }
        // get the user's email address so we can always cc ourselves
        Map<String, String> userData = AdlApplication.getInstance().getUserDataMap();
        String email = userData.get("email");

        // This returns null when external storage is not available, and then no email is started.
        File dir = activity.getExternalFilesDir("Attachments");
        if (dir == null) {
            Toast.makeText(activity, "Mobile device must have a mounted and writable SD card to create an email attachment.", Toast.LENGTH_LONG).show();
        } else {
            AttachmentFile fl;
            try {
                fl = new AttachmentFile(dir, attachmentName);

                // The attachment must be fully written before the intent is built. On a write
                // failure the method returns without sending.
                FileWriter fwriter = new FileWriter(fl);
                try {
                    fwriter.write(attachment);
                } finally {
                    try {
                        fwriter.close();
                    } catch (IOException ex2) {
                        // Nothing more can be done if closing fails.
                    }
                }
            } catch (IOException ex) {
                LogUtil.verboseWithCause(TAG, "Error writing to SD Card", ex);
                Toast.makeText(activity, "Error writing to SD Card", Toast.LENGTH_LONG).show();
                return;
            }

            Intent i = new Intent(Intent.ACTION_SEND);

            if (email != null) {
                i.putExtra(Intent.EXTRA_CC, new String[]{email});
            }

            if (subject != null) {
                i.putExtra(Intent.EXTRA_SUBJECT, subject);
            }

            if (msgContent != null) {
                i.putExtra(Intent.EXTRA_TEXT, msgContent);
            }
            // The attachment is shared as a file uri from the app's external files directory.
            i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fl));
            // The send intent carries no data uri, since on Android setType clears any previously
            // set data.
            i.setType(attachmentType);

            activity.startActivity(Intent.createChooser(i, "Send email..."));
        }
    }

    /**
     * Open the given url for a result, using the indicated title as the title of the object.
     *
     * @param activity         The calling activity
     * @param url              The url to open
     * @param title            The display title of the resource url
     * @param enableTracking   Whether the click is registered
     * @param requestCode      Intent request code.
     * @param extraParams      Extra url parameters appended to the url, or null
     */
    public void openUrlForResult(
            Activity activity,
            String url,
            String title,
            boolean enableTracking,
            int requestCode,
            String extraParams) {
        url = url.trim();
        String mimeType = MediaUtil.mimeTypeOf(url);
        // This takes the MIME type from the url and opens it in the app that views that type.
        startUrlActivity(activity, url, title, enableTracking, mimeType, requestCode, extraParams);
    }

    /**
     * Prepare an intent to view a non web resource.  These resource types can only be viewed in an
     * external app that can view the object.   If no app is installed, the user will be prompted to
     * install app (currently for linkedin or facebook apps).
     * <p/>
     * This function does not return the Intent for this request but instead
     * interprets the url and starts that Activity for the result.
     *
     * @param activity         the activity
     * @param url              the url to open
     * @param title            the display title of the resource url
     * @param enableTracking   whether the click is registered
     * @param mimeType         the MIME type of the resource
     * @param requestCode      Intent request code
     * @param extraParams      Extra url parameters appended to the url, or null
     */
    @SuppressLint("DefaultLocale")
    public void startUrlActivity(Activity activity, String url, String title, boolean enableTracking, String mimeType,
                                 int requestCode, String extraParams) {
        url = url.trim();
        Intent urlIntent;
        try {
            urlIntent = urlIntent(activity, url, title, mimeType, extraParams);
        } catch (Exception ex) {
            LogUtil.debugWithCause(TAG, "Error getting intent for URL: " + url, ex);
            // Any failure while building the url intent is shown on the error screen instead of
            // being thrown to the caller.
            urlIntent = new Intent(activity, ErrorActivity.class);
            urlIntent.putExtra("message", ErrorMessages.messageFor(ex));
        }

        // A null intent means the native url only showed a toast or logged, so nothing is started
        // or tracked.
        if (urlIntent != null) {
            if (enableTracking) {
                ClickTracker.getInstance().registerClick("open", title, url);
            }
            try {
                activity.startActivityForResult(urlIntent, requestCode);
            } catch (ActivityNotFoundException ex) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if (scheme != null) {
                    scheme = scheme.toLowerCase();
                }

                // For web, file and content urls the problem is the content type, not a missing
                // app. The message names the MIME type when it is known.
                if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("file") || scheme.equals("content")) {
                    if (mimeType == null) {
                        Toast.makeText(activity, "Could not find a viewer that can display this item.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, "Could not find a viewer that displays files of type '" + mimeType + "'", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Custom schemes listed in knownApps offer an install prompt. Any other scheme
                    // only gets a toast.
                    String[] knownApp = findKnownApp(scheme);
                    if (knownApp != null) {
                        Dialog d = buildInstallDialog(activity, knownApp);
                        d.show();
                    } else {
                        Toast.makeText(activity, "Could not find a viewer that can display urls of format '" + scheme + "://...'", Toast.LENGTH_LONG).show();
                    }
                }
            }

        }
    }

    public void openUrlWithOptions(Activity activity, String url, String title, boolean enableTracking,
                                   boolean useSharing, boolean addUserParams, int requestCode, String extraParams) {
        url = url.trim();
        Uri uri = Uri.parse(url);
        String mimeType = MediaUtil.mimeTypeOf(url);
        // This uses the same routing test as buildUrlIntent, but starts the activity for a result
        // instead of returning an intent.
        if (shouldUseWebView(uri, mimeType)) {
            startWebActivity(activity, url, title, enableTracking,
                    useSharing, addUserParams, requestCode, extraParams);
        } else {
            startUrlActivity(activity, url, title, enableTracking, mimeType, requestCode, extraParams);
        }
    }

    public boolean shouldUseWebView(Uri uri, String mimeType) {
        return (uri.getScheme() == null || uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https"))
                && (mimeType == null || (mimeType.startsWith("text/") && !mimeType.equals("text/csv")) || mimeType.startsWith("image/"))
                && (uri.getHost() == null || uri.getHost().equals("accounts.youtube.com") || !uri.getHost().endsWith("youtube.com"));
    }

    /**
     * Generate the intent that will launch the given screen, based on its type, url and layout.
     * If a tab item is given, its type, url, name and layout are used instead of the screen's.
     *
     * @param activity The calling activity
     * @param screen   The ADL screen object
     * @param anItem   The tab item the screen is shown in, or null
     */
    @SuppressLint("DefaultLocale")
    public Intent screenIntent(
            Activity activity,
            Screen screen,
            Item anItem) {
        String type = null;
        String layout = null;
        String title = null;
        String url = null;
        if (anItem != null) {
            type = anItem.getType();
            layout = anItem.getLayout();
            title = anItem.getName();
            url = anItem.getUrl();
        } else {
            type = screen.getType();
            layout = screen.getLayout();
            title = screen.getName();
            url = screen.getUrl();
        }
        if (url != null) {
            url = url.trim();
        } else {
            url = "";
        }
        Intent intent = null;
        try {
            if (anItem != null) {
                // A screen opened inside a tab is untracked, while a standalone screen is tracked.
                // The click is registered in both cases.
                AdlApplication.getInstance().createTracker().untrackScreen(title);
            } else {
                AdlApplication.getInstance().createTracker().trackScreen(title);
            }
            ClickTracker.getInstance().registerClick("open", title, "");

            if (type == null || type.equals("")) {
                throw new ServiceException("Missing type attribute for screen element in ADL.");
            }

            if (type.equalsIgnoreCase("screen")) {
                intent = screenIdIntent(activity, url, anItem);
            } else if (type.equalsIgnoreCase("applet")) {
                if (anItem != null) {
                    throw new ServiceException("ADL screens of type 'applet' are not supported within tabs.");
                }

                // switching applets, go back to the home activity
                AdlApplication.getInstance().selectApplet(title);
                intent = new Intent(activity, HomeActivity.class);
                String appletName = AdlApplication.getInstance().getConfigProvider().getName();
                intent.putExtra("applet", appletName);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (type.equalsIgnoreCase("tabs")) {
                intent = new Intent(activity, TabsAdlScreenActivity.class);

            } else if (type.equalsIgnoreCase("web") || type.equalsIgnoreCase("alert")) {

                // Open externally when the screen asks for it or the web view can't show the url
                String external = screen.getParam("external");
                // Any value other than missing or "0" forces the external route.
                boolean externalParam = ((external == null || external.equals("0")) ? false : true);

                Uri uri = Uri.parse(url);
                String mimeType = MediaUtil.mimeTypeOf(url);
                // Tabs can only host the in-app web view. Any web screen that would leave the app
                // is rejected when shown in a tab.
                if (externalParam || !shouldUseWebView(uri, mimeType)) {
                    if (anItem != null) {
                        throw new ServiceException("Tabs cannot display web screens that require opening the external browser.");
                    }

                    intent = urlIntent(activity, url, title, mimeType, null);
                } else {
                    intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("url", url);
                }
            } else if (type.equalsIgnoreCase("webpost")) {
                intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("method", "post");
            } else if (type.equalsIgnoreCase("slides")) {
                intent = new Intent(activity, SlidesActivity.class);
            } else if (type.equalsIgnoreCase("rss")
                    || type.equalsIgnoreCase("videorss")
                    || type.equalsIgnoreCase("audiorss")) {
                intent = new Intent(activity, RssFeedListActivity.class);
                intent.putExtra("feedUrl", url);
                intent.putExtra("rssType", type);
                intent.putExtra("layout", layout);
            } else if (type.equalsIgnoreCase("native")) {
                // The url of a native screen names the plugin activity class to start.
                Class<? extends Activity> cls = AdlApplication.getInstance().getPluginClass(url, Activity.class);
                intent = new Intent(activity, cls);
            } else if (type.equalsIgnoreCase("list")) {
                intent = new Intent(activity, ListAdlScreenActivity.class);
            } else if (type.equalsIgnoreCase("search")) {
                // Only http and https urls, matched without regard to case, use the web search
                // screen. Other urls go to the search plugin.
                if (!url.toLowerCase().startsWith("http:") && !url.toLowerCase().startsWith("https:")) {
                    intent = new Intent(activity, SearchPluginActivity.class);
                    intent.putExtra("url", url);
                } else {
                    intent = new Intent(activity, SearchWebActivity.class);
                    intent.putExtra("url", url);
                }
            } else if (type.equalsIgnoreCase("tree")) {
                intent = new Intent(activity, TreePluginActivity.class);
                intent.putExtra("url", url);
            } else if (type.equalsIgnoreCase("message")) {
                intent = new Intent(activity, MessagePluginActivity.class);
                intent.putExtra("url", url);
            } else if (type.equalsIgnoreCase("form")) {
                if (url == null) {
                    throw new ServiceException("Missing url attribute for screen element in ADL.");
                }
                intent = new Intent(activity, FormPluginActivity.class);
                intent.putExtra("url", url);
            } else if (type.equalsIgnoreCase("drupal") || type.equalsIgnoreCase("cms")) {
                intent = new Intent(activity, DrupalActivity.class);
            } else if (type.equalsIgnoreCase("community")) {
                intent = new Intent(activity, CommunityActivity.class);
            } else if (type.equalsIgnoreCase("datatable")) {
                intent = new Intent(activity, DataTableListActivity.class);
                intent.putExtra("schemaUrl", url);
            } else if (type.equalsIgnoreCase("datatable-search")) {
                intent = new Intent(activity, DataTableSearchActivity.class);
            } else if (type.toLowerCase().startsWith("grid") || type.equalsIgnoreCase("cross") || type.equalsIgnoreCase("plus")) {
                intent = new Intent(activity, GridAdlScreenActivity.class);
            } else if (type.equalsIgnoreCase("autoform")) {
                intent = new Intent(activity, AutoFormActivity.class);
            } else if (type.equalsIgnoreCase("catalog")) {
                intent = new Intent(activity, TopProductsActivity.class);
            } else if (type.equalsIgnoreCase("appletselector")) {
                intent = new Intent(activity, AppletSelectorActivity.class);
                intent.putExtra("selectorUrl", url);
                String decisiontree = screen.getParam("decisiontree");
                // Only the exact value "1" turns on decision tree mode.
                boolean isDecisionTree = ((decisiontree != null && decisiontree.equals("1")) ? true : false);
                intent.putExtra("isDecisionTree", isDecisionTree);
            } else if (type.equalsIgnoreCase("configurator")) {
                intent = new Intent(activity, ConfigListActivity.class);
            } else if (type.equalsIgnoreCase("dynlist")) {
                intent = new Intent(activity, DynListActivity.class);
                intent.putExtra("url", url);
            } else if (type.equalsIgnoreCase("camera")) {
                intent = new Intent(activity, CameraActivity.class);
                intent.putExtra("url", url);
            } else if (type.equalsIgnoreCase("carousel")) {
                intent = new Intent(activity, CarouselAdlScreenActivity.class);
            } else if (type.equalsIgnoreCase("applet-selector")) {

                String appletsViewValue = AdlApplication.getInstance().getConfig().getParam("appletsview");
                if (appletsViewValue != null && appletsViewValue.equals("carousel")) {
                    intent = new Intent(activity, SetAppletCarouselActivity.class);
                } else {
                    intent = new Intent(activity, SetAppletActivity.class);
                }
            } else if (type.equalsIgnoreCase("notification")) {
                intent = new Intent(activity, ViewNotificationsActivity.class);
            } else if (type.equalsIgnoreCase("settings")) {
                intent = new Intent(activity, SettingsHomeActivity.class);
            } else if (type.equalsIgnoreCase("binder")) {
                intent = new Intent(activity, BinderListActivity.class);
            } else if (type.equalsIgnoreCase("collab")) {
                intent = new Intent(activity, CollabListActivity.class);
            } else if (type.equalsIgnoreCase("collab-search")) {
                intent = new Intent(activity, CollabSearchActivity.class);
            } else if (type.equalsIgnoreCase("video")) {
                if (anItem != null) {
                    throw new ServiceException("ADL screens of type 'video' are not supported within tabs.");
                }
                // Video and reader screens open their url the same way as a plain link, so they
                // cannot live in a tab.
                intent = urlIntentWithTitle(activity, url, title);
            } else if (type.equalsIgnoreCase("reader")) {
                if (anItem != null) {
                    throw new ServiceException("ADL screens of type 'reader' are not supported within tabs.");
                }
                intent = urlIntentWithTitle(activity, url, title);
            } else if (type.equalsIgnoreCase("dashboard")) {
                intent = new Intent(activity, DashboardActivity.class);
                intent.putExtra("url", url);
            } else {
                throw new ServiceException("Unknown ADL screen type: " + type);
            }

            // A 'screen' link keeps the extras of the screen it resolves to
            if (intent != null && !type.equalsIgnoreCase("screen")) {
                intent.putExtra("adlScreen", screen.getKey());
                intent.putExtra("title", screen.getName());
                if (anItem != null) {
                    intent.putExtra("tabName", anItem.getTitle());
                    intent.putExtra("isTab", true);
                }
            }
        } catch (Exception ex) {
            LogUtil.debugWithCause(TAG, "Error getting intent for " + type + " adl screen", ex);
            intent = new Intent(activity, ErrorActivity.class);
            intent.putExtra("message", ErrorMessages.messageFor(ex));
        }

        return intent;
    }

    /**
     * Generate the correct intent to view the given resource url inside this app, with tracking
     * and user params turned on and sharing turned off.
     *
     * @param activity The calling activity
     * @param url      The url to the resource
     * @param title    The display title of the resource url
     * @return The intent that can launch the given resource url
     */
    public Intent webIntent(
            Activity activity,
            String url,
            String title) {
        return buildUrlIntent(activity, url, title, true, false, true, null);
    }

    /**
     * Generate the correct intent to view the given resource url within a web viewer inside
     * this app.
     *
     * @param activity       The calling activity
     * @param url            The url to the resource
     * @param title          The display title of the resource url
     * @param enableTracking Whether the web viewer tracks the visit.
     * @param useSharing     Enable sharing button from within the viewed resource.
     * @param addUserParams  Whether user parameters are added to the url.
     * @param extraParams    Extra url parameters for the web viewer.
     * @return The intent that can launch the given resource url.
     */
    public Intent webIntentWithOptions(
            Activity activity,
            String url,
            String title,
            boolean enableTracking,
            boolean useSharing,
            boolean addUserParams,
            String extraParams) {
        url = url.trim();
        Intent intent = new Intent(activity, WebActivity.class);

        intent.putExtra("url", url);

        intent.putExtra("title", title);
        intent.putExtra("track", enableTracking);
        intent.putExtra("enableSharing", useSharing);
        intent.putExtra("addUserParamsToUrl", addUserParams);
        // extraParams may be null, and in that case the extra is still put with a null value.
        intent.putExtra("extraParams", extraParams);

        return intent;
    }

    /**
     * Send an email with some HTML contents.
     *
     * @param activity    the activity
     * @param subject     The email message subject
     * @param msgContents The email message contents
     */
    public void sendHtmlEmail(
            Activity activity,
            String subject,
            String msgContents,
            String metricsPrefix) {
        if (metricsPrefix != null) {
            ClickTracker.getInstance().registerClick("mail", subject, metricsPrefix);
        }
        // get the user's email address so we can always cc ourselves
        Map<String, String> userData = AdlApplication.getInstance().getUserDataMap();
        String email = userData.get("email");

        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "", null));

        if (email != null) {
            i.putExtra(Intent.EXTRA_CC, new String[]{email});
        }

        if (subject != null) {
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        if (msgContents != null) {
            // The HTML is turned into styled text before it is sent, and list tags are handled by
            // HtmlListTagHandler.
            Spanned result = Html.fromHtml(msgContents, null, new HtmlListTagHandler());
            i.putExtra(Intent.EXTRA_TEXT, result);
        }

        activity.startActivity(Intent.createChooser(i, "Send email..."));
    }

    /**
     * Launch the WebActivity with the given parameters.
     *
     * @param activity       The calling activity
     * @param url            The url to the resource
     * @param title          The display title of the resource url
     * @param enableTracking Whether the web viewer tracks the visit
     * @param useSharing     Enable sharing button from within the viewed resource
     * @param addUserParams  Whether user parameters are added to the url
     * @param requestCode    Intent request code
     * @param extraParams    Extra url parameters for the web viewer
     */
    public void startWebActivity(Activity activity, String url, String title,
                                 boolean enableTracking, boolean useSharing, boolean addUserParams,
                                 int requestCode, String extraParams) {
        Intent intent = webIntentWithOptions(activity, url, title,
                enableTracking, useSharing, addUserParams, extraParams);
        // Every web launch goes through startActivityForResult, so the caller's request code comes
        // back to the calling activity.
        activity.startActivityForResult(intent, requestCode);
    }
}
