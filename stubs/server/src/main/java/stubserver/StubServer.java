/*
 * Stand-in for the app's backend, which cannot be had. A small HTTP server that answers the calls
 * of the app's GeneralInterface and OAuthInterface. It keeps cities, mosques with their times,
 * users, favourites, devices, reports and duas in memory, seeded from seed.json, and computes
 * each answer from the request; salah times of a place come from the adhan library. An OTP,
 * which would go out by SMS, is printed to the log.
 *
 * Run: mvn -f stubs/server/pom.xml compile exec:java   (port 8765, the app's base_url)
 */
package stubserver;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.Madhab;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

/**
 * One instance owns all of the state. handle is synchronized, so the cached thread pool still
 * serves one request at a time against these maps and lists. Seed objects are changed in place
 * (favourites, times, information), so every change lasts until the process stops.
 */
public class StubServer {
    public static final int DEFAULT_PORT = 8765;
    /** Mosques this far from a point (km) count as near it. */
    private static final double NEAR_KM = 30;
    /**
     * A count of days with today included; 7 gives today plus the six days after it in "upcoming".
     */
    private static final int UPCOMING_DAYS = 7;
    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");
    /**
     * Used for updated_at, which is always written in UTC.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer server;
    private final JsonObject seed;
    private final List<JsonObject> cities = new ArrayList<>();
    private final Map<String, JsonObject> mosques = new LinkedHashMap<>();
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    /**
     * Maps an access token to its user. Only token() adds entries and nothing removes them, so a
     * token is recognised for as long as the process runs.
     */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    /**
     * Maps an authorization code to its grant; token() removes the code on its first use, whether
     * or not the exchange succeeds.
     */
    private final Map<String, JsonObject> codes = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final Random random = new SecureRandom();
    /**
     * New users and new mosques take their ids from this one counter, so a user and a mosque
     * created here never share an id.
     */
    private int nextId = 1000;

