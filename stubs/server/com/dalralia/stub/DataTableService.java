/*
 * Stand-in for the data-table server of the "datatable" and "datatable-search" screens: the schema
 * document (GET /datatable/schema.xml, from stubs/data/datatable/), the table API (form POST to
 * /datatable/api: login with the schema's auth keys giving a session id that times out, then list
 * with search/filter/orderby/offset/length/fields, read, create, update and delete on the rows it
 * keeps) and the search across tables (POST /datatable/search). Rows start from
 * stubs/data/datatable/tables.json; new row ids and session ids are made here. Errors answer
 * {"status":"failure","code":…,"reason":…}.
 */
package com.dalralia.stub;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataTableService {

    private static DataTableService current;

    private final StubServer server;
    private final JSONObject data;
    private final Map<String, JSONObject> tables = new LinkedHashMap<>();
    /** Session id → the time (ms) it times out. */
    private final Map<String, Long> sessions = new LinkedHashMap<>();

    DataTableService(StubServer server) throws Exception {
        this.server = server;
        data = new JSONObject(server.readData("datatable/tables.json"));
        JSONObject t = data.getJSONObject("tables");
        for (Iterator<String> it = t.keys(); it.hasNext();) {
            String id = it.next();
            tables.put(id, t.getJSONObject(id));
        }
        current = this;
    }

    void register() {
        server.route("/datatable/schema.xml", r -> r.send(200, "text/xml", server.readData("datatable/schema.xml")));
        server.route("/datatable/api", this::api);
        server.route("/datatable/search", this::search);
    }

    /** Makes every open session time out now, as the server's time-out does after a while. */
    public static void expireSessions() {
        synchronized (current) {
            current.sessions.replaceAll((id, until) -> 0L);
        }
    }

    private synchronized void api(StubServer.Request r) throws Exception {
        String action = String.valueOf(r.param("action"));
        if (action.equals("login")) {
            if (r.param("mobile") == null || r.param("mobile").isEmpty() || !data.getString("apikey").equals(r.param("apikey"))) {
                fail(r, "AccessDenied", "The credentials were not accepted.");
                return;
            }
            String id = UUID.randomUUID().toString();
            sessions.put(id, System.currentTimeMillis() + data.getLong("sessionTimeoutSeconds") * 1000);
            r.send(200, "application/json", new JSONObject().put("status", "success").put("sessionid", id).toString());
            return;
        }
        Long until = sessions.get(r.param("sessionid"));
        if (until == null || until < System.currentTimeMillis()) {
            sessions.remove(r.param("sessionid"));
            fail(r, "SessionTimedOut", "");
            return;
        }
        JSONObject table = r.param("table") == null ? null : tables.get(r.param("table"));
        if (table == null) {
            fail(r, "InvalidArgument", "Unknown table: " + r.param("table"));
            return;
        }
        JSONArray rows = table.getJSONArray("rows");
        JSONObject result = new JSONObject().put("status", "success");
        switch (action) {
        case "list":
            try {
                result.put("rows", list(r, table));
            } catch (IllegalArgumentException e) {
                fail(r, "InvalidArgument", e.getMessage());
                return;
            }
            break;
        case "read": {
            JSONObject row = find(rows, r.param("id"));
            if (row == null) {
                fail(r, "NotFound", "There is no row " + r.param("id") + " in " + table.getString("name") + ".");
                return;
            }
            result.put("row", row);
            break;
        }
        case "create":
        case "update": {
            JSONObject given = new JSONObject(r.param("row"));
            JSONObject row = action.equals("create") ? new JSONObject() : find(rows, given.optString("Id"));
            if (row == null) {
                fail(r, "NotFound", "There is no row " + given.optString("Id") + " in " + table.getString("name") + ".");
                return;
            }
            String problem = check(table, given, row);
            if (problem != null) {
                fail(r, "InvalidArgument", problem);
                return;
            }
            for (Iterator<String> it = given.keys(); it.hasNext();) {
                String key = it.next();
                if (!key.equals("Id")) {
                    row.put(key, given.get(key));
                }
            }
            if (action.equals("create")) {
                row.put("Id", String.format("%s%04d", table.getString("prefix"), nextNumber(table)));
                rows.put(row);
            }
            result.put("row", row);
            break;
        }
        case "delete": {
            String id = new JSONObject(r.param("row")).optString("Id");
            for (int i = 0; i < rows.length(); i++) {
                if (rows.getJSONObject(i).getString("Id").equals(id)) {
                    result.put("row", rows.remove(i));
                    break;
                }
            }
            if (!result.has("row")) {
                fail(r, "NotFound", "There is no row " + id + " in " + table.getString("name") + ".");
                return;
            }
            break;
        }
        default:
            fail(r, "InvalidArgument", "Unknown action: " + action);
            return;
        }
        r.send(200, "application/json", result.toString());
    }

    /** The rows the list parameters select, ordered and sliced, with only the asked fields. */
    private JSONArray list(StubServer.Request r, JSONObject table) throws Exception {
        JSONObject filter = new JSONObject();
        if (r.param("filter") != null && !r.param("filter").isEmpty()) {
            filter = table.getJSONObject("filters").optJSONObject(r.param("filter"));
            if (filter == null) {
                throw new IllegalArgumentException("Unknown filter: " + r.param("filter"));
            }
        }
        List<JSONObject> found = new ArrayList<>();
        JSONArray rows = table.getJSONArray("rows");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            boolean match = matches(row, r.param("search"));
            for (Iterator<String> it = filter.keys(); it.hasNext();) {
                String key = it.next();
                match = match && filter.getString(key).equalsIgnoreCase(row.optString(key));
            }
            if (match) {
                found.add(row);
            }
        }
        String order = r.param("orderby");
        if (order != null && !order.isEmpty()) {
            String[] words = order.trim().split("\\s+");
            found.sort((a, b) -> a.optString(words[0]).compareToIgnoreCase(b.optString(words[0])));
            if (words.length > 1 && words[1].equalsIgnoreCase("desc")) {
                java.util.Collections.reverse(found);
            }
        }
        int offset = r.param("offset") == null ? 0 : Integer.parseInt(r.param("offset"));
        int length = r.param("length") == null ? found.size() : Integer.parseInt(r.param("length"));
        JSONArray result = new JSONArray();
        for (int i = offset; i < found.size() && i < offset + length; i++) {
            JSONObject row = found.get(i);
            if (r.param("fields") != null) {
                JSONObject some = new JSONObject();
                for (String field : r.param("fields").split(",")) {
                    some.put(field.trim(), row.opt(field.trim()));
                }
                row = some;
            }
            result.put(row);
        }
        return result;
    }

    /** POST action=search, search=text: the matching rows of every table, grouped by table name. */
    private synchronized void search(StubServer.Request r) throws Exception {
        String text = r.param("search") == null ? "" : r.param("search").trim();
        if (text.length() < data.getInt("searchMinLength")) {
            fail(r, "InvalidArgument", "Search for at least " + data.getInt("searchMinLength") + " characters.");
            return;
        }
        JSONArray groups = new JSONArray();
        String schemaUrl = server.baseUrl() + "/datatable/schema.xml";
        for (Map.Entry<String, JSONObject> e : tables.entrySet()) {
            JSONArray items = new JSONArray();
            JSONArray rows = e.getValue().getJSONArray("rows");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (matches(row, text)) {
                    items.put(new JSONObject().put("schema", schemaUrl + "#" + e.getKey()).put("title", row.optString("Name"))
                            .put("Id", row.getString("Id")).put("table", e.getKey()));
                }
            }
            if (items.length() > 0) {
                groups.put(new JSONObject().put(e.getValue().getString("name"), items));
            }
        }
        r.send(200, "application/json", new JSONObject().put("status", "success").put("rows", groups).toString());
    }

    /** A row matches a search when one of its values holds the text, whatever the case. */
    private static boolean matches(JSONObject row, String search) {
        if (search == null || search.isEmpty()) {
            return true;
        }
        for (Iterator<String> it = row.keys(); it.hasNext();) {
            if (row.optString(it.next()).toLowerCase().contains(search.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /** Why the row given for a create or update cannot be stored, or null. */
    private String check(JSONObject table, JSONObject given, JSONObject row) throws Exception {
        JSONArray required = table.getJSONArray("required");
        for (int i = 0; i < required.length(); i++) {
            String key = required.getString(i);
            if ((given.has(key) ? given.optString(key) : row.optString(key)).trim().isEmpty()) {
                return key + " is required.";
            }
        }
        String unique = table.optString("unique", null);
        if (unique != null && given.has(unique)) {
            JSONArray rows = table.getJSONArray("rows");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject other = rows.getJSONObject(i);
                if (other != row && other.optString(unique).equalsIgnoreCase(given.optString(unique).trim())) {
                    return "There is already a row with " + unique + " " + other.optString(unique) + ".";
                }
            }
        }
        return null;
    }

    private static JSONObject find(JSONArray rows, String id) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("Id").equals(id)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private static int nextNumber(JSONObject table) throws Exception {
        int max = 0;
        JSONArray rows = table.getJSONArray("rows");
        for (int i = 0; i < rows.length(); i++) {
            max = Math.max(max, Integer.parseInt(rows.getJSONObject(i).getString("Id").substring(table.getString("prefix").length())));
        }
        table.put("lastNumber", Math.max(max, table.optInt("lastNumber")) + 1);
        return table.getInt("lastNumber");
    }

    private static void fail(StubServer.Request r, String code, String reason) throws Exception {
        r.send(200, "application/json", new JSONObject().put("status", "failure").put("code", code).put("reason", reason).toString());
    }
}
