// Stands in for the game's own REST service and the other outside services the game calls (update
// check, cross promotion, installation report, currency and sync services, remote ad config and
// the web pages under url_prefix): one HTTP server on 127.0.0.1 that answers each path from what
// the client sends and keeps its state in memory while it runs.
package localservices;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LocalServices {
    public static final int PORT = 8765;
    /** The base of every path served: url_prefix, and the base for the fixed outside addresses. */
    public static final String ROOT = "http://127.0.0.1:" + PORT + "/";

    /**
     * Every Robolectric sandbox loads its own copy of this class, so the server and its state live
     * in one map of JDK types that all copies in the JVM share.
     */
    @SuppressWarnings("unchecked")
    static final Map<String, Object> STATE = (Map<String, Object>) System.getProperties()
            .computeIfAbsent("localservices.state", k -> new ConcurrentHashMap<String, Object>());

    private static final Gson GSON = new Gson();

    private LocalServices() {
    }

    /** Starts the server once per JVM; later calls find it running. */
    public static void start() {
        synchronized (STATE) {
            if (STATE.containsKey("server")) {
                return;
            }
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                server.createContext("/", LocalServices::handle);
                // Started from a daemon thread, so the dispatcher thread is a daemon too and
                // doesn't keep the JVM alive.
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                STATE.put("server", server);
                // The start may give the update check's answer, e.g. LATEST_VERSION=135,false,135,true.
                String[] latest = System.getenv().getOrDefault("LATEST_VERSION", "").split(",");
                if (latest.length == 4) {
                    setLatestVersion(Integer.parseInt(latest[0]), Boolean.parseBoolean(latest[1]),
                            Integer.parseInt(latest[2]), Boolean.parseBoolean(latest[3]));
                }
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("local services can't listen on port " + PORT, e);
            }
        }
    }

    /** The version codes the update check answers; by default the app's own, so no update. */
    public static void setLatestVersion(int singleplayer, boolean spRequired, int multiplayer, boolean mpRequired) {
        STATE.put("version", new int[]{singleplayer, spRequired ? 1 : 0, multiplayer, mpRequired ? 1 : 0});
    }

    /** Moves the currency service's clock by this many seconds. */
    public static void setClockOffset(long seconds) {
        STATE.put("clock", seconds);
    }

    /** The player holding this session token (id, username, avatarPath, platform), or null. */
    public static Map<String, String> player(String token) {
        Map<String, String> player = get("token:" + token);
        if (player == null) {
            return null;
        }
        Map<String, String> copy = new HashMap<>(player);
        copy.put("avatarPath", Accounts.avatarPath(player));
        return copy;
    }

    /** How many installation reports this device has sent. */
    public static int installationReports(String deviceId) {
        Map<String, String> report = get("installation:" + deviceId);
        return report == null ? 0 : Integer.parseInt(report.get("reports"));
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> get(String key) {
        return (Map<String, String>) STATE.get(key);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = new LinkedHashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(body, params);
            }
            Answer answer;
            synchronized (STATE) {
                answer = Accounts.answer(path, params);
                if (answer == null) {
                    answer = ClientServices.answer(path, params, body);
                }
                if (answer == null) {
                    answer = WebPages.answer(path, params);
                }
            }
            if (answer == null) {
                answer = new Answer(404, "text/plain", "No service at /" + path);
            }
            send(exchange, answer);
        } catch (RuntimeException e) {
            send(exchange, new Answer(500, "text/plain", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, Answer answer) throws IOException {
        byte[] bytes = answer.body;
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        if (answer.location != null) {
            exchange.getResponseHeaders().set("Location", answer.location);
        }
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
    }

    private static void parse(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** An HTTP answer: status, content type, body and, for a redirect, its Location. */
    static final class Answer {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Answer(int status, String type, String text) {
            this(status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Answer json(Object value) {
            return new Answer(200, "application/json", GSON.toJson(value));
        }

        static Answer redirect(String location) {
            Answer answer = new Answer(302, "text/plain", "");
            answer.location = location;
            return answer;
        }
    }
}
