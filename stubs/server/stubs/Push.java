/*
 * Stand-in for the service's push channel, wss://ws.lamp-service.example/ws (WSS on 127.0.0.2:443,
 * subprotocol "nil"): says {"Event":"New Connection"} after a connect; {"Action":"Create"|"Delete",
 * "DevSn"} follows / stops following a device; Service sends every state change of a device to its
 * followers.
 */
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

final class Push extends WebSocketServer {
    private static Push server;
    private final Map<String, Set<WebSocket>> followers = new HashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private Exception failure;

    private Push(SSLContext ssl) {
        super(new InetSocketAddress("127.0.0.2", 443), List.of(new Draft_6455(Collections.emptyList(),
                List.of(new Protocol("nil"), new Protocol("")))));
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        setReuseAddr(true);
        setDaemon(true);
    }

    static void start(SSLContext ssl) throws Exception {
        Push p = new Push(ssl);
        p.start();
        if (!p.started.await(10, TimeUnit.SECONDS) || p.failure != null) {
            throw new IllegalStateException("push channel did not start", p.failure);
        }
        server = p;
    }

    /** Sends a device's new state to the connections following it. */
    static void send(String devSn, String json) {
        Push p = server;
        if (p == null) return;
        synchronized (p.followers) {
            for (WebSocket c : p.followers.getOrDefault(devSn, Collections.emptySet())) {
                if (c.isOpen()) c.send(json);
            }
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!"/ws".equals(handshake.getResourceDescriptor())) {
            conn.close(1008, "no such path");
            return;
        }
        conn.send("{\"Event\":\"New Connection\"}");
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            JsonObject m = JsonParser.parseString(message).getAsJsonObject();
            String sn = m.get("DevSn").getAsString();
            String action = m.get("Action").getAsString();
            synchronized (followers) {
                if ("Create".equals(action)) followers.computeIfAbsent(sn, k -> new HashSet<>()).add(conn);
                else if ("Delete".equals(action) && followers.containsKey(sn)) followers.get(sn).remove(conn);
            }
        } catch (RuntimeException e) {
            System.err.println("push channel: ignored " + message);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (followers) {
            for (Set<WebSocket> s : followers.values()) s.remove(conn);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }
}
