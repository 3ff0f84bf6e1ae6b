/*
 * Replacement for tests (and the README's run) of a third-party REST API that a connector setting
 * names (com.zenravel.appconnector: AndroidRestConnector through ConnectorController). It serves a
 * small in-memory catalogue as JSON (/<sec>/catalogue.json) and XML (/<sec>/catalogue.xml) with
 * paging (query page, 1-based, and size; JSON carries total), and accepts collected items
 * (POST /<sec>/collect, form fields; answers {"result":{"id","status"}}). <sec> is the security the
 * path demands: open (none), basic (Authorization: Basic, standard or URL-safe Base64, as
 * BasicSecurity sends it) or wsse (X-WSSE UsernameToken whose PasswordDigest is
 * Base64(hex(SHA1(nonce + created + password))), as WSSESecurity builds it).
 * Run: mvn -q -o exec:java -Dexec.mainClass=com.telnodex.stubs.connector.CatalogueServer [-Dexec.args=PORT]
 */
package com.telnodex.stubs.connector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request's path must be exactly two segments, the security name and a resource; allowed()
 * checks the credentials before anything else is read, and a refusal only raises refused.
 * Catalogue reads page the public items list, and collect appends the decoded form to collected,
 * taking its id from the list's size (the first stored item is c1). These public fields are read
 * and changed directly, with no locking.
 */
public class CatalogueServer {

    public static final String BASIC_LOGIN = "shop", BASIC_PASSWORD = "Shop#2026";
    public static final String WSSE_LOGIN = "feed", WSSE_PASSWORD = "Feed#2026";

    /** The catalogue: id, name, city, price. */
    public final List<String[]> items = new ArrayList<>(List.of(
            new String[]{"p1", "Harbour view room", "Nantes", "129"},
            new String[]{"p2", "Garden suite", "Lyon", "210"},
            new String[]{"p3", "Loft & terrace", "Paris", "340"},
            new String[]{"p4", "Mountain chalet", "Annecy", "275"},
            new String[]{"p5", "Old town studio", "Colmar", "95"},
            new String[]{"p6", "Beach cabin", "Biarritz", "160"},
            new String[]{"p7", "Vineyard lodge", "Beaune", "185"}));
    /** Collected items, in arrival order. */
    public final List<Map<String, String>> collected = new ArrayList<>();
    /** Requests refused for want of credentials. */
    public int refused;

    private HttpServer server;

    public CatalogueServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        CatalogueServer s = new CatalogueServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8092);
        System.out.println("Catalogue API replacement at " + s.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().substring(1).split("/");
        if (p.length != 2) { send(ex, 404, "application/json", "{\"error\":\"not found\"}"); return; }
        if (!allowed(p[0], ex)) {
            refused++;
            send(ex, 401, "application/json", "{\"error\":\"unauthorized\"}");
            return;
        }
        Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
        if ("GET".equals(ex.getRequestMethod()) && p[1].startsWith("catalogue.")) {
            int size = Math.max(1, Integer.parseInt(q.getOrDefault("size", "10")));
            int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
            List<String[]> slice = items.subList(Math.min(items.size(), (page - 1) * size), Math.min(items.size(), page * size));
            if (p[1].equals("catalogue.json")) {
                StringBuilder b = new StringBuilder("{\"total\":" + items.size() + ",\"page\":" + page + ",\"items\":[");
                for (int i = 0; i < slice.size(); i++) {
                    String[] it = slice.get(i);
                    b.append(i > 0 ? "," : "").append("{\"id\":\"").append(it[0]).append("\",\"name\":\"").append(it[1])
                            .append("\",\"city\":\"").append(it[2]).append("\",\"price\":").append(it[3]).append("}");
                }
                send(ex, 200, "application/json", b.append("]}").toString());
            } else if (p[1].equals("catalogue.xml")) {
                StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><catalogue total=\"" + items.size() + "\" page=\"" + page + "\">");
                for (String[] it : slice) {
                    b.append("<item id=\"").append(it[0]).append("\"><name>").append(it[1].replace("&", "&amp;"))
                            .append("</name><city>").append(it[2]).append("</city><price>").append(it[3]).append("</price></item>");
                }
                send(ex, 200, "application/xml", b.append("</catalogue>").toString());
            } else {
                send(ex, 404, "application/json", "{\"error\":\"not found\"}");
            }
        } else if ("POST".equals(ex.getRequestMethod()) && p[1].equals("collect")) {
            Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (form.getOrDefault("name", "").isEmpty() || !form.getOrDefault("email", "").contains("@")) {
                send(ex, 422, "application/json", "{\"error\":\"name and a valid email are required\"}");
                return;
            }
            form.put("id", "c" + (collected.size() + 1));
            collected.add(form);
            send(ex, 200, "application/json", "{\"result\":{\"id\":\"" + form.get("id") + "\",\"status\":\"stored\"}}");
        } else {
            send(ex, 404, "application/json", "{\"error\":\"not found\"}");
        }
    }

    private boolean allowed(String security, HttpExchange ex) {
        switch (security) {
            case "open":
                return true;
            case "basic": {
                String h = ex.getRequestHeaders().getFirst("Authorization");
                if (h == null || !h.startsWith("Basic ")) return false;
                String enc = h.substring(6).trim();
                String dec;
                try {
                    dec = new String(Base64.getDecoder().decode(enc), StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    try {
                        dec = new String(Base64.getUrlDecoder().decode(enc), StandardCharsets.UTF_8);
                    } catch (IllegalArgumentException e2) {
                        return false;
                    }
                }
                return dec.equals(BASIC_LOGIN + ":" + BASIC_PASSWORD);
            }
            case "wsse": {
                String h = ex.getRequestHeaders().getFirst("X-WSSE");
                if (h == null) return false;
                Map<String, String> t = new LinkedHashMap<>();
                Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(h);
                while (m.find()) t.put(m.group(1), m.group(2));
                // Created only has to be present: its age is never checked and a Nonce may be sent
                // again, whereas WSSE UsernameToken servers commonly reject old timestamps and
                // reused nonces.
                if (!WSSE_LOGIN.equals(t.get("Username")) || t.get("Nonce") == null || t.get("Created") == null) return false;
                try {
                    byte[] sha = MessageDigest.getInstance("SHA-1").digest((t.get("Nonce") + t.get("Created") + WSSE_PASSWORD).getBytes(StandardCharsets.UTF_8));
                    StringBuilder hex = new StringBuilder();
                    for (byte x : sha) hex.append(String.format("%02x", x));
                    return Base64.getEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.UTF_8)).equals(t.get("PasswordDigest"));
                } catch (java.security.NoSuchAlgorithmException e) {
                    return false;
                }
            }
            default:
                return false;
        }
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            String[] p = kv.split("=", 2);
            m.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }
}
