/*
 * Stand-in for the click beacon (the ADL's "beacon" URL), the server that records what the users
 * open: each request to /beacon is one click, and its parameters (account, app, applet, action,
 * element, target, mobile, email, latitude, longitude, device, …) are kept in memory, in order,
 * until the server is started again.
 */
package com.dalralia.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClickService {

    private static final List<Map<String, String>> clicks = new ArrayList<>();

    private final StubServer server;

    ClickService(StubServer server) {
        this.server = server;
        synchronized (clicks) {
            clicks.clear();
        }
    }

    void register() {
        server.route("/beacon", r -> {
            Map<String, String> click = new LinkedHashMap<>();
            for (String name : r.params().keySet()) {
                click.put(name, r.param(name));
            }
            synchronized (clicks) {
                clicks.add(click);
            }
            r.send(200, "text/plain", "OK");
        });
    }

    /** The clicks recorded since the server started, each as its parameters. */
    public static List<Map<String, String>> clicks() {
        synchronized (clicks) {
            return new ArrayList<>(clicks);
        }
    }
}
