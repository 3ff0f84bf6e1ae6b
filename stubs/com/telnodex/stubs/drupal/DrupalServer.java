/*
 * Replacement for tests (and the README's run) of a Drupal site with the Services module's REST
 * server, as DrupalUserServiceImpl, DrupalFileServiceImpl and DrupalPushServiceImpl call it under
 * <urlEndpoint><userMethod|file|push>. In-memory state: users with roles and passwords (seed.json
 * beside this class), sessions (cookie SESS<hex>=<id> plus their CSRF token), anonymous CSRF tokens,
 * password reset links (outbox) and one-time reset tokens, uploaded files with their previews, push
 * tokens, and content nodes (node resource, listed to signed-in sessions only). Form bodies (application/x-www-form-urlencoded) in, JSON out; errors answer a JSON array
 * with the message, as Drupal's Services module does.
 * Run: mvn -q -o exec:java -Dexec.mainClass=com.telnodex.stubs.drupal.DrupalServer [-Dexec.args=PORT]
 */
package com.telnodex.stubs.drupal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DrupalServer {

    /** Path under the server root that the MUR config's urlEndpoint names. */
    public static final String BASE = "/api/";

    public final Map<String, JsonObject> users = new LinkedHashMap<>();      // uid -> user (with "pass")
    public final Map<String, String[]> sessions = new LinkedHashMap<>();     // sessid -> {uid, token}
    public final List<String> anonymousTokens = new ArrayList<>();
    public final List<JsonObject> outbox = new ArrayList<>();                // reset links {uid,timestamp,hashed_pass,mail}
    public final Map<String, String> resetTokens = new LinkedHashMap<>();    // pass_reset_token -> uid
    public final Map<String, JsonObject> files = new LinkedHashMap<>();      // fid -> file
    public final Map<String, JsonObject> pushTokens = new LinkedHashMap<>(); // token -> {type, lang, uid}
    public final List<JsonObject> nodes = new ArrayList<>();
    /** The uid of the session of each node list request, in order. */
    public final List<String> nodeReaders = new ArrayList<>();
    public final String sessionName;

    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private int nextUid = 100;
    private int nextFid = 1;

    public DrupalServer() {
        sessionName = "SESS" + hex(16);
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                DrupalServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            u.addProperty("uid", u.get("uid").getAsString());
            u.addProperty("status", "1");
            users.put(u.get("uid").getAsString(), u);
        }
        for (JsonElement e : seed.getAsJsonArray("nodes")) nodes.add(e.getAsJsonObject());
    }

    /** Starts on 127.0.0.1 (port 0: a free one). */
    public DrupalServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE, this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The urlEndpoint the MUR config must name. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    public JsonObject userByName(String name) {
        for (JsonObject u : users.values()) {
            if (u.get("name").getAsString().equalsIgnoreCase(name) || u.get("mail").getAsString().equalsIgnoreCase(name)) return u;
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        DrupalServer s = new DrupalServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8093);
        System.out.println("Drupal replacement at " + s.url());
    }

    // ---- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(BASE.length());
            Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
            Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String[] p = path.split("/");
            String method = ex.getRequestMethod();
            String[] session = session(ex);
            switch (p[0]) {
                case "user": user(ex, method, p, query, form, session); break;
                case "file": file(ex, method, p, query, form, session); break;
                case "push": push(ex, method, p, form, session); break;
                case "node": node(ex, method, query, session); break;
                default: error(ex, 404, "Could not find resource " + p[0]);
            }
        } catch (RuntimeException e) {
            error(ex, 500, String.valueOf(e));
        }
    }

    private void user(HttpExchange ex, String method, String[] p, Map<String, String> q, Map<String, String> f, String[] session) throws IOException {
        String op = p.length > 1 ? p[1] : "";
        if ("POST".equals(method) && op.equals("token")) {
            String token = hex(20);
            anonymousTokens.add(token);
            JsonObject o = new JsonObject();
            o.addProperty("token", token);
            send(ex, 200, o);
        } else if ("POST".equals(method) && op.equals("login")) {
            if (!csrf(ex, null)) return;
            JsonObject u = userByName(f.getOrDefault("username", ""));
            // Passwords are kept and compared here as the plain text that was sent. Drupal itself
            // stores only a salted hash of each password and checks the given one against that
            // hash.
            if (u == null || !u.get("pass").getAsString().equals(f.get("password"))) {
                error(ex, 401, "Wrong username or password.");
                return;
            }
            send(ex, 200, login(u));
        } else if ("POST".equals(method) && op.equals("logout")) {
            if (session == null) { error(ex, 406, "User is not logged in."); return; }
            if (!csrf(ex, session)) return;
            sessions.values().remove(session);
            send(ex, 200, bool(true));
        } else if ("POST".equals(method) && op.equals("register")) {
            if (!csrf(ex, null)) return;
            String name = f.getOrDefault("name", ""), mail = f.getOrDefault("mail", ""), pass = f.getOrDefault("pass", "");
            if (name.isEmpty() || !mail.contains("@") || pass.isEmpty()) { error(ex, 406, "name, mail and pass are required."); return; }
            if (userByName(name) != null || userByName(mail) != null) { error(ex, 406, "The name or e-mail address is already taken."); return; }
            JsonObject u = new JsonObject();
            String uid = String.valueOf(nextUid++);
            u.addProperty("uid", uid);
            u.addProperty("name", name);
            u.addProperty("mail", mail);
            u.addProperty("pass", pass);
            u.addProperty("status", f.getOrDefault("status", "0"));
            if (f.containsKey("language")) u.addProperty("language", f.get("language"));
            JsonArray roles = new JsonArray();
            roles.add("authenticated user");
            u.add("roles", roles);
            users.put(uid, u);
            String sessid = hex(24);
            sessions.put(sessid, new String[]{uid, hex(20)});
            ex.getResponseHeaders().add("Set-Cookie", sessionName + "=" + sessid + "; path=/; HttpOnly");
            JsonObject o = new JsonObject();
            o.addProperty("uid", uid);
            o.addProperty("uri", url() + "user/" + uid);
            send(ex, 200, o);
        } else if ("POST".equals(method) && op.equals("request_new_password")) {
            if (!csrf(ex, null)) return;
            JsonObject u = userByName(f.getOrDefault("name", ""));
            if (u == null) { error(ex, 406, "Sorry, " + f.get("name") + " is not recognized as a user name or an e-mail address."); return; }
            mail(u);
            send(ex, 200, bool(true));
        } else if ("POST".equals(method) && op.equals("user_pass_reset")) {
            if (!csrf(ex, null)) return;
            for (JsonObject m : outbox) {
                // A one-time link never expires here: any outbox entry whose uid, timestamp and
                // hashed_pass match is accepted, however old it is. Drupal rejects one-time login
                // links older than its reset timeout, which is one day by default.
                if (m.get("uid").getAsString().equals(f.get("uid")) && m.get("timestamp").getAsString().equals(f.get("timestamp"))
                        && m.get("hashed_pass").getAsString().equals(f.get("hashed_pass"))) {
                    outbox.remove(m);
                    String token = hex(16);
                    resetTokens.put(token, f.get("uid"));
                    // one-time login: the reply also holds a session for the user, as a login does
                    JsonObject o = login(users.get(f.get("uid")));
                    o.addProperty("pass_reset_token", token);
                    send(ex, 200, o);
                    return;
                }
            }
            error(ex, 403, "You have tried to use a one-time login link that has either been used or is no longer valid.");
        } else if (p.length > 2 && "POST".equals(method) && p[2].equals("password_reset")) {
            if (!owner(ex, session, p[1])) return;
            mail(users.get(p[1]));
            send(ex, 200, bool(true));
        } else if (p.length > 2 && "POST".equals(method) && p[2].equals("cancel")) {
            if (!owner(ex, session, p[1])) return;
            users.remove(p[1]);
            // The account is always deleted outright here, along with all of its sessions. Drupal
            // applies the site's configured cancel method instead, and by default that method only
            // blocks the account.
            sessions.values().removeIf(s -> s[0].equals(p[1]));
            send(ex, 200, bool(true));
        } else if ("PUT".equals(method) && p.length == 2) {
            JsonObject u = users.get(op);
            if (u == null) { error(ex, 404, "There is no user with ID " + op + "."); return; }
            String reset = q.get("pass-reset-token");
            if (reset != null) {
                if (!op.equals(resetTokens.remove(reset))) { error(ex, 403, "Invalid password reset token."); return; }
            } else if (!owner(ex, session, op)) {
                return;
            } else if (f.containsKey("pass") && !u.get("pass").getAsString().equals(f.get("current_pass"))) {
                error(ex, 406, "Your current password is missing or incorrect.");
                return;
            }
            for (Map.Entry<String, String> e : f.entrySet()) {
                if (e.getKey().equals("uid") || e.getKey().equals("roles") || e.getKey().equals("current_pass")) continue;
                u.addProperty(e.getKey(), e.getValue());
            }
            send(ex, 200, pub(u));
        } else if ("GET".equals(method) && p.length == 2) {
            if (session == null) { error(ex, 403, "Access denied for user anonymous"); return; }
            JsonObject u = users.get(op);
            if (u == null) { error(ex, 404, "There is no user with ID " + op + "."); return; }
            send(ex, 200, pub(u));
        } else if ("GET".equals(method) && p.length <= 1) {
            if (session == null || !admin(session)) { error(ex, 403, "Access denied"); return; }
            int page = Integer.parseInt(q.getOrDefault("page", "0")), size = Integer.parseInt(q.getOrDefault("pagesize", "20"));
            JsonArray a = new JsonArray();
            List<JsonObject> all = new ArrayList<>(users.values());
            for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) a.add(pub(all.get(i)));
            send(ex, 200, a);
        } else {
            error(ex, 404, "Could not find the controller.");
        }
    }

    private void file(HttpExchange ex, String method, String[] p, Map<String, String> q, Map<String, String> f, String[] session) throws IOException {
        if ("POST".equals(method) && p.length == 1) {
            if (session != null && !csrf(ex, session)) return;
            byte[] data;
            try {
                data = Base64.getMimeDecoder().decode(f.getOrDefault("file", ""));
            } catch (IllegalArgumentException e) {
                error(ex, 406, "The file is not valid base64.");
                return;
            }
            if (data.length == 0) { error(ex, 406, "No file given."); return; }
            String fid = String.valueOf(nextFid++);
            // The MIME type is sniffed here from the first bytes of the data, so it can only be
            // PNG, JPEG or octet-stream, and the extension is appended to match. Drupal guesses
            // the MIME type from the file name's extension.
            String mime = data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' ? "image/png"
                    : (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8 ? "image/jpeg" : "application/octet-stream";
            String name = f.getOrDefault("filename", "file" + fid) + (mime.equals("image/png") ? ".png" : mime.equals("image/jpeg") ? ".jpg" : "");
            JsonObject o = new JsonObject();
            o.addProperty("fid", fid);
            o.addProperty("uid", session != null ? session[0] : "0");
            o.addProperty("filename", name);
            o.addProperty("uri", "public://" + name);
            o.addProperty("filemime", mime);
            o.addProperty("filesize", String.valueOf(data.length));
            o.addProperty("url", url() + "files/" + name);
            JsonObject previews = new JsonObject();
            String styles = q.getOrDefault("extra_previews", "");
            for (String style : styles.split(",")) {
                if (!style.isEmpty()) previews.addProperty("uri_style_" + style, url() + "files/styles/" + style + "/" + name);
            }
            o.add("previews", previews);
            JsonObject stored = o.deepCopy();
            stored.addProperty("file", Base64.getEncoder().encodeToString(data));
            files.put(fid, stored);
            send(ex, 200, o);
        } else if ("GET".equals(method) && p.length == 2) {
            JsonObject o = files.get(p[1]);
            if (o == null) { error(ex, 404, "There is no file with ID " + p[1] + "."); return; }
            send(ex, 200, o);
        } else {
            error(ex, 404, "Could not find the controller.");
        }
    }

    private void push(HttpExchange ex, String method, String[] p, Map<String, String> f, String[] session) throws IOException {
        if (session != null && !csrf(ex, session)) return;
        JsonObject o = new JsonObject();
        if ("POST".equals(method) && p.length == 1) {
            String token = f.get("token"), type = f.get("type");
            if (token == null || token.isEmpty() || !("android".equals(type) || "ios".equals(type))) {
                error(ex, 406, "Missing or invalid push token or type.");
                return;
            }
            JsonObject t = new JsonObject();
            t.addProperty("type", type);
            t.addProperty("lang", f.getOrDefault("lang", ""));
            t.addProperty("uid", session != null ? session[0] : "0");
            pushTokens.put(token, t);
            o.addProperty("success", true);
            send(ex, 200, o);
        } else if ("DELETE".equals(method) && p.length == 2) {
            String token = URLDecoder.decode(p[1], StandardCharsets.UTF_8);
            if (pushTokens.remove(token) == null) { error(ex, 404, "Push token not found."); return; }
            o.addProperty("success", true);
            send(ex, 200, o);
        } else {
            error(ex, 404, "Could not find the controller.");
        }
    }

    /** GET node?type=&page=&pagesize=: the nodes (array), for a signed-in session only. */
    private void node(HttpExchange ex, String method, Map<String, String> q, String[] session) throws IOException {
        if (!"GET".equals(method)) { error(ex, 404, "Could not find the controller."); return; }
        if (session == null) { error(ex, 403, "Access denied for user anonymous"); return; }
        nodeReaders.add(session[0]);
        int page = Integer.parseInt(q.getOrDefault("page", "0")), size = Integer.parseInt(q.getOrDefault("pagesize", "20"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject n : nodes) {
            if (!q.containsKey("type") || n.get("type").getAsString().equals(q.get("type"))) found.add(n);
        }
        JsonArray a = new JsonArray();
        for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) a.add(found.get(i));
        send(ex, 200, a);
    }

    // ---- helpers

    /** Opens a session for the user: {sessid, session_name, token, user}. */
    private JsonObject login(JsonObject u) {
        String sessid = hex(24);
        String token = hex(20);
        sessions.put(sessid, new String[]{u.get("uid").getAsString(), token});
        JsonObject o = new JsonObject();
        o.addProperty("sessid", sessid);
        o.addProperty("session_name", sessionName);
        o.addProperty("token", token);
        o.add("user", pub(u));
        return o;
    }

    /**
     * No e-mail is sent: the link's parts only go to outbox and stdout, while Drupal mails the
     * one-time login link to the user's address. The hashed_pass here is random. Drupal derives it
     * from the user's password hash, last login time and the timestamp, so changing the password
     * or logging in makes Drupal's older links invalid. Here a link stays valid until it is used.
     */
    private void mail(JsonObject u) {
        JsonObject m = new JsonObject();
        m.addProperty("uid", u.get("uid").getAsString());
        m.addProperty("mail", u.get("mail").getAsString());
        m.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        m.addProperty("hashed_pass", hex(16));
        outbox.add(m);
        System.out.println("[drupal] reset link for " + m);
    }

    /** The session named by the request's Cookie header, or null. */
    private String[] session(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) return null;
        for (String part : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(sessionName) && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
        }
        return null;
    }

    /** The X-CSRF-Token must be the session's token, or without session one issued by /token. */
    private boolean csrf(HttpExchange ex, String[] session) throws IOException {
        String token = ex.getRequestHeaders().getFirst("X-CSRF-Token");
        boolean ok = token != null && (session != null ? token.equals(session[1]) : anonymousTokens.contains(token));
        if (!ok) error(ex, 403, "CSRF validation failed");
        return ok;
    }

    private boolean owner(HttpExchange ex, String[] session, String uid) throws IOException {
        if (session == null || !(session[0].equals(uid) || admin(session))) {
            error(ex, 403, "Access denied for this user");
            return false;
        }
        return csrf(ex, session);
    }

    private boolean admin(String[] session) {
        JsonObject u = users.get(session[0]);
        return u != null && u.getAsJsonArray("roles").contains(new com.google.gson.JsonPrimitive("administrator"));
    }

    /** The user as the server shows it: without password. */
    private static JsonObject pub(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("pass");
        return o;
    }

    private static JsonArray bool(boolean b) {
        JsonArray a = new JsonArray();
        a.add(b);
        return a;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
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

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        JsonArray a = new JsonArray();
        a.add(message);
        send(ex, code, a);
    }

    private static void send(HttpExchange ex, int code, JsonElement body) throws IOException {
        byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }
}
