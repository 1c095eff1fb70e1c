/*
 * Sends HTTP requests over HttpURLConnection and returns the whole reply body. Every GET and POST
 * helper funnels into doRequest, which checks connectivity through MediaUtil and applies timeouts
 * from getTimeoutMillis, an optional User-Agent, Basic auth from the URL's user info, and caller
 * headers. It then writes any body and reads the reply; a status other than 200 becomes
 * HttpStatusException. Checked exceptions leave through sneakyThrow unchanged, so most helpers
 * declare none. The cookie methods act on the WebView CookieManager and then sync it.
 */
package com.dalralia.android.common.util;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dalralia.android.common.adl.ui.AdlApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.util.EntityUtils;

public abstract class HttpUtil {
    private static final String LOG_TAG = LogUtil.tagFor(HttpUtil.class);
    /**
     * Sent as User-Agent when non-null; while it is null the header is omitted.
     */
    private static String userAgent;

    /**
     * Clears the user's session cookies.
     */
    public static void clearSessionCookies() {
        // ExceptionInInitializerError is an Error, not an Exception, so it needs its own catch;
        // both cases are logged and swallowed.
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();
            cookieManager.removeExpiredCookie();
            CookieSyncManager.getInstance().sync();
        } catch (ExceptionInInitializerError ex) {
            LogUtil.verboseWithCause(LOG_TAG, "Error while clearing session cookies", ex);
        } catch (Exception ex) {
            LogUtil.verboseWithCause(LOG_TAG, "Error while clearing session cookies", ex);
        }
    }

    /**
     * Empties every cookie set for the given URL.
     */
    public static void expireCookies(String url) {

        CookieManager cookieManager = CookieManager.getInstance();

        String cookies = cookieManager.getCookie(url);
        if (cookies != null) {
            // For "a=1; b=2" this yields the names a and b, each overwritten with an empty value
            // and a fixed Expires attribute; a part without '=' is taken whole as the name.
            for (String cookie: cookies.split(";")) {
                String trimmed = cookie.trim();
                String cookieName;
                int equals = trimmed.indexOf('=');
                if (equals >= 0) {
                    cookieName = trimmed.substring(0, equals);
                } else {
                    cookieName = trimmed;
                }
                cookieManager.setCookie(url, cookieName + "=; Expires=Wed, 31 Dec 2025 23:59:59 GMT");
            }
        }

        CookieSyncManager.getInstance().sync();

    }

    public static byte[] doRequest(String method, URL url, byte[] body, Map<String, String> headers) {
        return doRequest(method, url, body, headers, null);
    }

    /**
     * @param lastModified when not null, receives the reply's Last-Modified time in its first element
     */
    @SuppressWarnings("deprecation")
    public static byte[] doRequest(String method, URL url, byte[] body, Map<String, String> headers, long[] lastModified) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        // statusCode starts at 200, and startTime feeds the elapsed time printed in every log line
        // below.
        int statusCode = 200;
        long startTime = System.currentTimeMillis();
        try {
            // NoNetworkException is an IOException, so it goes through the IOException branch
            // below, where it is logged by class name and rethrown.
            if (!MediaUtil.isConnected()) {
                throw new NoNetworkException();
            }

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setDoInput(true);

            // Output is enabled only when a body is given; GET calls pass null.
            if (body != null) {
                connection.setDoOutput(true);
            }

            int timeoutMillis = getTimeoutMillis();
            
            // A timeout of zero or less leaves the connection's own defaults in place.
            if (timeoutMillis > 0) {
                connection.setReadTimeout(timeoutMillis);
                connection.setConnectTimeout(timeoutMillis);
            }
            
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }

            if (url.getUserInfo() != null) {
                // User info such as user:pw is Base64-encoded from its UTF-8 bytes into the Basic
                // header.
                connection.setRequestProperty("Authorization", "Basic " + Base64Util.encode(url.getUserInfo().getBytes("UTF-8")));
            }

            // Caller headers are set last, so they replace the User-Agent or Authorization set
            // above when the names match.
            if (headers != null) {
                for (Map.Entry<String, String> header: headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            // Installs a new process-wide java.net cookie handler with an in-memory store before
            // each connect, accepting all cookies.
            CookieHandler.setDefault(new java.net.CookieManager(null, CookiePolicy.ACCEPT_ALL));
            connection.connect();
            if (body != null) {
                OutputStream os = connection.getOutputStream();
                try {
                    os.write(body);
                } finally {
                    try {
                        os.close();
                    } catch (Exception ex) {
                        // ignore
                    }
                }
            }

            statusCode = connection.getResponseCode();
            // Only 200 counts as success, so 201 or 204 also throw HttpStatusException, carrying
            // the error body as UTF-8 text or, without one, the status message.
            if (statusCode != 200) {
                // The reply's own text where it has one (a 400 carries the message for the user)
                InputStream errorStream = connection.getErrorStream();
                throw new HttpStatusException(statusCode, errorStream != null
                        ? new String(MediaUtil.readStream(errorStream), "UTF-8") : connection.getResponseMessage());
            }

            if (lastModified != null) {
                // getLastModified gives 0 when the reply has no Last-Modified header.
                lastModified[0] = connection.getLastModified();
            }
            inputStream = connection.getInputStream();

            byte[] result = MediaUtil.readStream(inputStream);

            // We can ignore exceptions while disconnecting
            try {
                // Both this call and the one in finally swallow exceptions, so disconnecting twice
                // does not fail the request.
                connection.disconnect();
            } catch (Exception ex) {
                // do nothing here
            }

            // Flushes WebView cookie changes to storage after each successful request.
            CookieSyncManager.getInstance().sync();

            long responseTime = System.currentTimeMillis() - startTime;

            LogUtil.verbose(LOG_TAG, "HTTP " + method + " " + url + " " + statusCode + " " + responseTime + "ms");

            return result;
        } catch (HttpStatusException ex) {
            long responseTime = System.currentTimeMillis() - startTime;
            LogUtil.verbose(LOG_TAG, "HTTP " + method + " " + url + " " + ex.getStatusCode() + " " + responseTime + "ms");
            // sneakyThrow never returns; writing throw lets the compiler treat this branch as
            // ending.
            throw sneakyThrow(ex);
        } catch (IOException ex) {
            long responseTime = System.currentTimeMillis() - startTime;
            LogUtil.verbose(LOG_TAG, "HTTP " + method + " " + url + " "  + ex.getClass().getName() + " " + responseTime + "ms");
            throw sneakyThrow(ex);
        } finally {
            // Runs on success and failure alike, closing the stream and connection and ignoring
            // close errors.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    // do nothing here
                }
            }

            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ex) {
                    // do nothing here
                }
            }
        }
    }

    /**
     * Gets the page at url with the given POST parameters.
     * @param url      The URL to request
     * @param postData A list of post parameters, or null if there are none.
     */
    public static String postForm(String url, List<NameValuePair> postData, Map<String, String> headers) {
        try {
            return postString(new URL(url), postData, headers);
        } catch (MalformedURLException e) {
            // A bad URL string reaches the caller as the MalformedURLException itself, though this
            // method declares nothing.
            throw sneakyThrow(e);
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
    }

    public static byte[] postBytes(URL url, List<NameValuePair> postData,
                                   Map<String, String> headers) {
        byte[] requestData;
        try {
            // postData [a=1, b=x y] encodes as a=1&b=x+y in UTF-8; null gives an empty body, which
            // is still sent as a POST with output enabled.
            requestData = (postData != null) ?
                    EntityUtils.toByteArray(new UrlEncodedFormEntity(postData, "UTF-8")) :
                    new byte[0];
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        return doRequest("POST", url, requestData, headers);
    }

    public static byte[] getBytes(URL url, Map<String, String> headers) {
        return doRequest("GET", url, null, headers);
    }

    private static int getTimeoutMillis() {
        
        // Without app data or the parameter this stays 30000. A timeoutSeconds of "45" gives
        // 45000, and an unparsable value keeps 30000. "0" or a negative number yields a value that
        // doRequest does not apply.
        int timeoutMillis = 30000;
        
        if (AdlApplication.getInstance().getAppDataOrNull() != null && 
            AdlApplication.getInstance().getAppDataOrNull().getAdl() != null) {
            String timeout = AdlApplication.getInstance().getAppDataOrNull().getAdl().getParam("timeoutSeconds");
            
            if (timeout != null && !timeout.equals("")) {
                try {
                    timeoutMillis = Integer.parseInt(timeout) * 1000;
                } catch (NumberFormatException e) {
                    // keep the default of 30 seconds
                }
            }
        }
        
        return timeoutMillis;
    }

    /**
     * Gets the page at url with the given POST parameters.
     * @param url      The URL to request
     * @param postData A list of post parameters, or null if there are none.
     */
    public static String postString(URL url, List<NameValuePair> postData,
                                    Map<String, String> headers) throws UnsupportedEncodingException {

        byte[] bytes = postBytes(url, postData, headers);

        // The reply bytes are decoded as UTF-8, whatever charset the server names.
        return new String(bytes, "UTF-8");
    }

    public static String getString(URL url,
                                   Map<String, String> headers) throws UnsupportedEncodingException {
        byte[] bytes = getBytes(url, headers);

        return new String(bytes, "UTF-8");
    }

    /**
     * Gets the page at url.
     * @param url      The URL to request
     */
    public static byte[] getBytes(String url, Map<String, String> headers) throws MalformedURLException {

        // Unlike the String getString overload, this one declares MalformedURLException instead of
        // rethrowing it undeclared.
        return getBytes(new URL(url), headers);
    }

    public static String getString(String url, Map<String, String> headers) {
        try {
            return getString(new URL(url), headers);
        } catch (MalformedURLException e) {
            throw sneakyThrow(e);
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at call sites and the cast is unchecked, so the
        // original exception object is thrown unchanged.
        throw (T) thrown;
    }
}
