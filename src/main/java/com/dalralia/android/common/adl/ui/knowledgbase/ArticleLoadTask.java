/*
 * Fetches one knowledge-base article's body in the background and hands it to the article screen.
 * doWork reads the kbapi setting, requests the getFaq action for the stored article id and keeps
 * the JSON "content" field. onComplete then runs with the activity. It either shows and renders
 * that content or shows a message built from the task's error.
 */
package com.dalralia.android.common.adl.ui.knowledgbase;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HttpUtil;
import com.dalralia.android.common.util.ServiceException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

class ArticleLoadTask extends BackgroundTask {

    private String content;
    /**
     * Set once by the constructor and URL-encoded as UTF-8 before it goes into the query, so an id
     * with spaces or ampersands stays a single parameter.
     */
    private String articleId;

    public ArticleLoadTask(String articleId) {
        this.articleId = articleId;
    }

    @Override
    public void doWork() throws ServiceException, UnsupportedEncodingException, JSONException {
        String apiUrl = AdlApplication.getInstance().getConfigProvider().getProperty("kbapi");
        // Without the kbapi setting no request can be built, so the task fails with a
        // ServiceException that onComplete turns into an error message.
        if (apiUrl == null) {
            throw new ServiceException("Missing Mobile KB API URL");
        }

        String faq = HttpUtil.getString(apiUrl
                + "?faqusername=admin&faqpassword=FAQ_PASSWORD&action=getFaq&lang=en&recordId="
                + URLEncoder.encode(articleId, "utf-8"), null);
        JSONObject faqJson = new JSONObject(faq);
        // getString throws JSONException when the response has no "content" key, so on success
        // content is the article body.
        content = faqJson.getString("content");
    }

    @Override
    public void onComplete(Activity activity) {
        // The cast relies on the task having been started from ViewArticleActivity, as its
        // onCreate does.
        ViewArticleActivity realActivity = (ViewArticleActivity) activity;
        if (getError() == null) {
            realActivity.showWebView();
            // Content must be set before renderArticle, which reads the field rather than taking a
            // parameter.
            realActivity.setContent(content);
            realActivity.renderArticle();
        } else {
            realActivity.showError(ErrorMessages.messageFor(getError()));
        }
    }

}
