/*
 * Stand-in for the product configurator's side of the servers: the spec documents that a spec's
 * items name by URL (stubs/data/buildconfig/specs, at /buildconfig/...; the app's own spec is a
 * published page under stubs/data/pages), and an app's campaign properties, where the shared
 * configurations ("Bundles", keys "Spec-<name>") are kept: GET /api/{account}/campaigns/{app}
 * lists them, a POST of property=key:value… sets them (all of them with deleteMissingProps).
 * The properties start from stubs/data/buildconfig/campaigns.json.
 */
package com.dalralia.stub;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

class BuildConfigService {

    private final StubServer server;
    private final JSONObject campaigns;

    BuildConfigService(StubServer server) throws Exception {
        this.server = server;
        campaigns = new JSONObject(server.readData("buildconfig/campaigns.json"));
    }

    void register(AccountService accounts) {
        server.route("/buildconfig/", r -> server.sendFile(r, "buildconfig/specs"));
        accounts.campaignProperties = this::campaign;
    }

    /** /api/{account}/campaigns/{app}: GET the app's properties, POST property=key:value… */
    private void campaign(StubServer.Request r) throws Exception {
        List<String> p = r.pathParts();
        JSONObject account = campaigns.optJSONObject(p.get(0));
        JSONObject props = account == null ? null : account.optJSONObject(p.get(2));
        if (props == null) {
            r.notFound();
            return;
        }
        if (r.method().equals("POST")) {
            if (r.param("deleteMissingProps") != null) {
                props = new JSONObject();
                account.put(p.get(2), props);
            }
            for (String property : r.params("property")) {
                int colon = property.indexOf(':');
                props.put(property.substring(0, colon), property.substring(colon + 1));
            }
            r.send(200, "text/xml", "<result>OK</result>");
            return;
        }
        StringBuilder xml = new StringBuilder("<campaign><name>").append(AccountService.escape(p.get(2))).append("</name><properties>");
        for (Iterator<String> keys = props.keys(); keys.hasNext();) {
            String key = keys.next();
            xml.append("<property><key>").append(AccountService.escape(key)).append("</key><value>")
                    .append(AccountService.escape(props.getString(key))).append("</value></property>");
        }
        r.send(200, "text/xml", xml.append("</properties></campaign>").toString());
    }
}
