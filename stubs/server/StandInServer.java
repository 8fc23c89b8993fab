/*
 * Stand-in for the watch vendor's HTTP server, which cannot be had: one small in-memory server that
 * answers every endpoint of httpservice/API.java and Download_API.java, the data-privacy module's
 * account calls (/v1.0/account/verify, /v1.0/account/unregister), QuestionnaireManager's survey
 * calls and a store page for AppUpdateFragment's version check. Users, codes, kids, contacts,
 * fences, watch configs, locations, notifications, files and authorizations live in memory only.
 * Errors come as the app reads them: HTTP 200 with error_id / error_field / error_msg.
 * Standalone: java server.StandInServer <port>. Tests: new StandInServer(0).start(), port(), stop().
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class StandInServer {
    private static final Gson GSON = new Gson();
    private static final String OAUTH = "/v1.0/tps/oauth/manage/";
    private static final int PAGE = 20;
    /**
     * Seconds from a confirmed unregister until the account is gone (the app's texts say 30 days);
     * a run shortens it with -DdeletionGrace=SECONDS.
     */
    public static long deletionGrace = Long.getLong("deletionGrace", 30 * 86400);

    interface Route {
        Object run(Call c);
    }

    /** An answer with error_id != 0; ids of 400 and more are sent as that HTTP status, bodiless. */
    static class Fail extends RuntimeException {
        final int id;
        final String field;

        Fail(int id, String field, String msg) {
            super(msg);
            this.id = id;
            this.field = field;
        }
    }

    /** One request: its query, its JSON body and the session (uid is null for an unknown token). */
    class Call {
        final HttpExchange ex;
        final String method, path;
        final Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        byte[] raw;
        String token = "", uid;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            String rq = ex.getRequestURI().getRawQuery();
            if (rq != null) {
                for (String kv : rq.split("&")) {
                    int i = kv.indexOf('=');
                    query.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
                }
            }
            raw = ex.getRequestBody().readAllBytes();
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                body = new JsonParser().parse(text).getAsJsonObject();
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null) {
                for (String part : auth.split(";")) {
                    if (part.trim().startsWith("token=")) token = part.trim().substring(6);
                }
            }
            uid = tokens.get(token);
        }

        String q(String key) {
            String v = query.get(key);
            return v == null ? "" : v;
        }

        String b(String key) {
            return str(body, key);
        }

        JsonObject user() {
            return uid == null ? null : users.get(uid);
        }
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();   // user_id -> user
    private final Map<String, String> tokens = new HashMap<>();            // session token -> user_id
    private final Map<String, String> resetTokens = new HashMap<>();       // phone reset token -> user_id
    private final Map<String, String> codes = new HashMap<>();             // email or phone -> last code
    private final Map<String, JsonObject> kids = new LinkedHashMap<>();    // kid_id -> kid
    private final List<JsonObject> informs = new ArrayList<>();            // oldest first, one per user
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final Map<String, JsonObject> clients = new HashMap<>();       // user_id -> {cid -> client}
    private final Map<String, String> sids = new HashMap<>();              // privacy sid -> user_id
    private final Map<String, JsonObject> surveys = new HashMap<>();       // user_id -> last answer
    private final JsonArray dangers = new JsonArray();
    private final Random random = new Random();
    private String storeVersion = "1.0";
    private JsonObject reminder = new JsonObject();                       // the app reminder (none)
    private String base;
    private boolean standalone;   // then the codes "sent" are printed
    private int seq = 1000;
    private long lastInformTime;

    public StandInServer(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } finally {
                ex.close();
            }
        });
        userRoutes();
        kidRoutes();
        otherRoutes();
    }

    public StandInServer start() {
        http.start();
        base = "http://127.0.0.1:" + port();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.standalone = true;
        server.start();
        System.out.println("StandInServer listening on http://127.0.0.1:" + server.port());
    }

    // ---- for tests ----

    /** The last code sent to this email or phone (after an email password reset: the new password). */
    public synchronized String lastCode(String emailOrPhone) {
        return codes.get(emailOrPhone);
    }

    /** The live record of a user, by user_id or username (null if none). */
    public synchronized JsonObject user(String idOrName) {
        return users.containsKey(idOrName) ? users.get(idOrName) : userBy("username", idOrName);
    }

    /** The live record of a kid, by kid_id or IMEI; status fields power, online, sleeping... can be set on it. */
    public synchronized JsonObject kid(String idOrImei) {
        return kids.containsKey(idOrImei) ? kids.get(idOrImei) : kidByImei(idOrImei);
    }

    /** A notification for each user of the kid; returns the inform_id of the last copy. */
    public synchronized String addNotification(String kidId, String type, String title, String text) {
        lastInformTime = Math.max(now(), lastInformTime + 1);
        String id = null;
        for (JsonElement e : kids.get(kidId).getAsJsonArray("contacts")) {
            String uid = str(e.getAsJsonObject(), "user_id");
            if (uid.isEmpty()) continue;
            id = id();
            informs.add(obj("inform_id", id, "uid", uid, "kid", kidId, "type", type, "title", title,
                    "text", text, "time", lastInformTime, "unread", true, "status", ""));
        }
        return id;
    }

    /** A position fix reported by the kid's watch, now. */
    public synchronized void reportLocation(String kidId, double lat, double lng, int radius, String desc) {
        kids.get(kidId).getAsJsonArray("locations").add(obj("time", now(), "loc_type", 1,
                "location", Arrays.asList(lat, lng), "radius", radius, "location_desc", desc));
    }

    /** The version the store page shows. */
    public synchronized void setStoreVersion(String version) {
        storeVersion = version;
    }

    /** The app reminder handed out from now on (seconds; type 0: none to show). */
    public synchronized void setReminder(int type, long start, long end, String text) {
        reminder = obj("type", type, "start_time", start, "end_time", end, "reminder", text);
    }

    /** Offers a new firmware to the kid's watch. */
    public synchronized void offerWatchVersion(String kidId, long sw, String desc) {
        kids.get(kidId).add("new_version", obj("sw", sw, "hw", 1, "desc", desc, "time", now(), "size", 1024));
    }

    /** The watch's upgrade progress (percent, negative = failed); at 100 the new firmware is current. */
    public synchronized void setUpgradeProgress(String kidId, int percent) {
        JsonObject kid = kids.get(kidId);
        kid.addProperty("upgrade", String.valueOf(percent));
        if (percent == 100 && kid.has("new_version")) kid.add("current_version", kid.remove("new_version"));
    }

    /** A third-party client that the user authorized for all of the user's watches. */
    public synchronized void addAuthorization(String userId, String cid, String name, int accessType, boolean expired) {
        JsonObject devices = new JsonObject();
        for (JsonObject kid : kidsOf(userId)) devices.addProperty(str(kid, "watch_imei"), true);
        clientsOf(userId).add(cid, obj("cid", cid, "name", name, "access_type", accessType, "expired", expired,
                "devices", devices));
    }

    public synchronized void addDanger(String name, double lat, double lng, String imageURL, String webURL) {
        dangers.add(obj("name", name, "location", obj("lat", lat, "lng", lng), "imageURL", imageURL, "webURL", webURL));
    }

    // ---- dispatch ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            purge();
            Call c = new Call(ex);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host != null) base = "http://" + host;
            String key = c.method + " " + c.path;
            boolean oauth = c.path.startsWith(OAUTH);
            Route r = routes.containsKey(key) ? routes.get(key) : oauth ? this::oauth : this::file;
            if ((oauth || routes.containsKey(key) && !open.contains(key)) && c.uid == null) {
                throw fail(5, "token");
            }
            Object out = r.run(c);
            if (out instanceof JsonObject) {
                JsonObject o = (JsonObject) out;
                if (!o.has("error_id")) o.addProperty("error_id", 0);
                reply(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof String) {
                reply(ex, 200, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Fail f) {
            if (f.id >= 400) {
                reply(ex, f.id, "text/plain", new byte[0]);
            } else {
                JsonObject o = obj("error_id", f.id, "error_field", f.field, "error_msg", f.getMessage());
                reply(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
    }

    private void on(String key, Route r) {
        routes.put(key, r);
    }

    /** A route that also answers without a session. */
    private void open(String key, Route r) {
        routes.put(key, r);
        open.add(key);
    }

    // ---- users ----

    private void userRoutes() {
        open("POST /user/register", c -> {
            String email = c.b("email"), phone = c.b("phone");
            if (userBy("username", c.b("username")) != null) throw fail(7, "username");
            if (userBy("email", email) != null) throw fail(7, "email");
            if (userBy("phone", phone) != null) throw fail(7, "phone");
            if (!codeOk(email.isEmpty() ? phone : email, c.b("vcode"))) throw fail(4, "vcode");
            JsonObject u = obj("user_id", id(), "username", c.b("username"), "password", c.b("password"),
                    "email", email, "phone", phone, "lang", c.b("language"), "reset_password", false);
            users.put(str(u, "user_id"), u);
            return session(u);
        });
        open("POST /user/login", c -> {
            String name = c.b("username");
            JsonObject u = userBy("username", name);
            if (u == null) u = userBy("email", name);
            if (u == null) u = userBy("phone", name);
            if (u == null) throw fail(6, "username");
            if (!str(u, "password").equals(c.b("password"))) throw fail(6, "password");
            if (u.has("disabled")) throw fail(5, "username");
            return session(u);
        });
        open("POST /user/email/confirm", c -> {
            JsonObject owner = userBy("email", c.b("email"));
            if (c.b("username").isEmpty()) {
                if (owner != null) throw fail(7, "email");
            } else if (owner == null || !c.b("username").equals(str(owner, "username"))) {
                throw fail(5, "email");
            }
            return issueCode(c.b("email"));
        });
        open("POST /user/phone/confirm", c -> {
            String phone = c.b("phone");
            if (c.b("username").isEmpty()) {
                if (userBy("phone", phone) != null) throw fail(7, "phone");
            } else {
                JsonObject u = userBy("username", c.b("username"));
                if (u == null) throw fail(6, "username");
                if (!phone.equals(str(u, "phone"))) throw fail(5, "phone");
            }
            return issueCode(phone);
        });
        open("POST /user/password/reset", c -> {
            String email = c.b("email"), phone = c.b("phone"), name = c.b("username");
            if (!email.isEmpty()) {
                // The new password goes "by mail": lastCode(email) reads it; login then asks to set one.
                JsonObject u = userBy("email", email);
                if (u == null || !name.isEmpty() && !name.equals(str(u, "username"))) throw fail(5, "email");
                String password = digits(8);
                codes.put(email, password);
                if (standalone) System.out.println("new password for " + email + ": " + password);
                u.addProperty("password", password);
                u.addProperty("reset_password", true);
                return new JsonObject();
            }
            JsonObject u = userBy("username", name);
            if (u == null || !phone.equals(str(u, "phone"))) throw fail(5, "phone");
            if (!codeOk(phone, c.b("vcode"))) throw fail(5, "vcode");
            String token = UUID.randomUUID().toString();
            resetTokens.put(token, str(u, "user_id"));
            return obj("access_token", token, "expired", now() + 3600);
        });
        // Open: after a phone reset the reset token (header or body) stands for the session.
        open("POST /user/password/change", c -> {
            String reset = null;
            for (String t : new String[]{c.token, c.b("token"), c.b("access_token")}) {
                if (reset == null) reset = resetTokens.remove(t);
            }
            JsonObject u = reset != null ? users.get(reset) : c.user();
            if (u == null) throw fail(5, "token");
            if (reset == null && !str(u, "password").equals(c.b("old_password"))) throw fail(5, "password");
            u.addProperty("password", c.b("new_password"));
            u.addProperty("reset_password", false);
            return new JsonObject();
        });
        on("POST /user/email/change", c -> {
            JsonObject u = c.user(), owner = userBy("email", c.b("email"));
            if (!str(u, "password").equals(c.b("password"))) throw fail(5, "password");
            if (!codeOk(c.b("email"), c.b("vcode"))) throw fail(4, "vcode");
            if (owner != null && owner != u) throw fail(7, "email");
            u.addProperty("email", c.b("email"));
            return new JsonObject();
        });
        on("POST /user/check_pass", c -> {
            if (!str(c.user(), "password").equals(c.b("password"))) throw fail(5, "password");
            return new JsonObject();
        });
        on("POST /user/set_device", c -> {
            c.user().addProperty("device_id", bool(c.body, "remove") ? "" : c.b("device_id"));
            c.user().addProperty("device_type", c.b("type"));
            return new JsonObject();
        });
        on("POST /user/lang", c -> {
            c.user().addProperty("lang", c.b("lang"));
            return new JsonObject();
        });
        on("POST /user/logout", c -> {
            tokens.remove(c.token);
            return new JsonObject();
        });
        // Open for the "name taken" check by username; by user_id it needs the session.
        open("GET /user/info", c -> {
            JsonObject u;
            if (!c.q("username").isEmpty()) {
                u = userBy("username", c.q("username"));
                if (u == null) throw fail(6, "username");
            } else {
                if (c.uid == null) throw fail(5, "token");
                u = users.get(c.q("user_id").isEmpty() ? c.uid : c.q("user_id"));
                if (u == null) throw fail(6, "user_id");
            }
            return pick(u, "user_id", "username", "email", "phone");
        });
        on("GET /user/refresh_token", c -> {
            tokens.remove(c.token);
            String token = UUID.randomUUID().toString();
            tokens.put(token, c.uid);
            return obj("access_token", token, "expire", String.valueOf(now() + 30 * 86400));
        });
        on("POST /user/check_imei", c -> {
            String imei = c.b("imei");
            if (!imei.matches("\\d{15}")) throw fail(7, "imei");
            if (kidByImei(imei) != null) throw fail(6, "imei");
            // Without no_vcode the code that the watch shows must come along; none is issued here.
            if (!bool(c.body, "no_vcode") && !codeOk(imei, c.b("vcode"))) throw fail(4, "vcode");
            return new JsonObject();
        });
    }

    private JsonObject session(JsonObject u) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, str(u, "user_id"));
        return obj("user_id", str(u, "user_id"), "access_token", token,
                "reset_password", bool(u, "reset_password"), "account_expired_time", num(u, "account_expired_time"));
    }

    private JsonObject issueCode(String emailOrPhone) {
        // The code is only kept in codes and printed when standalone; a real verification service
        // sends it to the phone or mailbox, which here receives nothing.
        codes.put(emailOrPhone, digits(6));
        if (standalone) System.out.println("code for " + emailOrPhone + ": " + codes.get(emailOrPhone));
        return obj("expire", now() + 600);
    }

    private boolean codeOk(String emailOrPhone, String code) {
        return !code.isEmpty() && code.equals(codes.get(emailOrPhone));
    }

    // ---- kids, contacts, watch ----

    private void kidRoutes() {
        on("POST /kid/add", c -> {
            String imei = c.b("watch_imei"), id = id();
            if (!imei.matches("\\d{15}")) throw fail(7, "watch_imei");
            if (kidByImei(imei) != null) throw fail(6, "watch_imei");
            JsonArray contacts = new JsonArray();
            contacts.add(contact(c.uid, str(c.user(), "username"), c.b("phone"), c.b("relationship"), c.b("user_profile")));
            checkContacts(contacts);
            JsonObject kid = pick(c.body, "profile", "nickname", "watch_imei", "birthday", "gender", "height", "weight",
                    "location_icon", "watch_number", "timezone", "lang");
            String lang = c.b("lang").isEmpty() ? "en" : c.b("lang");
            kid.addProperty("kid_id", id);
            kid.addProperty("admin", c.uid);
            kid.add("contacts", contacts);
            kid.add("config", obj("period", 600, "loc_mode", "normal", "sleep", false, "sleep_time", new JsonArray(),
                    "mute", false, "mute_time", new JsonArray(), "vibrate", false, "watch_number", c.b("watch_number"),
                    "emergency_number", "", "ring", "1", "timezone", num(c.body, "timezone"), "hour24", true,
                    "lang", lang, "dst", false, "low_power", false, "roaming", false));
            kid.add("languages", GSON.toJsonTree(Collections.singletonList(lang)));
            kid.add("features", new JsonArray());
            kid.add("fences", new JsonArray());
            kid.add("locations", new JsonArray());
            // Fixed starting status: firmware 1 on hardware 1, full power, offline; a real watch
            // reports its own firmware, battery and connection, while here only a test changes
            // them.
            kid.add("current_version", obj("sw", 1, "hw", 1, "desc", "", "time", now(), "size", 0));
            kid.addProperty("upgrade", "");
            kid.addProperty("power", 100);
            kid.addProperty("online", false);
            kids.put(id, kid);
            return obj("kid_id", id);
        });
        on("POST /kid/delete", c -> {
            JsonObject kid = kidOf(c, c.b("kid_id"));
            if (c.uid.equals(str(kid, "admin"))) {
                kids.remove(str(kid, "kid_id"));
            } else {
                kid.getAsJsonArray("contacts").remove(contactOf(kid, c.uid));
            }
            return new JsonObject();
        });
        on("POST /kid/update", c -> {
            JsonObject kid = kidOf(c, c.b("kid_id"));
            JsonArray contacts = copy(kid.get("contacts")).getAsJsonArray();
            for (JsonElement e : contacts) {
                if (!c.uid.equals(str(e.getAsJsonObject(), "user_id"))) continue;
                for (String k : new String[]{"phone", "relationship"}) if (c.body.has(k)) e.getAsJsonObject().addProperty(k, c.b(k));
            }
            checkContacts(contacts);
            kid.add("contacts", contacts);
            for (String k : new String[]{"profile", "nickname", "birthday", "gender", "height", "weight",
                    "watch_number", "location_icon", "lang", "timezone"}) {
                if (c.body.has(k)) kid.add(k, c.body.get(k));
            }
            return new JsonObject();
        });
        on("GET /kid/info", c -> {
            JsonObject kid = c.q("imei").isEmpty() ? kids.get(c.q("kid_id")) : kidByImei(c.q("imei"));
            if (kid == null) throw fail(6, "kid_id");
            return kidView(kid, c.uid);
        });
        on("GET /kid/list", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject kid : kidsOf(c.uid)) list.add(kidView(kid, c.uid));
            return obj("kids", list);
        });
        on("GET /kid/status", c -> {
            JsonArray list = new JsonArray();
            List<JsonObject> some = c.q("kid_id").isEmpty() ? kidsOf(c.uid) : Collections.singletonList(kidOf(c, c.q("kid_id")));
            for (JsonObject kid : some) {
                JsonObject s = pick(kid, "kid_id", "power", "sleeping", "step", "mileage", "calorie");
                s.add("roaming", kid.getAsJsonObject("config").get("roaming"));
                JsonObject loc = lastLocation(kid);
                if (loc != null) for (Map.Entry<String, JsonElement> e : loc.entrySet()) s.add(e.getKey(), e.getValue());
                list.add(s);
            }
            return obj("status", list);
        });
        on("GET /kid/online_status", c -> pick(kidOf(c, c.q("kid_id")), "kid_id", "online"));
        on("GET /kid/location", c -> {
            JsonObject loc = lastLocation(kidOf(c, c.q("kid_id")));
            return loc == null ? new JsonObject() : copy(loc).getAsJsonObject();
        });
        on("GET /kid/locations", c -> {
            JsonObject kid = kidOf(c, c.q("kid_id"));
            long from = Long.parseLong(c.q("start_time")), to = Long.parseLong(c.q("end_time"));
            JsonArray list = new JsonArray();
            for (JsonElement e : kid.getAsJsonArray("locations")) {
                long t = num(e.getAsJsonObject(), "time");
                if (t >= from && t <= to) list.add(e);
            }
            return obj("kid_id", str(kid, "kid_id"), "locations", list);
        });
        on("GET /kid/get_fence", c -> {
            JsonObject kid = kidOf(c, c.q("kid_id"));
            return obj("kid_id", str(kid, "kid_id"), "fences", kid.get("fences"));
        });
        on("POST /kid/set_fence", c -> {
            JsonObject kid = kidOf(c, c.b("kid_id"));
            if (c.body.has("fences")) {
                kid.add("fences", c.body.get("fences"));
            } else {
                for (JsonElement e : kid.getAsJsonArray("fences")) {
                    e.getAsJsonObject().addProperty("disabled", bool(c.body, "disabled"));
                }
            }
            return new JsonObject();
        });
        // Contacts: entry 0 is the admin; entries with a user_id are the app users following the kid,
        // the others are the watch's own phone book. A kid's list is readable before following it.
        on("GET /kid/contacts/list", c -> {
            JsonObject kid = kids.get(c.q("kid_id"));
            if (kid == null) throw fail(6, "kid_id");
            JsonArray list = new JsonArray();
            for (JsonElement e : kid.getAsJsonArray("contacts")) {
                JsonObject o = copy(e).getAsJsonObject();
                o.addProperty("profile_url", url(str(o, "profile")));
                list.add(o);
            }
            return obj("kid_id", str(kid, "kid_id"), "contacts", list);
        });
        on("POST /kid/contacts/add", c -> {
            JsonObject kid = kids.get(c.b("kid_id"));
            if (kid == null) throw fail(6, "kid_id");
            if (contactOf(kid, c.uid) != null) throw fail(7, "user_id");
            JsonArray contacts = copy(kid.get("contacts")).getAsJsonArray();
            contacts.add(contact(c.uid, str(c.user(), "username"), c.b("phone"), c.b("relationship"), c.b("profile")));
            checkContacts(contacts);
            kid.add("contacts", contacts);
            return new JsonObject();
        });
        on("POST /kid/contacts/set", c -> {
            JsonObject kid = kidOf(c, c.b("kid_id"));
            JsonArray contacts = copy(kid.get("contacts")).getAsJsonArray();
            for (JsonElement e : contacts) {
                if (c.uid.equals(str(e.getAsJsonObject(), "user_id"))) {
                    for (String k : new String[]{"phone", "relationship", "profile"}) e.getAsJsonObject().addProperty(k, c.b(k));
                }
            }
            checkContacts(contacts);
            kid.add("contacts", contacts);
            return new JsonObject();
        });
        on("POST /kid/contacts/update", c -> {
            JsonObject kid = kidOf(c, c.b("kid_id"));
            if (!c.uid.equals(str(kid, "admin"))) throw fail(5, "user_id");
            JsonArray contacts = new JsonArray();
            for (JsonElement e : c.body.getAsJsonArray("contacts")) {
                JsonObject o = e.getAsJsonObject();
                contacts.add(contact(str(o, "user_id"), str(o, "username"), str(o, "phone"), str(o, "relationship"), str(o, "profile")));
            }
            checkContacts(contacts);
            kid.add("contacts", contacts);
            return new JsonObject();
        });
        on("POST /kid/contacts/admin", c -> {
            JsonObject kid = kidOf(c, c.b("kid_id"));
            String to = c.b("user_id");
            if (!c.uid.equals(str(kid, "admin"))) throw fail(5, "user_id");
            JsonArray contacts = kid.getAsJsonArray("contacts");
            for (int i = 1; i < contacts.size(); i++) {
                if (!to.isEmpty() && to.equals(str(contacts.get(i).getAsJsonObject(), "user_id"))) {
                    contacts.set(0, contacts.set(i, contacts.get(0)));
                    kid.addProperty("admin", to);
                    return new JsonObject();
                }
            }
            throw fail(6, "user_id");
        });
        on("GET /watch/get_config", c -> {
            JsonObject kid = kidOf(c, c.q("kid_id"));
            return obj("kid_id", str(kid, "kid_id"), "config", kid.get("config"), "languages", kid.get("languages"),
                    "features", kid.get("features"));
        });
        on("POST /watch/set_config", c -> {
            JsonObject config = kidOf(c, c.b("kid_id")).getAsJsonObject("config");
            for (Map.Entry<String, JsonElement> e : c.body.getAsJsonObject("config").entrySet()) config.add(e.getKey(), e.getValue());
            return new JsonObject();
        });
        on("GET /watch/get_version", c -> {
            JsonObject kid = kidOf(c, c.q("kid_id"));
            String status = str(kid, "upgrade");
            return obj("current_version", kid.get("current_version"), "new_version", kid.get("new_version"),
                    "status", "100".equals(status) ? "" : status);
        });
        on("GET /watch/upgrade_status", c -> {
            JsonObject kid = kidOf(c, c.q("kid_id"));
            return obj("kid_id", str(kid, "kid_id"), "status", str(kid, "upgrade"));
        });
        on("POST /watch/upgrade", c -> {
            JsonObject kid = kidOf(c, c.b("kid_id"));
            if (bool(c.body, "stop")) {
                kid.addProperty("upgrade", "");
            } else {
                if (!kid.has("new_version")) throw fail(5, "kid_id");
                kid.addProperty("upgrade", "0");
            }
            return new JsonObject();
        });
    }

    private JsonObject kidView(JsonObject kid, String uid) {
        JsonObject v = pick(kid, "kid_id", "profile", "nickname", "watch_number", "watch_imei", "gender", "height",
                "weight", "location_icon", "birthday", "admin");
        JsonObject me = contactOf(kid, uid), loc = lastLocation(kid);
        v.addProperty("profile_url", url(str(kid, "profile")));
        v.addProperty("phone", me == null ? "" : str(me, "phone"));
        v.addProperty("relationship", me == null ? "" : str(me, "relationship"));
        if (loc != null) for (Map.Entry<String, JsonElement> e : loc.entrySet()) v.add(e.getKey(), e.getValue());
        return v;
    }

    private static JsonObject contact(String uid, String username, String phone, String relationship, String profile) {
        return obj("user_id", uid, "username", username, "phone", phone, "relationship", relationship, "profile", profile);
    }

    /** A relationship or a phone may appear once per kid; a phone is "+" and 4 to 19 digits. */
    private void checkContacts(JsonArray contacts) {
        Set<String> relationships = new HashSet<>(), phones = new HashSet<>();
        for (JsonElement e : contacts) {
            String r = str(e.getAsJsonObject(), "relationship"), p = str(e.getAsJsonObject(), "phone");
            if (!r.isEmpty() && !relationships.add(r)) throw fail(7, "relationship");
            if (!p.isEmpty() && (!p.matches("\\+?[0-9]{4,19}") || !phones.add(p))) throw fail(7, "phone");
        }
    }

    private JsonObject contactOf(JsonObject kid, String uid) {
        for (JsonElement e : kid.getAsJsonArray("contacts")) {
            if (uid != null && uid.equals(str(e.getAsJsonObject(), "user_id"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The kid, when the session's user is one of its contacts; else error 6 (kid not found). */
    private JsonObject kidOf(Call c, String kidId) {
        JsonObject kid = kids.get(kidId);
        if (kid == null || contactOf(kid, c.uid) == null) throw fail(6, "kid_id");
        return kid;
    }

    private List<JsonObject> kidsOf(String uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject kid : kids.values()) if (contactOf(kid, uid) != null) list.add(kid);
        return list;
    }

    private JsonObject kidByImei(String imei) {
        for (JsonObject kid : kids.values()) if (imei.equals(str(kid, "watch_imei"))) return kid;
        return null;
    }

    private static JsonObject lastLocation(JsonObject kid) {
        JsonArray locations = kid.getAsJsonArray("locations");
        return locations.size() == 0 ? null : locations.get(locations.size() - 1).getAsJsonObject();
    }

    // ---- notifications, files, geo, oauth, privacy, survey, store ----

    private void otherRoutes() {
        on("GET /inform/list", c -> {
            List<JsonObject> mine = informsOf(c.uid);
            int from = 0, to = Math.min(mine.size(), PAGE);
            if (!c.q("page_last_id").isEmpty()) {
                from = indexOf(mine, c.q("page_last_id")) + 1;
                to = Math.min(mine.size(), from + PAGE);
            } else if (!c.q("page_first_id").isEmpty() && indexOf(mine, c.q("page_first_id")) >= 0) {
                to = indexOf(mine, c.q("page_first_id"));
                from = Math.max(0, to - PAGE);
            }
            JsonArray page = new JsonArray();
            for (JsonObject i : mine.subList(from, to)) page.add(pick(i, "inform_id", "kid", "type", "title", "text", "time", "unread"));
            return obj("page_first_id", from < to ? str(mine.get(from), "inform_id") : "",
                    "page_last_id", from < to ? str(mine.get(to - 1), "inform_id") : "", "informs", page);
        });
        on("GET /inform/unread", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject i : informsOf(c.uid)) {
                if (bool(i, "unread")) list.add(pick(i, "inform_id", "kid", "type", "title", "time", "unread", "status", "text"));
            }
            return obj("unread", list.size(), "informs", list);
        });
        on("GET /inform/get", c -> {
            JsonObject i = informOf(c, c.q("inform_id"));
            return obj("time", num(i, "time"), "inform", pick(i, "inform_id", "kid", "type", "title", "status", "text", "unread"));
        });
        on("POST /inform/read", c -> {
            informOf(c, c.b("inform_id")).addProperty("unread", !bool(c.body, "read"));
            return new JsonObject();
        });
        on("POST /inform/delete", c -> {
            informs.remove(informOf(c, c.b("inform_id")));
            return new JsonObject();
        });
        on("POST /file/upload", c -> {
            String type = c.ex.getRequestHeaders().getFirst("Content-Type");
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            String s = new String(c.raw, StandardCharsets.ISO_8859_1);
            int part = s.indexOf("name=\"filedata\"");
            if (part < 0) throw fail(5, "filedata");
            int start = s.indexOf("\r\n\r\n", part) + 4, end = s.indexOf("\r\n--" + boundary, start);
            String headers = s.substring(part, start).toLowerCase(Locale.ROOT);
            int t = headers.indexOf("content-type:");
            String id = id();
            files.put(id, Arrays.copyOfRange(c.raw, start, end));
            fileTypes.put(id, t < 0 ? "application/octet-stream" : headers.substring(t + 13, headers.indexOf("\r\n", t)).trim());
            return obj("file_id", id, "file_url", url(id));
        });
        Route geocode = c -> {
            double lat = Double.parseDouble(c.q("lat")), lng = Double.parseDouble(c.q("lng"));
            // No lookup happens here: lat 52.1, lng 4.3 gives "52.10000, 4.30000", unless a
            // reported location at exactly that point has a description; a geocoding service would
            // return a street address.
            String addr = String.format(Locale.US, "%.5f, %.5f", lat, lng);
            for (JsonObject kid : kids.values()) {
                for (JsonElement e : kid.getAsJsonArray("locations")) {
                    JsonArray at = e.getAsJsonObject().getAsJsonArray("location");
                    String desc = str(e.getAsJsonObject(), "location_desc");
                    if (at.get(0).getAsDouble() == lat && at.get(1).getAsDouble() == lng && !desc.isEmpty()) addr = desc;
                }
            }
            return obj("lat", lat, "lng", lng, "addr", addr);
        };
        on("GET /geocode/google", geocode);
        on("GET /geocode/regeo", geocode);
        // The dangers within radius metres of (lat, lng), by great-circle distance.
        on("GET /lbs/nearby", c -> {
            double lat = Math.toRadians(Double.parseDouble(c.q("lat"))), lng = Math.toRadians(Double.parseDouble(c.q("lng")));
            JsonArray near = new JsonArray();
            for (JsonElement e : dangers) {
                JsonObject at = e.getAsJsonObject().getAsJsonObject("location");
                double lat2 = Math.toRadians(at.get("lat").getAsDouble()), lng2 = Math.toRadians(at.get("lng").getAsDouble());
                double h = Math.pow(Math.sin((lat2 - lat) / 2), 2) + Math.cos(lat) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng) / 2), 2);
                if (2 * 6371009 * Math.asin(Math.sqrt(h)) <= Double.parseDouble(c.q("radius"))) near.add(e);
            }
            return obj("dangers", near);
        });
        // Privacy module: HTTP 500 without body on wrong credentials or code, {"code":0,...} on success.
        open("POST /v1.0/account/verify", c -> {
            JsonObject u = c.user();
            if (u == null || str(u, "email").isEmpty() || !str(u, "email").equalsIgnoreCase(c.b("email"))
                    || !str(u, "password").equals(c.b("password"))) throw fail(500, null);
            String sid = UUID.randomUUID().toString();
            sids.put(sid, c.uid);
            issueCode(str(u, "email"));
            return obj("code", 0, "sid", sid);
        });
        open("POST /v1.0/account/unregister", c -> {
            if ("cancel".equals(c.b("action")) && c.uid != null) {   // withdraw a pending deletion
                c.user().remove("account_expired_time");
                return obj("code", 0);
            }
            if (c.uid == null || !c.uid.equals(sids.get(c.b("sid"))) || !codeOk(str(c.user(), "email"), c.b("verifyCode"))) {
                throw fail(500, null);
            }
            sids.remove(c.b("sid"));
            c.user().addProperty("account_expired_time", now() + deletionGrace);
            tokens.values().removeIf(c.uid::equals);
            return obj("code", 0);
        });
        on("GET /v1.0/nps/user/survey", c -> {
            JsonObject answer = surveys.get(c.uid);
            if (answer != null && !bool(answer, "remind")) return new JsonObject();
            return obj("survey_id", c.q("pid"), "survey_url", base + "/nps/survey/" + c.q("pid"), "remind", true);
        });
        on("PUT /v1.0/nps/user/option", c -> {
            surveys.put(c.uid, c.body);
            return new JsonObject();
        });
        open("GET /app/reminder", c -> reminder.deepCopy());
        // The store page for the app-update check; its markup fits AppUpdateFragment's two patterns.
        open("GET /store/apps/details", c -> "<html><body><div class=\"hAyfc\"><div class=\"BgcNfc\">Current Version</div>"
                + "<span class=\"htlgb\"><span class=\"htlgb\">" + storeVersion + "</span><div class=\"IQ1z0d\">"
                + c.q("id") + "><span class=\"htlgb\">" + storeVersion + "</span></div></span></div></body></html>");
    }

    private List<JsonObject> informsOf(String uid) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject i : informs) if (uid.equals(str(i, "uid"))) mine.add(0, i);
        return mine;
    }

    private JsonObject informOf(Call c, String id) {
        for (JsonObject i : informsOf(c.uid)) if (id.equals(str(i, "inform_id"))) return i;
        throw fail(5, "inform_id");
    }

    private static int indexOf(List<JsonObject> informs, String id) {
        for (int i = 0; i < informs.size(); i++) if (id.equals(str(informs.get(i), "inform_id"))) return i;
        return -1;
    }

    /** GET /file/{id} (file_url) and GET /{id} (Download_API) serve an uploaded file. */
    private Object file(Call c) {
        String id = c.path.startsWith("/file/") ? c.path.substring(6) : c.path.substring(1);
        if (!"GET".equals(c.method) || !files.containsKey(id)) throw fail(404, null);
        try {
            reply(c.ex, 200, fileTypes.get(id), files.get(id));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return null;
    }

    private String url(String fileId) {
        return files.containsKey(fileId) ? base + "/file/" + fileId : fileId;
    }

    /** clients | {cid}/devices | {cid}/device/{device_id}; a client's devices are the user's watches. */
    private Object oauth(Call c) {
        String[] p = c.path.substring(OAUTH.length()).split("/");
        JsonObject mine = clientsOf(c.uid);
        if (p.length == 1 && p[0].equals("clients")) {
            if ("DELETE".equals(c.method)) {
                for (JsonElement e : c.body.getAsJsonArray("clients")) mine.remove(e.getAsString());
                return new JsonObject();
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonElement> e : mine.entrySet()) {
                list.add(pick(e.getValue().getAsJsonObject(), "cid", "name", "access_type", "expired"));
            }
            return obj("clients", list);
        }
        JsonObject client = mine.getAsJsonObject(p[0]);
        if (client == null) throw fail(5, "cid");
        JsonObject devices = client.getAsJsonObject("devices");
        if (p.length == 2 && p[1].equals("devices")) {
            if ("DELETE".equals(c.method)) {
                for (JsonElement e : c.body.getAsJsonArray("devices")) devices.remove(e.getAsString());
                return new JsonObject();
            }
            JsonArray list = new JsonArray();
            for (JsonObject kid : kidsOf(c.uid)) {
                String imei = str(kid, "watch_imei");
                if (devices.has(imei)) list.add(obj("device_id", imei, "nickname", str(kid, "nickname"), "authorized", bool(devices, imei)));
            }
            return obj("devices", list);
        }
        if (p.length == 3 && p[1].equals("device") && "PUT".equals(c.method)) {
            if (!devices.has(p[2])) throw fail(5, "device_id");
            devices.addProperty(p[2], bool(c.body, "authorized"));
            return new JsonObject();
        }
        throw fail(404, null);
    }

    private JsonObject clientsOf(String uid) {
        if (!clients.containsKey(uid)) clients.put(uid, new JsonObject());
        return clients.get(uid);
    }

    // ---- helpers ----

    /**
     * Accounts whose deletion time has passed go, with the kids they administer, their places in
     * other kids' contacts, their sessions, notifications and authorizations.
     */
    private void purge() {
        for (JsonObject u : new ArrayList<>(users.values())) {
            String uid = str(u, "user_id");
            if (num(u, "account_expired_time") == 0 || num(u, "account_expired_time") > now()) continue;
            users.remove(uid);
            tokens.values().removeIf(uid::equals);
            kids.values().removeIf(kid -> uid.equals(str(kid, "admin")));
            for (JsonObject kid : kids.values()) kid.getAsJsonArray("contacts").remove(contactOf(kid, uid));
            informs.removeIf(i -> uid.equals(str(i, "uid")));
            clients.remove(uid);
        }
    }

    private JsonObject userBy(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonObject u : users.values()) if (value.equals(str(u, field))) return u;
        return null;
    }

    private static Fail fail(int id, String field) {
        String msg = id == 7 ? field + " already exists or is invalid" : id == 5 ? "wrong or unknown " + field : "invalid " + field;
        return new Fail(id, field, field == null ? "" : msg);
    }

    private String id() {
        return String.valueOf(++seq);
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (src.has(k)) o.add(k, src.get(k));
        return o;
    }

    private static JsonElement copy(JsonElement e) {
        return new JsonParser().parse(e.toString());
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }
}
