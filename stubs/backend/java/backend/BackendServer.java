// Stand-in for the app's portal and CRM servers, used by the README start command and the tests.
// It runs on the JDK's HTTP server on 127.0.0.1, keeps its state in memory and starts from seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The running stand-in: portal under /portal/, CRM under /crm/, /version.json and /images/NAME.png. */
public final class BackendServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final Map<Integer, BackendServer> RUNNING = new HashMap<>();

    private final HttpServer http;
    private final ExecutorService pool;
    private final int port;
    private final List<String> log = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Catalog catalog;
    private final Crm crm;

    private BackendServer(int port) throws IOException {
        JsonObject seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("backend/seed.json is not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        catalog = new Catalog(seed);
        crm = new Crm(seed, catalog, this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = http.getAddress().getPort();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-" + this.port);
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the stand-in on 127.0.0.1:port, or returns the one this JVM already runs there. Port 0 picks a free port. */
    public static synchronized BackendServer start(int port) {
        BackendServer running = RUNNING.get(port);
        if (running != null) return running;
        System.setProperty("java.awt.headless", "true");
        try {
            running = new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException("backend: cannot start on 127.0.0.1:" + port, e);
        }
        RUNNING.put(running.port, running);
        return running;
    }

    /** Starts on the port in the system property backend.port (default 18080). */
    public static BackendServer startFromSystemProperty() {
        return start(Integer.getInteger("backend.port", 18080));
    }

    public void stop() {
        synchronized (BackendServer.class) {
            RUNNING.remove(port, this);
        }
        http.stop(0);
        pool.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** A copy of the log so far: one "METHOD /path" line per request, and one line per SMS that would be sent. */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    /** Writes an SMS that would go out to the log and to System.out. */
    synchronized void sms(String mobile, String text) {
        String line = "SMS to " + mobile + ": " + text;
        log.add(line);
        System.out.println(line);
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            String path = ex.getRequestURI().getPath();
            Req req = new Req(path, ex.getRequestURI().getRawQuery(), ex.getRequestBody());
            synchronized (this) {
                log.add(ex.getRequestMethod() + " " + path);
                res = route(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = fail(500, "server error: " + e);
        }
        byte[] body = res.body instanceof byte[] ? (byte[]) res.body
                : GSON.toJson(res.body instanceof JsonElement ? (JsonElement) res.body : GSON.toJsonTree(res.body))
                        .replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", res.body instanceof byte[] ? "image/png" : JSON_TYPE);
        ex.sendResponseHeaders(res.status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private Res route(Req q) throws IOException {
        String p = q.path;
        if (p.equals("/version.json")) return ok(obj("com.dorrobex.taskty", obj("minVersionName", catalog.minVersion)));
        if (p.matches("/images/[A-Za-z0-9_-]+\\.png")) return new Res(200, png(p.substring(8, p.length() - 4)));
        if (p.startsWith("/portal/")) return catalog.handle(p.substring(8));
        if (p.startsWith("/crm/")) return crm.handle(q, p.substring(5));
        return fail(404, "not found: " + p);
    }

    /** A 240x160 PNG: one rounded block whose colour comes from the name's hash. */
    private byte[] png(String name) throws IOException {
        byte[] cached = images.get(name);
        if (cached != null) return cached;
        BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 240, 160);
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.6f, 0.85f));
        g.fillRoundRect(16, 16, 208, 128, 32, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        images.put(name, out.toByteArray());
        return out.toByteArray();
    }

    // ---- request, response and JSON helpers shared by Catalog and Crm ----

    /** A request's path and its parameters: query string plus a JSON-object or form body, keys case-insensitive. */
    static final class Req {
        final String path;
        final Map<String, JsonElement> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        Req(String path, String rawQuery, InputStream bodyStream) throws IOException {
            this.path = path;
            form(rawQuery);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = bodyStream.read(chunk)) > 0; ) buf.write(chunk, 0, n);
            String body = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                try {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet())
                        params.put(e.getKey(), e.getValue());
                } catch (JsonParseException | IllegalStateException notJson) {
                    form(body);
                }
            } else {
                form(body);
            }
        }

        private void form(String raw) throws IOException {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(k, GSON.toJsonTree(v));
            }
        }

        /** The parameter as text (trimmed), or null when absent or JSON null. */
        String str(String key) {
            String s = text(params.get(key));
            return s == null ? null : s.trim();
        }

        boolean flag(String key) {
            return "true".equalsIgnoreCase(str(key));
        }
    }

    /** A status and a body: a JsonElement, a String (sent as a JSON string) or PNG bytes. */
    static final class Res {
        final int status;
        final Object body;

        Res(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    static Res ok(Object body) {
        return new Res(200, body);
    }

    static Res fail(int status, String message) {
        return new Res(status, message);
    }

    /** Builds a JSON object from key/value pairs; values may be JsonElements, Strings, Numbers, Booleans or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String str(JsonObject o, String key) {
        return o == null ? null : text(o.get(key));
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The number in s, or 0 when s is null or not a number. */
    static double num(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A money amount as text: "450" for whole numbers, else rounded to two decimals. */
    static String money(double d) {
        d = Math.round(d * 100) / 100.0;
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    /** The first object in a whose key equals value (ignoring case), or null. */
    static JsonObject find(JsonArray a, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : a) {
            if (value.trim().equalsIgnoreCase(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    /** All objects in the arrays whose key equals value. */
    static JsonArray filter(String key, String value, JsonArray... arrays) {
        JsonArray out = new JsonArray();
        for (JsonArray a : arrays) {
            for (JsonElement e : a) {
                if (value != null && value.equals(str(e.getAsJsonObject(), key))) out.add(e);
            }
        }
        return out;
    }
}
