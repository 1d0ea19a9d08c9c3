// Stands in for the game's server: the SmartFox server and its "buracogame" zone extension, which
// logs players in with their session token, keeps them in the lobby with the online count, seats
// them at Tranca tables (its own simple players fill the empty seats) and runs the matches
// (Match). It is served in this process to the SmartFox client stand-in (SmartFox.serve) at the
// address the local services' games-info answer gives, and answers on the main looper after a
// network's delay. A player's VIP status is read from the local services, where it is never paid.
package localgameserver;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localservices.LocalServices;
import sfs2x.client.LocalServer;
import sfs2x.client.SmartFox;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.IRequest;
import sfs2x.client.requests.LoginRequest;

public final class LocalGameServer implements LocalServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 9933;
    /** Seconds a player has for each step of a turn (the turn command's timeOut). */
    public static int turnSeconds = 60;
    /** Turns in a row a player may let time out before the server drops the connection. */
    public static int idleTurns = 3;

    static final Gson GSON = new Gson();
    private static final String LOBBY = "lobby";
    private static final long LATENCY_MS = 80;
    private static final long WAIT_FOR_PLAYERS_MS = 5000;
    private static final long ONLINE_COUNT_MS = 3000;
    private static final long ABANDON_BLOCK_MS = 60_000;

    private static LocalGameServer served;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<SmartFox, Session> sessions = new HashMap<>();
    /** Players who hold a seat at a table, by id, so that they get it back when they log in again. */
    final Map<String, Match> seated = new HashMap<>();
    private final Map<String, Long> blockedUntil = new HashMap<>();
    private final Map<String, List<Session>> waiting = new HashMap<>();
    private int rooms;

    /** A logged-in connection. */
    static final class Session {
        final SmartFox client;
        final String id;
        final String token;
        final boolean vip;
        Match match;
        String queue;
        String username;
        String avatar;
        String platform;

        Session(SmartFox client, String id, String token, boolean vip) {
            this.client = client;
            this.id = id;
            this.token = token;
            this.vip = vip;
        }
    }

    /** A new server, served at HOST:PORT in place of any served before. */
    public static void start() {
        served = new LocalGameServer();
        SmartFox.serve(HOST, PORT, served);
        served.later(ONLINE_COUNT_MS, served::onlineCount);
    }

    @Override
    public boolean accept(SmartFox client) {
        return true;
    }

    @Override
    public void handle(SmartFox client, IRequest request) {
        main.post(() -> receive(client, request));
    }

    @Override
    public void disconnected(SmartFox client) {
        main.post(() -> {
            Session s = sessions.remove(client);
            if (s != null) {
                leaveQueue(s);
                if (s.match != null) {
                    s.match.away(s);
                }
            }
        });
    }

    private void receive(SmartFox client, IRequest request) {
        if (request instanceof LoginRequest) {
            login(client, (LoginRequest) request);
            return;
        }
        Session s = sessions.get(client);
        if (s == null || !(request instanceof ExtensionRequest)) {
            return;
        }
        ExtensionRequest r = (ExtensionRequest) request;
        String cmd = r.getExtCmd().substring(r.getExtCmd().indexOf('.') + 1);
        String data = r.getParams().getUtfString("cmdData");
        if (cmd.equals("playNow") || cmd.equals("playNowRanked")) {
            playNow(s, cmd, JsonParser.parseString(data).getAsJsonObject());
        } else if (cmd.startsWith("cancelPlayNow")) {
            leaveQueue(s);
        } else if (s.match != null && data != null) {
            s.match.request(s, cmd, data);
        }
    }

    private void login(SmartFox client, LoginRequest r) {
        String token = r.getParams().getUtfString("token");
        Map<String, String> player = token == null ? null : LocalServices.player(token);
        if (player == null || !"buracogame".equals(r.getZoneName())
                || !r.getUserName().equals(player.get("id") + "." + player.get("platform"))) {
            event(client, SFSEvent.LOGIN_ERROR, "errorMessage", "Invalid session");
            return;
        }
        // A player logged in again elsewhere leaves the older connection behind.
        for (Session old : new ArrayList<>(sessions.values())) {
            if (old.id.equals(player.get("id"))) {
                sessions.remove(old.client);
                leaveQueue(old);
            }
        }
        Session s = new Session(client, player.get("id"), token, "true".equals(player.get("vip")));
        sessions.put(client, s);
        event(client, SFSEvent.LOGIN, "user", r.getUserName(), "zone", r.getZoneName());
        send(s, "configParameters", obj("pingFrequencyInSeconds", 30));
        sendPlayer(s);
        sendProfile(s);
        Match match = seated.get(s.id);
        if (match != null) {
            match.rejoin(s);
        } else {
            toLobby(s);
        }
    }

    void sendPlayer(Session s) {
        long blocked = Math.max(0, blockedUntil.getOrDefault(s.id, 0L) - System.currentTimeMillis());
        send(s, "player", obj("id", s.id, "vip", s.vip, "blockedToPlayGameAbandonedUntil", (blocked + 999) / 1000));
    }

    private void sendProfile(Session s) {
        Map<String, String> p = LocalServices.player(s.token);
        if (p != null) {
            s.username = p.get("username");
            s.avatar = p.get("avatarPath");
            s.platform = p.get("platform");
            send(s, "profile", profile(s.id, s.username, s.avatar, s.platform));
        }
    }

    static JsonObject profile(String id, String username, String avatar, String platform) {
        return obj("id", id, "username", username, "avatar", avatar, "platformName", platform, "platformUserId", id);
    }

    void toLobby(Session s) {
        s.match = null;
        s.client.getRoomManager().addRoom(new Room(LOBBY));
        send(s, "connectLobby", obj("lobbyName", LOBBY));
    }

    /** The player left a table before its end: blocked from play now for a while. */
    void abandoned(Session s) {
        blockedUntil.put(s.id, System.currentTimeMillis() + ABANDON_BLOCK_MS);
        sendPlayer(s);
    }

    private void playNow(Session s, String cmd, JsonObject in) {
        int players = in.has("numPlayers") ? in.get("numPlayers").getAsInt() : 0;
        boolean ranked = cmd.equals("playNowRanked");
        if (s.match != null || s.queue != null || players != 2 && players != 4 || ranked && !s.vip
                || blockedUntil.getOrDefault(s.id, 0L) > System.currentTimeMillis()) {
            send(s, "error", obj("message", "Can't play now"));
            return;
        }
        send(s, cmd, new JsonObject());
        String key = players + (ranked ? "|RANKED" : "|NOT_RANKED");
        List<Session> queue = waiting.computeIfAbsent(key, k -> new ArrayList<>());
        queue.add(s);
        s.queue = key;
        if (queue.size() == players) {
            open(key);
        } else if (queue.size() == 1) {
            later(WAIT_FOR_PLAYERS_MS, () -> open(key));
        }
    }

    /** Opens a table for the players waiting for one; the server's own players take the other seats. */
    private void open(String key) {
        List<Session> queue = waiting.remove(key);
        if (queue == null || queue.isEmpty()) {
            return;
        }
        for (Session s : queue) {
            s.queue = null;
        }
        new Match(this, "match" + ++rooms, key.charAt(0) - '0', queue);
    }

    private void leaveQueue(Session s) {
        if (s.queue != null) {
            waiting.get(s.queue).remove(s);
            s.queue = null;
        }
    }

    /** Every few seconds: the online count to the players in the lobby, and their profile when it changed. */
    private void onlineCount() {
        if (served != this) {
            return;
        }
        for (Session s : sessions.values()) {
            if (s.match == null) {
                send(s, "gameInfo", obj("numberOfPlayers", sessions.size()));
                Map<String, String> p = LocalServices.player(s.token);
                if (p != null && !(p.get("username").equals(s.username) && p.get("avatarPath").equals(s.avatar))) {
                    sendProfile(s);
                }
            }
        }
        later(ONLINE_COUNT_MS, this::onlineCount);
    }

    void later(long ms, Runnable r) {
        main.postDelayed(r, ms);
    }

    /** A command to the player, delivered after the network's delay unless the connection has gone. */
    void send(Session s, String cmd, JsonElement data) {
        SFSObject params = new SFSObject();
        params.putUtfString("cmdData", GSON.toJson(data));
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("cmd", cmd);
        arguments.put("params", params);
        later(LATENCY_MS, () -> {
            if (sessions.get(s.client) == s) {
                s.client.dispatchEvent(new SFSEvent(SFSEvent.EXTENSION_RESPONSE, arguments));
            }
        });
    }

    private void event(SmartFox client, String type, String... pairs) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            arguments.put(pairs[i], pairs[i + 1]);
        }
        later(LATENCY_MS, () -> client.dispatchEvent(new SFSEvent(type, arguments)));
    }

    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], pairs[i + 1] instanceof JsonElement ? (JsonElement) pairs[i + 1] : GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }
}
