/*
 * Stand-in for the Drupal site behind the Drupal ("drupal"/"cms") screens: its Services module
 * over XML-RPC at POST /drupal/services/xmlrpc. system.connect opens a session; every other call
 * starts with hmac, domain, timestamp, nonce and session id, and is refused with a fault unless the
 * hmac is the hex HMAC-SHA256, under the site's API key, of "timestamp;domain;nonce;method", the
 * domain is the site's, the session was opened here and the nonce is new. taxonomy.selectNodes
 * selects the nodes carrying the given terms; votingapi.setVote, getContentVotes and setPageViews
 * keep votes (one per session) and page views. Site key, terms and nodes: stubs/data/drupal/site.json.
 */
package com.dalralia.stub;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@SuppressWarnings("unchecked")
class DrupalService {

    /** A call the site refuses: sent as an XML-RPC fault. */
    private static class Fault extends Exception {
        final int code;

        Fault(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final JSONObject site;
    private final Map<String, Map<String, Object>> terms = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> nodes = new LinkedHashMap<>();
    /** Per node id, the votes (0..100) by voter. */
    private final Map<String, Map<String, Integer>> votes = new LinkedHashMap<>();
    private final Set<String> sessions = new HashSet<>();
    private final Set<String> nonces = new HashSet<>();
    private final StubServer server;

    DrupalService(StubServer server) throws Exception {
        this.server = server;
        site = new JSONObject(server.readData("drupal/site.json"));
        for (Object term : (List<?>) plain(site.getJSONArray("terms"))) {
            terms.put((String) ((Map<?, ?>) term).get("tid"), (Map<String, Object>) term);
        }
        for (Object o : (List<?>) plain(site.getJSONArray("nodes"))) {
            Map<String, Object> node = (Map<String, Object>) o;
            nodes.put((String) node.get("nid"), node);
            Map<String, Integer> nodeVotes = new LinkedHashMap<>();
            for (Object vote : (List<?>) node.get("votes")) {
                nodeVotes.put("earlier voter " + nodeVotes.size(), (Integer) vote);
            }
            votes.put((String) node.get("nid"), nodeVotes);
        }
    }

    void register() {
        server.route("/drupal/services/xmlrpc", this::call);
    }

    private synchronized void call(StubServer.Request r) throws Exception {
        Element call = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(r.body())).getDocumentElement();
        String method = child(call, "methodName").getTextContent().trim();
        List<Object> params = new ArrayList<>();
        Element paramsElement = child(call, "params");
        for (Element param : children(paramsElement)) {
            params.add(read(child(param, "value")));
        }
        String reply;
        try {
            reply = "<params><param>" + write(answer(method, params)) + "</param></params>";
        } catch (Fault fault) {
            Map<String, Object> struct = new LinkedHashMap<>();
            struct.put("faultCode", fault.code);
            struct.put("faultString", fault.getMessage());
            reply = "<fault>" + write(struct) + "</fault>";
        }
        r.send(200, "text/xml", "<?xml version=\"1.0\"?>\n<methodResponse>" + reply + "</methodResponse>");
    }

    private Object answer(String method, List<Object> params) throws Exception {
        if (method.equals("system.connect")) {
            String sessid = UUID.randomUUID().toString().replace("-", "");
            sessions.add(sessid);
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("uid", 0);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("sessid", sessid);
            result.put("user", user);
            return result;
        }
        List<Object> args = checkSignature(method, params);
        String voter = (String) params.get(4);
        switch (method) {
        case "taxonomy.selectNodes":
            return selectNodes(args);
        case "votingapi.setVote":
            votesOf(args).put(voter, Math.max(0, Math.min(100, Integer.parseInt(arg(args, 2)))));
            return voteResults(args);
        case "votingapi.getContentVotes":
            return voteResults(args);
        case "votingapi.setPageViews":
            node(args).put("pageviews", Integer.parseInt(arg(args, 2)));
            return true;
        default:
            throw new Fault(405, "Method " + method + " does not exist.");
        }
    }

