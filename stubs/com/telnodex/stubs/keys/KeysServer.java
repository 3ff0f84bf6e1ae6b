/*
 * Replacement of the mobile-keys endpoint server (the server app.keystore's KeySetupTask talks to)
 * for tests and the README's run. It knows the invitation codes the hotel API replacement issues
 * (HotelApiServer.useKeysServer hands them over through invite), refuses any other code with 404,
 * answers a known code's setup with one POLL command and ends it (204) when that command is
 * acknowledged OK, and then records the code's endpoint as set up. No credentials are personalised.
 * Run: point the SDK at it with -Dmobilekeys.server.PROD=http://127.0.0.1:PORT/
 */
package com.telnodex.stubs.keys;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KeysServer {

    private static final String POLL = "{\"commandId\":\"1\",\"commandType\":\"POLL\",\"pollIntervalMillis\":5}";

    /** invitation code -> endpoint id it was issued for. */
    private final Map<String, String> invitations = new HashMap<>();
    private final Set<String> setUp = new LinkedHashSet<>();
    private HttpServer server;

    /** Starts on 127.0.0.1 at port (0: a free one); returns the port it listens on. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Makes code a known invitation for endpointId (called by the hotel API replacement). */
    public synchronized void invite(String code, String endpointId) {
        invitations.put(code, endpointId);
    }

    /** The endpoints that finished their setup here, in setup order. */
    public synchronized List<String> setUpEndpoints() {
        return new ArrayList<>(setUp);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] parts = exchange.getRequestURI().getPath().split("/");
        // "", "v1", "invitation", code, "setup"[, "command", id]
        int status = 404;
        String body = "";
        byte[] request = exchange.getRequestBody().readAllBytes();
        synchronized (this) {
            if (parts.length >= 5 && "v1".equals(parts[1]) && "invitation".equals(parts[2])
                    && "setup".equals(parts[4]) && invitations.containsKey(parts[3])) {
                if ("POST".equals(method) && parts.length == 5) {
                    status = 200;
                    body = POLL;
                } else if ("PUT".equals(method) && parts.length == 7 && "command".equals(parts[5])) {
                    if (new String(request, StandardCharsets.UTF_8).contains("\"commandStatus\":\"OK\"")) {
                        setUp.add(invitations.get(parts[3]));
                        status = 204;
                    } else {
                        status = 400;
                    }
                }
            }
        }
        System.out.println("[keys] " + method + " " + exchange.getRequestURI() + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes.length > 0) out.write(bytes);
        }
    }
}
