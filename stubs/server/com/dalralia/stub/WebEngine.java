/*
 * Stand-in for the WebView's browser engine. Robolectric's WebView loads nothing; with this shadow
 * a WebView fetches the pages the app asks for (GET, or POST of form data) over HTTP, asks its
 * WebViewClient for the credentials of an HTTP Basic challenge, keeps the back/forward list, tells
 * its WebViewClient and WebChromeClient when a page starts and finishes, and follows a link of the
 * page as a tap on it does (a touch, then shouldOverrideUrlLoading, then the load). AppDriver shows
 * the page's text among the screen's texts. A test class turns it on with
 * @Config(shadows = WebEngine.class).
 */
package com.dalralia.stub;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class WebEngine extends ShadowWebView {

    @RealObject
    private WebView view;

    /** The page of each url visited, as last received. */
    private final Map<String, String> pages = new HashMap<>();
    /** Credentials given for each host, sent with its requests. */
    private final Map<String, String> credentials = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loadUrl(url, null);
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        // A javascript: url runs nothing here, while a WebView runs the script in the page shown.
        if (url.startsWith("javascript:")) {
            return;
        }
        // The headers are handed to the shadow only and never sent with the request, unlike a
        // WebView, which sends them to the server. The fetch also runs to its end before loadUrl
        // returns, where a WebView loads in the background.
        request(url, null);
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        super.loadUrl(url, null);
        request(url, postData);
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        show(historyUrl != null ? historyUrl : "about:blank", data);
    }

    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        show("data:", data);
    }

    @Implementation
    @Override
    protected void reload() {
        super.reload();
        String url = currentUrl();
        if (url != null && url.startsWith("http")) {
            fetch(url, null, false);
        }
    }

    /** As a WebView does, the page shown stays in the list. */
    @Implementation
    @Override
    protected void clearHistory() {
        String url = currentUrl();
        super.clearHistory();
        if (url != null) {
            pushEntryToHistory(url);
        }
    }

    @Implementation
    protected boolean canGoBackOrForward(int steps) {
        WebBackForwardList list = copyBackForwardList();
        int index = list.getCurrentIndex() + steps;
        return index >= 0 && index < list.getSize();
    }

    @Implementation
    @Override
    protected void goBack() {
        boolean can = canGoBack();
        super.goBack();
        if (can) {
            finished(currentUrl());
        }
    }

    @Implementation
    @Override
    protected void goForward() {
        boolean can = canGoForward();
        super.goForward();
        if (can) {
            finished(currentUrl());
        }
    }

    private String currentUrl() {
        WebBackForwardList list = copyBackForwardList();
        return list.getCurrentIndex() < 0 ? null : list.getItemAtIndex(list.getCurrentIndex()).getUrl();
    }

    /** The page shown. */
    public String html() {
        String url = currentUrl();
        return url == null ? "" : pages.getOrDefault(url, "");
    }

    /** The texts of the page shown, one per block (heading, paragraph, list item, line, ...). */
    public List<String> texts() {
        String html = html().replaceAll("(?is)<(head|script|style)\\b.*?</\\1>", "")
                .replaceAll("(?i)</?(p|div|h[1-6]|li|ul|ol|tr|td|th|table|br|form|body|html|pre)\\b[^>]*>", "\n")
                .replaceAll("<[^>]*>", "");
        List<String> texts = new ArrayList<>();
        for (String line : html.split("\n")) {
            String text = line.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                    .replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&").trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return texts;
    }

    /**
     * Taps the link of the page shown whose text is the given one, as a user does: the touch
     * reaches the view's touch listener, the WebViewClient may take the url over, and otherwise
     * the page it names is loaded. Returns false when the page has no such link.
     */
    public boolean tapLink(String text) {
        Matcher m = Pattern.compile("(?is)<a\\b[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>").matcher(html());
        while (m.find()) {
            if (m.group(2).replaceAll("<[^>]*>", "").trim().equals(text)) {
                String href = m.group(1).replace("&amp;", "&");
                String base = currentUrl();
                String url = base != null && base.startsWith("http") && !href.contains(":")
                        ? URI.create(base).resolve(href).toString() : href;
                long now = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
                WebViewClient client = getWebViewClient();
                if (client == null || !client.shouldOverrideUrlLoading(view, url)) {
                    view.loadUrl(url);
                }
                return true;
            }
        }
        return false;
    }

    private void request(String url, byte[] postData) {
        if (url.startsWith("http:") || url.startsWith("https:")) {
            fetch(url, postData, true);
        } else {
            show(url, "");
        }
    }

    /** Fetches the page; an HTTP Basic challenge is put to the WebViewClient first. */
    private void fetch(String url, byte[] postData, boolean newEntry) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            String host = c.getURL().getAuthority();
            if (credentials.containsKey(host)) {
                c.setRequestProperty("Authorization", "Basic " + credentials.get(host));
            }
            if (postData != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(postData);
                }
            }
            int status = c.getResponseCode();
            String challenge = c.getHeaderField("WWW-Authenticate");
            String page = read(status < 400 ? c.getInputStream() : c.getErrorStream());
            String finalUrl = c.getURL().toString();
            if (status == 401 && challenge != null && challenge.startsWith("Basic")) {
                String realm = challenge.replaceFirst("(?i).*realm=\"([^\"]*)\".*", "$1");
                main.post(() -> {
                    WebViewClient client = getWebViewClient();
                    if (client != null) {
                        client.onReceivedHttpAuthRequest(view, new AuthHandler(url, postData, host, finalUrl, page), host, realm);
                    }
                });
                return;
            }
            if (newEntry) {
                show(finalUrl, page);
            } else {
                pages.put(finalUrl, page);
                finished(finalUrl);
            }
        } catch (IOException e) {
            show(url, "<html><body><p>Webpage not available</p></body></html>");
            main.post(() -> {
                WebViewClient client = getWebViewClient();
                if (client != null) {
                    // Every IOException is reported as ERROR_CONNECT, whatever its cause.
                    client.onReceivedError(view, WebViewClient.ERROR_CONNECT, String.valueOf(e), url);
                }
            });
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** Puts the page into the list as the current entry and tells the clients it loaded. */
    private void show(String url, String page) {
        pages.put(url, page);
        pushEntryToHistory(url);
        finished(url);
    }

    private void finished(String url) {
        main.post(() -> {
            WebViewClient client = getWebViewClient();
            if (client != null) {
                // onPageStarted comes only once the page has arrived, right before onPageFinished,
                // and always with a null favicon. A WebView calls onPageStarted as the load
                // begins.
                client.onPageStarted(view, url, null);
                client.doUpdateVisitedHistory(view, url, false);
            }
            if (getWebChromeClient() != null) {
                getWebChromeClient().onProgressChanged(view, 100);
            }
            if (client != null) {
                client.onPageFinished(view, url);
            }
        });
    }

    /** The answer to an HTTP Basic challenge: proceed sends the request again with credentials. */
    private class AuthHandler extends HttpAuthHandler {
        private final String url;
        private final byte[] postData;
        private final String host;
        private final String finalUrl;
        private final String page;

        AuthHandler(String url, byte[] postData, String host, String finalUrl, String page) {
            this.url = url;
            this.postData = postData;
            this.host = host;
            this.finalUrl = finalUrl;
            this.page = page;
        }

        @Override
        public boolean useHttpAuthUsernamePassword() {
            return false;
        }

        @Override
        public void proceed(String username, String password) {
            credentials.put(host, Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8)));
            fetch(url, postData, true);
        }

        @Override
        public void cancel() {
            show(finalUrl, page);
        }
    }
}
