/*
 * Stand-in for the servers behind the ADL screens: the dynamic lists (JSON built from the lists
 * under stubs/data/screens/dynlist, with the photos uploaded so far), a form target that echoes
 * what it received, the camera upload (stores the file and answers the target to open), the
 * uploaded photos' pages, the translate-url service (links in stubs/data/screens/links.txt), the
 * site search over the pages in stubs/data/web, the password-protected pages (HTTP Basic, users in
 * stubs/data/screens/portal-users.txt) and the dashboard page that renders the events posted to it.
 */
package com.dalralia.stub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class ScreensService {

    private final StubServer server;
    /** The photos uploaded, in order; a photo's id is its place in the list, from 1. */
    private final List<Map<String, String>> photos = new ArrayList<>();

    ScreensService(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("/dynlist/", this::dynlist);
        server.route("/echo", this::echo);
        server.route("/camera/upload", this::upload);
        server.route("/camera/photo/", this::photo);
        server.route("/screens/translate", this::translate);
        server.route("/screens/search", this::search);
        server.route("/secure/", this::secure);
        server.route("/dashboard", this::dashboard);
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + escape(title) + "</title></head><body>" + body + "</body></html>";
    }

    /**
     * /dynlist/{name}: the list's sections as rows (a header of type 0, then its items of type 1),
     * the toolbar's items and the flags; the "updates" list ends with the photos uploaded.
     */
    private void dynlist(StubServer.Request r) throws Exception {
        File file = r.pathParts().size() == 1 ? server.data("screens/dynlist/" + r.pathParts().get(0) + ".json") : null;
        if (file == null || !file.isFile()) {
            r.notFound();
            return;
        }
        JSONObject data = new JSONObject(server.readData("screens/dynlist/" + file.getName()));
        JSONArray sections = data.getJSONArray("sections");
        if (file.getName().equals("updates.json") && !photos.isEmpty()) {
            JSONArray items = new JSONArray();
            for (int i = 0; i < photos.size(); i++) {
                items.put(new JSONObject().put("title", photos.get(i).get("name")).put("subtitle", photos.get(i).get("category"))
                        .put("target", new JSONObject().put("type", "web").put("url", server.baseUrl() + "/camera/photo/" + (i + 1))));
            }
            sections.put(new JSONObject().put("title", "Photos").put("items", items));
        }
        JSONArray children = new JSONArray();
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.getJSONObject(i);
            children.put(new JSONObject().put("type", 0).put("title", section.getString("title")));
            JSONArray items = section.getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                children.put(new JSONObject(items.getJSONObject(j).toString()).put("type", 1));
            }
        }
        JSONObject list = new JSONObject().put("refreshable", data.optBoolean("refreshable", true))
                .put("cacheable", data.optBoolean("cacheable", true)).put("children", children);
        if (data.has("toolbar")) {
            JSONArray toolbar = new JSONArray();
            JSONArray items = data.getJSONArray("toolbar");
            for (int i = 0; i < items.length(); i++) {
                String icon = items.getJSONObject(i).getString("icon");
                // Tablets get the large icons.
                toolbar.put(new JSONObject().put("icon_url", "1".equals(r.param("is_tablet")) ? icon.replace(".png", "iPad.png") : icon)
                        .put("target", items.getJSONObject(i).getJSONObject("target")));
            }
            list.put("toolbar", new JSONObject().put("children", toolbar));
        }
        r.send(200, "application/json", list.toString());
    }

    /** /echo: a page showing the method and each parameter received (query and form). */
    private void echo(StubServer.Request r) throws Exception {
        StringBuilder body = new StringBuilder("<h1>Received " + r.method() + "</h1><ul>");
        for (Map.Entry<String, List<String>> param : r.params().entrySet()) {
            for (String value : param.getValue()) {
                body.append("<li>").append(escape(param.getKey())).append(": ").append(escape(value)).append("</li>");
            }
        }
        r.send(200, "text/html", page("Received", body.append("</ul>").toString()));
    }

    /**
     * /camera/upload: a multipart POST with the file and the fields albumId, name, category,
     * description; keeps the photo and answers the target to open, its page.
     */
    private void upload(StubServer.Request r) throws Exception {
        Map<String, String> photo = new java.util.LinkedHashMap<>();
        byte[] file = null;
        for (Map.Entry<String, java.util.List<String>> field : r.params().entrySet()) {
            photo.put(field.getKey(), field.getValue().get(0));
        }
        for (StubServer.Request.Part part : r.files().values()) {
            file = part.data;
            photo.put("filename", part.filename);
            photo.put("type", part.contentType);
        }
        if (!"POST".equals(r.method()) || file == null || file.length == 0) {
            r.send(400, "text/plain", "No file was uploaded.");
            return;
        }
        photo.put("size", String.valueOf(file.length));
        photos.add(photo);
        r.send(200, "application/json", new JSONObject().put("type", "web")
                .put("url", server.baseUrl() + "/camera/photo/" + photos.size()).toString());
    }

    /** /camera/photo/{id}: the page of an uploaded photo. */
    private void photo(StubServer.Request r) throws Exception {
        int id = r.pathParts().size() == 1 && r.pathParts().get(0).matches("\\d+") ? Integer.parseInt(r.pathParts().get(0)) : 0;
        if (id < 1 || id > photos.size()) {
            r.notFound();
            return;
        }
        Map<String, String> photo = photos.get(id - 1);
        r.send(200, "text/html", page(photo.get("name"), "<h1>" + escape(photo.get("name")) + "</h1>"
                + "<p>Album: " + escape(photo.get("albumId")) + "</p><p>Category: " + escape(photo.get("category")) + "</p>"
                + "<p>" + escape(photo.get("description")) + "</p><p>" + escape(photo.get("filename")) + ", "
                + photo.get("type") + ", " + photo.get("size") + " bytes</p>"));
    }

    /** /screens/translate?link=...: the app target a known web link stands for; 404 for others. */
    private void translate(StubServer.Request r) throws Exception {
        for (String line : server.readData("screens/links.txt").split("\n")) {
            String[] pair = line.trim().split("\\s+");
            if (!line.startsWith("#") && pair.length == 2 && pair[0].equals(r.param("link"))) {
                r.send(200, "text/plain", pair[1]);
                return;
            }
        }
        r.notFound();
    }

    /** /screens/search?q=...: the pages under stubs/data/web whose text holds the query, as links. */
    private void search(StubServer.Request r) throws Exception {
        String q = r.param("q") == null ? "" : r.param("q").trim();
        StringBuilder body = new StringBuilder("<h1>Results for \"" + escape(q) + "\"</h1><ul>");
        int found = 0;
        File[] files = server.data("web").listFiles();
        java.util.Arrays.sort(files);
        for (File file : files) {
            String html = server.readData("web/" + file.getName());
            String text = html.replaceAll("<[^>]*>", " ");
            if (!q.isEmpty() && text.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) {
                String title = html.replaceFirst("(?s).*<title>(.*?)</title>.*", "$1");
                body.append("<li><a href=\"/web/").append(file.getName()).append("\">").append(escape(title)).append("</a></li>");
                found++;
            }
        }
        body.append("</ul><p>").append(found).append(found == 1 ? " page" : " pages").append("</p>");
        r.send(200, "text/html", page("Search", body.toString()));
    }

    /** /secure/{page}: a page under stubs/data/screens/secure, for the users who sign in. */
    private void secure(StubServer.Request r) throws Exception {
        String auth = r.exchange.getRequestHeaders().getFirst("Authorization");
        String user = null;
        if (auth != null && auth.startsWith("Basic ")) {
            String given = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8);
            for (String line : server.readData("screens/portal-users.txt").split("\n")) {
                if (!line.startsWith("#") && line.trim().equals(given)) {
                    user = given.substring(0, given.indexOf(':'));
                }
            }
        }
        File file = r.pathParts().size() == 1 ? server.data("screens/secure/" + r.pathParts().get(0)) : null;
        if (user == null) {
            r.exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Field Reports\"");
            r.send(401, "text/html", page("Sign in", "<h1>Sign-in required</h1>"));
        } else if (file == null || !file.isFile()) {
            r.notFound();
        } else {
            r.send(200, "text/html", server.readData("screens/secure/" + file.getName()).replace("${user}", escape(user)));
        }
    }

    /**
     * /dashboard: POST events (a JSON array of {id, title, start, end (seconds), allDay, location,
     * description}), eventsStartDate (seconds) and params (the event a notification is about, if
     * any): the day's page, with the events in order of their start.
     */
    private void dashboard(StubServer.Request r) throws Exception {
        if (r.param("events") == null || r.param("eventsStartDate") == null) {
            r.send(400, "text/html", page("Dashboard", "<p>No events were posted.</p>"));
            return;
        }
        SimpleDateFormat day = new SimpleDateFormat("EEEE d MMMM yyyy", Locale.US);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.US);
        long start = (long) (Double.parseDouble(r.param("eventsStartDate")) * 1000);
        StringBuilder body = new StringBuilder("<h1>" + day.format(new Date(start)) + "</h1>");
        String params = r.param("params");
        if (params != null && params.startsWith("{")) {
            JSONObject about = new JSONObject(params);
            body.append("<p>").append("pre".equals(about.optString("notification")) ? "Coming up: " : "Follow up: ")
                    .append(escape(about.getJSONObject("event").optString("title"))).append("</p>");
        } else if (params != null) {
            body.append("<p>").append(escape(params)).append("</p>");
        }
        JSONArray events = new JSONArray(r.param("events"));
        List<JSONObject> sorted = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            sorted.add(events.getJSONObject(i));
        }
        sorted.sort((a, b) -> Long.compare(a.optLong("start"), b.optLong("start")));
        body.append("<ul>");
        for (JSONObject event : sorted) {
            String when = event.optBoolean("allDay") ? "All day"
                    : time.format(new Date(event.getLong("start") * 1000)) + "-" + time.format(new Date(event.getLong("end") * 1000));
            String where = event.optString("location", "");
            body.append("<li>").append(when).append(" ").append(escape(event.optString("title")))
                    .append(where.isEmpty() || where.equals("null") ? "" : " (" + escape(where) + ")").append("</li>");
        }
        body.append("</ul><p>").append(sorted.isEmpty() ? "No events." : sorted.size() + (sorted.size() == 1 ? " event" : " events")).append("</p>");
        r.send(200, "text/html", page("Dashboard", body.toString()));
    }
}
