/*
 * Runs knowledge-base text search and turns each hit into a row that opens the article screen.
 * searchItems reads the kbapi setting and sends the trimmed term to the search action. For each
 * JSON result it looks up the category in CategoryStore and builds a "Q:" title plus a summary
 * with the category path and answer. createIntent later passes the row's title, id and category
 * path to ViewArticleActivity.
 */
package com.dalralia.android.common.adl.ui.knowledgbase;

import android.content.Context;
import android.content.Intent;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.plugin.search.SearchItem;
import com.dalralia.android.common.adl.ui.plugin.search.SearchProvider;
import com.dalralia.android.common.util.HttpUtil;
import com.dalralia.android.common.util.ServiceException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KbSearchPlugin implements SearchProvider {

    @Override
    public String getScreenTitle(Screen screen) {
        return null;
    }

    @Override
    public Intent createIntent(Screen screen, Context context, SearchItem item) {
        // This provider's searchItems creates only KbResultItem rows, which this cast relies on.
        KbResultItem resultItem = (KbResultItem) item;
        Intent intent = new Intent(context, ViewArticleActivity.class);
        intent.putExtra("title", resultItem.getTitle());
        intent.putExtra("id", resultItem.getId());
        // The category path becomes the article screen's breadcrumbs heading.
        intent.putExtra("breadcrumbs", resultItem.getCategory().getPath());
        return intent;
    }

    @Override
    public List<SearchItem> searchItems(Screen screen, String term) throws ServiceException, UnsupportedEncodingException, JSONException {
        String apiUrl = AdlApplication.getInstance().getConfigProvider().getProperty("kbapi");
        if (apiUrl == null) {
            throw new ServiceException("Missing Mobile KB API URL");
        }

        // A null term becomes empty, and surrounding whitespace is removed before encoding, e.g. "
        // reset password " is sent as "reset+password".
        term = (term == null ? "" : term).trim();

        String list = HttpUtil.getString(apiUrl
                + "?faqusername=admin&faqpassword=FAQ_PASSWORD&action=search&lang=en&q="
                + URLEncoder.encode(term, "utf-8"), null);

        List<SearchItem> resultItems = new ArrayList<SearchItem>();

        JSONArray array = new JSONArray(list);
        int length;

        length = array.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = array.getJSONObject(i);
            // CategoryStore is loaded on first use here, so a search can also fail with its
            // ServiceException or JSONException; getCategory returns null for an id the store does
            // not hold.
            Category category = CategoryStore.getInstance().getCategory(item.getString("category_id"));
            String title = "Q: " + item.getString("question");
            String summary = "Category: " + category.getPath() + "\nA: " + item.getString("answer");
            // False marks an article row, not a folder.
            KbResultItem resultItem = new KbResultItem(item.getString("id"), category, false, title, summary);
            resultItems.add(resultItem);
        }
        return resultItems;
    }

}
