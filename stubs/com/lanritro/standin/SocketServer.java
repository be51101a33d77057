/*
 * Part of the stand-in for the app's backend server (see StandInServer): the web socket at
 * AbstractApiModel.SOCKET_URL, on Java-WebSocket. A client registers with "REG`userId`clientId`sessionKey" and
 * gets "SRE" back; "GPS`userId`tourId`lat`lng`sessionKey" updates where that user is (see StandInServer.moved).
 * send() pushes a message to a user's open sockets.
 */
package com.lanritro.standin;

import com.google.gson.JsonObject;
import com.lanritro.networking.AbstractApiModel;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SocketServer extends WebSocketServer {

    private final StandInServer server;
    private final Map<WebSocket, String> userOf = new ConcurrentHashMap<>();

    SocketServer(StandInServer server) {
        super(new InetSocketAddress("127.0.0.1", URI.create(AbstractApiModel.SOCKET_URL).getPort()));
        this.server = server;
        setReuseAddr(true);
    }

    /** Sends the message to every open socket of the user; returns whether one got it. */
    public boolean send(String userId, String message) {
        boolean sent = false;
        for (Map.Entry<WebSocket, String> entry : userOf.entrySet()) {
            if (entry.getValue().equals(userId) && entry.getKey().isOpen()) {
                entry.getKey().send(message);
                sent = true;
            }
        }
        return sent;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        userOf.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        String[] parts = message.split("`");
        synchronized (server) {
            if (parts.length >= 4 && parts[0].equals("REG")) {
                JsonObject user = server.findUser("userId", server.sessions.get(parts[3]));
                if (user != null && user.get("userId").getAsString().equals(parts[1])) {
                    userOf.put(conn, parts[1]);
                    conn.send("SRE");
                } else {
                    conn.send("CLOSE");
                }
            } else if (parts.length >= 5 && parts[0].equals("GPS")) {
                JsonObject user = server.findUser("userId", parts[1]);
                if (user != null) {
                    user.addProperty("latitude", Double.parseDouble(parts[3]));
                    user.addProperty("longitude", Double.parseDouble(parts[4]));
                    server.moved(user);
                }
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }
}