    /** The method's own arguments, once the signature, domain, session and nonce are checked. */
    private List<Object> checkSignature(String method, List<Object> params) throws Exception {
        if (params.size() < 5) {
            throw new Fault(401, "Missing required arguments.");
        }
        String hmac = String.valueOf(params.get(0));
        String domain = String.valueOf(params.get(1));
        String timestamp = String.valueOf(params.get(2));
        String nonce = String.valueOf(params.get(3));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(site.getString("apikey").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder expected = new StringBuilder();
        for (byte b : mac.doFinal((timestamp + ";" + domain + ";" + nonce + ";" + method).getBytes(StandardCharsets.UTF_8))) {
            expected.append(String.format("%02x", b & 0xff));
        }
        if (!domain.equals(site.getString("domain"))) {
            throw new Fault(401, "Invalid domain " + domain + ".");
        }
        if (!expected.toString().equals(hmac)) {
            throw new Fault(401, "Invalid API key.");
        }
        if (!sessions.contains(String.valueOf(params.get(4)))) {
            throw new Fault(401, "Invalid session.");
        }
        if (!nonces.add(nonce)) {
            throw new Fault(401, "Token has been used previously for a request.");
        }
        return params.subList(5, params.size());
    }

    /**
     * taxonomy.selectNodes(tids, fields, operator, depth, pager, order): the nodes carrying every
     * term ("and") or any term ("or"), an operand may list several tids with commas; the order is
     * an SQL order over n.sticky, n.created, n.changed, n.title; "" when no node matches.
     */
    private Object selectNodes(List<Object> args) throws Fault {
        Set<String> tids = new HashSet<>();
        for (Object operand : (List<?>) args.get(0)) {
            tids.addAll(Arrays.asList(String.valueOf(operand).split("\\s*,\\s*")));
        }
        boolean all = !"or".equalsIgnoreCase(arg(args, 2));
        List<Map<String, Object>> selected = new ArrayList<>();
        for (Map<String, Object> node : nodes.values()) {
            Set<Object> nodeTids = new HashSet<>((List<?>) node.get("tids"));
            if (all ? nodeTids.containsAll(tids) : tids.stream().anyMatch(nodeTids::contains)) {
                selected.add(node);
            }
        }
        Comparator<Map<String, Object>> order = (a, b) -> 0;
        for (String clause : (args.size() > 5 ? arg(args, 5) : "").split(",")) {
            String[] words = clause.trim().split("\\s+");
            String field = words[0].replaceFirst("^n\\.", "");
            if (field.isEmpty()) {
                continue;
            }
            Comparator<Map<String, Object>> byField = field.equals("title")
                    ? Comparator.comparing((Map<String, Object> n) -> (String) n.get("title"))
                    : Comparator.comparingLong((Map<String, Object> n) -> Long.parseLong((String) n.get(field)));
            order = order.thenComparing(words.length > 1 && words[1].equalsIgnoreCase("DESC") ? byField.reversed() : byField);
        }
        selected.sort(order);
        int limit = args.size() > 4 && args.get(4) instanceof Integer && (Integer) args.get(4) > 0 ? (Integer) args.get(4) : selected.size();
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> node : selected.subList(0, Math.min(limit, selected.size()))) {
            result.add(nodeStruct(node));
        }
        return result.isEmpty() ? "" : result;
    }

    private Map<String, Object> nodeStruct(Map<String, Object> node) {
        Map<String, Object> struct = new LinkedHashMap<>();
        for (String key : new String[] {"nid", "title", "body", "created", "changed", "sticky"}) {
            struct.put(key, node.get(key));
        }
        Map<String, Object> taxonomy = new LinkedHashMap<>();
        for (Object tid : (List<?>) node.get("tids")) {
            taxonomy.put((String) tid, terms.get(tid));
        }
        struct.put("taxonomy", taxonomy);
        struct.put("field_summary", fieldValue(node.get("summary")));
        struct.put("field_published", fieldValue(node.get("published")));
        struct.put("field_pageviews", fieldValue(String.valueOf(node.get("pageviews"))));
        struct.put("votes", voteResults(votes.get(node.get("nid")).values()));
        return struct;
    }

