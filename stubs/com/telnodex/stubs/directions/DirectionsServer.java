/*
 * Replacement of Google's Directions API (maps/api/directions/json) for the navigation module's
 * RoutingTask. It answers GET json?origin=lat,lng&destination=lat,lng&mode=... with one route that
 * follows a street grid: first along the meridian of the origin, then along the destination's
 * parallel, with a point every ~100 m, as routes[0].overview_polyline.points (Google's encoded
 * polyline format), the leg's distance in metres and status OK; a missing or bad position gives
 * status INVALID_REQUEST and no route.
 * The app's DirectionUtil asks the base URL in the system property "directions_api": start(port)
 * sets it to http://127.0.0.1:<port>/ ; stop() clears it.
 * Run: mvn -q -o exec:java -Dexec.mainClass=com.telnodex.stubs.directions.DirectionsServer [-Dexec.args=PORT]
 */
package com.telnodex.stubs.directions;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirectionsServer {

    private static final double STEP_DEGREES = 0.001;
    private HttpServer server;

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/json", this::handle);
        server.start();
        int bound = server.getAddress().getPort();
        System.setProperty("directions_api", "http://127.0.0.1:" + bound + "/");
        return bound;
    }

    public void stop() {
        System.clearProperty("directions_api");
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String body;
        double[] from = position(query.get("origin"));
        double[] to = position(query.get("destination"));
        if (from == null || to == null) {
            body = "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}";
        } else {
            List<double[]> path = route(from, to);
            body = "{\"status\":\"OK\",\"routes\":[{\"overview_polyline\":{\"points\":\"" + json(encode(path))
                    + "\"},\"legs\":[{\"distance\":{\"value\":" + Math.round(length(path)) + "}}]}]}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static double[] position(String value) {
        try {
            String[] parts = value.split(",");
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** North/south on the origin's meridian to the destination's latitude, then east/west. */
    static List<double[]> route(double[] from, double[] to) {
        List<double[]> path = new ArrayList<>();
        path.add(from);
        addLeg(path, from, new double[]{to[0], from[1]});
        addLeg(path, new double[]{to[0], from[1]}, to);
        return path;
    }

    private static void addLeg(List<double[]> path, double[] a, double[] b) {
        int steps = (int) Math.ceil(Math.max(Math.abs(b[0] - a[0]), Math.abs(b[1] - a[1])) / STEP_DEGREES);
        for (int i = 1; i <= steps; i++) {
            path.add(new double[]{a[0] + (b[0] - a[0]) * i / steps, a[1] + (b[1] - a[1]) * i / steps});
        }
    }

    private static double length(List<double[]> path) {
        double metres = 0;
        for (int i = 1; i < path.size(); i++) {
            double[] a = path.get(i - 1), b = path.get(i);
            double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
            double h = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
            metres += 2 * 6371000 * Math.asin(Math.sqrt(h));
        }
        return metres;
    }

    /** Google's encoded polyline: 1e-5 degree deltas, zig-zag signed, 5-bit chunks + 63. */
    static String encode(List<double[]> path) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : path) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long delta, StringBuilder out) {
        long v = delta < 0 ? ~(delta << 1) : delta << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static void main(String[] args) throws IOException {
        int port = new DirectionsServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("Directions replacement on http://127.0.0.1:" + port + "/json");
    }
}
