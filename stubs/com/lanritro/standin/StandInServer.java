/*
 * Stand-in for the app's backend server, which can't be had here (it is not part of the app). It serves, on
 * loopback, the REST JSON API under AbstractApiModel.SERVER_BASE_API_URL, images and uploads under
 * SERVER_BASE_IP, the Google web APIs that the app calls by URL (under GOOGLE_API_BASE) and the web socket at
 * SOCKET_URL. It keeps what the app sends in memory and answers each request from it and from that state.
 * Tests and the start command run it in-process: StandInServer.start().
 */
package com.lanritro.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanritro.networking.AbstractApiModel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInServer {

    /** One request to the API, as a route sees it. */
    public static final class Request {
        public String method;
        /** What follows the route's path, e.g. "12.json" for ACCEPT_TOUR_URL + "12.json". */
        public String tail;
        public final Map<String, String> query = new LinkedHashMap<>();
        public JsonObject body;
        public JsonObject user;
        public byte[] raw;

        public String param(String name) {
            String value = query.get(name);
            if (value == null && body != null && body.has(name) && !body.get(name).isJsonNull()) {
                value = body.get(name).getAsString();
            }
            return value;
        }

        /** The id in a tail such as "12.json" or "true.json". */
        public String id() {
            String t = tail == null ? "" : tail;
            if (t.startsWith("/")) {
                t = t.substring(1);
            }
            return t.endsWith(".json") ? t.substring(0, t.length() - 5) : t;
        }

        /** The user of the session that the request carries; a request without one gets 401. */
        public JsonObject requireUser() {
            if (user == null) {
                throw new Failure(401, "Your session has expired, please log in again");
            }
            return user;
        }
    }

    /** An error the server answers with its error envelope. */
    public static final class Failure extends RuntimeException {
        final int status;

        public Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public interface Route {
        /** Returns a JsonElement, or a String sent as it is. */
        Object handle(Request request) throws Exception;
    }

    private static StandInServer running;

    public final Gson gson = new Gson();
    /** The app's users, each kept as the JSON the app reads (UserModel), with password and role id. */
    public final List<JsonObject> users = new ArrayList<>();
    public final Map<String, String> sessions = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /**
     * The tours, each kept as the JSON the driver's side reads (TourDetailModel's fields) plus passengerId,
     * driverId (once a driver has it), carTypeId, sLatitude, sLongitude, dLatitude, dLongitude, distance (km),
     * rideLater and seats. status runs: new (offered), accepted, arrived &amp; waiting, started, ended; or
     * cancelled by passenger, cancelled by driver, passenger unavailable. A ride for later is assigned once offered.
     */
    public final List<JsonObject> tours = new ArrayList<>();
    public final JsonObject data = new JsonObject();
    public final AtomicInteger ids = new AtomicInteger(100);
    /**
     * What offer() sends the driver: "NGB," and the tour's JSON (DriverRoutes sends rides for later as "RLNJ,",
     * share rides as "RSNJ,").
     */
    public java.util.function.Function<JsonObject, String> offerMessage = tour -> "NGB," + gson.toJson(tour);
    /** Whether an on-duty driver may be offered the tour: free and of its car type (DriverRoutes adds share rides). */
    public java.util.function.BiPredicate<JsonObject, JsonObject> takes = (driver, tour) -> !busy(driver)
            && tour.get("carTypeId").getAsString().equals(driver.get("carTypeId").getAsString());
    private final Map<String, Route> exact = new LinkedHashMap<>();
    private final Map<String, Route> prefixes = new LinkedHashMap<>();
    private final HttpServer http;
    public final SocketServer socket;
    private final String apiPath;

    private StandInServer() throws IOException {
        reset();
        URI base = URI.create(AbstractApiModel.SERVER_BASE_API_URL);
        apiPath = base.getPath();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
        http.createContext("/", this::serve);
        AccountRoutes.register(this);
        DriverRoutes.register(this);
        TourRoutes.register(this);
        GoogleRoutes.register(this);
        PassengerRoutes.register(this);
        OperatorRoutes.register(this);
        InfoRoutes.register(this);
        http.start();
        socket = new SocketServer(this);
        socket.start();
    }

    /** Forgets all that the app sent and starts again from standin-data.json. */
    public synchronized void reset() {
        try (InputStream in = StandInServer.class.getResourceAsStream("standin-data.json")) {
            JsonObject fresh = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            data.entrySet().clear();
            fresh.entrySet().forEach(entry -> data.add(entry.getKey(), entry.getValue()));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data: " + e.getMessage(), e);
        }
        users.clear();
        sessions.clear();
        files.clear();
        tours.clear();
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            addUser(account.getAsJsonObject().deepCopy());
        }
    }

    /** Starts the server once for this process and returns it. */
    public static synchronized StandInServer start() {
        if (running == null) {
            try {
                running = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server: " + e.getMessage(), e);
            }
        }
        return running;
    }

    /** Answers requests to SERVER_BASE_API_URL + path exactly. */
    public void on(String path, Route route) {
        exact.put(path, route);
    }

    /** Answers requests to SERVER_BASE_API_URL + path + anything; the rest is the request's tail. */
    public void under(String path, Route route) {
        prefixes.put(path, route);
    }

    /** Adds a user (UserModel fields plus password and roleId) and returns it with its new userId. */
    public synchronized JsonObject addUser(JsonObject user) {
        user.addProperty("userId", String.valueOf(ids.incrementAndGet()));
        if (!user.has("isVerified")) {
            user.addProperty("isVerified", true);
        }
        users.add(user);
        return user;
    }

    public synchronized JsonObject findUser(String field, String value) {
        for (JsonObject user : users) {
            if (value != null && user.has(field) && value.equalsIgnoreCase(user.get(field).getAsString())) {
                return user;
            }
        }
        return null;
    }

    /** Opens a session for the user and returns its key. */
    public synchronized String openSession(JsonObject user) {
        String key = UUID.randomUUID().toString();
        sessions.put(key, user.get("userId").getAsString());
        user.addProperty("apiSessionKey", key);
        return key;
    }

    /** Tells the user something: it joins the user's notification inbox (NotificationModel's fields), unread. */
    public synchronized void notify(JsonObject user, String message) {
        if (!user.has("notifications")) {
            user.add("notifications", new JsonArray());
        }
        JsonObject row = new JsonObject();
        row.addProperty("apnsNotificationMessageId", String.valueOf(ids.incrementAndGet()));
        row.addProperty("message", message);
        row.addProperty("createdAt", System.currentTimeMillis());
        row.addProperty("read", false);
        user.getAsJsonArray("notifications").add(row);
    }

    /** Straight-line distance in kilometres. */
    public static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public JsonObject carType(String carTypeId) {
        for (JsonElement type : data.getAsJsonArray("carTypes")) {
            if (type.getAsJsonObject().get("carTypeId").getAsString().equals(carTypeId)) {
                return type.getAsJsonObject();
            }
        }
        throw new Failure(400, "Unknown car type " + carTypeId);
    }

    /** The fare of a ride of that car type: base + distance + time, at least the minimum fare. */
    public double fare(String carTypeId, double km, double minutes) {
        JsonObject type = carType(carTypeId);
        double fare = type.get("baseFare").getAsDouble() + km * type.get("perKm").getAsDouble()
                + minutes * type.get("perMin").getAsDouble();
        return Math.round(Math.max(fare, type.get("minFare").getAsDouble()));
    }

    /** Minutes a ride of that length takes, at 30 km/h in town. */
    public static double minutes(double km) {
        return Math.ceil(km * 2);
    }

    public JsonObject tour(String tourId) {
        for (JsonObject tour : tours) {
            if (tour.get("tourId").getAsString().equals(tourId)) {
                return tour;
            }
        }
        throw new Failure(404, "No such tour " + tourId);
    }

    /**
     * Offers a new tour to the nearest on-duty driver who takes it (see takes), over the web
     * socket (offerMessage: "NGB," and the tour's JSON, "RLNJ," for a ride for later or "RSNJ," for a share ride);
     * returns that driver, or null when none is free.
     */
    public JsonObject offer(JsonObject tour) {
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonObject driver : users) {
            if (!"6".equals(driver.get("roleId").getAsString()) || !driver.has("onDuty")
                    || !driver.get("onDuty").getAsBoolean() || !takes.test(driver, tour)) {
                continue;
            }
            double d = driver.has("latitude") ? km(driver.get("latitude").getAsDouble(),
                    driver.get("longitude").getAsDouble(), tour.get("sLatitude").getAsDouble(),
                    tour.get("sLongitude").getAsDouble()) : 0;
            if (d < bestKm) {
                best = driver;
                bestKm = d;
            }
        }
        if (best != null) {
            tour.addProperty("driverId", best.get("userId").getAsString());
            socket.send(best.get("userId").getAsString(), offerMessage.apply(tour));
        }
        return best;
    }

    /** The driver has a new position: the passenger of the driver's accepted or started tour gets it with "PCB,". */
    public void moved(JsonObject driver) {
        for (JsonObject tour : tours) {
            String status = tour.get("status").getAsString();
            if (tour.has("driverId") && tour.get("driverId").getAsString().equals(driver.get("userId").getAsString())
                    && tour.has("passengerId") && (status.equals("accepted") || status.equals("started"))) {
                socket.send(tour.get("passengerId").getAsString(), "PCB," + gson.toJson(TourRoutes.state(this, tour)));
            }
        }
    }

    /** Whether the driver has a tour that is under way. */
    public boolean busy(JsonObject driver) {
        for (JsonObject tour : tours) {
            String status = tour.get("status").getAsString();
            if (tour.has("driverId") && tour.get("driverId").getAsString().equals(driver.get("userId").getAsString())
                    && (status.equals("accepted") || status.equals("arrived & waiting") || status.equals("started"))) {
                return true;
            }
        }
        return false;
    }

    public static JsonObject envelope(String type, int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("type", type);
        reply.addProperty("statusCode", status);
        JsonArray messages = new JsonArray();
        messages.add(message);
        reply.add("messages", messages);
        return reply;
    }

    public static JsonObject success(String message) {
        return envelope("SUCCESS", 200, message);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] out;
        String contentType = "application/json";
        try {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            URI uri = exchange.getRequestURI();
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    request.query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
            request.raw = readAll(exchange.getRequestBody());
            String text = new String(request.raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                request.body = JsonParser.parseString(text).getAsJsonObject();
            }
            String key = exchange.getRequestHeaders().getFirst(AbstractApiModel.X_API_KEY);
            synchronized (this) {
                String userId = key == null ? null : sessions.get(key);
                request.user = userId == null ? null : findUser("userId", userId);
            }
            String path = uri.getPath();
            Object reply;
            if (path.startsWith(apiPath)) {
                reply = route(path.substring(apiPath.length()), request);
            } else {
                reply = route(path, request);
            }
            if (reply instanceof byte[]) {
                out = (byte[]) reply;
                contentType = "application/octet-stream";
            } else {
                out = String.valueOf(reply instanceof JsonElement ? gson.toJson((JsonElement) reply) : reply)
                        .getBytes(StandardCharsets.UTF_8);
            }
        } catch (Failure f) {
            status = f.status;
            out = gson.toJson(envelope("ERROR", f.status, f.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            out = gson.toJson(envelope("ERROR", 500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(String path, Request request) throws Exception {
        Route route = exact.get(path);
        request.tail = "";
        if (route == null) {
            String best = null;
            for (String prefix : prefixes.keySet()) {
                if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            if (best == null) {
                throw new Failure(404, "No such endpoint: " + path);
            }
            route = prefixes.get(best);
            request.tail = path.substring(best.length());
        }
        synchronized (this) {
            return route.handle(request);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
