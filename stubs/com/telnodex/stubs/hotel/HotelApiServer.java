/*
 * Replacement of the hotel API (the server of com.telnodex.ana's Retrofit clients) for tests and
 * the README's run. In-memory state (API clients, users with passwords, e-mails with confirmation
 * tokens, mobiles, hotels, reservations with their mobile keys, endpoints) is loaded at start from
 * seed.json beside this class. Mails the real API would send (confirmation and reset links) go to an
 * outbox that lastMail reads and stdout shows. Errors answer {message, errorCode}.
 * Run: mvn -q -o exec:java -Dexec.mainClass=com.telnodex.stubs.hotel.HotelApiServer [-Dexec.args=PORT]
 * (also starts the keys replacement, stubs/com/telnodex/stubs/keys/KeysServer, on 8480)
 */
package com.telnodex.stubs.hotel;

import com.google.gson.Gson;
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
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HotelApiServer extends LocalHttpServer {

    static final String SEED = "stubs/com/telnodex/stubs/hotel/seed.json";
    private static final long DAY = 24L * 3600 * 1000;
    private static final int API_TOKEN_SECONDS = 3600;

    static class ApiError extends Exception {
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static class User {
        String id, firstName, lastName, password, languageCode, resetToken;
        Date createdAt = new Date(), modifiedAt = new Date();
        final List<Email> emails = new ArrayList<>();
        final List<JsonObject> mobiles = new ArrayList<>();

        Email primary() {
            for (Email e : emails) if (e.primary) return e;
            return null;
        }
    }

    static class Email {
        String address, status, token;
        boolean primary;
        Date createdAt = new Date(), modifiedAt = new Date();
    }

    static class Reservation {
        String id, number, guestEmail, hotelId, status, roomNumber, availability, provider;
        int nights;
        Date arrival, departure;
        final List<JsonObject> keys = new ArrayList<>();
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> clients = new HashMap<>();
    private final Map<String, JsonObject> hotels = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Reservation> reservations = new ArrayList<>();
    /** endpointId -> endpoint; one endpoint per mobile and hotel. */
    private final Map<String, JsonObject> endpoints = new LinkedHashMap<>();
    private final Map<String, Long> apiTokens = new HashMap<>();
    private final Map<String, String> userTokens = new HashMap<>();
    private final List<String> deletedLogins = new ArrayList<>();
    private final Map<String, String[]> outbox = new HashMap<>();
    private int sequence = 100;
    private com.telnodex.stubs.keys.KeysServer keys;
    private boolean unknownInvitations;

    public HotelApiServer() {
        load();
    }

    /** Last mail sent to address: {kind, id, token}, kind one of register, email, reset; or null. */
    public synchronized String[] lastMail(String address) {
        return outbox.get(address.toLowerCase());
    }

    /** Invitation codes issued from now on are made known to keys; with unknown set, they are not. */
    public synchronized void useKeysServer(com.telnodex.stubs.keys.KeysServer keys, boolean unknown) {
        this.keys = keys;
        this.unknownInvitations = unknown;
    }

    public static void main(String[] args) throws IOException {
        HotelApiServer hotel = new HotelApiServer();
        int port = hotel.start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("[hotel-api] listening on http://127.0.0.1:" + port + "/");
        com.telnodex.stubs.keys.KeysServer keys = new com.telnodex.stubs.keys.KeysServer();
        hotel.useKeysServer(keys, false);
        System.out.println("[keys] listening on http://127.0.0.1:" + keys.start(8480) + "/");
    }

    // ------------------------------------------------------------------ seed

    private void load() {
        JsonObject seed;
        try (InputStream in = openSeed()) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("hotel API seed not readable", e);
        }
        for (JsonElement c : seed.getAsJsonArray("clients")) {
            clients.put(str(c.getAsJsonObject(), "clientId"), str(c.getAsJsonObject(), "clientSecret"));
        }
        for (JsonElement h : seed.getAsJsonArray("hotels")) {
            hotels.put(str(h.getAsJsonObject(), "id"), h.getAsJsonObject());
        }
        for (JsonElement u : seed.getAsJsonArray("users")) {
            JsonObject o = u.getAsJsonObject();
            User user = new User();
            user.id = str(o, "userId");
            user.firstName = str(o, "firstName");
            user.lastName = str(o, "lastName");
            user.password = str(o, "password");
            user.languageCode = str(o, "languageCode");
            for (JsonElement e : o.getAsJsonArray("emails")) {
                Email email = new Email();
                email.address = str(e.getAsJsonObject(), "email");
                email.status = str(e.getAsJsonObject(), "status");
                email.primary = e.getAsJsonObject().get("isPrimary").getAsBoolean();
                user.emails.add(email);
            }
            for (JsonElement m : o.getAsJsonArray("mobiles")) {
                JsonObject mobile = m.getAsJsonObject().deepCopy();
                mobile.addProperty("createdAt", date(user.createdAt));
                mobile.addProperty("modifiedAt", date(user.createdAt));
                user.mobiles.add(mobile);
            }
            users.put(user.id, user);
        }
        for (JsonElement r : seed.getAsJsonArray("reservations")) {
            addReservation(r.getAsJsonObject());
        }
    }

    /** Adds a reservation given as in seed.json (the hotel booking a new stay). */
    public synchronized void addReservation(JsonObject o) {
        long today = System.currentTimeMillis();
        Reservation res = new Reservation();
        res.id = str(o, "id");
        res.number = str(o, "reservationNumber");
        res.guestEmail = str(o, "guestEmail");
        res.hotelId = str(o, "hotelId");
        res.nights = o.get("nrOfNights").getAsInt();
        res.arrival = new Date(today + o.get("arrivalInDays").getAsLong() * DAY);
        res.departure = new Date(res.arrival.getTime() + res.nights * DAY);
        res.status = str(o, "status");
        res.roomNumber = str(o, "roomNumber");
        res.availability = str(o, "mobileKeyAvailability");
        res.provider = str(o, "mobileKeyProvider");
        reservations.add(res);
    }

    private static InputStream openSeed() throws IOException {
        InputStream in = HotelApiServer.class.getResourceAsStream("seed.json");
        return in != null ? in : Files.newInputStream(Paths.get(SEED));
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        byte[] raw = ex.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        int status = 200;
        String answer;
        String type = "application/json";
        try {
            Object result;
            synchronized (this) {
                result = route(method, path, body, ex.getRequestHeaders().getFirst("Authorization"));
            }
            if (result == null) {
                status = 204;
                answer = null;
            } else if (result instanceof String) {
                answer = (String) result;
                type = "text/plain; charset=utf-8";
            } else {
                answer = gson.toJson((JsonElement) result);
            }
        } catch (ApiError e) {
            status = e.status;
            JsonObject err = new JsonObject();
            err.addProperty("message", e.getMessage());
            err.addProperty("errorCode", e.code);
            answer = gson.toJson(err);
        } catch (RuntimeException e) {
            status = 400;
            JsonObject err = new JsonObject();
            err.addProperty("message", "Malformed request: " + e);
            err.addProperty("errorCode", 10000);
            answer = gson.toJson(err);
        }
        System.out.println("[hotel-api] " + method + " /" + path + " -> " + status);
        if (answer == null) {
            ex.sendResponseHeaders(204, -1);
        } else {
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private Object route(String method, String path, String body, String auth) throws ApiError {
        if (method.equals("POST") && path.equals("token")) return token(body, auth);
        if (method.equals("POST") && path.equals("login")) {
            apiSession(auth);
            return login(json(body));
        }
        switch (method + " " + path) {
            case "POST register": apiSession(auth); return register(json(body));
            case "POST register/confirm": apiSession(auth); return registerConfirm(json(body));
            case "POST register/success": apiSession(auth); return registerSuccess(json(body));
            case "POST emails/success": apiSession(auth); return emailSuccess(json(body));
            case "POST pwd/reset/email": apiSession(auth); return forgotPassword(json(body));
            case "POST pwd/reset": apiSession(auth); return resetPassword(json(body));
            default: break;
        }
        User user = userSession(auth);
        switch (method + " " + path) {
            case "GET user": return userJson(user);
            case "PUT user": return updateUser(user, json(body));
            case "DELETE user": return deleteUser(user);
            case "PUT user/pwd": return updatePassword(user, json(body));
            case "GET emails": return emailsJson(user);
            case "POST emails": return addEmail(user, json(body));
            case "DELETE emails": return deleteEmail(user, json(body));
            case "POST emails/confirm": return emailConfirm(user, json(body));
            case "GET mk/devices": return mobilesJson(user);
            case "PUT mk/account": return putAccount(user, json(body));
            case "GET reservations": return reservationsJson(user);
            case "POST mk/endpoint": return endpoint(user, json(body), false);
            case "POST mk/endpoint/success": return endpoint(user, json(body), true);
            case "POST mk/request": return requestKey(user, json(body));
            case "POST mk/request/success": return keyDelivered(user, json(body));
            default: break;
        }
        if (method.equals("DELETE") && path.startsWith("mk/devices/")) {
            String id = URLDecoder.decode(path.substring("mk/devices/".length()), StandardCharsets.UTF_8);
            if (!user.mobiles.removeIf(m -> id.equals(str(m, "mobileId")))) {
                throw new ApiError(404, 10092, "Device not found");
            }
            return null;
        }
        throw new ApiError(404, 10080, "No such resource: " + method + " /" + path);
    }

    // ------------------------------------------------------------------ sessions

    private JsonObject token(String form, String auth) throws ApiError {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String grant = fields.get("grant_type");
        if (!"client_credentials".equals(grant) && !"password".equals(grant)) {
            throw new ApiError(400, 10000, "Unsupported grant_type " + grant);
        }
        if (auth == null || !auth.startsWith("Basic ")) {
            throw new ApiError(401, 10084, "Client authentication required");
        }
        String[] credentials = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        String secret = clients.get(credentials[0]);
        if (secret == null || !secret.equals(credentials.length > 1 ? credentials[1] : "")) {
            throw new ApiError(401, 10084, "Unknown client");
        }
        String token = newToken();
        apiTokens.put(token, System.currentTimeMillis() + API_TOKEN_SECONDS * 1000L);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", API_TOKEN_SECONDS);
        return o;
    }

    /** Requests of the app before sign-in: an API token, or a user's token, is required. */
    private void apiSession(String auth) throws ApiError {
        String token = bearer(auth);
        Long expiry = apiTokens.get(token);
        if (userTokens.containsKey(token) || (expiry != null && expiry > System.currentTimeMillis())) return;
        throw new ApiError(401, 10080, "Invalid or expired access token");
    }

    private User userSession(String auth) throws ApiError {
        User user = users.get(userTokens.get(bearer(auth)));
        if (user == null) throw new ApiError(401, 10085, "User session required");
        return user;
    }

    private static String bearer(String auth) {
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
    }

    private String login(JsonObject body) throws ApiError {
        String login = str(body, "email");
        User user = byEmail(login);
        if (user == null) {
            if (login != null && deletedLogins.contains(login.toLowerCase())) {
                throw new ApiError(404, 10087, "User deleted, register again");
            }
            throw new ApiError(404, 10085, "User not found");
        }
        if (!user.password.equals(str(body, "password"))) {
            throw new ApiError(401, 10084, "Login failed: wrong e-mail or password");
        }
        if (!"Confirmed".equals(user.primary().status)) {
            throw new ApiError(403, 10086, "E-mail not confirmed");
        }
        String token = newToken();
        userTokens.put(token, user.id);
        return token;
    }

    // ------------------------------------------------------------------ account

    private JsonObject register(JsonObject body) throws ApiError {
        String address = required(body, "email");
        if (byAddress(address) != null) throw new ApiError(409, 10088, "User exists, use login");
        User user = new User();
        user.id = "U" + (++sequence);
        user.firstName = required(body, "firstName");
        user.lastName = required(body, "lastName");
        user.password = required(body, "password");
        user.languageCode = str(body, "languageCode");
        Email email = new Email();
        email.address = address;
        email.status = "Pending";
        email.primary = true;
        user.emails.add(email);
        users.put(user.id, user);
        deletedLogins.remove(address.toLowerCase());
        mail("register", user, email);
        JsonObject o = userJson(user);
        o.addProperty("emailConfirmed", false);
        o.addProperty("createdAt", date(user.createdAt));
        o.addProperty("updatedAt", date(user.modifiedAt));
        return o;
    }

    private Object registerConfirm(JsonObject body) throws ApiError {
        User user = byEmail(required(body, "email"));
        if (user == null) throw new ApiError(404, 10085, "User not found");
        Email primary = user.primary();
        if ("Confirmed".equals(primary.status)) throw new ApiError(409, 10080, "E-mail already confirmed");
        mail("register", user, primary);
        return null;
    }

    private Object registerSuccess(JsonObject body) throws ApiError {
        User user = users.get(required(body, "id"));
        Email primary = user != null ? user.primary() : null;
        confirm(primary, required(body, "token"));
        return null;
    }

    private Object emailSuccess(JsonObject body) throws ApiError {
        User user = users.get(required(body, "id"));
        confirm(user != null ? find(user, required(body, "email")) : null, required(body, "token"));
        return null;
    }

    private void confirm(Email email, String token) throws ApiError {
        if (email == null || email.token == null || !email.token.equals(token)) {
            throw new ApiError(400, 10080, "Invalid or used confirmation link");
        }
        email.status = "Confirmed";
        email.token = null;
        email.modifiedAt = new Date();
    }

    private JsonObject forgotPassword(JsonObject body) throws ApiError {
        User user = byEmail(required(body, "email"));
        if (user == null) throw new ApiError(404, 10085, "User not found");
        user.resetToken = newToken();
        outbox.put(user.primary().address.toLowerCase(), new String[]{"reset", user.id, user.resetToken});
        System.out.println("[hotel-api] mail to " + user.primary().address + ": reset id=" + user.id + " token=" + user.resetToken);
        return status(200);
    }

    private Object resetPassword(JsonObject body) throws ApiError {
        User user = users.get(required(body, "id"));
        if (user == null || user.resetToken == null || !user.resetToken.equals(required(body, "token"))) {
            throw new ApiError(400, 10091, "Reset link invalid, try again");
        }
        user.password = required(body, "newPassword");
        user.resetToken = null;
        return null;
    }

    private JsonObject updateUser(User user, JsonObject body) {
        if (str(body, "firstName") != null) user.firstName = str(body, "firstName");
        if (str(body, "lastName") != null) user.lastName = str(body, "lastName");
        if (str(body, "languageCode") != null) user.languageCode = str(body, "languageCode");
        user.modifiedAt = new Date();
        return userJson(user);
    }

    private Object updatePassword(User user, JsonObject body) throws ApiError {
        if (!user.password.equals(required(body, "currentPassword"))) {
            throw new ApiError(400, 10089, "Current password is wrong");
        }
        user.password = required(body, "newPassword");
        return null;
    }

    private Object deleteUser(User user) {
        users.remove(user.id);
        userTokens.values().removeIf(user.id::equals);
        deletedLogins.add(user.primary().address.toLowerCase());
        for (Iterator<JsonObject> it = endpoints.values().iterator(); it.hasNext(); ) {
            String mobileId = str(it.next(), "mobileId");
            if (user.mobiles.stream().anyMatch(m -> mobileId.equals(str(m, "mobileId")))) it.remove();
        }
        return null;
    }

    // ------------------------------------------------------------------ e-mails

    private JsonElement addEmail(User user, JsonObject body) throws ApiError {
        String address = required(body, "email");
        if (byAddress(address) != null) throw new ApiError(409, 10094, "E-mail already registered");
        Email email = new Email();
        email.address = address;
        email.status = "Pending";
        user.emails.add(email);
        mail("email", user, email);
        return emailJson(email);
    }

    private JsonObject deleteEmail(User user, JsonObject body) throws ApiError {
        Email email = find(user, required(body, "email"));
        if (email == null) throw new ApiError(404, 10095, "E-mail not found");
        if (email.primary) throw new ApiError(400, 10080, "The primary e-mail cannot be removed");
        user.emails.remove(email);
        return status(200);
    }

    private Object emailConfirm(User user, JsonObject body) throws ApiError {
        Email email = find(user, required(body, "email"));
        if (email == null) throw new ApiError(404, 10095, "E-mail not found");
        if ("Confirmed".equals(email.status)) throw new ApiError(409, 10080, "E-mail already confirmed");
        mail(email.primary ? "register" : "email", user, email);
        return null;
    }

    private void mail(String kind, User user, Email email) {
        email.token = newToken();
        outbox.put(email.address.toLowerCase(), new String[]{kind, user.id, email.token});
        System.out.println("[hotel-api] mail to " + email.address + ": " + kind + " id=" + user.id + " token=" + email.token);
    }

    // ------------------------------------------------------------------ mobiles and keys

    private JsonObject putAccount(User user, JsonObject body) throws ApiError {
        String deviceId = required(body, "deviceId");
        JsonObject mobile = null;
        for (JsonObject m : user.mobiles) if (deviceId.equals(str(m, "deviceId"))) mobile = m;
        if (mobile == null) {
            mobile = new JsonObject();
            mobile.addProperty("mobileId", "M" + (++sequence));
            mobile.addProperty("deviceId", deviceId);
            mobile.addProperty("mobileStatus", "ACTIVATED");
            mobile.addProperty("createdAt", date(new Date()));
            user.mobiles.add(mobile);
        }
        for (String field : new String[]{"pushToken", "mobileName", "deviceModel", "deviceManufacturer", "osVersion"}) {
            if (body.has(field)) mobile.add(field, body.get(field));
        }
        mobile.addProperty("modifiedAt", date(new Date()));
        JsonObject guest = new JsonObject();
        guest.addProperty("guestId", user.id);
        guest.addProperty("login", user.primary().address);
        guest.addProperty("firstName", user.firstName);
        guest.addProperty("lastName", user.lastName);
        guest.addProperty("languageCode", user.languageCode);
        guest.addProperty("guestStatus", "ACTIVATED");
        guest.add("emails", emailsJson(user));
        guest.add("mobiles", mobilesJson(user));
        guest.addProperty("createdAt", date(user.createdAt));
        guest.addProperty("modifiedAt", date(user.modifiedAt));
        return guest;
    }

    private JsonObject endpoint(User user, JsonObject body, boolean success) throws ApiError {
        JsonObject mobile = mobile(user, required(body, "mobileId"));
        JsonObject hotel = hotels.get(required(body, "hotelId"));
        if (hotel == null) throw new ApiError(404, 10080, "Hotel not found");
        String endpointId = "EP-" + str(mobile, "mobileId") + "-" + str(hotel, "id");
        JsonObject endpoint = endpoints.get(endpointId);
        if (success) {
            if (endpoint == null) throw new ApiError(404, 10093, "Endpoint not found");
            endpoint.addProperty("deviceStatus", "ACTIVATED");
            JsonObject o = new JsonObject();
            o.addProperty("deviceStatus", "ACTIVATED");
            o.addProperty("customNumber", endpointId);
            return o;
        }
        if (endpoint == null) {
            endpoint = new JsonObject();
            endpoint.addProperty("endpointId", endpointId);
            endpoint.addProperty("mobileId", str(mobile, "mobileId"));
            endpoint.addProperty("keyProvider", "AAH");
            endpoint.addProperty("tenantAccount", str(hotel.getAsJsonObject("mobileKeySettings").getAsJsonObject("aah"), "tenantAccount"));
            endpoint.addProperty("customNumber", endpointId);
            endpoint.addProperty("deviceStatus", "PENDING_FOR_ACTIVATION");
            endpoints.put(endpointId, endpoint);
        }
        endpoint.addProperty("invitationCode", newToken().substring(0, 16).toUpperCase());
        if (keys != null && !unknownInvitations) keys.invite(str(endpoint, "invitationCode"), endpointId);
        JsonObject o = endpoint.deepCopy();
        o.add("mobile", mobile);
        return o;
    }

    private JsonObject requestKey(User user, JsonObject body) throws ApiError {
        JsonObject mobile = mobile(user, required(body, "mobileId"));
        Reservation res = reservation(user, required(body, "reservationId"));
        if ("NotSupported".equals(res.availability)) throw new ApiError(400, 10080, "No mobile key for this stay");
        String endpointId = "EP-" + str(mobile, "mobileId") + "-" + res.hotelId;
        if (!endpoints.containsKey(endpointId) || !"Available".equals(res.availability)) {
            throw new ApiError(404, 10093, "Key not ready");
        }
        boolean overrideAll = !body.has("overrideAll") || body.get("overrideAll").getAsBoolean();
        if (overrideAll) res.keys.clear();
        JsonObject key = new JsonObject();
        key.addProperty("type", overrideAll ? "New" : "Joiner");
        key.addProperty("providerEndpointId", endpointId);
        key.addProperty("status", "Issued");
        key.addProperty("deviceName", str(mobile, "mobileName"));
        key.addProperty("requestId", "KR" + (++sequence));
        key.addProperty("requestedAt", date(new Date()));
        res.keys.add(key);
        JsonObject o = new JsonObject();
        o.addProperty("reservationNumber", res.number);
        o.addProperty("requestId", str(key, "requestId"));
        o.addProperty("type", str(key, "type"));
        o.addProperty("hotelId", res.hotelId);
        o.addProperty("overrideAll", overrideAll);
        o.addProperty("isDelivered", false);
        return o;
    }

    private JsonObject keyDelivered(User user, JsonObject body) throws ApiError {
        Reservation res = reservation(user, required(body, "reservationId"));
        String endpointId = required(body, "endpointId");
        boolean found = false;
        for (JsonObject key : res.keys) {
            if (endpointId.equals(str(key, "providerEndpointId")) && "Issued".equals(str(key, "status"))) {
                key.addProperty("status", "Delivered");
                found = true;
            }
        }
        if (!found) throw new ApiError(404, 10093, "No issued key for this endpoint");
        return status(200);
    }

    private JsonObject mobile(User user, String mobileId) throws ApiError {
        for (JsonObject m : user.mobiles) if (mobileId.equals(str(m, "mobileId"))) return m;
        throw new ApiError(404, 10092, "Device not found");
    }

    private Reservation reservation(User user, String id) throws ApiError {
        for (Reservation r : reservations) if (r.id.equals(id) && confirmedOf(user, r.guestEmail)) return r;
        throw new ApiError(404, 10080, "Reservation not found");
    }

    // ------------------------------------------------------------------ answers

    private JsonObject userJson(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", user.id);
        o.addProperty("firstName", user.firstName);
        o.addProperty("lastName", user.lastName);
        o.addProperty("email", user.primary().address);
        o.addProperty("languageCode", user.languageCode);
        return o;
    }

    private JsonObject emailJson(Email email) {
        JsonObject o = new JsonObject();
        o.addProperty("email", email.address);
        o.addProperty("status", email.status);
        o.addProperty("isPrimary", email.primary);
        o.addProperty("createdAt", date(email.createdAt));
        o.addProperty("modifiedAt", date(email.modifiedAt));
        return o;
    }

    private JsonArray emailsJson(User user) {
        JsonArray a = new JsonArray();
        for (Email e : user.emails) a.add(emailJson(e));
        return a;
    }

    private JsonArray mobilesJson(User user) {
        JsonArray a = new JsonArray();
        for (JsonObject m : user.mobiles) a.add(m.deepCopy());
        return a;
    }

    private JsonArray reservationsJson(User user) {
        JsonArray a = new JsonArray();
        for (Reservation r : reservations) {
            if (!confirmedOf(user, r.guestEmail)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", r.id);
            o.addProperty("confirmationNumber", r.number);
            o.addProperty("reservationNumber", r.number);
            o.addProperty("nrOfNights", r.nights);
            o.addProperty("arrivalDate", date(r.arrival));
            o.addProperty("departureDate", date(r.departure));
            o.addProperty("status", r.status);
            o.addProperty("roomNumber", r.roomNumber);
            o.addProperty("language", user.languageCode);
            o.addProperty("mobileKeyAvailability", r.availability);
            o.addProperty("mobileKeyProvider", r.provider);
            o.add("hotel", hotels.get(r.hotelId).deepCopy());
            JsonObject guest = new JsonObject();
            guest.addProperty("guestId", user.id);
            guest.addProperty("firstName", user.firstName);
            guest.addProperty("lastName", user.lastName);
            JsonArray emails = new JsonArray();
            JsonObject email = new JsonObject();
            email.addProperty("email", r.guestEmail);
            email.addProperty("status", "Confirmed");
            emails.add(email);
            guest.add("emails", emails);
            o.add("guest", guest);
            JsonArray keys = new JsonArray();
            for (JsonObject k : r.keys) keys.add(k.deepCopy());
            o.add("mobileKeys", keys);
            a.add(o);
        }
        return a;
    }

    private static JsonObject status(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", code);
        return o;
    }

    // ------------------------------------------------------------------ lookups and helpers

    /** The user whose primary e-mail is address (the login). */
    private User byEmail(String address) {
        for (User u : users.values()) if (u.primary().address.equalsIgnoreCase(address)) return u;
        return null;
    }

    /** The user holding address among any of its e-mails. */
    private User byAddress(String address) {
        for (User u : users.values()) if (find(u, address) != null) return u;
        return null;
    }

    private static Email find(User user, String address) {
        for (Email e : user.emails) if (e.address.equalsIgnoreCase(address)) return e;
        return null;
    }

    private static boolean confirmedOf(User user, String address) {
        Email e = find(user, address);
        return e != null && "Confirmed".equals(e.status);
    }

    private static JsonObject json(String body) {
        return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String required(JsonObject o, String field) throws ApiError {
        String value = str(o, field);
        if (value == null || value.trim().isEmpty()) throw new ApiError(400, 10000, field + " is required");
        return value;
    }

    private String newToken() {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String date(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(d);
    }
}
