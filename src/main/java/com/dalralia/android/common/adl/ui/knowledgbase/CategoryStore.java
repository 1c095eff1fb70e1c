/*
 * Loads the whole knowledge-base category list and keeps it as a lazily created singleton. load
 * fetches the getCategories action and makes three passes over the same JSON array. It creates
 * every Category keyed by id, links each to its parent or collects it as top-level, and builds
 * each display path by walking up the parents. The tree plugin, search plugin and question form
 * read it through getInstance; reset drops the cached copy, so the next getInstance fetches again.
 */
package com.dalralia.android.common.adl.ui.knowledgbase;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.util.HttpUtil;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryStore {

    private static final String TAG = LogUtil.tagFor(CategoryStore.class);

    /**
     * Keyed by the JSON "id" string, the same key the plugins use for category_id lookups.
     */
    private Map<String, Category> categoriesById;
    private List<Category> topCategories;

    private static CategoryStore instance;

    private CategoryStore(Map<String, Category> categoriesById, List<Category> topCategories) {
        this.categoriesById = categoriesById;
        this.topCategories = topCategories;
    }

    /**
     * Not synchronized; if load throws, instance stays null and a later call tries the download
     * again.
     */
    public static CategoryStore getInstance() throws ServiceException, JSONException {
        if (instance == null) {
            instance = load();
        }

        return instance;
    }

    public static void reset() {
        instance = null;
    }

    private static CategoryStore load() throws ServiceException, JSONException {
        LogUtil.verbose(TAG, "Loading knowledgebase categories");

        String apiUrl = AdlApplication.getInstance().getConfigProvider().getProperty("kbapi");
        if (apiUrl == null) {
            throw new ServiceException("Missing Mobile KB API URL");
        }

        String list = HttpUtil.getString(apiUrl + "?faqusername=admin&faqpassword=FAQ_PASSWORD&action=getCategories", null);

        Map<String, Category> categoriesById = new HashMap<String, Category>();
        List<Category> topCategories = new ArrayList<Category>();

        JSONArray array = new JSONArray(list);
        int length;

        length = array.length();
        // Every category must exist before linking, because a child may appear in the array ahead
        // of its parent.
        for (int i = 0; i < length; i++) {
            JSONObject item = array.getJSONObject(i);
            categoriesById.put(item.getString("id"), new Category(item));
        }

        for (int i = 0; i < length; i++) {
            JSONObject item = array.getJSONObject(i);
            String id = item.getString("id");
            String parentId = item.getString("parent_id");

            Category category = categoriesById.get(id);
            // A parent_id of "0", or one not among the loaded ids, makes the category top-level.
            Category parent = (parentId == null || parentId.equals("0")) ? null : categoriesById.get(parentId);

            if (parent != null) {
                category.setParent(parent);
                parent.addChild(category);
            } else {
                topCategories.add(category);
            }
        }

        // Paths are built only after all links are made, so every parent chain is complete.
        length = array.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = array.getJSONObject(i);
            Category category = categoriesById.get(item.getString("id"));

            String path = category.getName();
            // Prepending each ancestor gives, for a category three levels deep, "Billing >
            // Invoices > Refunds".
            for (Category p = category.getParent(); p != null; p = p.getParent()) {
                path = p.getName() + " > " + path;
            }

            category.setPath(path);
        }

        LogUtil.verbose(TAG, "Knowledgebase categories loaded");
        return new CategoryStore(categoriesById, topCategories);
    }

    public Category getCategory(String id) {
        return categoriesById.get(id);
    }

    public List<Category> getTopCategories() {
        return topCategories;
    }

    /**
     * Copies the keys into an array, sorts them with CategoryIdComparator and returns a new list
     * on each call, so numeric ids come out highest first.
     */
    public List<String> getSortedIds() {
        String[] ids = new String[categoriesById.size()];
        int i = 0;
        for (String id : categoriesById.keySet()) {
            ids[i++] = id;
        }
        Collator c = Collator.getInstance();
        // The default-locale Collator is used only for pairs where an id is not numeric.
        c.setDecomposition(Collator.NO_DECOMPOSITION);
        Arrays.sort(ids, new CategoryIdComparator(this, c));
        List<String> sortedIds = new ArrayList<String>();
        for (String id : ids) {
            sortedIds.add(id);
        }
        return sortedIds;
    }

}