    public StubServer(int port) throws IOException {
        // seed.json must be on the classpath; without it the stream is null and the constructor
        // fails before the server is created.
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        seed.getAsJsonArray("cities").forEach(c -> cities.add(c.getAsJsonObject()));
        seed.getAsJsonArray("mosques").forEach(m -> mosques.put(m.getAsJsonObject().get("id").getAsString(), m.getAsJsonObject()));
        // Users that have no favorites get an empty array, so syncFavorite and favorites can call
        // getAsJsonArray without checking for null.
        seed.getAsJsonArray("users").forEach(u -> {
            JsonObject user = u.getAsJsonObject();
            if (!user.has("favorites")) {
                user.add("favorites", new JsonArray());
            }
            users.add(user);
        });
        // Binds to localhost only, so only clients on the same machine reach it; a backlog of 0
        // leaves the queue length to the system.
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        // An exception from any handler becomes a 500 whose message carries the exception's text.
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, message("Server error: " + e));
            }
        });
    }

    public static void main(String[] args) throws IOException {
        // An optional first argument sets the port, and it must parse as an integer.
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        stub.start();
        System.out.println("Stub server on http://localhost:" + stub.server.getAddress().getPort() + "/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The body is read by params before any answer is sent, and the bearer user is resolved once
     * for both route tables. The first switch holds calls open to anyone, where a user is
     * optional. After it, a request with no known token gets 401 before the second switch, so an
     * unknown route without a user answers 401, not 404.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        JsonObject params = params(exchange);
        log(method + " " + path + " " + params);
        JsonObject user = currentUser(exchange);
        String route = method + " " + path;
        // Audio paths are checked before the route table because the file name is part of the
        // path; decoding turns "%20" back into the spaces that audios() encoded.
        if (path.startsWith("/audio/")) {
            sendAudio(exchange, URLDecoder.decode(path.substring("/audio/".length()), StandardCharsets.UTF_8));
            return;
        }
        switch (route) {
            case "GET /api/v1/force_update": forceUpdate(exchange, params); return;
            case "POST /api/v1/devices": saveDevice(exchange, params, user); return;
            case "GET /api/v1/cities": cities(exchange, params); return;
            case "GET /api/v1/mosques": mosqueList(exchange, params); return;
            case "GET /api/v1/boards": board(exchange); return;
            case "GET /api/v1/audios": audios(exchange); return;
            case "POST /api/v1/users": signUp(exchange, params); return;
            case "POST /api/v1/users/resend_otp": resendOtp(exchange, params); return;
            case "POST /api/v1/users/confirm_otp": confirmOtp(exchange, params); return;
            case "POST /oauth/authorize": authorize(exchange, params); return;
            case "POST /oauth/token": token(exchange, params); return;
            case "POST /api/v1/favorites": syncFavorite(exchange, params, user); return;
            case "GET /api/v1/favorites": favorites(exchange, user); return;
            default:
        }
        if (user == null) {
            send(exchange, 401, message("Please sign in"));
            return;
        }
        switch (route) {
            case "GET /api/v1/users/me": send(exchange, 200, publicUser(user)); return;
            case "POST /api/v1/mosque_times": updateMosqueTime(exchange, params, user); return;
            case "POST /api/v1/mosque_informations": addMosqueInfo(exchange, params); return;
            case "POST /api/v1/mosques": addMosque(exchange, params, user); return;
            case "POST /api/v1/issue_reports": issueReport(exchange, params, user); return;
            default: send(exchange, 404, message("No such call: " + route));
        }
    }

    // ---- app ----

    /** data: 0 this version may no longer be used, 2 a newer one is out, 1 up to date. */
    private void forceUpdate(HttpExchange exchange, JsonObject params) throws IOException {
        JsonObject versions = seed.getAsJsonObject("app_versions");
        // A missing version_code counts as 0. With a minimum of 3 and a latest of 5, for example,
        // version 2 gives 0, version 4 gives 2, and version 5 or above gives 1.
        int version = Integer.parseInt(text(params, "version_code", "0"));
        int data = version < versions.get("minimum").getAsInt() ? 0 : version < versions.get("latest").getAsInt() ? 2 : 1;
        JsonObject body = new JsonObject();
        body.addProperty("data", data);
        send(exchange, 200, body);
    }

    private void saveDevice(HttpExchange exchange, JsonObject params, JsonObject user) throws IOException {
        String deviceId = text(params, "devise_id", "");
        // devise_id and fcm_key must both be present and non-empty; otherwise the answer is 422
        // and nothing is stored.
        if (deviceId.isEmpty() || text(params, "fcm_key", "").isEmpty()) {
            send(exchange, 422, message("devise_id and fcm_key are required"));
            return;
        }
        boolean known = devices.containsKey(deviceId);
        // The device record is a copy of all the params. Posting a known id again replaces the
        // whole record and answers 200 instead of 201, and a device saved without a user gets no
        // user_id.
        JsonObject device = params.deepCopy();
        if (user != null) {
            device.add("user_id", user.get("id"));
        }
        devices.put(deviceId, device);
        JsonObject body = message(known ? "Device updated" : "Device saved");
        body.add("data", device);
        send(exchange, known ? 200 : 201, body);
    }

    private void cities(HttpExchange exchange, JsonObject params) throws IOException {
        // The key is trimmed and lower-cased, then compared as a prefix, so "Hyd " becomes "hyd"
        // and matches "Hyderabad". An empty key matches no city rather than every city, and
        // matches keep their seed order.
        String key = text(params, "city_key", "").trim().toLowerCase();
        JsonArray entries = new JsonArray();
        for (JsonObject city : cities) {
            if (!key.isEmpty() && city.get("name").getAsString().toLowerCase().startsWith(key)) {
                JsonObject entry = new JsonObject();
                entry.add("id", city.get("id"));
                entry.add("city_name", city.get("name"));
                entry.add("state_name", city.get("state"));
                entry.add("country_name", city.get("country"));
                entries.add(entry);
            }
        }
        send(exchange, 200, entries(entries));
    }

    /**
     * With city_id: the city's mosques, their distance measured from latitude/longitude when
     * given, else from the city centre. Without: the mosques near latitude/longitude. Either way
     * nearest first, with the salah times of the place (its nearest city's time zone).
     */
    private void mosqueList(HttpExchange exchange, JsonObject params) throws IOException {
        String cityId = text(params, "city_id", "");
        Double lat = number(params, "latitude");
        Double lng = number(params, "longitude");
        // An unknown city_id is treated like a missing one, so the call then needs both
        // coordinates.
        JsonObject city = cityId.isEmpty() ? null : city(cityId);
        if (city == null && (lat == null || lng == null)) {
            send(exchange, 422, message("city_id or latitude and longitude are required"));
            return;
        }
        // If either coordinate is missing or not numeric, both are taken from the city centre.
        if (lat == null || lng == null) {
            lat = city.get("lat").getAsDouble();
            lng = city.get("lng").getAsDouble();
        }
        // The place supplies the time zone and juma time: the given city, or else the city nearest
        // the point.
        JsonObject place = city != null ? city : nearestCity(lat, lng);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject mosque : mosques.values()) {
            double distance = distanceKm(lat, lng, mosque.get("lat").getAsDouble(), mosque.get("lng").getAsDouble());
            // With a city, a mosque counts when its city_id matches, however far away it is;
            // without one, it counts when it lies within NEAR_KM of the point.
            if (city != null ? mosque.get("city_id").getAsString().equals(cityId) : distance <= NEAR_KM) {
                found.add(mosqueEntry(mosque, distance));
            }
        }
        // Ascending by the rounded distance, so the nearest mosque comes first.
        found.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
        JsonArray entries = new JsonArray();
        found.forEach(entries::add);
        JsonObject body = entries(entries);
        // With a city the times are computed at its centre, even when a point was given; otherwise
        // they are computed at the point.
        double timesLat = city != null ? city.get("lat").getAsDouble() : lat;
        double timesLng = city != null ? city.get("lng").getAsDouble() : lng;
        addSalahTimes(body, place, timesLat, timesLng);
        send(exchange, 200, body);
    }

    private void board(HttpExchange exchange) throws IOException {
        JsonObject body = new JsonObject();
        body.add("boards", seed.get("board"));
        send(exchange, 200, body);
    }

    private void audios(HttpExchange exchange) throws IOException {
        // The URLs are built from the request's Host header, so they point back at whatever host
        // and port the client used; only spaces are escaped in the name.
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/audio/";
        JsonArray audios = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("audios")) {
            String name = element.getAsJsonObject().get("name").getAsString();
            JsonObject audio = new JsonObject();
            audio.addProperty("name", name);
            audio.addProperty("audio_url", host + name.replace(" ", "%20") + ".wav");
            audios.add(audio);
        }
        JsonObject body = new JsonObject();
        body.add("audios", audios);
        send(exchange, 200, body);
    }

    /** A tone of the dua's length and pitch, as a 16-bit mono WAV file. */
    private void sendAudio(HttpExchange exchange, String file) throws IOException {
        for (JsonElement element : seed.getAsJsonArray("audios")) {
            JsonObject audio = element.getAsJsonObject();
            if ((audio.get("name").getAsString() + ".wav").equals(file)) {
                // The file is mono 16-bit PCM at 8000 samples per second, so the byte rate is
                // 16000 and the block align is 2. The RIFF size is 36 plus the data bytes. For
                // example, a 3-second dua has 24000 samples, 48000 data bytes and a RIFF size of
                // 48036.
                int rate = 8000;
                int samples = rate * audio.get("seconds").getAsInt();
                double pitch = audio.get("pitch").getAsDouble();
                ByteArrayOutputStream wav = new ByteArrayOutputStream();
                wav.write("RIFF".getBytes(StandardCharsets.US_ASCII));
                writeLe(wav, 36 + samples * 2, 4);
                wav.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
                writeLe(wav, 16, 4);
                writeLe(wav, 1, 2);
                writeLe(wav, 1, 2);
                writeLe(wav, rate, 4);
                writeLe(wav, rate * 2, 4);
                writeLe(wav, 2, 2);
                writeLe(wav, 16, 2);
                wav.write("data".getBytes(StandardCharsets.US_ASCII));
                writeLe(wav, samples * 2, 4);
                for (int i = 0; i < samples; i++) {
                    // Each sample is a sine of the seed pitch with amplitude 8000. writeLe keeps
                    // the low two bytes, so negative samples come out in two's complement.
                    writeLe(wav, (int) (8000 * Math.sin(2 * Math.PI * pitch * i / rate)), 2);
                }
                sendBytes(exchange, 200, "audio/wav", wav.toByteArray());
                return;
            }
        }
        send(exchange, 404, message("No such audio"));
    }

    // ---- mosques (signed in) ----

    /** A signed-in user's favourites are kept here; without a user they stay on the device. */
    private void syncFavorite(HttpExchange exchange, JsonObject params, JsonObject user) throws IOException {
        // An unknown mosque gives 404 whether or not a user is signed in.
        JsonObject mosque = mosques.get(text(params, "mosque_id", ""));
        if (mosque == null) {
            send(exchange, 404, message("Mosque not found"));
            return;
        }
        // A missing following counts as false, which means unfollow.
        boolean following = params.has("following") && params.get("following").getAsBoolean();
        if (user != null) {
            JsonArray favorites = user.getAsJsonArray("favorites");
            // The id is removed before it is added again, so following twice leaves one copy and
            // unfollowing removes it. Without a user nothing is stored, but the answer is still
            // 200.
            favorites.remove(mosque.get("id"));
            if (following) {
                favorites.add(mosque.get("id"));
            }
        }
        send(exchange, 200, message(mosque.get("name").getAsString() + (following ? " added to your favourites" : " removed from your favourites")));
    }

    /** 204 without a signed-in user: the device's own favourites are all there is. */
    private void favorites(HttpExchange exchange, JsonObject user) throws IOException {
        if (user == null) {
            log("-> 204");
            // A length of -1 sends 204 with no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        JsonArray entries = new JsonArray();
        // No position of the user is known here, so each distance is measured from the centre of
        // the mosque's city.
        for (JsonElement id : user.getAsJsonArray("favorites")) {
            JsonObject mosque = mosques.get(id.getAsString());
            JsonObject city = city(mosque.get("city_id").getAsString());
            entries.add(mosqueEntry(mosque, distanceKm(city.get("lat").getAsDouble(), city.get("lng").getAsDouble(),
                    mosque.get("lat").getAsDouble(), mosque.get("lng").getAsDouble())));
        }
        send(exchange, 200, entries(entries));
    }

    private void updateMosqueTime(HttpExchange exchange, JsonObject params, JsonObject user) throws IOException {
        JsonObject mosque = mosques.get(text(params, "mosque_id", ""));
        // timing must be a JSON object, so only a JSON body can carry it, since form values are
        // always strings.
        if (mosque == null || !params.has("timing") || !params.get("timing").isJsonObject()) {
            send(exchange, 422, message("mosque_id and timing are required"));
            return;
        }
        JsonObject times = mosque.getAsJsonObject("times");
        for (Map.Entry<String, JsonElement> time : params.getAsJsonObject("timing").entrySet()) {
            // Keys are written one by one, so keys that come before an unknown one have already
            // been stored when the 422 is sent.
            if (!times.has(time.getKey())) {
                send(exchange, 422, message("Unknown time " + time.getKey()));
                return;
            }
            times.addProperty(time.getKey(), time.getValue().getAsString());
        }
        mosque.add("updated_by", user.get("full_name"));
        mosque.addProperty("updated_at", LocalDateTime.now(ZoneOffset.UTC).format(STAMP));
        send(exchange, 200, message("Times of " + mosque.get("name").getAsString() + " updated"));
    }

    private void addMosqueInfo(HttpExchange exchange, JsonObject params) throws IOException {
        JsonObject mosque = mosques.get(text(params, "mosque_id", ""));
        // The new text replaces any earlier information, and a text of only spaces is refused.
        String information = text(params, "information", "").trim();
        if (mosque == null || information.isEmpty()) {
            send(exchange, 422, message("mosque_id and information are required"));
            return;
        }
        mosque.addProperty("information", information);
        send(exchange, 200, message("Information added"));
    }

    /** The new mosque belongs to the city nearest to it. */
    private void addMosque(HttpExchange exchange, JsonObject params, JsonObject user) throws IOException {
        String name = text(params, "name", "").trim();
        String address = text(params, "address", "").trim();
        Double lat = number(params, "latitude");
        Double lng = number(params, "longitude");
        if (name.isEmpty() || address.isEmpty() || lat == null || lng == null) {
            send(exchange, 422, message("name, address, latitude and longitude are required"));
            return;
        }
        JsonObject mosque = new JsonObject();
        // The id is stored as a number, and the map key is its string form, so later lookups by
        // mosque_id find it.
        mosque.addProperty("id", nextId++);
        mosque.add("city_id", nearestCity(lat, lng).get("id"));
        mosque.addProperty("name", name);
        mosque.addProperty("lat", lat);
        mosque.addProperty("lng", lng);
        mosque.addProperty("address", address);
        mosque.addProperty("alert_message", "");
        mosque.addProperty("information", "");
        JsonObject times = new JsonObject();
        // A missing time becomes an empty string, so times holds every key that updateMosqueTime
        // will accept later.
        for (String key : new String[]{"fajr", "shurooq", "dhuhr", "asr", "maghrib", "isha", "juma", "juma_2", "eid_1", "eid_2"}) {
            times.addProperty(key, text(params, key, ""));
        }
        mosque.add("times", times);
        mosque.add("updated_by", user.get("full_name"));
        mosque.addProperty("updated_at", LocalDateTime.now(ZoneOffset.UTC).format(STAMP));
        mosques.put(mosque.get("id").getAsString(), mosque);
        JsonObject body = message(name + " added");
        // The entry in the answer has a distance of 0, since no reference point is involved.
        body.add("data", mosqueEntry(mosque, 0));
        send(exchange, 201, body);
    }

    private void issueReport(HttpExchange exchange, JsonObject params, JsonObject user) throws IOException {
        if (!mosques.containsKey(text(params, "mosque_id", "")) || text(params, "issue_type", "").isEmpty()) {
            send(exchange, 422, message("mosque_id and issue_type are required"));
            return;
        }
        // The report keeps every param as sent, plus the reporter's id, for lastReport to read.
        JsonObject report = params.deepCopy();
        report.add("user_id", user.get("id"));
        reports.add(report);
        send(exchange, 201, message("Report received"));
    }

    // ---- users ----

    private void signUp(HttpExchange exchange, JsonObject params) throws IOException {
        String phone = text(params, "phone", "").trim();
        String email = text(params, "email", "").trim();
        String password = text(params, "password", "");
        // The password needs at least 8 characters here, with no upper limit, while confirmOtp
        // allows only 8 to 16.
        if (text(params, "full_name", "").trim().isEmpty() || (phone.isEmpty() && email.isEmpty()) || password.length() < 8) {
            send(exchange, 422, message("Name, phone or e-mail, and a password of 8 characters or more are required"));
            return;
        }
        // Each given login, phone or e-mail, is checked on its own; an empty one is not checked.
        if ((!phone.isEmpty() && user(phone) != null) || (!email.isEmpty() && user(email) != null)) {
            send(exchange, 422, message("An account with this phone or e-mail already exists"));
            return;
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", nextId++);
        user.add("full_name", params.get("full_name"));
        user.addProperty("phone", phone);
        user.addProperty("email", email);
        user.addProperty("country_code", text(params, "country_code", ""));
        user.addProperty("password", password);
        user.addProperty("verified", false);
        user.add("favorites", new JsonArray());
        users.add(user);
        // The account starts unverified with an OTP, and authorize answers 403 with a fresh OTP
        // until confirmOtp succeeds.
        makeOtp(user);
        send(exchange, 201, message("Account created. Enter the OTP sent to you"));
    }

    private void resendOtp(HttpExchange exchange, JsonObject params) throws IOException {
        JsonObject user = user(text(params, "login_id", ""));
        if (user == null) {
            send(exchange, 404, message("User not found"));
            return;
        }
        makeOtp(user);
        send(exchange, 200, message("OTP sent"));
    }

    /** With password the OTP also sets a new password (forgotten password). */
    private void confirmOtp(HttpExchange exchange, JsonObject params) throws IOException {
        JsonObject user = user(text(params, "login_id", ""));
        if (user == null) {
            send(exchange, 404, message("User not found"));
            return;
        }
        // The comparison is an exact string match, so the zero-padded "0042" must be sent as
        // "0042", not "42".
        if (!user.has("otp") || !user.get("otp").getAsString().equals(text(params, "otp", ""))) {
            send(exchange, 401, message("Invalid OTP"));
            return;
        }
        // The null fallback tells an absent password apart from an empty one; an empty password
        // has length 0 and gets 422.
        String password = text(params, "password", null);
        if (password != null && (password.length() < 8 || password.length() > 16)) {
            send(exchange, 422, message("The password must have 8 to 16 characters"));
            return;
        }
        // Removing the OTP makes it work only once.
        user.remove("otp");
        user.addProperty("verified", true);
        if (password != null) {
            user.addProperty("password", password);
        }
        JsonObject body = message(password != null ? "Password changed" : "Account verified");
        body.add("data", publicUser(user));
        send(exchange, 200, body);
    }

    /** Checks the login and binds a one-time code to the PKCE code_challenge. */
    private void authorize(HttpExchange exchange, JsonObject params) throws IOException {
        JsonObject user = user(text(params, "login_id", ""));
        if (user == null) {
            send(exchange, 404, message("User not found"));
            return;
        }
        // Checks run in order: unknown login gives 404, wrong password 401, unverified account 403
        // with a new OTP, and a missing S256 challenge 422.
        if (!user.get("password").getAsString().equals(text(params, "password", ""))) {
            send(exchange, 401, message("Invalid login id or password"));
            return;
        }
        if (!user.get("verified").getAsBoolean()) {
            makeOtp(user);
            send(exchange, 403, message("Your account is not verified. Enter the OTP sent to you"));
            return;
        }
        if (!"S256".equals(text(params, "code_challenge_method", "")) || text(params, "code_challenge", "").isEmpty()) {
            send(exchange, 422, message("code_challenge with method S256 is required"));
            return;
        }
        JsonObject grant = new JsonObject();
        grant.add("user_id", user.get("id"));
        grant.add("code_challenge", params.get("code_challenge"));
        grant.addProperty("redirect_uri", text(params, "redirect_uri", ""));
        // 24 random bytes give a 32-character base64url code.
        String code = randomToken();
        codes.put(code, grant);
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        send(exchange, 200, body);
    }

    /** The code_verifier's SHA-256, base64url without padding, must equal the code_challenge. */
    private void token(HttpExchange exchange, JsonObject params) throws IOException {
        // The code is removed before any check, so a failed exchange also uses it up.
        JsonObject grant = codes.remove(text(params, "code", ""));
        // The redirect_uri must equal the one given to authorize, which is an empty string when
        // both are absent.
        if (grant == null || !"authorization_code".equals(text(params, "grant_type", ""))
                || !grant.get("redirect_uri").getAsString().equals(text(params, "redirect_uri", ""))
                || !grant.get("code_challenge").getAsString().equals(s256(text(params, "code_verifier", "")))) {
            send(exchange, 401, message("The authorization grant is invalid"));
            return;
        }
        JsonObject user = null;
        for (JsonObject u : users) {
            // Ids are compared as JSON elements, and when several users match, the last one wins.
            if (u.get("id").equals(grant.get("user_id"))) {
                user = u;
            }
        }
        String accessToken = randomToken();
        tokens.put(accessToken, user);
        JsonObject body = new JsonObject();
        body.addProperty("access_token", accessToken);
        body.addProperty("token_type", "bearer");
        body.addProperty("expires_in", 7200);
        body.addProperty("created_at", System.currentTimeMillis() / 1000);
        // The refresh token is random and is not stored anywhere.
        body.addProperty("refresh_token", randomToken());
        send(exchange, 200, body);
    }

    static String s256(String verifier) {
        try {
            // The verifier's ASCII bytes are hashed, which matches how authorize stores the
            // challenge in token().
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void makeOtp(JsonObject user) {
        // Draws a number from 0 to 9999, zero-padded to four digits, so 42 becomes "0042"; each
        // call replaces the user's earlier OTP.
        String otp = String.format("%04d", random.nextInt(10000));
        user.addProperty("otp", otp);
        log("OTP for " + user.get("phone").getAsString() + " " + user.get("email").getAsString() + ": " + otp);
    }

    /** The most recent issue report received, as its reviewers would read it. */
    public synchronized JsonObject lastReport() {
        // There must be at least one report, or the list index is out of range.
        return reports.get(reports.size() - 1);
    }

    /** The most recent OTP made for this phone or e-mail, as the SMS would tell it. */
    public synchronized String otpFor(String loginId) {
        JsonObject user = user(loginId);
        // Returns null for an unknown login and for a user with no pending OTP.
        return user == null || !user.has("otp") ? null : user.get("otp").getAsString();
    }

    private JsonObject user(String loginId) {
        for (JsonObject user : users) {
            // Phone must match exactly, e-mail in any case; an empty loginId never matches, so
            // users with an empty phone or e-mail are not found by "". The first match wins.
            if (!loginId.isEmpty() && (loginId.equals(user.get("phone").getAsString()) || loginId.equalsIgnoreCase(user.get("email").getAsString()))) {
                return user;
            }
        }
        return null;
    }

    private JsonObject currentUser(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // The scheme is matched in any case, so "Bearer abc" and "bearer abc" both work, and the
        // token is trimmed.
        if (authorization == null || !authorization.toLowerCase().startsWith("bearer ")) {
            return null;
        }
        return tokens.get(authorization.substring("bearer ".length()).trim());
    }

    private JsonObject publicUser(JsonObject user) {
        JsonObject body = new JsonObject();
        // Only these keys are copied, so password, otp, verified and favorites never leave the
        // server.
        for (String key : new String[]{"id", "full_name", "phone", "email", "country_code"}) {
            body.add(key, user.get(key));
        }
        return body;
    }

    // ---- places and times ----

    private JsonObject city(String id) {
        for (JsonObject city : cities) {
            if (city.get("id").getAsString().equals(id)) {
                return city;
            }
        }
        return null;
    }

    private JsonObject nearestCity(double lat, double lng) {
        JsonObject nearest = null;
        for (JsonObject city : cities) {
            // A city replaces the current one only when it is strictly nearer, so on a tie the
            // earlier city stays; with no cities the result is null.
            if (nearest == null || distanceKm(lat, lng, city.get("lat").getAsDouble(), city.get("lng").getAsDouble())
                    < distanceKm(lat, lng, nearest.get("lat").getAsDouble(), nearest.get("lng").getAsDouble())) {
                nearest = city;
            }
        }
        return nearest;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Haversine distance on a sphere with a radius of 6371 km; two points 0.1 degree of
        // latitude apart come out at about 11.1 km.
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonObject mosqueEntry(JsonObject mosque, double distance) {
        JsonObject entry = new JsonObject();
        entry.add("id", mosque.get("id"));
        entry.add("name", mosque.get("name"));
        // Coordinates go out as strings, while distance goes out as a number.
        entry.addProperty("latitude", mosque.get("lat").getAsString());
        entry.addProperty("longitude", mosque.get("lng").getAsString());
        entry.add("address", mosque.get("address"));
        entry.add("alert_message", mosque.get("alert_message"));
        // Rounded to two decimals, so 12.3456 becomes 12.35.
        entry.addProperty("distance", Math.round(distance * 100) / 100.0);
        // mosque_information is present only when the mosque has non-empty information.
        if (!mosque.get("information").getAsString().isEmpty()) {
            JsonObject information = new JsonObject();
            information.add("information", mosque.get("information"));
            entry.add("mosque_information", information);
        }
        // A deep copy keeps updated_by and updated_at from being written into the stored times.
        JsonObject time = mosque.getAsJsonObject("times").deepCopy();
        time.add("updated_by", mosque.get("updated_by"));
        time.add("updated_at", mosque.get("updated_at"));
        entry.add("mosque_time", time);
        return entry;
    }

    /**
     * Adds today's salah times of the place ("salat_times", "sunrise", "sunset"), the coming
     * days' times ("upcoming") and the banners. Times are "HH:mm" in the city's time zone.
     */
    private void addSalahTimes(JsonObject body, JsonObject city, double lat, double lng) {
        ZoneId zone = ZoneId.of(city.get("zone").getAsString());
        // today is taken in the city's zone, so it can differ from the server's own date near
        // midnight.
        LocalDate today = LocalDate.now(zone);
        Coordinates coordinates = new Coordinates(lat, lng);
        JsonArray upcoming = new JsonArray();
        for (int i = 0; i < UPCOMING_DAYS; i++) {
            LocalDate day = today.plusDays(i);
            // The two runs differ only in madhab, and the Shafi run is used only for asr_shafi.
            PrayerTimes hanafi = prayerTimes(coordinates, day, Madhab.HANAFI);
            PrayerTimes shafi = prayerTimes(coordinates, day, Madhab.SHAFI);
            JsonObject times = new JsonObject();
            times.addProperty("date", day.toString());
            times.addProperty("fajr", clock(hanafi.fajr, zone));
            times.addProperty("dhuhr", clock(hanafi.dhuhr, zone));
            times.addProperty("asr", clock(hanafi.asr, zone));
            times.addProperty("asr_shafi", clock(shafi.asr, zone));
            times.addProperty("maghrib", clock(hanafi.maghrib, zone));
            times.addProperty("isha", clock(hanafi.isha, zone));
            // Day 0 also fills salat_times, which drops the date and adds shurooq and the city's
            // juma; sunset reports the maghrib time.
            if (i == 0) {
                JsonObject salatTimes = times.deepCopy();
                salatTimes.remove("date");
                salatTimes.addProperty("shurooq", clock(hanafi.sunrise, zone));
                salatTimes.add("juma", city.get("juma"));
                body.add("salat_times", salatTimes);
                body.addProperty("sunrise", clock(hanafi.sunrise, zone));
                body.addProperty("sunset", clock(hanafi.maghrib, zone));
            }
            upcoming.add(times);
        }
        body.add("upcoming", upcoming);
        body.add("banners", seed.get("banners"));
    }

    private static PrayerTimes prayerTimes(Coordinates coordinates, LocalDate day, Madhab madhab) {
        CalculationParameters parameters = CalculationMethod.MUSLIM_WORLD_LEAGUE.getParameters();
        parameters.madhab = madhab;
        return new PrayerTimes(coordinates, new DateComponents(day.getYear(), day.getMonthValue(), day.getDayOfMonth()), parameters);
    }

    private static String clock(Date date, ZoneId zone) {
        // The instant is shown as a wall-clock time in the zone, for example "04:12".
        return date.toInstant().atZone(zone).format(HH_MM);
    }

    // ---- HTTP ----

    /** Query parameters, then a JSON or form body, in one object. */
    private static JsonObject params(HttpExchange exchange) throws IOException {
        JsonObject params = new JsonObject();
        // The query is read first and the body second, so a body key overwrites a query key with
        // the same name.
        addForm(params, exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        // A JSON body keeps its value types, such as the timing object and the following boolean;
        // any other content type, or a blank body, is read as a form of strings.
        if (type != null && type.startsWith("application/json") && !body.isBlank()) {
            JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> params.add(e.getKey(), e.getValue()));
        } else {
            addForm(params, body);
        }
        return params;
    }

    private static void addForm(JsonObject params, String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            // A pair without "=" gets an empty value, and URLDecoder turns "+" into a space.
            params.addProperty(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static String text(JsonObject params, String key, String fallback) {
        // An absent key or a JSON null both give the fallback.
        return params.has(key) && !params.get(key).isJsonNull() ? params.get(key).getAsString() : fallback;
    }

    private static Double number(JsonObject params, String key) {
        try {
            // A missing value and a non-numeric one both give null, so a latitude of "abc" counts
            // as no latitude.
            return Double.parseDouble(text(params, key, ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String randomToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static JsonObject message(String text) {
        JsonObject body = new JsonObject();
        body.addProperty("message", text);
        return body;
    }

    private static JsonObject entries(JsonArray entries) {
        JsonObject body = new JsonObject();
        body.add("entries", entries);
        return body;
    }

    private static void writeLe(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            // Writes little-endian, lowest byte first: 16000 (0x3E80) written as 4 bytes becomes
            // 80 3E 00 00.
            out.write((value >> (8 * i)) & 0xff);
        }
    }

    private static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    private static void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        log("-> " + code + " " + body);
        sendBytes(exchange, code, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // Sending the length up front sets Content-Length, and closing the body stream ends the
        // exchange.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
