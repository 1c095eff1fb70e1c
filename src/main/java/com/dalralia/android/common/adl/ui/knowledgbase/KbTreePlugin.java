/*
 * Supplies one level of the knowledge-base browse tree: the subcategories of a category, followed
 * by the articles filed directly in it. searchItems treats a null or empty id as the root "0" and
 * requests the getFaqs action for that category. It lists child categories from CategoryStore as
 * folder rows, then appends one article row per JSON record. createIntent opens the tree screen
 * again for a folder or opens ViewArticleActivity for an article.
 */
package com.dalralia.android.common.adl.ui.knowledgbase;

import android.content.Context;
import android.content.Intent;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.plugin.tree.TreeItem;
import com.dalralia.android.common.adl.ui.plugin.tree.TreePluginActivity;
import com.dalralia.android.common.adl.ui.plugin.tree.TreeProvider;
import com.dalralia.android.common.util.HttpUtil;
import com.dalralia.android.common.util.ServiceException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KbTreePlugin implements TreeProvider {

    @Override
    public String getScreenTitle(Screen screen) {
        return null;
    }

    @Override
    public Intent createIntent(Screen screen, Context context, TreeItem item) {
        KbResultItem resultItem = (KbResultItem) item;
        Intent intent;
        // Folder rows reopen TreePluginActivity with the folder's id as "input" and its name as
        // the title.
        if (resultItem.isFolder()) {
            intent = new Intent(context, TreePluginActivity.class);
            intent.putExtra("url", "KBBrowse");
            intent.putExtra("title", resultItem.getTitle());
            intent.putExtra("input", resultItem.getId());
        } else {
            // Article rows carry the same extras the search plugin uses, so ViewArticleActivity
            // handles both alike.
            intent = new Intent(context, ViewArticleActivity.class);
            intent.putExtra("title", resultItem.getTitle());
            intent.putExtra("id", resultItem.getId());
            intent.putExtra("breadcrumbs", resultItem.getCategory().getPath());
        }
        return intent;
    }

    @Override
    public List<TreeItem> searchItems(Screen screen, String id) throws ServiceException, UnsupportedEncodingException, JSONException {
        String apiUrl = AdlApplication.getInstance().getConfigProvider().getProperty("kbapi");
        if (apiUrl == null) {
            throw new ServiceException("Missing Mobile KB API URL");
        }

        // The root becomes "0", the same parent_id value CategoryStore treats as top-level.
        if (id == null || id.equals("")) {
            id = "0";
        }

        String list = HttpUtil.getString(apiUrl
                + "?faqusername=admin&faqpassword=FAQ_PASSWORD&action=getFaqs&lang=en&categoryId="
                + URLEncoder.encode(id, "utf-8"), null);

        List<TreeItem> resultItems = new ArrayList<TreeItem>();
        List<Category> subCategories;
        // At the root the folders are the store's top-level categories; deeper down they are the
        // current category's children.
        if (id.equals("0")) {
            subCategories = CategoryStore.getInstance().getTopCategories();
        } else {
            Category current = CategoryStore.getInstance().getCategory(id);
            // An id unknown to the store yields no folder rows, but its articles are still listed.
            subCategories = current != null ? current.getChildren() : new ArrayList<Category>();
        }
        for (Category category : subCategories) {
            // A folder row passes the category's parent, not the category itself, as its category,
            // and shows the description as its row text.
            KbResultItem resultItem = new KbResultItem(category.getId(), category.getParent(), true,
                    category.getName(), category.getDescription());
            resultItems.add(resultItem);
        }

        JSONArray array = new JSONArray(list);
        int length;

        length = array.length();
        for (int i = 0; i < length; i++) {
            JSONObject article = array.getJSONObject(i);
            // Each article's category is looked up again in the store, so the summary shows its
            // full path even at the root.
            Category category = CategoryStore.getInstance().getCategory(article.getString("category_id"));
            // The browse response names its fields record_id, record_title and record_preview,
            // unlike the search response.
            String title = "Q: " + article.getString("record_title");
            String summary = "Category: " + category.getPath() + "\nA: " + article.getString("record_preview");
            KbResultItem resultItem = new KbResultItem(article.getString("record_id"), category, false,
                    title, summary);
            resultItems.add(resultItem);
        }
        return resultItems;
    }

}