    /** A JSON value as plain Map, List, String and Integer. */
    private static Object plain(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext();) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(plain(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json;
    }

    private static List<Object> fieldValue(Object value) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("value", value);
        return new ArrayList<>(List.of(entry));
    }

    private Map<String, Object> voteResults(List<Object> args) throws Fault {
        node(args);
        return voteResults(votesOf(args).values());
    }

    /** {average: {value}, count: {value}} over the given votes, as votingapi reports them. */
    private static Map<String, Object> voteResults(Collection<Integer> values) {
        Map<String, Object> average = new LinkedHashMap<>();
        average.put("value", values.stream().mapToInt(Integer::intValue).average().orElse(0));
        Map<String, Object> count = new LinkedHashMap<>();
        count.put("value", values.size());
        Map<String, Object> results = new LinkedHashMap<>();
        results.put("average", average);
        results.put("count", count);
        return results;
    }

    /** The node that ("node", nid, …) names. */
    private Map<String, Object> node(List<Object> args) throws Fault {
        if (!"node".equals(arg(args, 0))) {
            throw new Fault(406, "Content type " + arg(args, 0) + " cannot be voted on.");
        }
        Map<String, Object> node = nodes.get(arg(args, 1));
        if (node == null) {
            throw new Fault(404, "Node " + arg(args, 1) + " does not exist.");
        }
        return node;
    }

    private Map<String, Integer> votesOf(List<Object> args) throws Fault {
        return votes.get((String) node(args).get("nid"));
    }

    private static String arg(List<Object> args, int index) throws Fault {
        if (args.size() <= index) {
            throw new Fault(400, "Missing argument " + (index + 1) + ".");
        }
        return String.valueOf(args.get(index));
    }

    private static Element child(Element parent, String name) {
        for (Element e : children(parent)) {
            if (e.getTagName().equals(name)) {
                return e;
            }
        }
        return null;
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        if (parent != null) {
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    list.add((Element) n);
                }
            }
        }
        return list;
    }

    /** An XML-RPC value as String, Integer, Double, Boolean, List or Map. */
    private static Object read(Element value) {
        List<Element> typed = children(value);
        if (typed.isEmpty()) {
            return value.getTextContent();
        }
        Element e = typed.get(0);
        switch (e.getTagName()) {
        case "int":
        case "i4":
            return Integer.parseInt(e.getTextContent().trim());
        case "double":
            return Double.parseDouble(e.getTextContent().trim());
        case "boolean":
            return e.getTextContent().trim().equals("1");
        case "array":
            List<Object> list = new ArrayList<>();
            for (Element v : children(child(e, "data"))) {
                list.add(read(v));
            }
            return list;
        case "struct":
            Map<String, Object> map = new LinkedHashMap<>();
            for (Element member : children(e)) {
                map.put(child(member, "name").getTextContent(), read(child(member, "value")));
            }
            return map;
        // dateTime.iso8601 and base64 values come back as their raw text here, while XML-RPC
        // defines them as a date and as binary data.
        default:
            return e.getTextContent();
        }
    }

    private static String write(Object o) {
        StringBuilder sb = new StringBuilder("<value>");
        if (o instanceof Integer) {
            sb.append("<int>").append(o).append("</int>");
        } else if (o instanceof Double) {
            sb.append("<double>").append(o).append("</double>");
        } else if (o instanceof Boolean) {
            sb.append("<boolean>").append((Boolean) o ? 1 : 0).append("</boolean>");
        } else if (o instanceof List) {
            sb.append("<array><data>");
            for (Object item : (List<?>) o) {
                sb.append(write(item));
            }
            sb.append("</data></array>");
        } else if (o instanceof Map) {
            sb.append("<struct>");
            for (Map.Entry<?, ?> member : ((Map<?, ?>) o).entrySet()) {
                sb.append("<member><name>").append(escape(String.valueOf(member.getKey()))).append("</name>")
                        .append(write(member.getValue())).append("</member>");
            }
            sb.append("</struct>");
        } else {
            sb.append("<string>").append(escape(String.valueOf(o))).append("</string>");
        }
        return sb.append("</value>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
