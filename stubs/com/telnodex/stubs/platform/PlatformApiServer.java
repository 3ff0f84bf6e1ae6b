/*
 * Replacement of the MobyK engine's platform API (the server of com.zenravel.core.network and the
 * services.requestManager tasks) for tests and the README's run. In-memory state loaded at start
 * from seed.json beside this class: the app description (footer, header and body modules, context,
 * endpoint, MUR config, skins, tracking), MUR users and their sessions, entities (mobyts) by family,
 * referentiels, media, and what the app sends: collected forms, uploaded media, push registrations.
 * Each media (seeded or uploaded) is served at media/<uid> and at the cropped path the engine
 * builds (PathGeneratorUtil): media/<app id in hex as 00/01>/<uid>/<uid>_<W>x<H>[-2].
 * Every answer is the envelope {"response":{"status":0,"result":...}}; a refusal carries a non-zero
 * status and a message (a wrong "token" header also answers HTTP 401).
 * Run: mvn -q -o exec:java -Dexec.mainClass=com.telnodex.stubs.platform.PlatformApiServer [-Dexec.args=PORT]
 */
package com.telnodex.stubs.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.telnodex.stubs.LocalHttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlatformApiServer extends LocalHttpServer {

    static final String SEED = "stubs/com/telnodex/stubs/platform/seed.json";

    /** A refused request: status in the envelope, HTTP code of the answer. */
    static class Refusal extends Exception {
        final int status;
        final int http;

        Refusal(int status, String message) {
            this(status, 200, message);
        }

        Refusal(int status, int http, String message) {
            super(message);
            this.status = status;
            this.http = http;
        }
    }

    private String token;
    private int appId;
    private JsonObject app;
    /** MUR users by login; each {uid, login, password, email, fields{}, pushDevices[]}. */
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** ssid -> login */
    private final Map<String, String> sessions = new HashMap<>();
    /** famId -> stored mobyts ({"mobyt":{...}}) */
    private final Map<Integer, JsonArray> families = new LinkedHashMap<>();
    private JsonObject referentiels;
    private final Map<String, JsonObject> media = new LinkedHashMap<>();
    private final JsonArray registrations = new JsonArray();
    private final List<String> requests = new ArrayList<>();
    private int nextUid = 1000;

    public PlatformApiServer() {
        load();
    }

    public static void main(String[] args) throws IOException {
        int port = new PlatformApiServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("[platform-api] listening on http://127.0.0.1:" + port + "/");
    }

    // ------------------------------------------------------------------ state seen from tests

    /** "METHOD path" of every request received, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The mobyts stored in a family (seeded and collected). */
    public synchronized JsonArray family(int famId) {
        return families.containsKey(famId) ? families.get(famId).deepCopy() : new JsonArray();
    }

    /** Login of the user an open session belongs to, or null. */
    public synchronized String sessionLogin(String ssid) {
        return sessions.get(ssid);
    }

    public synchronized JsonObject user(String login) {
        return users.containsKey(login) ? users.get(login).deepCopy() : null;
    }

    public synchronized JsonArray registrations() {
        return registrations.deepCopy();
    }

    public synchronized int mediaCount() {
        return media.size();
    }

    /** Sets a property of a served view's "module" object, or removes it when value is null. */
    public synchronized void setModuleProperty(String viewUid, String name, JsonElement value) {
        JsonObject module = app.getAsJsonObject("modules").getAsJsonObject(viewUid).getAsJsonObject("module");
        if (value == null) {
            module.remove(name);
        } else {
            module.add(name, value);
        }
    }

    // ------------------------------------------------------------------ seed

    private void load() {
        JsonObject seed;
        try (InputStream in = openSeed()) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("platform API seed not readable", e);
        }
        token = seed.get("token").getAsString();
        appId = seed.get("appId").getAsInt();
        app = seed.getAsJsonObject("app");
        for (JsonElement u : seed.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            user.add("pushDevices", new JsonArray());
            users.put(user.get("login").getAsString(), user);
        }
        for (Map.Entry<String, JsonElement> f : seed.getAsJsonObject("families").entrySet()) {
            JsonArray stored = new JsonArray();
            for (JsonElement e : f.getValue().getAsJsonArray()) {
                JsonObject m = e.getAsJsonObject();
                stored.add(mobyt(m.get("uid").getAsString(), m.has("userUid") ? m.get("userUid").getAsString() : null,
                        m.get("title").getAsString(), m.getAsJsonObject("fields")));
            }
            families.put(Integer.parseInt(f.getKey()), stored);
        }
        referentiels = seed.getAsJsonObject("referentiels");
        if (seed.has("media")) {
            for (Map.Entry<String, JsonElement> m : seed.getAsJsonObject("media").entrySet()) {
                JsonObject held = m.getValue().getAsJsonObject();
                held.addProperty("uid", m.getKey());
                media.put(m.getKey(), held);
            }
        }
    }

    private static InputStream openSeed() throws IOException {
        InputStream in = PlatformApiServer.class.getResourceAsStream("seed.json");
        return in != null ? in : Files.newInputStream(Paths.get(SEED));
    }

    /** {"mobyt":{"@uid","@userUid","title","mobytFields":[{"mobytField":{"@uid","value"}}]}} */
    private static JsonObject mobyt(String uid, String userUid, String title, JsonObject fields) {
        JsonObject m = new JsonObject();
        m.addProperty("@uid", uid);
        if (userUid != null) {
            m.addProperty("@userUid", userUid);
        }
        m.addProperty("title", title);
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> f : fields.entrySet()) {
            JsonObject field = new JsonObject();
            field.addProperty("@uid", Integer.parseInt(f.getKey()));
            field.add("value", f.getValue());
            JsonObject wrap = new JsonObject();
            wrap.add("mobytField", field);
            list.add(wrap);
        }
        m.add("mobytFields", list);
        JsonObject out = new JsonObject();
        out.add("mobyt", m);
        return out;
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int http = 200;
        JsonObject response = new JsonObject();
        byte[] raw = null;
        String mimeType = null;
        synchronized (this) {
            requests.add(ex.getRequestMethod() + " " + path);
            try {
                if (path.startsWith("media/")) {
                    JsonObject m = media(path.substring("media/".length()));
                    raw = Base64.getDecoder().decode(m.get("data").getAsString());
                    mimeType = str(m, "mimeType");
                } else {
                    if (!token.equals(ex.getRequestHeaders().getFirst("token"))) {
                        throw new Refusal(401, 401, "bad token");
                    }
                    if (query.containsKey("appId") && !String.valueOf(appId).equals(query.get("appId"))) {
                        throw new Refusal(404, "unknown application " + query.get("appId"));
                    }
                    response.addProperty("status", 0);
                    response.add("result", route(ex.getRequestMethod(), path, query, body));
                }
            } catch (Refusal r) {
                http = r.http;
                response = new JsonObject();
                response.addProperty("status", r.status);
                response.addProperty("message", r.getMessage());
            } catch (RuntimeException e) {
                response = new JsonObject();
                response.addProperty("status", 400);
                response.addProperty("message", "bad request: " + e);
            }
        }
        if (raw == null) {
            JsonObject envelope = new JsonObject();
            envelope.add("response", response);
            raw = envelope.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else if (mimeType != null) {
            ex.getResponseHeaders().set("Content-Type", mimeType);
        }
        ex.sendResponseHeaders(http, raw.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(raw);
        }
    }

    private JsonElement route(String method, String path, Map<String, String> q, String body) throws Refusal {
        switch (method + " " + path) {
            case "GET view/client/getFooter":
                return app.get("footer");
            case "GET view/client/getView": {
                JsonElement module = app.getAsJsonObject("modules").get(required(q, "viewUid"));
                if (module == null) {
                    throw new Refusal(404, "unknown view " + q.get("viewUid"));
                }
                return module;
            }
            case "GET context/client/get":
                return app.get("context");
            case "GET mur/client/config":
                return app.get("murConfig");
            case "GET endpoint/client/get":
                return app.get("endpoint");
            case "POST skin/client/getSkin":
                return skin(form(body));
            case "GET tracker/client/tracker":
                return app.getAsJsonObject("tracking").get("trackers") == null ? new JsonObject() : trackers();
            case "GET tracker/client/tracking":
                return app.get("tracking");
            case "GET form/listAll":
                return referentiels;
            case "POST mur/client/authenticate":
                return authenticate(form(body));
            case "POST mur/client/register":
                return register(JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("register"));
            case "GET mur/client/session":
                return session(login(q.get("ssid")), q.get("ssid"));
            case "GET mur/client/logout":
                login(q.get("ssid"));
                sessions.remove(q.get("ssid"));
                return new JsonObject();
            case "POST mur/client/resetPassword":
                return resetPassword(required(form(body), "email"));
            case "POST mur/client/updatePassword":
                return updatePassword(login(q.get("ssid")), form(body));
            case "POST mur/client/updateProfile":
                return updateProfile(login(q.get("ssid")), q.get("ssid"), JsonParser.parseString(body).getAsJsonObject());
            case "POST mur/client/linkPushProfil":
            case "POST mur/client/unlinkPushProfil":
                return pushProfile(path.endsWith("linkPushProfil") && !path.contains("unlink"), form(body));
            case "POST search/execute":
                return search(q, JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("Query"));
            case "POST collect/send":
                return collect(JsonParser.parseString(body).getAsJsonObject());
            case "POST collect/media/upload":
                return upload(form(body));
            case "POST registration/registerV2":
                return register(q);
            case "POST search/autocomplete":
                return autocomplete(JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("Autocomplete"));
            default:
                throw new Refusal(404, "no route " + method + " " + path);
        }
    }

    // ------------------------------------------------------------------ app description

    private JsonObject trackers() {
        JsonObject out = new JsonObject();
        out.add("trackers", app.getAsJsonObject("tracking").get("trackers"));
        return out;
    }

    /** {"@attributes":{"uid"},"data64"} of the skin in the asked screen format (else its first one). */
    private JsonObject skin(Map<String, String> f) throws Refusal {
        JsonObject skin = app.getAsJsonObject("skins").getAsJsonObject(required(f, "skinId"));
        if (skin == null) {
            throw new Refusal(404, "unknown skin " + f.get("skinId"));
        }
        String format = f.get("screenFormatType");
        JsonElement data = skin.has(format) ? skin.get(format) : skin.entrySet().iterator().next().getValue();
        JsonObject attributes = new JsonObject();
        attributes.addProperty("uid", Integer.parseInt(f.get("skinId")));
        JsonObject out = new JsonObject();
        out.add("@attributes", attributes);
        out.add("data64", data);
        return out;
    }

    // ------------------------------------------------------------------ MUR

    private String login(String ssid) throws Refusal {
        String login = ssid == null ? null : sessions.get(ssid);
        if (login == null) {
            throw new Refusal(403, "unknown session");
        }
        return login;
    }

    /** {"ssid","mobyt"}: the session and the user's profile entity. */
    private JsonObject session(String login, String ssid) {
        JsonObject user = users.get(login);
        JsonObject fields = user.getAsJsonObject("fields").deepCopy();
        fields.addProperty("-100", login);
        fields.addProperty("-101", user.get("email").getAsString());
        fields.addProperty("-104", user.get("uid").getAsString());
        JsonObject profile = mobyt(user.get("uid").getAsString(), user.get("uid").getAsString(),
                user.has("title") ? user.get("title").getAsString() : login, fields).getAsJsonObject("mobyt");
        profile.addProperty("login", login);
        profile.addProperty("email", user.get("email").getAsString());
        JsonObject out = new JsonObject();
        out.addProperty("ssid", ssid);
        out.add("mobyt", profile);
        return out;
    }

    private JsonObject openSession(String login) {
        String ssid = UUID.randomUUID().toString();
        sessions.put(ssid, login);
        return session(login, ssid);
    }

    private JsonObject authenticate(Map<String, String> f) throws Refusal {
        JsonObject user = users.get(required(f, "login"));
        if (user == null || !user.get("password").getAsString().equals(f.get("password"))) {
            throw new Refusal(403, "bad login or password");
        }
        return openSession(f.get("login"));
    }

    /** Body {"register":{<MurUserVo json: mobyt with login, email, fields>,"password"}}. */
    private JsonObject register(JsonObject r) throws Refusal {
        JsonObject m = r.has("mobyt") ? r.getAsJsonObject("mobyt") : r;
        String email = str(m, "email");
        String login = str(m, "login") != null ? str(m, "login") : email;
        String password = str(r, "password");
        if (login == null || password == null || password.isEmpty()) {
            throw new Refusal(400, "login and password required");
        }
        if (users.containsKey(login)) {
            throw new Refusal(409, "login already used");
        }
        JsonObject user = new JsonObject();
        user.addProperty("uid", String.valueOf(nextUid++));
        user.addProperty("login", login);
        user.addProperty("email", email != null ? email : login);
        user.addProperty("password", password);
        user.add("fields", fieldsOf(m));
        user.add("pushDevices", new JsonArray());
        users.put(login, user);
        return openSession(login);
    }

    private JsonObject resetPassword(String email) throws Refusal {
        for (JsonObject user : users.values()) {
            if (email.equalsIgnoreCase(user.get("email").getAsString())) {
                user.addProperty("password", UUID.randomUUID().toString().substring(0, 8));
                System.out.println("[platform-api] new password of " + user.get("login").getAsString()
                        + " sent to " + email);
                return new JsonObject();
            }
        }
        throw new Refusal(404, "unknown e-mail");
    }

    private JsonObject updatePassword(String login, Map<String, String> f) throws Refusal {
        JsonObject user = users.get(login);
        if (!user.get("password").getAsString().equals(f.get("password"))) {
            throw new Refusal(403, "bad password");
        }
        String next = required(f, "newPassword");
        if (next.isEmpty()) {
            throw new Refusal(400, "empty password");
        }
        user.addProperty("password", next);
        return new JsonObject();
    }

    private JsonObject updateProfile(String login, String ssid, JsonObject body) {
        JsonObject m = body.has("mobyt") ? body.getAsJsonObject("mobyt") : body;
        JsonObject user = users.get(login);
        if (str(m, "email") != null) {
            user.addProperty("email", str(m, "email"));
        }
        for (Map.Entry<String, JsonElement> f : fieldsOf(m).entrySet()) {
            user.getAsJsonObject("fields").add(f.getKey(), f.getValue());
        }
        return session(login, ssid);
    }

    private JsonObject pushProfile(boolean link, Map<String, String> f) throws Refusal {
        String login = login(f.get("ssid"));
        JsonArray devices = users.get(login).getAsJsonArray("pushDevices");
        JsonElement device = JsonParser.parseString("\"" + required(f, "deviceId") + "\"");
        devices.remove(device);
        if (link) {
            devices.add(device);
        }
        return session(login, f.get("ssid"));
    }

    /** Positive mobytField uids with their value (or values). */
    private static JsonObject fieldsOf(JsonObject m) {
        JsonObject out = new JsonObject();
        if (m.has("mobytFields")) {
            for (JsonElement e : m.getAsJsonArray("mobytFields")) {
                JsonObject f = e.getAsJsonObject().getAsJsonObject("mobytField");
                if (f.get("@uid").getAsInt() > 0) {
                    out.add(f.get("@uid").getAsString(), f.has("value") ? f.get("value") : f.get("values"));
                }
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ entities

    /** Query {filters:[{uids,operator,arguments}], sorts:[{uid,direction}]}; paging by start/max. */
    private JsonObject search(Map<String, String> q, JsonObject query) throws Refusal {
        int famId = Integer.parseInt(required(q, "famId"));
        if (!families.containsKey(famId)) {
            throw new Refusal(404, "unknown family " + famId);
        }
        int start = Integer.parseInt(q.getOrDefault("start", "0"));
        int max = Integer.parseInt(q.getOrDefault("max", "20"));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : families.get(famId)) {
            if (matches(e.getAsJsonObject(), query == null ? null : query.getAsJsonArray("filters"))) {
                hits.add(e.getAsJsonObject());
            }
        }
        if (query != null && query.has("sorts")) {
            Comparator<JsonObject> order = null;
            for (JsonElement s : query.getAsJsonArray("sorts")) {
                int uid = s.getAsJsonObject().get("uid").getAsInt();
                Comparator<JsonObject> c = (a, b) -> compare(value(a, uid), value(b, uid));
                if (s.getAsJsonObject().get("direction").getAsInt() < 0) {
                    c = c.reversed();
                }
                order = order == null ? c : order.thenComparing(c);
            }
            if (order != null) {
                hits.sort(order);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(hits.size(), start + max); i++) {
            page.add(hits.get(i).deepCopy());
        }
        JsonObject out = new JsonObject();
        out.addProperty("@start", start);
        out.addProperty("@numberResults", hits.size());
        if (start + max < hits.size()) {
            out.addProperty("@nextToken", String.valueOf(start + max));
        }
        if (start > 0) {
            out.addProperty("@previousToken", String.valueOf(Math.max(0, start - max)));
        }
        out.add("mobyts", page);
        return out;
    }

    /** Body {"Autocomplete":{"field","keyword","max"}}: {"value":[...]}, the distinct values of that field, in any family, starting with the keyword. */
    private JsonObject autocomplete(JsonObject a) throws Refusal {
        if (a == null || !a.has("field") || !a.has("keyword")) {
            throw new Refusal(400, "field and keyword required");
        }
        String keyword = a.get("keyword").getAsString().toLowerCase();
        int max = a.has("max") ? a.get("max").getAsInt() : 10;
        JsonArray values = new JsonArray();
        for (JsonArray family : families.values()) {
            for (JsonElement e : family) {
                String v = value(e.getAsJsonObject(), a.get("field").getAsInt());
                JsonElement suggestion = v == null ? null : new com.google.gson.JsonPrimitive(v);
                if (v != null && v.toLowerCase().startsWith(keyword) && !values.contains(suggestion) && values.size() < max) {
                    values.add(suggestion);
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("value", values);
        return out;
    }

    private static boolean matches(JsonObject mobyt, JsonArray filters) throws Refusal {
        if (filters == null) {
            return true;
        }
        for (JsonElement e : filters) {
            JsonObject f = e.getAsJsonObject();
            if (!f.has("uids")) {
                continue;
            }
            List<String> args = new ArrayList<>();
            for (JsonElement a : f.getAsJsonArray("arguments")) {
                args.add(a.getAsString());
            }
            boolean any = false;
            for (JsonElement uid : f.getAsJsonArray("uids")) {
                any |= test(f.get("operator").getAsInt(), value(mobyt, uid.getAsInt()), args);
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    /** Operators as numbered by the client (Operator enum: EQUALS=1 ... IS_NULL=12). */
    private static boolean test(int operator, String v, List<String> args) throws Refusal {
        String a = args.isEmpty() ? null : args.get(0);
        switch (operator) {
            case 10: // EMPTY
            case 12: // IS_NULL
                return v == null || v.isEmpty();
            default:
        }
        if (v == null || a == null) {
            return false;
        }
        switch (operator) {
            case 1: return compare(v, a) == 0;
            case 2: return compare(v, a) < 0;
            case 3: return compare(v, a) <= 0;
            case 4: return compare(v, a) > 0;
            case 5: return compare(v, a) >= 0;
            case 6: // LIKE
            case 11: // CONTAINS
                return v.toLowerCase().contains(a.toLowerCase());
            case 7: return v.toLowerCase().startsWith(a.toLowerCase());
            case 8: return args.size() > 1 && compare(v, a) >= 0 && compare(v, args.get(1)) <= 0;
            default:
                throw new Refusal(400, "operator " + operator + " not supported");
        }
    }

    /** Numbers compare as numbers, anything else as text. */
    private static int compare(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareToIgnoreCase(b);
        }
    }

    private static String value(JsonObject mobyt, int uid) {
        JsonObject m = mobyt.getAsJsonObject("mobyt");
        if (uid == 0 || uid == -102) {
            return str(m, "title");
        }
        for (JsonElement e : m.getAsJsonArray("mobytFields")) {
            JsonObject f = e.getAsJsonObject().getAsJsonObject("mobytField");
            if (f.get("@uid").getAsInt() == uid) {
                JsonElement v = f.has("value") ? f.get("value") : f.get("values");
                return v.isJsonArray() ? (v.getAsJsonArray().size() > 0 ? v.getAsJsonArray().get(0).getAsString() : null)
                        : v.isJsonNull() ? null : v.getAsString();
            }
        }
        return null;
    }

    /** Body {"mobyt":{"@famId",["@userUid"],"mobytFields":[...]}}: stored with a new uid. */
    private JsonObject collect(JsonObject body) throws Refusal {
        JsonObject m = body.getAsJsonObject("mobyt");
        if (m == null || !m.has("@famId")) {
            throw new Refusal(400, "mobyt with @famId required");
        }
        int famId = m.get("@famId").getAsInt();
        if (!families.containsKey(famId)) {
            throw new Refusal(404, "unknown family " + famId);
        }
        JsonObject stored = body.deepCopy();
        stored.getAsJsonObject("mobyt").addProperty("@uid", String.valueOf(nextUid++));
        if (!stored.getAsJsonObject("mobyt").has("title")) {
            stored.getAsJsonObject("mobyt").addProperty("title", "");
        }
        if (!stored.getAsJsonObject("mobyt").has("mobytFields")) {
            stored.getAsJsonObject("mobyt").add("mobytFields", new JsonArray());
        }
        families.get(famId).add(stored);
        return stored.deepCopy();
    }

    /** Form data (base64), size, mediaType, mimeType, name, width, height: {"uid"}; served at media/<uid>. */
    private JsonObject upload(Map<String, String> f) throws Refusal {
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(required(f, "data"));
        } catch (IllegalArgumentException e) {
            throw new Refusal(400, "data is not base64");
        }
        String uid = String.valueOf(nextUid++);
        JsonObject m = new JsonObject();
        m.addProperty("uid", uid);
        m.addProperty("mimeType", f.get("mimeType"));
        m.addProperty("name", f.get("name"));
        m.addProperty("data", Base64.getEncoder().encodeToString(data));
        media.put(uid, m);
        JsonObject out = new JsonObject();
        out.addProperty("uid", uid);
        return out;
    }

    /** The media at <uid>, or at the engine's cropped path of this application: <hex id as 00/01>/<uid>/<uid>_<W>x<H>[-2]. */
    private JsonObject media(String path) throws Refusal {
        String hex = String.format("%04x", appId);
        java.util.regex.Matcher cropped = java.util.regex.Pattern
                .compile(hex.substring(0, 2) + "/" + hex.substring(2) + "/([^/]+)/\\1_\\d+x\\d+(-2)?").matcher(path);
        JsonObject m = media.get(cropped.matches() ? cropped.group(1) : path);
        if (m == null) {
            throw new Refusal(404, 404, "unknown media " + path);
        }
        return m;
    }

    /** Query deviceType, token, pushMode, appId, deviceId: one registration per device. */
    private JsonObject register(Map<String, String> q) throws Refusal {
        String device = required(q, "deviceId");
        String pushToken = required(q, "token");
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (device.equals(registrations.get(i).getAsJsonObject().get("deviceId").getAsString())) {
                registrations.remove(i);
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("deviceId", device);
        r.addProperty("token", pushToken);
        r.addProperty("deviceType", q.get("deviceType"));
        r.addProperty("pushMode", q.get("pushMode"));
        registrations.add(r);
        return r.deepCopy();
    }

    // ------------------------------------------------------------------ helpers

    private static Map<String, String> form(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static String required(Map<String, String> m, String key) throws Refusal {
        String v = m.get(key);
        if (v == null) {
            throw new Refusal(400, key + " required");
        }
        return v;
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }
}
