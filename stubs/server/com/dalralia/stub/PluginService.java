/*
 * Stand-in for the servers behind the plugin screens: the knowledge base API (getCategories,
 * getFaqs, search, getFaq; savequestion keeps the question asked), the games server (the
 * leaderboard lines, trivia questions by URL, the page opened after a game, which records the
 * score on the leaderboard) and the community server (the stories page published for a community,
 * and the post of a story, which adds it to that page, completing the poster's name and e-mail
 * from the account's contacts when the app sends none; the feedback page, which keeps what is
 * posted to it). Data under stubs/data/plugins; the trivia
 * questions of a game published as a page are under stubs/data/pages, the contacts in accounts.json.
 */
package com.dalralia.stub;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginService {

    private static PluginService current;

    private final StubServer server;
    private final JSONObject kb;
    private final JSONObject accounts;
    private final List<Map<String, String>> questions = new ArrayList<>();
    private final List<String> feedback = new ArrayList<>();
    private final List<String> leaderboard = new ArrayList<>();
    private final Map<String, List<String>> communities = new LinkedHashMap<>();

    PluginService(StubServer server) throws Exception {
        this.server = server;
        kb = new JSONObject(server.readData("plugins/kb.json"));
        accounts = new JSONObject(server.readData("accounts.json"));
        for (String line : server.readData("plugins/leaderboard.txt").split("\n")) {
            if (!line.trim().isEmpty()) {
                leaderboard.add(line.trim());
            }
        }
        File[] communityAccounts = server.data("plugins/community").listFiles();
        for (File account : communityAccounts == null ? new File[0] : communityAccounts) {
            for (File page : account.listFiles()) {
                List<String> stories = new ArrayList<>();
                for (String story : server.readData("plugins/community/" + account.getName() + "/" + page.getName()).split("[|][|]")) {
                    stories.add(story.trim());
                }
                communities.put(account.getName() + "/" + page.getName().replaceFirst("\\.txt$", ""), stories);
            }
        }
        current = this;
    }

    void register() {
        server.route("/kb/api", this::kbApi);
        server.route("/kb/post", this::saveQuestion);
        server.route("/games/leaderboard", r -> r.send(200, "text/plain", String.join("\n", leaderboard) + "\n"));
        server.route("/games/trivia/", r -> server.sendFile(r, "plugins/trivia"));
        server.route("/games/submitted/", this::gameSubmitted);
        server.route("/community/post", this::postStory);
        server.route("/community/feedback", this::feedback);
        for (String community : communities.keySet()) {
            server.route("/pages/" + community, r -> r.send(200, "text/html", String.join("||", communities.get(community))));
        }
    }

    /** The questions asked with savequestion, each as the form posted it (for tests). */
    public static List<Map<String, String>> questions() {
        return Collections.unmodifiableList(current.questions);
    }

    /** GET {kbapi}?faqusername=admin&faqpassword=…&action=getCategories|getFaqs|search|getFaq. */
    private void kbApi(StubServer.Request r) throws Exception {
        if (!"admin".equals(r.param("faqusername")) || !"FAQ_PASSWORD".equals(r.param("faqpassword"))) {
            r.send(401, "application/json", new JSONObject().put("error", "Wrong FAQ user or password.").toString());
            return;
        }
        JSONArray faqs = kb.getJSONArray("faqs");
        JSONArray result = new JSONArray();
        String action = String.valueOf(r.param("action"));
        if (action.equals("getCategories")) {
            result = kb.getJSONArray("categories");
        } else if (action.equals("getFaqs")) {
            for (int i = 0; i < faqs.length(); i++) {
                JSONObject faq = faqs.getJSONObject(i);
                if (faq.getString("category_id").equals(r.param("categoryId"))) {
                    result.put(new JSONObject().put("record_id", faq.getString("id")).put("record_title", faq.getString("question"))
                            .put("record_preview", faq.getString("answer")).put("category_id", faq.getString("category_id")));
                }
            }
        } else if (action.equals("search")) {
            String q = r.param("q") == null ? "" : r.param("q").trim().toLowerCase(Locale.ROOT);
            for (int i = 0; i < faqs.length() && !q.isEmpty(); i++) {
                JSONObject faq = faqs.getJSONObject(i);
                if ((faq.getString("question") + " " + faq.getString("answer")).toLowerCase(Locale.ROOT).contains(q)) {
                    result.put(new JSONObject().put("id", faq.getString("id")).put("question", faq.getString("question"))
                            .put("answer", faq.getString("answer")).put("category_id", faq.getString("category_id")));
                }
            }
        } else if (action.equals("getFaq")) {
            for (int i = 0; i < faqs.length(); i++) {
                if (faqs.getJSONObject(i).getString("id").equals(r.param("recordId"))) {
                    r.send(200, "application/json", new JSONObject().put("content", faqs.getJSONObject(i).getString("content")).toString());
                    return;
                }
            }
            r.send(404, "application/json", new JSONObject().put("error", "No FAQ " + r.param("recordId")).toString());
            return;
        } else {
            r.send(400, "application/json", new JSONObject().put("error", "Unknown action " + action).toString());
            return;
        }
        r.send(200, "application/json", result.toString());
    }

    /** POST {kbpost}: action=savequestion, username, username2, usermail, usermail2, content, rubrik. */
    private void saveQuestion(StubServer.Request r) throws Exception {
        boolean knownCategory = false;
        JSONArray categories = kb.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            knownCategory |= categories.getJSONObject(i).getString("id").equals(r.param("rubrik"));
        }
        if (!r.method().equals("POST") || !"savequestion".equals(r.param("action"))) {
            r.send(400, "application/json", new JSONObject().put("error", "Only savequestion is posted here.").toString());
        } else if (!knownCategory || r.param("content") == null || r.param("content").trim().isEmpty()) {
            r.send(400, "application/json", new JSONObject().put("error", "A question and a known category are needed.").toString());
        } else {
            Map<String, String> question = new LinkedHashMap<>();
            for (String name : r.params().keySet()) {
                question.put(name, r.param(name));
            }
            questions.add(question);
            r.send(200, "application/json", new JSONObject().put("result", "ok").put("id", questions.size()).toString());
        }
    }

    /**
     * GET /games/submitted/{game}?a={correct answers}&m={mobile}: the page shown after a game; it
     * records ten points per correct answer for the player (by mobile, the lines' first field).
     */
    private void gameSubmitted(StubServer.Request r) throws Exception {
        String game = String.join("", r.pathParts());
        String mobile = r.param("m");
        int points = 10 * Integer.parseInt(r.param("a"));
        int index = -1;
        for (int i = 0; i < leaderboard.size(); i++) {
            if (leaderboard.get(i).startsWith(mobile + "|")) {
                index = i;
            }
        }
        String line = index < 0 ? mobile + "|" + mobile + "|" + mobile : leaderboard.get(index);
        String scored = line.replaceFirst("\\|" + java.util.regex.Pattern.quote(game) + "\\|-?\\d+", "");
        scored += "|" + game + "|" + points;
        if (index < 0) {
            leaderboard.add(scored);
        } else {
            leaderboard.set(index, scored);
        }
        r.send(200, "text/html", "<html><body><h3>" + AccountService.escape(game) + "</h3><p>" + points
                + " points recorded for " + AccountService.escape(mobile) + ".</p></body></html>");
    }

    /** POST {communitypost}: login, tph, email, name, community, story; answers "1" when the story is added. */
    private void postStory(StubServer.Request r) throws Exception {
        String account = null;
        for (String key : communities.keySet()) {
            if (key.endsWith("/" + r.param("community"))) {
                account = key;
            }
        }
        String story = r.param("story") == null ? "" : r.param("story").trim();
        if (account == null) {
            r.send(200, "text/plain", "Unknown community " + r.param("community"));
        } else if (story.isEmpty() || r.param("tph") == null || r.param("tph").isEmpty()) {
            r.send(200, "text/plain", "A story and the poster's mobile are required");
        } else {
            String name = r.param("name");
            String email = r.param("email");
            JSONArray contacts = accounts.getJSONObject(account.substring(0, account.indexOf('/'))).getJSONArray("contacts");
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject contact = contacts.getJSONObject(i);
                if (contact.getString("mobile").equals(r.param("tph"))) {
                    name = name == null || name.isEmpty() ? contact.getString("name") : name;
                    for (java.util.Iterator<String> apps = contact.getJSONObject("campaigns").keys(); apps.hasNext();) {
                        String known = contact.getJSONObject("campaigns").getJSONObject(apps.next()).getJSONObject("properties").optString("email");
                        email = email == null || email.isEmpty() ? known : email;
                    }
                }
            }
            String login = r.param("login") == null || r.param("login").isEmpty() ? (email == null ? "" : email).replaceFirst("@.*", "") : r.param("login");
            String date = new SimpleDateFormat("MMMM d, yyyy, h:m aa", Locale.US).format(new Date());
            communities.get(account).add(0, String.join("|", field(r.param("tph")), field(name), field(email), field(story),
                    date, field(login)));
            r.send(200, "text/plain", "1");
        }
    }

    /** A record's field: never empty, as "||" separates the records; no "|". */
    /** The community feedback page (GET), which keeps the feedback posted to it. */
    private void feedback(StubServer.Request r) throws Exception {
        if (r.method().equals("POST") && r.param("feedback") != null && !r.param("feedback").trim().isEmpty()) {
            feedback.add(r.param("feedback").trim());
            r.send(200, "text/html", "<html><body><p>Thank you for your feedback (" + feedback.size() + " so far).</p></body></html>");
        } else {
            r.send(200, "text/html", server.readData("plugins/feedback.html"));
        }
    }

    private static String field(String value) {
        String text = value == null ? "" : value.replace('|', '/').replaceAll("\\s+", " ").trim();
        return text.isEmpty() ? "-" : text;
    }
}
