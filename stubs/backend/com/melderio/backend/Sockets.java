package com.melderio.backend;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

/**
 * socket.io helpers over the {@link SocketIOServer}. Event data is handled as Gson JsonElements: what the app
 * emits (an org.json JSONObject, a string, a number) arrives as one, and JsonElements given to the emit
 * helpers reach the app as JSON objects/arrays. On connect, the "token" query parameter is verified and the
 * client is put in the room {@link #userRoom}(its user's _id).
 */
public final class Sockets {

    /** A listener for one event; {@code data} is the event's first argument (null if none). */
    @FunctionalInterface
    public interface Handler {
        void handle(SocketIOClient client, JsonElement data, AckRequest ack) throws Exception;
    }

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String USER_ID = "backend.userId";

    private final Backend backend;
    private final SocketIOServer server;

    Sockets(Backend backend, SocketIOServer server) {
        this.backend = backend;
        this.server = server;
        server.addConnectListener(client -> {
            JsonObject claims = Jwt.verify(client.getHandshakeData().getSingleUrlParam("token"));
            String id = claims == null ? null : Json.str(claims, "_id");
            if (id != null) {
                client.set(USER_ID, id);
                client.joinRoom(userRoom(id));
            }
            backend.log("socket connect " + client.getSessionId() + (id == null ? " (no user)" : " user " + id));
        });
    }

    /** The netty-socketio server itself, for anything these helpers do not cover (connect/disconnect listeners...). */
    public SocketIOServer server() {
        return server;
    }

    /** Listens for an event; exceptions are printed to stderr. */
    public void on(String event, Handler handler) {
        server.addEventListener(event, Object.class, (client, data, ack) -> {
            backend.log("socket event " + event + " from " + client.getSessionId());
            try {
                handler.handle(client, fromSocket(data), ack);
            } catch (Exception | Error e) {
                System.err.println("backend: socket event " + event + " failed:");
                e.printStackTrace();
            }
        });
    }

    /** The _id of the client's user (from its token at connect), or null. */
    public String userId(SocketIOClient client) {
        return client.get(USER_ID);
    }

    /** The client's user, read now from the "users" collection, or null. */
    public JsonObject user(SocketIOClient client) {
        String id = userId(client);
        return id == null ? null : backend.store().findById("users", id);
    }

    public static String userRoom(String userId) {
        return "user:" + userId;
    }

    public void join(SocketIOClient client, String room) {
        client.joinRoom(room);
    }

    public void leave(SocketIOClient client, String room) {
        client.leaveRoom(room);
    }

    /** Sends an event to one client. Each argument goes through {@link #toSocket}. */
    public void emit(SocketIOClient client, String event, Object... data) {
        client.sendEvent(event, toSocket(data));
    }

    /** Sends an event to every client in a room. */
    public void emitToRoom(String room, String event, Object... data) {
        server.getRoomOperations(room).sendEvent(event, toSocket(data));
    }

    /** Sends an event to every connected client of a user (by _id). */
    public void emitToUser(String userId, String event, Object... data) {
        emitToRoom(userRoom(userId), event, data);
    }

    /** Sends to everyone connected. */
    public void broadcast(String event, Object... data) {
        server.getBroadcastOperations().sendEvent(event, toSocket(data));
    }

    /** Answers an event the app sent with an acknowledgement callback. */
    public static void ack(AckRequest ack, Object... data) {
        if (ack.isAckRequested()) {
            ack.sendAckData(toSocket(data));
        }
    }

    /** Arguments for netty-socketio (Jackson): JsonElements become Jackson trees, other values stay. */
    public static Object[] toSocket(Object... data) {
        Object[] out = new Object[data.length];
        for (int i = 0; i < data.length; i++) {
            Object d = data[i];
            if (d instanceof JsonElement e) {
                try {
                    d = e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()
                            ? e.getAsString() : MAPPER.readTree(e.toString());
                } catch (JsonProcessingException ex) {
                    throw new IllegalArgumentException(ex);
                }
            }
            out[i] = d;
        }
        return out;
    }

    /** Event data from netty-socketio as a JsonElement; a string holding a JSON object or array is parsed. */
    public static JsonElement fromSocket(Object data) {
        if (data == null) {
            return null;
        }
        if (data instanceof String s) {
            String t = s.trim();
            if (t.startsWith("{") || t.startsWith("[")) {
                try {
                    return Json.parse(t);
                } catch (JsonParseException e) {
                    // not JSON after all
                }
            }
            return new JsonPrimitive(s);
        }
        try {
            return Json.parse(MAPPER.writeValueAsString(data));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
