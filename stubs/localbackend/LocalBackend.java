/*
 * Stand-in for the app's back end, which can't be had here: one small local server with the
 * endpoints the app calls (mobile REST API: Retrofit endpoints, spider APIs, the workout
 * uploads of WorkoutDispatcher; AS3 event search; static content; upgrade-reminder messages;
 * city search; push registration; and a plain identity server for sign-in). State is kept in
 * memory (Store), seeded from seed.json at start. HTTP on one port, HTTPS (self-signed, see Tls)
 * on a second, both serving the same routes.
 *
 * Start: mvn -q -o compile exec:java -Dexec.mainClass=localbackend.LocalBackend [-Dlocalbackend.port=8080 -Dlocalbackend.httpsPort=8443]
 * Tests: LocalBackend.Handle h = LocalBackend.start(0); ... h.stop();
 */
package localbackend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LocalBackend {

    /** A running server: its ports, base URLs and trust store; stop() ends it. */
    public static final class Handle {
        private final HttpServer http;
        private final HttpsServer https;
        private final ExecutorService pool;
        private final File trustStore;

        Handle(HttpServer http, HttpsServer https, ExecutorService pool, File trustStore) {
            this.http = http;
            this.https = https;
            this.pool = pool;
            this.trustStore = trustStore;
        }

        public int port() {
            return http.getAddress().getPort();
        }

        public int httpsPort() {
            return https == null ? -1 : https.getAddress().getPort();
        }

        public String baseUrl() {
            return "http://127.0.0.1:" + port();
        }

        public String httpsBaseUrl() {
            return "https://localhost:" + httpsPort();
        }

        /** The trust store holding the server's certificate (password "changeit"). */
        public String trustStore() {
            return trustStore == null ? null : trustStore.getAbsolutePath();
        }

        public void stop() {
            http.stop(0);
            if (https != null) https.stop(0);
            pool.shutdownNow();
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("--prepare")) {
            // only the certificate, its trust store and the hosts file, for a run's settings (the build's test phase)
            Tls tls = new Tls(dataDir());
            tls.ensure();
            tls.writeHosts();
            return;
        }
        // ports from the arguments, else -Dlocalbackend.port / -Dlocalbackend.httpsPort (exec:java's
        // -Dexec.args would also reach the build's aapt step), else 8080 and 8443
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("localbackend.port", "8080"));
        int httpsPort = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("localbackend.httpsPort", "8443"));
        Handle h = start(port, httpsPort);
        System.out.println("localbackend: http on " + h.baseUrl() + ", https on " + h.httpsBaseUrl());
        System.out.println("localbackend: runs trust it with -Djavax.net.ssl.trustStore=" + h.trustStore()
                + " -Djavax.net.ssl.trustStorePassword=" + Tls.PASSWORD);
        System.out.println("localbackend: the app's fixed host names reach it with -Djdk.net.hosts.file="
                + new File(new File(h.trustStore()).getParentFile(), "hosts"));
        Thread.currentThread().join();
    }

    /** HTTP on port (0 = a free one), HTTPS on a free port. */
    public static Handle start(int port) {
        return start(port, 0);
    }

    public static Handle start(int port, int httpsPort) {
        try {
            File home = home();
            Store store = new Store();
            File seed = new File(home, "seed.json");
            if (seed.isFile()) {
                store.load(JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
            } else {
                try (InputStream in = LocalBackend.class.getResourceAsStream("/localbackend/seed.json")) {
                    if (in != null) store.load(JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject());
                    else System.err.println("localbackend: no seed.json in " + home + " (set -Dlocalbackend.home), starting empty");
                }
            }
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "localbackend");
                t.setDaemon(true);
                return t;
            });
            Api api = new Api(store, new File(home, "static"));
            HttpServer http = HttpServer.create(new InetSocketAddress("0.0.0.0", port), 0);
            http.createContext("/", api::handle);
            http.setExecutor(pool);
            http.start();
            HttpsServer https = null;
            Tls tls = new Tls(dataDir());
            tls.writeHosts();
            if (httpsPort >= 0) {
                HttpsConfigurator tlsConfig = new HttpsConfigurator(tls.context());
                https = serve(HttpsServer.create(new InetSocketAddress("0.0.0.0", httpsPort), 0), tlsConfig, api, pool);
                // the same server on more HTTPS ports: the app's fixed host names use the default one (443)
                for (String more : System.getProperty("localbackend.alsoHttpsPorts", "").split(",")) {
                    if (more.isEmpty()) continue;
                    try {
                        serve(HttpsServer.create(new InetSocketAddress("0.0.0.0", Integer.parseInt(more.trim())), 0), tlsConfig, api, pool);
                    } catch (java.net.BindException taken) {
                        System.err.println("localbackend: port " + more + " is taken, not served");
                    }
                }
            }
            return new Handle(http, https, pool, https == null ? null : tls.trustStore.getCanonicalFile());
        } catch (Exception e) {
            throw new IllegalStateException("localbackend could not start", e);
        }
    }

    private static HttpsServer serve(HttpsServer server, HttpsConfigurator tls, Api api, ExecutorService pool) {
        server.setHttpsConfigurator(tls);
        server.createContext("/", api::handle);
        server.setExecutor(pool);
        server.start();
        return server;
    }

    /** Where seed.json and static/ are: -Dlocalbackend.home, else stubs/localbackend under the working directory or a parent. */
    static File home() {
        String p = System.getProperty("localbackend.home");
        if (p != null) return new File(p);
        File d = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (; d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/localbackend");
            if (new File(f, "seed.json").isFile()) return f;
        }
        return new File("stubs/localbackend");
    }

    /** Where the certificate and trust store are kept: -Dlocalbackend.dir, else target/localbackend. */
    static File dataDir() {
        String p = System.getProperty("localbackend.dir");
        if (p != null) return new File(p);
        File target = new File(home(), "../../target").getAbsoluteFile();
        return new File(target.isDirectory() ? target : new File(System.getProperty("java.io.tmpdir")), "localbackend");
    }

    // ==========================================================================================

    /** One request. */
    static final class Req {
        String method, path, base;
        Map<String, String> query = new HashMap<>();
        Map<String, String> form = new HashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        byte[] body;
        JsonObject json;
        Long me;
        String auth, ifModifiedSince;

        JsonObject json() {
            if (json == null) {
                try {
                    JsonElement e = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    json = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                } catch (RuntimeException e) {
                    json = new JsonObject();
                }
            }
            return json;
        }

        String str(String... keys) {
            for (String k : keys) {
                if (query.containsKey(k)) return query.get(k);
                if (form.containsKey(k)) return form.get(k);
                String v = Store.s(json(), k);
                if (v != null) return v;
            }
            return null;
        }

        Long lng(String... keys) {
            String v = str(keys);
            if (v == null || v.isEmpty()) return null;
            try {
                return (long) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /** The first array in the body under one of keys, else the first array in the body. */
        JsonArray array(String... keys) {
            JsonObject o = json();
            for (String k : keys) if (o.has(k) && o.get(k).isJsonArray()) return o.getAsJsonArray(k);
            for (Map.Entry<String, JsonElement> e : o.entrySet()) if (e.getValue().isJsonArray()) return e.getValue().getAsJsonArray();
            return new JsonArray();
        }
    }

    /** A reply: status, content type, bytes, extra headers. */
    static final class Res {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        Map<String, String> headers = new HashMap<>();
    }

    static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final ThreadLocal<String> BASE = new ThreadLocal<>();

    // ==========================================================================================

    static final class Api {
        final Store st;
        final File staticDir;

        Api(Store st, File staticDir) {
            this.st = st;
            this.staticDir = staticDir;
        }

        void handle(HttpExchange ex) throws IOException {
            Res res;
            try {
                Req r = read(ex);
                BASE.set(r.base);
                synchronized (st) {
                    res = route(r);
                }
            } catch (HttpError e) {
                res = json(e.status, envelope(false, e.getMessage(), new JsonObject()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                res = json(500, envelope(false, String.valueOf(e), new JsonObject()));
            }
            for (Map.Entry<String, String> h : res.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            if (res.type != null) ex.getResponseHeaders().set("Content-Type", res.type);
            boolean empty = res.body.length == 0 || "HEAD".equals(ex.getRequestMethod()) || res.status == 204;
            ex.sendResponseHeaders(res.status, empty ? -1 : res.body.length);
            if (!empty) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(res.body);
                }
            }
            ex.close();
        }

        Req read(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            // the app joins its base URL (ending in "/") with paths starting "/": "//fitness/x" is the path /fitness/x
            r.path = ex.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/{2,}", "/");
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = (ex instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://") + (host != null ? host : "localhost");
            parseQuery(ex.getRequestURI().getRawQuery(), r.query);
            try (InputStream in = ex.getRequestBody()) {
                r.body = in.readAllBytes();
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) Multipart.parse(r, type);
            else if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded"))
                parseQuery(new String(r.body, StandardCharsets.UTF_8), r.form);
            r.ifModifiedSince = ex.getRequestHeaders().getFirst("If-Modified-Since");
            r.auth = ex.getRequestHeaders().getFirst("Authorization");
            if (r.auth != null) {
                String t = r.auth.trim();
                int sp = t.indexOf(' ');
                if (sp > 0) t = t.substring(sp + 1).trim();
                Store.Token tok = st.accessTokens.get(t);
                if (tok != null && tok.expiresAt > System.currentTimeMillis()) r.me = tok.userId;
            }
            return r;
        }

        static void parseQuery(String q, Map<String, String> into) {
            if (q == null || q.isEmpty()) return;
            for (String kv : q.split("&")) {
                int eq = kv.indexOf('=');
                String k = eq < 0 ? kv : kv.substring(0, eq);
                String v = eq < 0 ? "" : kv.substring(eq + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        long me(Req r) {
            if (r.me == null) throw new HttpError(401, "not signed in");
            return r.me;
        }

        Res route(Req r) {
            String p = r.path;
            String action = r.query.get("action");
            // --- identity stand-in
            if (p.endsWith("/protocol/openid-connect/auth") || p.equals("/login")) return Identity.login(this, r);
            if (p.equals("/rest/auth/v5/tokens")) return Identity.tokens(this, r);
            if (p.equals("/api") && "getLoggedInUser".equals(action)) return ok(Identity.primaryUser(st.users.get(me(r))));
            // --- event search (AS3): any path, told by its action
            if ("eventPassthrough".equals(action)) return Events.search(this, r);
            // --- misc
            if (p.equals("/misc") && "getActiveAndroidAppData".equals(action)) {
                JsonObject o = new JsonObject();
                o.add("linkedAppInfo", st.apps);
                return ok(o);
            }
            if (p.equals("/secure_notification/registerAndroid") || p.equals("/notification") && "registerAndroid".equals(action)) {
                String id = r.str("registrationId");
                if (id == null || id.isEmpty()) throw new HttpError(400, "registrationId missing");
                st.pushRegistrations.put(id, r.me == null ? r.str("deviceId") : String.valueOf(r.me));
                JsonObject o = new JsonObject();
                o.addProperty("success", true);
                JsonObject reg = new JsonObject();   // the secure path's results are read as {registerAndroid: {...}}
                reg.addProperty("registrationId", id);
                o.add("registerAndroid", reg);
                return ok(o);
            }
            if (p.equals("/api") && ("getUserProfile".equals(action) || "updateUserProfile".equals(action))) return Social.profile(this, r, action);
            if (p.endsWith("getAdminAlertConfigs")) return reminder(r);
            if (p.equals("/rest/v4/mmo/searchCityByKeywords")) return city(r);
            if (p.startsWith("/images/")) {
                byte[] img = st.images.get(p.substring("/images/".length()));
                if (img == null) throw new HttpError(404, "no such image");
                return raw(200, "image/jpeg", img);
            }
            if (p.startsWith("/event/")) return Events.page(this, p.substring("/event/".length()));
            // --- mobile REST API
            String name = p.substring(p.lastIndexOf('/') + 1);
            if (p.startsWith("/fitness/") || p.startsWith("/rest/fitness/") || p.startsWith("/rest/fitnessNA/")) {
                Res res = Social.route(this, r, name);
                if (res == null) res = Workouts.route(this, r, name);
                if (res == null) res = Events.route(this, r, name);
                if (res != null) return res;
            }
            if ("GET".equals(r.method) || "HEAD".equals(r.method)) {
                Res res = staticFile(p, r.ifModifiedSince);
                if (res != null) return res;
            }
            throw new HttpError(404, "no such endpoint: " + r.method + " " + p);
        }

        /** Files under static/, by path or by last path segment (the app's static_message_path, terms page). */
        Res staticFile(String p, String ifModifiedSince) {
            String rel = p.startsWith("/static/") ? p.substring("/static/".length()) : p.substring(p.lastIndexOf('/') + 1);
            if (rel.isEmpty() || rel.contains("..")) return null;
            File f = new File(staticDir, rel);
            for (String ext : new String[]{".html", ".json"}) if (!f.isFile()) f = new File(staticDir, rel + ext);
            if (!f.isFile()) return null;
            rel = f.getName();
            try {
                if (ifModifiedSince != null) {
                    try {
                        long since = java.time.ZonedDateTime.parse(ifModifiedSince, java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
                        if (f.lastModified() / 1000 <= since / 1000) return raw(304, null, new byte[0]);
                    } catch (RuntimeException ignored) {
                    }
                }
                String type = rel.endsWith(".json") ? "application/json; charset=utf-8" : rel.endsWith(".html") ? "text/html; charset=utf-8"
                        : rel.endsWith(".png") ? "image/png" : "application/octet-stream";
                Res res = raw(200, type, Files.readAllBytes(f.toPath()));
                res.headers.put("Last-Modified", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(
                        java.time.ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(f.lastModified()), java.time.ZoneOffset.UTC)));
                return res;
            } catch (IOException e) {
                throw new HttpError(500, e.toString());
            }
        }

        /** Upgrade reminder: {success, messageList:[Message]} for the app name, version and platform. */
        Res reminder(Req r) {
            String app = r.str("appName"), version = r.str("appVersion");
            JsonArray out = new JsonArray();
            for (JsonElement e : st.reminderMessages) {
                JsonObject m = e.getAsJsonObject();
                String forApp = Store.s(m, "appName");
                if (forApp != null && app != null && !forApp.equalsIgnoreCase(app)) continue;
                String below = Store.s(m, "belowVersion");
                if (below != null && version != null && compareVersions(version, below) >= 0) continue;
                JsonObject msg = m.deepCopy();
                msg.remove("appName");
                msg.remove("belowVersion");
                out.add(msg);
            }
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            o.add("messageList", out);
            return json(200, o);
        }

        static int compareVersions(String a, String b) {
            String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
            for (int i = 0; i < Math.max(x.length, y.length); i++) {
                int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
                if (p != q) return Integer.compare(p, q);
            }
            return 0;
        }

        /** City search: MmoResult {code:1, result:MmoGeoAddress} for the best match, code 0 when none. */
        Res city(Req r) {
            String q = r.str("q");
            // "+" separates the keywords: the app joins the words with it before URL-encoding ("San+Antonio")
            JsonObject best = q == null ? null : cityFor(q.replace('+', ' '));
            JsonObject o = new JsonObject();
            if (best == null) {
                o.addProperty("code", 0);
                o.addProperty("errorString", "no city matches");
                o.add("result", null);
            } else {
                o.addProperty("code", 1);
                JsonObject a = new JsonObject();
                a.addProperty("city", Store.s(best, "city"));
                a.addProperty("stateName", Store.s(best, "stateName"));
                a.addProperty("state", Store.s(best, "state"));
                a.addProperty("country", Store.s(best, "country"));
                a.addProperty("formattedAddress", Store.s(best, "city") + ", " + Store.s(best, "state") + ", " + Store.s(best, "country"));
                a.add("latitude", best.get("latitude"));
                a.add("longitude", best.get("longitude"));
                o.add("result", a);
            }
            return json(200, o);
        }

        /** A seeded city for text like "Austin", "austin, tx" or "Austin, TX, USA". */
        JsonObject cityFor(String q) {
            String[] parts = q.trim().toLowerCase(Locale.ROOT).split("\\s*,\\s*");
            if (parts.length == 0 || parts[0].isEmpty()) return null;
            JsonObject prefix = null;
            for (JsonElement e : st.cities) {
                JsonObject c = e.getAsJsonObject();
                String city = Store.s(c, "city").toLowerCase(Locale.ROOT);
                boolean stateOk = parts.length < 2 || parts[1].equals(Store.s(c, "state").toLowerCase(Locale.ROOT))
                        || parts[1].equals(Store.s(c, "stateName").toLowerCase(Locale.ROOT));
                if (!stateOk) continue;
                if (city.equals(parts[0])) return c;
                if (prefix == null && city.startsWith(parts[0])) prefix = c;
            }
            return prefix;
        }

        // ---- replies ---------------------------------------------------------------------

        static JsonObject envelope(boolean success, String error, JsonElement results) {
            JsonObject o = new JsonObject();
            o.addProperty("success", success);
            o.addProperty("errorString", error);
            o.add("results", results);
            return o;
        }

        static Res ok(JsonElement results) {
            return json(200, envelope(true, null, results));
        }

        static Res ok() {
            return ok(new JsonObject());
        }

        static Res json(int status, JsonElement body) {
            body = body.deepCopy();   // parts of it may be stored state
            absolutize(body);
            return raw(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        /** The server's own links (/static/..., /images/...) are stored relative and sent absolute, for the host the client used. */
        static void absolutize(JsonElement e) {
            if (e == null || BASE.get() == null) return;
            if (e.isJsonArray()) {
                JsonArray a = e.getAsJsonArray();
                for (int i = 0; i < a.size(); i++) {
                    if (isLocalLink(a.get(i))) a.set(i, new com.google.gson.JsonPrimitive(BASE.get() + a.get(i).getAsString()));
                    else absolutize(a.get(i));
                }
            } else if (e.isJsonObject()) {
                for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                    if (isLocalLink(m.getValue())) m.setValue(new com.google.gson.JsonPrimitive(BASE.get() + m.getValue().getAsString()));
                    else absolutize(m.getValue());
                }
            }
        }

        static boolean isLocalLink(JsonElement v) {
            return v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()
                    && (v.getAsString().startsWith("/static/") || v.getAsString().startsWith("/images/"));
        }

        static Res raw(int status, String type, byte[] body) {
            Res res = new Res();
            res.status = status;
            res.type = type;
            res.body = body;
            return res;
        }

        static Res html(int status, String html) {
            return raw(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static String esc(String s) {
            return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        static String newId() {
            return UUID.randomUUID().toString().replace("-", "");
        }

        static List<Long> ids(JsonArray a) {
            List<Long> out = new ArrayList<>();
            for (JsonElement e : a) {
                if (e.isJsonPrimitive()) out.add(e.getAsLong());
                else if (e.isJsonObject()) {
                    JsonObject o = e.getAsJsonObject();
                    for (String k : new String[]{"userId", "id", "mobilePersonId"})
                        if (o.has(k)) {
                            out.add(o.get(k).getAsLong());
                            break;
                        }
                }
            }
            return out;
        }

        static Date now() {
            return new Date();
        }
    }
}
