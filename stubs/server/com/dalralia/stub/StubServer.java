/*
 * Stand-in for the app's servers (the ADL lookup, the account and contact API, the licence server,
 * the published pages and the services the screens call), so the app runs against this machine.
 * A small HTTP server on localhost, on the port that the app's settings (assets/info.properties,
 * DalraliaMobileForceBaseUrl) name, with its data under stubs/data. Each service registers its
 * paths in start(); what is posted is kept in memory until the server is started again.
 */
package com.dalralia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class StubServer {

    /** Handles the requests under one path prefix. */
    public interface Route {
        void handle(Request request) throws Exception;
    }

    private static StubServer running;

    private final HttpServer server;
    private final int port;
    private final File dataDir = new File("stubs/data");

    private StubServer(int port) throws IOException {
        this.port = port;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    }

    /**
     * Starts the server afresh, with the data as the files hold it; a running one is stopped first.
     */
    public static synchronized StubServer start() throws Exception {
        if (running != null) {
            running.server.stop(0);
        }
        Properties info = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/info.properties")) {
            info.load(in);
        }
        running = new StubServer(URI.create(info.getProperty("DalraliaMobileForceBaseUrl")).getPort());
        running.route("/files/", r -> running.sendFile(r, "files"));
        running.route("/web/", r -> running.sendFile(r, "web"));
        AccountService accounts = new AccountService(running);
        accounts.register();
        new PluginService(running).register();
        new OAuthService(running).register();
        new DataTableService(running).register();
        new AutoFormService(running).register();
        new ScreensService(running).register();
        new BuildConfigService(running).register(accounts);
        new ClickService(running).register();
        new CollabService(running).register();
        new DrupalService(running).register();
        new FeedService(running).register();
        new CatalogService(running).register();
        running.server.start();
        return running;
    }

    public String baseUrl() {
        return "http://localhost:" + port;
    }

    public File data(String path) {
        return new File(dataDir, path);
    }

    /**
     * A data file's text, with each "${server}" replaced by this server's base URL, so that the
     * data names no port.
     */
    public String readData(String path) throws IOException {
        return new String(Files.readAllBytes(data(path).toPath()), StandardCharsets.UTF_8).replace("${server}", baseUrl());
    }

    /** A data file as sent: text files as readData gives them, other files as they are. */
    byte[] fileBytes(File file) throws IOException {
        String name = file.getName();
        boolean text = name.endsWith(".html") || name.endsWith(".txt") || name.endsWith(".json") || name.endsWith(".xml")
                || !name.contains(".");
        byte[] data = Files.readAllBytes(file.toPath());
        return text ? new String(data, StandardCharsets.UTF_8).replace("${server}", baseUrl()).getBytes(StandardCharsets.UTF_8) : data;
    }

    /** Answers with the file under stubs/data/{dir} that the rest of the path names, or 404. */
    void sendFile(Request r, String dir) throws IOException {
        File file = data(dir + "/" + String.join("/", r.pathParts()));
        if (!file.isFile() || r.pathParts().contains("..")) {
            r.notFound();
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".html") ? "text/html" : name.endsWith(".txt") ? "text/plain"
                : name.endsWith(".json") ? "application/json" : name.endsWith(".xml") ? "text/xml"
                : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        r.exchange.getResponseHeaders().set("Last-Modified", httpDate(file.lastModified()));
        r.send(200, type, fileBytes(file));
    }

    public static String httpDate(long millis) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        return format.format(new java.util.Date(millis));
    }

    public void route(String prefix, Route route) {
        server.createContext(prefix, exchange -> {
            try {
                route.handle(new Request(exchange));
            } catch (Exception e) {
                e.printStackTrace();
                new Request(exchange).send(500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
    }

    /** One request and its answer. */
    public class Request {
        public final HttpExchange exchange;
        private final byte[] body;
        private final Map<String, List<String>> params = new LinkedHashMap<>();
        private final Map<String, Part> files = new LinkedHashMap<>();

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(out);
            body = out.toByteArray();
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
        }

        /** A file sent as a part of a multipart/form-data request. */
        public class Part {
            public final String filename;
            public final String contentType;
            public final byte[] data;

            Part(String filename, String contentType, byte[] data) {
                this.filename = filename;
                this.contentType = contentType;
                this.data = data;
            }
        }

        /** Form fields go to the params, files to files(). */
        private void parseMultipart(String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote("--" + boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                java.util.regex.Matcher name = java.util.regex.Pattern.compile(" name=\"([^\"]*)\"").matcher(part);
                if (headerEnd < 0 || !name.find() || name.start() > headerEnd) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                java.util.regex.Matcher filename = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                java.util.regex.Matcher type = java.util.regex.Pattern.compile("(?i)content-type: *(\\S+)").matcher(headers);
                if (filename.find()) {
                    files.put(name.group(1), new Part(filename.group(1), type.find() ? type.group(1) : "application/octet-stream", content));
                } else {
                    params.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
                }
            }
        }

        /** The files of a multipart/form-data request, by part name. */
        public Map<String, Part> files() {
            return files;
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }

        public String method() {
            return exchange.getRequestMethod();
        }

        /** The path after the route's prefix, split at "/", each part decoded. */
        public List<String> pathParts() {
            String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
            List<String> parts = new ArrayList<>();
            for (String part : path.split("/")) {
                if (!part.isEmpty()) {
                    parts.add(URLDecoder.decode(part, StandardCharsets.UTF_8));
                }
            }
            return parts;
        }

        public String param(String name) {
            List<String> values = params.get(name);
            return values == null ? null : values.get(0);
        }

        public List<String> params(String name) {
            return params.getOrDefault(name, new ArrayList<>());
        }

        public Map<String, List<String>> params() {
            return params;
        }

        public byte[] body() {
            return body;
        }

        public void send(int status, String contentType, String text) throws IOException {
            send(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        public void send(int status, String contentType, byte[] data) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType + (contentType.startsWith("text/")
                    || contentType.contains("json") || contentType.contains("xml") ? "; charset=utf-8" : ""));
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }

        public void notFound() throws IOException {
            send(404, "text/plain", "Not found: " + exchange.getRequestURI().getPath());
        }
    }
}
