// Stand-in for the SmartFox 2X client's sfs2x.client.SmartFox. It connects only to a game server
// it can reach: one served in this process at that host and port (serve); any other connection
// fails, with a "connection" event whose success is false, and so does any while the device has no
// data connection; a request sent then finds the connection dropped ("connectionLost"). Events
// reach the listeners on the main thread, after the call that caused them has returned.
package sfs2x.client;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.managers.RoomManager;
import sfs2x.client.requests.IRequest;

public class SmartFox {
    private static final Map<String, LocalServer> servers = new HashMap<>();

    private final Map<String, List<IEventListener>> listeners = new HashMap<>();
    private final RoomManager roomManager = new RoomManager();
    private volatile LocalServer server;
    private boolean debug;

    public SmartFox(boolean debug) {
        this.debug = debug;
    }

    /** Serves a game server of this process at host:port; null stops serving there. */
    public static synchronized void serve(String host, int port, LocalServer server) {
        if (server == null) {
            servers.remove(host + ":" + port);
        } else {
            servers.put(host + ":" + port, server);
        }
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** The HTTP tunnel and the reconnection of a dropped socket don't apply to an in-process server. */
    public void setUseBlueBox(boolean useBlueBox) {
    }

    public void setReconnectionSeconds(int seconds) {
    }

    public synchronized void addEventListener(String eventType, IEventListener listener) {
        List<IEventListener> list = listeners.get(eventType);
        if (list == null) {
            listeners.put(eventType, list = new ArrayList<>());
        }
        list.add(listener);
    }

    public synchronized void removeAllEventListeners() {
        listeners.clear();
    }

    public void connect(String host, int port) {
        LocalServer target;
        synchronized (SmartFox.class) {
            target = servers.get(host + ":" + port);
        }
        Map<String, Object> arguments = new HashMap<>();
        if (server == null && target != null && online() && target.accept(this)) {
            server = target;
            arguments.put("success", true);
        } else {
            arguments.put("success", false);
            arguments.put("errorMessage", server != null ? "Already connected" : "No game server reachable at " + host + ":" + port);
        }
        dispatchEvent(new SFSEvent(SFSEvent.CONNECTION, arguments));
    }

    public boolean isConnected() {
        return server != null;
    }

    public void disconnect() {
        drop("manual");
    }

    private void drop(String reason) {
        LocalServer was = server;
        if (was != null) {
            server = null;
            was.disconnected(this);
            Map<String, Object> arguments = new HashMap<>();
            arguments.put("reason", reason);
            dispatchEvent(new SFSEvent(SFSEvent.CONNECTION_LOST, arguments));
        }
    }

    /** Sends the request to the game server; without a connection it is dropped. */
    public void send(IRequest request) {
        LocalServer to = server;
        if (to != null && !online()) {
            drop("unknown");
        } else if (to != null) {
            to.handle(this, request);
        } else if (debug) {
            Log.w("SmartFox", "not connected, request dropped: " + request);
        }
    }

    private static boolean online() {
        Context app = ActivityThread.currentApplication();
        return ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    public RoomManager getRoomManager() {
        return roomManager;
    }

    /** Hands an event to its listeners on the main thread; the game server answers through this. */
    public void dispatchEvent(final BaseEvent event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<IEventListener> targets;
            synchronized (SmartFox.this) {
                targets = new ArrayList<>(listeners.getOrDefault(event.getType(), new ArrayList<>()));
            }
            for (IEventListener listener : targets) {
                try {
                    listener.dispatch(event);
                } catch (SFSException e) {
                    Log.e("SmartFox", "listener failed on " + event.getType(), e);
                }
            }
        });
    }
}
