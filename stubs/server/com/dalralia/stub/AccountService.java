/*
 * Stand-in for the account side of the app's servers: the ADL lookup, the list of an account's
 * apps, the published pages (version and cache-check files, notification pages, …), which an
 * admin can publish anew, the contact API (read a contact, find one by e-mail, opt-in with
 * properties), sign-up, password reset and the web sign-in page at the authentication URL, the
 * global search over the account's apps and pages, access requests for an applet, and the licence
 * check, which always refuses. Accounts, their apps and contacts come from
 * stubs/data/accounts.json; an app's ADL document from stubs/data/adl/.
 */
package com.dalralia.stub;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class AccountService {

    private final StubServer server;
    private final JSONObject accounts;
    /** Pages published while the server runs: path under pages/ to {text, time}. */
    private final Map<String, Object[]> published = new HashMap<>();

    /** Answers /api/{account}/campaigns/{app}, the app's own properties, for the service that keeps them. */
    StubServer.Route campaignProperties = StubServer.Request::notFound;

    AccountService(StubServer server) throws Exception {
        this.server = server;
        accounts = new JSONObject(server.readData("accounts.json"));
    }

    void register() {
        server.route("/adl/lookup", this::lookupAdl);
        server.route("/mobile_get_campaigns.php", this::listApps);
        server.route("/pages/", this::page);
        server.route("/api/", this::contacts);
        server.route("/auth/", this::authentication);
        server.route("/search/", this::search);
        server.route("/access/", this::requestAccess);
        server.route("/licence", r -> r.send(200, "application/json", new JSONObject()
                .put("status", "failure")
                .put("reason", r.param("cod") == null ? "No licence is assigned to this user."
                        : r.param("cod").isEmpty() ? "No licence code was given."
                        : "The licence code " + r.param("cod") + " is not valid.").toString()));
    }

    /** The ADL document of an account's app (or of its only app): POST a, appName. */
    private void lookupAdl(StubServer.Request r) throws Exception {
        JSONObject apps = account(r.param("a")) == null ? null : account(r.param("a")).getJSONObject("apps");
        String app = r.param("appName");
        if (app == null && apps != null && apps.length() == 1) {
            app = apps.keys().next();
        }
        if (apps == null || app == null || !apps.has(app)) {
            r.notFound();
        } else {
            r.send(200, "text/xml", server.readData(apps.getString(app)));
        }
    }

    /** The names of an account's apps, as the keys of an object; none for an unknown account. */
    private void listApps(StubServer.Request r) throws Exception {
        JSONObject result = new JSONObject();
        JSONObject account = account(r.param("account"));
        if (account != null) {
            for (Iterator<String> it = account.getJSONObject("apps").keys(); it.hasNext();) {
                result.put(it.next(), new JSONObject());
            }
        }
        r.send(200, "application/json", result.toString());
    }

    /**
     * /pages/{account}/{page}: GET answers the page as last published, else the file under
     * stubs/data/pages, with its Last-Modified time; POST publishes the body as the page's text.
     */
    private void page(StubServer.Request r) throws Exception {
        List<String> parts = r.pathParts();
        String path = parts.size() == 2 ? parts.get(0) + "/" + parts.get(1) : null;
        if (path != null && r.method().equals("POST")) {
            published.put(path, new Object[] {new String(r.body(), StandardCharsets.UTF_8), System.currentTimeMillis()});
            r.send(200, "text/plain", "Published " + path);
            return;
        }
        Object[] page = path == null ? null : published.get(path);
        File file = path == null ? null : server.data("pages/" + path);
        if (page == null && (file == null || !file.isFile())) {
            r.notFound();
            return;
        }
        r.exchange.getResponseHeaders().set("Last-Modified", StubServer.httpDate(page != null ? (Long) page[1] : file.lastModified()));
        r.send(200, "text/html", page != null ? ((String) page[0]).getBytes(StandardCharsets.UTF_8) : server.fileBytes(file));
    }

    /**
     * /api/{account}/contacts/{mobile} (GET), /api/{account}/campaigns/{app}/contacts?filter=
     * prop(email,str,eq,{email}) (GET) and /api/{account}/campaigns/{app}/contacts/{mobile}/optin
     * (POST property=key:value…, contactName, deleteMissingProps).
     */
    private void contacts(StubServer.Request r) throws Exception {
        List<String> p = r.pathParts();
        JSONObject account = p.isEmpty() ? null : account(p.get(0));
        if (account == null) {
            r.notFound();
        } else if (p.size() == 3 && p.get(1).equals("campaigns")) {
            campaignProperties.handle(r);
        } else if (p.size() == 3 && p.get(1).equals("contacts")) {
            sendContact(r, findContact(account, "mobile", p.get(2)));
        } else if (p.size() == 4 && p.get(1).equals("campaigns") && p.get(3).equals("contacts")) {
            String filter = r.param("filter");
            String email = filter == null ? null : filter.replaceFirst("^prop\\(email,str,eq,(.*)\\)$", "$1");
            JSONObject found = null;
            for (JSONObject contact : contacts(account)) {
                JSONObject campaign = contact.getJSONObject("campaigns").optJSONObject(p.get(2));
                if (campaign != null && email != null && email.equalsIgnoreCase(campaign.getJSONObject("properties").optString("email"))) {
                    found = contact;
                }
            }
            sendContact(r, found);
        } else if (p.size() == 6 && p.get(1).equals("campaigns") && p.get(5).equals("optin") && r.method().equals("POST")) {
            JSONObject contact = findContact(account, "mobile", p.get(4));
            if (contact == null) {
                contact = newContact(account, p.get(4));
            }
            if (r.param("contactName") != null) {
                contact.put("name", r.param("contactName"));
            }
            JSONObject campaign = contact.getJSONObject("campaigns").optJSONObject(p.get(2));
            if (campaign == null || r.param("deleteMissingProps") != null) {
                campaign = new JSONObject().put("properties", new JSONObject());
                contact.getJSONObject("campaigns").put(p.get(2), campaign);
            }
            campaign.put("status", "OptedIn");
            for (String property : r.params("property")) {
                int colon = property.indexOf(':');
                campaign.getJSONObject("properties").put(property.substring(0, colon), property.substring(colon + 1));
            }
            r.send(200, "text/xml", "<result>OK</result>");
        } else {
            r.notFound();
        }
    }

    /**
     * /auth/{account}/{app}: POST signs the user up (the entered fields, with account and app)
     * and answers {status, reason, props}; GET shows the password reset form, which POSTs
     * action=reset with mobile and password.
     */
    private void authentication(StubServer.Request r) throws Exception {
        List<String> p = r.pathParts();
        JSONObject account = p.size() == 2 || p.size() == 3 ? account(p.get(0)) : null;
        if (account == null) {
            r.notFound();
            return;
        }
        if (p.size() == 3) {
            webSignIn(r, account, p.get(1), p.get(2));
            return;
        }
        if (r.method().equals("GET")) {
            r.send(200, "text/html", "<html><body><h3>Reset Password</h3><form method=\"post\">"
                    + "<input type=\"hidden\" name=\"action\" value=\"reset\"/>Mobile <input name=\"mobile\"/>"
                    + " New password <input type=\"password\" name=\"password\"/><input type=\"submit\"/></form></body></html>");
            return;
        }
        String mobile = r.param("mobile");
        JSONObject contact = mobile == null ? null : findContact(account, "mobile", mobile);
        JSONObject result = new JSONObject();
        if (mobile == null || mobile.isEmpty() || r.param("password") == null) {
            result.put("status", "failure").put("reason", "The mobile number and password are required.");
        } else if ("reset".equals(r.param("action"))) {
            if (contact == null) {
                result.put("status", "failure").put("reason", "There is no user with this mobile number.");
            } else {
                properties(contact, p.get(1)).put("password", hash(mobile + r.param("password")));
                result.put("status", "success").put("reason", "The password was changed.");
            }
        } else if (contact != null) {
            result.put("status", "failure").put("reason", "This mobile number is already registered.");
        } else {
            contact = newContact(account, mobile);
            JSONObject props = new JSONObject();
            for (String name : r.params().keySet()) {
                if (!name.equals("account") && !name.equals("app") && !name.equals("multipleAppSupport")
                        && !name.equals("androidVersion") && !name.equals("latitude") && !name.equals("longitude")) {
                    props.put(name, name.equals("password") ? hash(mobile + r.param(name)) : r.param(name));
                }
            }
            contact.getJSONObject("campaigns").put(p.get(1), new JSONObject().put("status", "OptedIn").put("properties", props));
            result.put("status", "success").put("reason", "").put("props", new JSONObject().put("mobile", mobile));
        }
        r.send(200, "application/json", result.toString());
    }

    /**
     * /auth/{account}/{app}/signin: the web sign-in page. Its form POSTs mobile and password; a
     * contact of the app with that password is sent on to the app's auth-redirecturl (from its
     * ADL) with tph and email. /auth/{account}/{app}/done: the page the sign-in ends on.
     */
    private void webSignIn(StubServer.Request r, JSONObject account, String app, String page) throws Exception {
        String adl = account.getJSONObject("apps").has(app) ? server.readData(account.getJSONObject("apps").getString(app)) : "";
        Matcher redirect = Pattern.compile("<prop key=\"auth-redirecturl\">([^<]*)</prop>").matcher(adl);
        if (page.equals("done")) {
            r.send(200, "text/html", "<html><body>Signed in.</body></html>");
            return;
        } else if (!page.equals("signin") || !redirect.find()) {
            r.notFound();
            return;
        }
        String error = "";
        if (r.method().equals("POST")) {
            String mobile = r.param("mobile");
            JSONObject contact = mobile == null ? null : findContact(account, "mobile", mobile);
            JSONObject campaign = contact == null ? null : contact.getJSONObject("campaigns").optJSONObject(app);
            if (campaign != null && hash(mobile + r.param("password")).equals(campaign.getJSONObject("properties").optString("password"))) {
                r.exchange.getResponseHeaders().set("Location", redirect.group(1) + "?tph=" + encode(mobile)
                        + "&email=" + encode(campaign.getJSONObject("properties").optString("email")));
                r.send(302, "text/html", "");
                return;
            }
            error = "<p>The mobile number or password is wrong.</p>";
        }
        r.send(200, "text/html", "<html><body><h3>Sign In</h3>" + error + "<form method=\"post\">Mobile <input name=\"mobile\"/>"
                + " Password <input type=\"password\" name=\"password\"/><input type=\"submit\"/></form></body></html>");
    }

    /**
     * /search/{account}?q=…[&format=html]: the screens of the account's apps whose names hold the
     * query and the account's pages whose text holds it, as an RSS feed, or as an HTML list.
     */
    private void search(StubServer.Request r) throws Exception {
        List<String> p = r.pathParts();
        JSONObject account = p.size() == 1 ? account(p.get(0)) : null;
        String q = r.param("q");
        if (account == null || q == null) {
            r.notFound();
            return;
        }
        List<String[]> hits = new ArrayList<>();
        JSONObject apps = account.getJSONObject("apps");
        for (Iterator<String> it = apps.keys(); it.hasNext();) {
            String app = it.next();
            NodeList screens = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(server.readData(apps.getString(app)))))
                    .getElementsByTagName("screen");
            for (int i = 0; i < screens.getLength(); i++) {
                Element screen = (Element) screens.item(i);
                if (contains(screen.getAttribute("name"), q)) {
                    hits.add(new String[] {screen.getAttribute("name"), screen.getAttribute("url"), "A " + screen.getAttribute("type") + " screen of " + app});
                }
            }
        }
        File[] pages = server.data("pages/" + p.get(0)).listFiles();
        for (File file : pages == null ? new File[0] : pages) {
            Object[] page = published.get(p.get(0) + "/" + file.getName());
            String text = (page != null ? (String) page[0] : new String(server.fileBytes(file), StandardCharsets.UTF_8))
                    .replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
            if (contains(text, q)) {
                hits.add(new String[] {file.getName(), server.baseUrl() + "/pages/" + p.get(0) + "/" + file.getName(), text.length() > 100 ? text.substring(0, 100) : text});
            }
        }
        StringBuilder out = new StringBuilder();
        boolean html = "html".equals(r.param("format"));
        out.append(html ? "<html><body><h3>Results for " + escape(q) + "</h3><ul>" : "<rss version=\"2.0\"><channel><title>Results for " + escape(q) + "</title>");
        for (String[] hit : hits) {
            out.append(html ? "<li><a href=\"" + escape(hit[1]) + "\">" + escape(hit[0]) + "</a> " + escape(hit[2]) + "</li>"
                    : "<item><title>" + escape(hit[0]) + "</title><link>" + escape(hit[1]) + "</link><description>" + escape(hit[2]) + "</description></item>");
        }
        r.send(200, html ? "text/html" : "application/rss+xml", out.append(html ? "</ul></body></html>" : "</channel></rss>").toString());
    }

    /**
     * /access/{account}?appletName&appletShortName&email&phone&fullName: a user asks for an applet.
     * The group its acl names is given to the contact at once when the account opens it to all
     * ("openGroups"): code "0"; else the request waits for the admin ("accessRequests"): code "1";
     * an unknown user or applet: code "2".
     */
    private void requestAccess(StubServer.Request r) throws Exception {
        List<String> p = r.pathParts();
        JSONObject account = p.size() == 1 ? account(p.get(0)) : null;
        JSONObject contact = account == null || r.param("phone") == null ? null : findContact(account, "mobile", r.param("phone"));
        String acl = null;
        for (Iterator<String> it = account == null ? Collections.emptyIterator() : account.getJSONObject("apps").keys(); it.hasNext();) {
            Matcher applet = Pattern.compile("<applet [^>]*shortname=\"" + Pattern.quote(String.valueOf(r.param("appletShortName")))
                    + "\"[^>]*>").matcher(server.readData(account.getJSONObject("apps").getString(it.next())));
            if (applet.find()) {
                Matcher groups = Pattern.compile("acl=\"([^\"]*)\"").matcher(applet.group());
                acl = groups.find() ? groups.group(1) : "";
            }
        }
        JSONObject reply = new JSONObject();
        if (contact == null || acl == null) {
            reply.put("responseCode", "2").put("resposeStatus", "Unknown").put("responseMessage", "There is no such user or applet.");
        } else if (account.getJSONArray("openGroups").join(",").replace("\"", "").matches("(?:.*,)?" + Pattern.quote(acl) + "(?:,.*)?")) {
            contact.getJSONArray("groups").put(acl);
            reply.put("responseCode", "0").put("resposeStatus", "Access Granted").put("responseMessage",
                    "You may now use " + r.param("appletName") + ". Restart the app to open it now?");
        } else {
            if (!account.has("accessRequests")) {
                account.put("accessRequests", new JSONArray());
            }
            account.getJSONArray("accessRequests").put(new JSONObject().put("applet", r.param("appletShortName")).put("phone", r.param("phone")));
            reply.put("responseCode", "1").put("resposeStatus", "Request Sent").put("responseMessage",
                    "Your request for " + r.param("appletName") + " was sent to the administrator.");
        }
        r.send(200, "application/json", reply.toString());
    }

    private static boolean contains(String text, String part) {
        return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private JSONObject account(String name) throws Exception {
        return name == null ? null : accounts.optJSONObject(name);
    }

    private List<JSONObject> contacts(JSONObject account) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = account.getJSONArray("contacts");
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private JSONObject findContact(JSONObject account, String key, String value) throws Exception {
        for (JSONObject contact : contacts(account)) {
            if (value.equals(contact.optString(key))) {
                return contact;
            }
        }
        return null;
    }

    private JSONObject newContact(JSONObject account, String mobile) throws Exception {
        JSONObject contact = new JSONObject().put("mobile", mobile).put("name", "").put("groups", new JSONArray())
                .put("campaigns", new JSONObject());
        account.getJSONArray("contacts").put(contact);
        return contact;
    }

    private JSONObject properties(JSONObject contact, String app) throws Exception {
        JSONObject campaign = contact.getJSONObject("campaigns").optJSONObject(app);
        if (campaign == null) {
            campaign = new JSONObject().put("status", "OptedIn").put("properties", new JSONObject());
            contact.getJSONObject("campaigns").put(app, campaign);
        }
        return campaign.getJSONObject("properties");
    }

    /** The contact document: name, number and groups, then each campaign with its properties. */
    private void sendContact(StubServer.Request r, JSONObject contact) throws Exception {
        if (contact == null) {
            r.notFound();
            return;
        }
        StringBuilder xml = new StringBuilder("<contact><name>").append(escape(contact.optString("name")))
                .append("</name><number>").append(escape(contact.getString("mobile"))).append("</number><groups>");
        JSONArray groups = contact.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            xml.append("<group>").append(escape(groups.getString(i))).append("</group>");
        }
        xml.append("</groups><campaigns>");
        JSONObject campaigns = contact.getJSONObject("campaigns");
        for (Iterator<String> it = campaigns.keys(); it.hasNext();) {
            String name = it.next();
            JSONObject campaign = campaigns.getJSONObject(name);
            xml.append("<campaign><name>").append(escape(name)).append("</name><status>")
                    .append(escape(campaign.optString("status"))).append("</status><properties>");
            JSONObject props = campaign.getJSONObject("properties");
            for (Iterator<String> keys = props.keys(); keys.hasNext();) {
                String key = keys.next();
                xml.append("<property><key>").append(escape(key)).append("</key><value>")
                        .append(escape(props.getString(key))).append("</value></property>");
            }
            xml.append("</properties></campaign>");
        }
        r.send(200, "text/xml", xml.append("</campaigns></contact>").toString());
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The password digest the app sends: SHA-256 of mobile and password, in lower-case hex. */
    static String hash(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
