package com.melderio.backend;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP response. Routes usually just return a JsonElement (or any object Gson can write), which is
 * sent as 200 application/json; return a Response for another status, content type or headers.
 */
public final class Response {
    public final int status;
    public final String contentType;
    public final byte[] body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Response(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body == null ? new byte[0] : body;
    }

    public static Response json(int status, Object body) {
        return new Response(status, "application/json; charset=utf-8",
                Json.GSON.toJson(Json.of(body)).getBytes(StandardCharsets.UTF_8));
    }

    public static Response json(Object body) {
        return json(200, body);
    }

    /** {"error": message} with the given status. */
    public static Response error(int status, String message) {
        return json(status, Json.obj("error", message));
    }

    public static Response text(int status, String text) {
        return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Response bytes(String contentType, byte[] data) {
        return new Response(200, contentType, data);
    }

    public Response header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** What a route returned, as a Response: Response as is, null as {}, anything else as 200 JSON. */
    static Response from(Object result) {
        if (result instanceof Response r) {
            return r;
        }
        if (result == null) {
            return json(200, new com.google.gson.JsonObject());
        }
        if (result instanceof JsonElement e) {
            return json(200, e);
        }
        return json(200, result);
    }
}
