/*
 * In-memory node of the knowledge-base category tree, built from one JSON object with id, name and
 * description. Parent, children and path start empty. CategoryStore fills them in afterwards,
 * linking nodes once all exist and then setting each path from the chain of parents.
 */
package com.dalralia.android.common.adl.ui.knowledgbase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {

    private String id;
    private String name;
    private String description;
    /**
     * Stays null for a top-level category, since the store sets a parent only when one was found.
     */
    private Category parent;
    private List<Category> children;
    /**
     * Null until setPath runs; then holds the ancestor names and this name joined with " > ".
     */
    private String path;

    public Category(JSONObject json) throws JSONException {
        this.id = json.getString("id");
        this.name = json.getString("name");
        this.description = json.getString("description");
        this.parent = null;
        // getChildren hands out this same list, so callers see every child added later.
        this.children = new ArrayList<Category>();
    }

    public String getId() {
        return id;
    }

    public void setParent(Category parent) {
        this.parent = parent;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void addChild(Category child) {
        children.add(child);
    }

    public String getDescription() {
        return description;
    }

    public String getPath() {
        return path;
    }

    public Category getParent() {
        return parent;
    }

    public List<Category> getChildren() {
        return children;
    }

}
