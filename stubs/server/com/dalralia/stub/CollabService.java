/*
 * Stand-in for the collaboration service behind the "collab" and "collab-search" screens: one URL
 * that takes a POSTed form (or, to create a document with a file, multipart/form-data with the
 * file in part "attachmentFile") whose "action" is list, search, readContent, readComments,
 * listInnerFolderIds, createComment, createDiscussion or createDocument, and answers JSON; an
 * error is {"type":"error","message":...}. It keeps a tree of folders, documents, discussions and
 * comments, read from stubs/data/collab/items.json (attachments in stubs/data/files/collab/); what
 * is created, and the uploaded files (served back under /collab/files/), is kept in memory.
 */
package com.dalralia.stub;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class CollabService {

    private final StubServer server;
    private final JSONObject people;
    private final JSONArray contacts;
    /** Every item in order; each names its folder (or, for a comment, its item) as "parent". */
    private final List<JSONObject> items = new ArrayList<>();
    private final Map<String, StubServer.Request.Part> uploads = new HashMap<>();
    private int nextId = 1;

    CollabService(StubServer server) throws Exception {
        this.server = server;
        JSONObject data = new JSONObject(server.readData("collab/items.json"));
        people = data.getJSONObject("people");
        contacts = new JSONObject(server.readData("accounts.json")).getJSONObject("acme").getJSONArray("contacts");
        JSONArray list = data.getJSONArray("items");
        for (int i = 0; i < list.length(); i++) {
            items.add(list.getJSONObject(i));
        }
    }

    void register() {
        server.route("/collab/files/", r -> {
            StubServer.Request.Part file = uploads.get(String.join("/", r.pathParts()));
            if (file == null) {
                r.notFound();
            } else {
                r.send(200, file.contentType, file.data);
            }
        });
        server.route("/collab", this::handle);
    }

    private synchronized void handle(StubServer.Request r) throws Exception {
        String action = String.valueOf(r.param("action"));
        JSONObject reply;
        try {
            switch (action) {
                case "list": reply = page(r, children(folder(r.param("folder")).getString("id"), types(r))); break;
                case "search": reply = page(r, search(r.param("query"), types(r))); break;
                case "readContent": reply = new JSONObject().put("result", toJson(item(r.param("id"), r.param("type")))); break;
                case "readComments": reply = new JSONObject().put("lists", comments(item(r.param("id"), r.param("type")).getString("id"))); break;
                case "listInnerFolderIds": reply = changedFolders(r); break;
                case "createComment": reply = create(r, item(r.param("id"), r.param("type")), "comment"); break;
                case "createDiscussion": reply = create(r, folder(r.param("folder")), "discussion"); break;
                case "createDocument": reply = create(r, folder(r.param("folder")), "document"); break;
                default: throw new IllegalArgumentException("Unknown action: " + action);
            }
        } catch (IllegalArgumentException e) {
            reply = new JSONObject().put("type", "error").put("message", e.getMessage());
        }
        r.send(200, "application/json", reply.toString());
    }

    private List<String> types(StubServer.Request r) {
        String types = r.param("types");
        return Arrays.asList((types == null || types.isEmpty() ? "folder,document,discussion" : types).split(","));
    }

    private JSONObject find(String id) throws Exception {
        for (JSONObject item : items) {
            if (item.getString("id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    private JSONObject folder(String id) throws Exception {
        JSONObject folder = find(id);
        if (folder == null || !folder.getString("type").equals("folder")) {
            throw new IllegalArgumentException("The folder '" + id + "' does not exist.");
        }
        return folder;
    }

    private JSONObject item(String id, String type) throws Exception {
        JSONObject item = find(id);
        if (item == null || !item.getString("type").equals(type)) {
            throw new IllegalArgumentException("The " + type + " '" + id + "' does not exist.");
        }
        return item;
    }

    private List<JSONObject> children(String parent, List<String> types) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : items) {
            if (parent.equals(item.optString("parent")) && types.contains(item.getString("type"))) {
                found.add(item);
            }
        }
        return found;
    }

    /** Items whose title, description or body holds every word of the query, in any case. */
    private List<JSONObject> search(String query, List<String> types) throws Exception {
        String[] words = (query == null ? "" : query.trim().toLowerCase(Locale.ROOT)).split("\\s+");
        if (String.join("", words).length() < 3) {
            throw new IllegalArgumentException("Search terms need at least 3 letters.");
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : items) {
            String text = (item.optString("title") + " " + item.optString("description") + " " + item.optString("body"))
                    .toLowerCase(Locale.ROOT);
            boolean all = item.has("parent") && types.contains(item.getString("type"));
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(item);
            }
        }
        return found;
    }

    /** {"items": [...]}, from startIndex on, at most pageSize of them (0: all). */
    private JSONObject page(StubServer.Request r, List<JSONObject> found) throws Exception {
        int start = r.param("startIndex") == null ? 0 : Integer.parseInt(r.param("startIndex"));
        int size = r.param("pageSize") == null ? 0 : Integer.parseInt(r.param("pageSize"));
        JSONArray array = new JSONArray();
        for (int i = start; i < found.size() && (size <= 0 || i < start + size); i++) {
            array.put(toJson(found.get(i)));
        }
        return new JSONObject().put("items", array);
    }

    /** An item as the app reads it: author and attachments filled in, its comments counted. */
    private JSONObject toJson(JSONObject item) throws Exception {
        JSONObject json = new JSONObject(item.toString());
        json.remove("parent");
        if (item.opt("author") instanceof String) {
            json.put("author", people.getJSONObject(item.getString("author")));
        }
        JSONArray attachments = item.optJSONArray("attachments");
        for (int i = 0; attachments != null && i < attachments.length(); i++) {
            JSONObject attachment = json.getJSONArray("attachments").getJSONObject(i);
            String file = (String) attachment.remove("file");
            if (file != null) {
                attachment.put("url", server.baseUrl() + "/files/" + file);
                attachment.put("size", server.data("files/" + file).length());
            }
        }
        if (!item.getString("type").equals("folder")) {
            json.put("commentCount", children(item.getString("id"), Arrays.asList("comment")).size());
        }
        return json;
    }

    /** The comments on an item, each with its replies under "comments". */
    private JSONArray comments(String parent) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject comment : children(parent, Arrays.asList("comment"))) {
            array.put(toJson(comment).put("comments", comments(comment.getString("id"))));
        }
        return array;
    }

    /**
     * The ids of the folder and the folders below it whose content changed after "afterTime"
     * (all of them without it).
     */
    private JSONObject changedFolders(StubServer.Request r) throws Exception {
        String after = r.param("afterTime");
        Instant since = after == null ? Instant.EPOCH : Instant.parse(after);
        List<String> ids = new ArrayList<>();
        List<JSONObject> walk = new ArrayList<>(Arrays.asList(folder(r.param("folder"))));
        for (int i = 0; i < walk.size(); i++) {
            JSONObject folder = walk.get(i);
            boolean changed = changedAfter(folder, since);
            for (JSONObject child : children(folder.getString("id"), Arrays.asList("folder", "document", "discussion"))) {
                changed |= changedAfter(child, since);
                if (child.getString("type").equals("folder")) {
                    walk.add(child);
                }
            }
            if (changed) {
                ids.add(folder.getString("id"));
            }
        }
        return new JSONObject().put("items", new JSONArray(ids));
    }

    private static boolean changedAfter(JSONObject item, Instant since) throws Exception {
        String time = item.optString("updated", item.optString("published", ""));
        return time.isEmpty() || Instant.parse(time).isAfter(since);
    }

    /** Adds a comment, discussion or document under the parent; answers its new id. */
    private JSONObject create(StubServer.Request r, JSONObject parent, String type) throws Exception {
        String body = r.param("body") == null ? "" : r.param("body");
        if (!type.equals("comment") && (r.param("title") == null || r.param("title").trim().isEmpty())) {
            throw new IllegalArgumentException("A " + type + " needs a title.");
        }
        if (type.equals("comment") && body.trim().isEmpty()) {
            throw new IllegalArgumentException("A comment needs a body.");
        }
        String id = type.substring(0, 1) + "new" + nextId++;
        String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        JSONObject item = new JSONObject().put("id", id).put("parent", parent.getString("id")).put("type", type)
                .put("body", body).put("bodyType", r.param("bodyType") == null ? "text/plain" : r.param("bodyType"))
                .put("published", now).put("author", author(r));
        if (!type.equals("comment")) {
            item.put("title", r.param("title")).put("description", "");
        }
        StubServer.Request.Part file = r.files().get("attachmentFile");
        if (type.equals("document") && file != null) {
            uploads.put(id + "/" + file.filename, file);
            item.put("attachments", new JSONArray().put(new JSONObject().put("name", file.filename)
                    .put("url", server.baseUrl() + "/collab/files/" + id + "/" + file.filename)
                    .put("mimeType", file.contentType).put("size", file.data.length).put("shareable", true)));
        }
        items.add(item);
        parent.put("updated", now);
        return new JSONObject().put("id", id);
    }

    /** The author of a new item: the contact with the request's mobile number. */
    private JSONObject author(StubServer.Request r) throws Exception {
        String mobile = String.valueOf(r.param("mobile"));
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject contact = contacts.getJSONObject(i);
            if (contact.getString("mobile").equals(mobile)) {
                JSONObject campaign = contact.getJSONObject("campaigns").optJSONObject(String.valueOf(r.param("app")));
                String email = campaign == null ? "" : campaign.getJSONObject("properties").optString("email");
                return new JSONObject().put("userId", email.replaceFirst("@.*", "")).put("fullName", contact.getString("name"))
                        .put("email", email).put("mobile", mobile);
            }
        }
        return new JSONObject().put("userId", mobile).put("mobile", mobile);
    }
}
