/*
 * Shows one knowledge-base article as HTML in a WebView, with its category path and title above
 * the body. onCreate reads title, id and breadcrumbs from the launching intent. The content comes
 * either from saved instance state or from an ArticleLoadTask, which calls back into setContent,
 * showWebView, renderArticle or showError. The loaded HTML is saved in onSaveInstanceState, so a
 * recreated activity renders again without another request.
 */
package com.dalralia.android.common.adl.ui.knowledgbase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.util.StringUtils;

import java.util.Iterator;

public class ViewArticleActivity extends BaseActivity {

    private String title;
    private String articleId;
    private String breadcrumbs;
    /**
     * Raw article HTML from the API; null until it is loaded or restored.
     */
    private String content;

    final void setContent(String content) {
        this.content = content;
    }

    /**
     * Hides the web view and shows the error holder with the given message in place of the
     * article.
     */
    final void showError(String message) {
        findViewById(ViewIds.web).setVisibility(View.GONE);
        View holder = findViewById(ViewIds.error);
        TextView errorView = (TextView) findViewById(ViewIds.error_message);
        holder.setVisibility(View.VISIBLE);
        errorView.setText(message);
    }

    final void renderArticle() {
        String articleContent = content;
        String headerFilter = AdlApplication.getInstance().getConfigProvider().getProperty("kbheaderfilter");
        // The header is only shown when the article contains one of the filter words
        boolean useHeader = false;
        if (headerFilter != null) {
            // kbheaderfilter is a comma-separated list; with filter "refund,invoice" and a body
            // mentioning "invoice", the first matching word turns on the kbheader snippet.
            Iterator<String> iterator = StringUtils.split(headerFilter, ',', true).iterator();
            while (iterator.hasNext()) {
                if (articleContent.contains(iterator.next())) {
                    useHeader = true;
                    break;
                }
            }
        }
        // With no matching word, or no kbheader setting, the header becomes an empty string.
        String header = useHeader ? AdlApplication.getInstance().getConfigProvider().getProperty("kbheader") : null;
        if (header == null) {
            header = "";
        }
        // Title and breadcrumbs are escaped, while the header and article content go in as HTML
        // exactly as received.
        String wmlHtml =
                      "<!DOCTYPE html PUBLIC \"-//WAPFORUM//DTD XHTML Mobile 1.0//EN\" \"http://www.wapforum.org/DTD/xhtml-mobile10.dtd\">\n"
                    + "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n"
                    + "<meta http-equiv=\"pragma\" content=\"no-cache\" />\n"
                    + "<meta http-equiv=\"cache-control\" content=\"no-store, no-cache, must-revalidate\" />\n"
                    + "<meta http-equiv=\"expires\" content=\"Sat, 6 May 1995 12:00:00 GMT\" />\n"
                    + "<title>" + StringUtils.escape(title) + "</title>\n"
                    + "<style type=\"text/css\">\n"
                    + "h3 { padding: 0; margin: 0 0 0.5em; }\n"
                    + "body { font-family: sans-serif; font-size: smaller;}\n"
                    + "</style>\n"
                    + "</head>\n"
                    + "<body>\n"
                    + header
                    + "<h3>" + StringUtils.escape(breadcrumbs) + "</h3>\n"
                    + "<h3>" + StringUtils.escape(title) + "</h3>\n"
                    + articleContent + "\n"
                    + "</body>\n"
                    + "</html>\n";
        showWebView();
        WebView webView = (WebView) findViewById(ViewIds.web);
        // The page is loaded from this string rather than fetched, with a base URL given so
        // relative links in the content resolve against it.
        webView.loadDataWithBaseURL("http://dummy-url/", wmlHtml, "text/html", "utf-8", null);
    }

    final void showWebView() {
        findViewById(ViewIds.web).setVisibility(View.VISIBLE);
        findViewById(ViewIds.error).setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return LayoutResourceIds.view_kb_article;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        articleId = intent.getStringExtra("id");
        breadcrumbs = intent.getStringExtra("breadcrumbs");

        // The window title changes only when the intent carried one.
        if (title != null) {
            setTitle(title);
        }

        if (savedInstanceState != null) {
            content = savedInstanceState.getString("content");
        }

        // Restored content is rendered straight away; otherwise the article is fetched in the
        // background under a "Loading" label.
        if (content != null) {
            renderArticle();
        } else {
            runTask(new ArticleLoadTask(articleId), "Loading");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as a CharSequence but read back with getString in onCreate, which works because
        // the stored value is still a String.
        outState.putCharSequence("content", content);
    }

}
