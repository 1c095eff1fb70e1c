/*
 * Stand-in for the feed hosts that the feed screens read: GET /feeds/{name} answers with the feed
 * under stubs/data/feeds, as RSS 2.0 (.rss), Atom (.atom) or the JSON "data" list (.json), its
 * categories in the schemes the app reads (http://www.dalralia.com/category, acl, tags,
 * fullaccess, security), with its Last-Modified time; an unknown feed is a 404.
 */
package com.dalralia.stub;

import java.io.File;
import java.util.List;

class FeedService {

    private final StubServer server;

    FeedService(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("/feeds/", this::feed);
    }

    private void feed(StubServer.Request r) throws Exception {
        List<String> parts = r.pathParts();
        File file = parts.size() == 1 ? server.data("feeds/" + parts.get(0)) : null;
        if (file == null || !file.isFile()) {
            r.notFound();
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".rss") ? "application/rss+xml" : name.endsWith(".atom") ? "application/atom+xml"
                : "application/json";
        r.exchange.getResponseHeaders().set("Last-Modified", StubServer.httpDate(file.lastModified()));
        r.send(200, type, server.readData("feeds/" + name));
    }
}
