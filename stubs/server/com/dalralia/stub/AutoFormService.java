/*
 * Stand-in for the server behind the "autoform" screen: GET /autoform/survey serves the form
 * document (stubs/data/autoform/survey.xml); its POST to /autoform/submit stores the answers under
 * an id made here and answers with the follow-up form (followup.xml, filled with the name and id),
 * or 400 with a text when the same name already sent a survey for that day; the follow-up's GET to
 * /autoform/followup answers an HTML page made from the stored answers. GET /autoform/note (the
 * "Visit Note" screen's own form) keeps the note with the sender's mobile and answers the notes kept.
 */
package com.dalralia.stub;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AutoFormService {

    private final StubServer server;
    private final List<String> notes = new java.util.ArrayList<>();
    /** Survey id → the answers posted. */
    private final Map<String, Map<String, List<String>>> surveys = new LinkedHashMap<>();

    AutoFormService(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("/autoform/survey", r -> r.send(200, "text/xml", server.readData("autoform/survey.xml")));
        server.route("/autoform/submit", this::submit);
        server.route("/autoform/followup", this::followUp);
        server.route("/autoform/note", this::note);
    }

    private synchronized void submit(StubServer.Request r) throws Exception {
        for (Map<String, List<String>> answers : surveys.values()) {
            if (answers.get("name").equals(r.params("name")) && answers.get("day").equals(r.params("day"))) {
                r.send(400, "text/plain", r.param("name") + " already sent a survey for " + r.param("day") + ".");
                return;
            }
        }
        String id = "S" + (surveys.size() + 101);
        surveys.put(id, new LinkedHashMap<>(r.params()));
        r.send(200, "text/xml", server.readData("autoform/followup.xml").replace("{name}", AccountService.escape(r.param("name")))
                .replace("{id}", id));
    }

    private synchronized void followUp(StubServer.Request r) throws Exception {
        Map<String, List<String>> answers = surveys.get(r.param("survey"));
        if (answers == null) {
            r.notFound();
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><h3>Survey ").append(r.param("survey")).append("</h3><ul>");
        for (Map.Entry<String, List<String>> e : answers.entrySet()) {
            html.append("<li>").append(AccountService.escape(e.getKey())).append(": ")
                    .append(AccountService.escape(String.join(", ", e.getValue()))).append("</li>");
        }
        html.append("</ul><p>We will reach you by ").append(AccountService.escape(String.valueOf(r.param("contact"))))
                .append(".</p></body></html>");
        r.send(200, "text/html", html.toString());
    }

    private synchronized void note(StubServer.Request r) throws Exception {
        notes.add(r.param("fm_mobile") + ": " + r.param("note"));
        StringBuilder html = new StringBuilder("<html><body><h3>Notes</h3><ul>");
        for (String note : notes) {
            html.append("<li>").append(AccountService.escape(note)).append("</li>");
        }
        r.send(200, "text/html", html.append("</ul></body></html>").toString());
    }
}
