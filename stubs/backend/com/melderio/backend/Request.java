package com.melderio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * One HTTP request, already read: method, path, query parameters, form fields (url-encoded or multipart,
 * repeated fields kept as lists), headers, the JSON body, uploaded files and the route's path parameters.
 * {@link #param} looks a name up in all of them, so a route need not care how the app sent a value.
 */
public final class Request {

    /** An uploaded file of a multipart request. */
    public record Upload(String field, String filename, String contentType, byte[] data) {
        public int size() {
            return data.length;
        }
    }

    private final Backend backend;
    private final String method;
    private final String path;
    private final Map<String, List<String>> query;
    private final Map<String, List<String>> form = new LinkedHashMap<>();
    private final Map<String, List<Upload>> files = new LinkedHashMap<>();
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final byte[] body;
    private JsonElement json;
    private Map<String, String> pathParams = Collections.emptyMap();
    private JsonObject user;
    private boolean userResolved;

    Request(Backend backend, FullHttpRequest http) {
        this.backend = backend;
        this.method = http.method().name();
        QueryStringDecoder qs = new QueryStringDecoder(http.uri());
        this.path = qs.path();
        this.query = qs.parameters();
        for (Map.Entry<String, String> h : http.headers()) {
            headers.putIfAbsent(h.getKey(), h.getValue());
        }
        this.body = new byte[http.content().readableBytes()];
        http.content().getBytes(http.content().readerIndex(), body);

        String type = header("Content-Type");
        type = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (body.length > 0 && type.contains("json")) {
            try {
                json = Json.parse(bodyText());
            } catch (JsonParseException e) {
                throw new ApiError(400, "invalid JSON body");
            }
        } else if (type.startsWith("multipart/form-data") || type.startsWith("application/x-www-form-urlencoded")) {
            readForm(http);
        }
    }

    private void readForm(FullHttpRequest http) {
        HttpPostRequestDecoder decoder = null;
        List<InterfaceHttpData> parts = List.of();
        try {
            decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), http);
            parts = decoder.getBodyHttpDatas();
            for (InterfaceHttpData data : parts) {
                if (data instanceof FileUpload f) {
                    files.computeIfAbsent(f.getName(), k -> new ArrayList<>())
                            .add(new Upload(f.getName(), f.getFilename(), f.getContentType(), f.get()));
                } else if (data instanceof Attribute a) {
                    form.computeIfAbsent(a.getName(), k -> new ArrayList<>()).add(a.getValue());
                }
            }
        } catch (HttpPostRequestDecoder.ErrorDataDecoderException | IOException e) {
            throw new ApiError(400, "bad form body: " + e.getMessage());
        } finally {
            // in-memory parts are not tracked by the factory, so destroy() does not release them
            for (InterfaceHttpData data : parts) {
                if (data.refCnt() > 0) {
                    data.release();
                }
            }
            if (decoder != null) {
                decoder.destroy();
            }
        }
    }

    void setPathParams(Map<String, String> params) {
        this.pathParams = params;
    }

    public Backend backend() {
        return backend;
    }

    public String method() {
        return method;
    }

    /** The decoded path, e.g. "/batch/5f00..." */
    public String path() {
        return path;
    }

    public String header(String name) {
        return headers.get(name);
    }

    /** All headers (first value of each), case-insensitive names. */
    public Map<String, String> headers() {
        return Collections.unmodifiableMap(headers);
    }

    public String pathParam(String name) {
        return pathParams.get(name);
    }

    public Map<String, String> pathParams() {
        return Collections.unmodifiableMap(pathParams);
    }

    public Map<String, List<String>> query() {
        return Collections.unmodifiableMap(query);
    }

    /** Form fields (url-encoded or the non-file parts of multipart), repeated fields in order. */
    public Map<String, List<String>> form() {
        return Collections.unmodifiableMap(form);
    }

    /** The JSON body, or null when the request has none. */
    public JsonElement json() {
        return json;
    }

    /** The JSON body when it is an object, else an empty object. */
    public JsonObject jsonObject() {
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    public byte[] body() {
        return body.clone();
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The first file uploaded under a field name, or null. */
    public Upload file(String field) {
        List<Upload> list = files.get(field);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** All files of a field (empty list if none). */
    public List<Upload> files(String field) {
        return files.getOrDefault(field, List.of());
    }

    /** Uploaded files by field name. */
    public Map<String, List<Upload>> files() {
        return Collections.unmodifiableMap(files);
    }

    /**
     * A value by name, looked up in the path parameters, then the form fields, the query and the top level
     * of a JSON object body (non-string JSON values as their JSON text). Null when absent.
     */
    public String param(String name) {
        String v = pathParams.get(name);
        if (v != null) {
            return v;
        }
        List<String> list = form.get(name);
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        list = query.get(name);
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        JsonElement e = jsonObject().get(name);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public String param(String name, String fallback) {
        String v = param(name);
        return v == null ? fallback : v;
    }

    /** A value that must be there (and not blank), else 400 {"error": "<name> is required"}. */
    public String requireParam(String name) {
        String v = param(name);
        if (v == null || v.isBlank()) {
            throw new ApiError(400, name + " is required");
        }
        return v;
    }

    public int intParam(String name, int fallback) {
        String v = param(name);
        if (v == null || v.isBlank()) {
            return fallback;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, name + " must be a number");
        }
    }

    /**
     * All values of a name: repeated form fields, then query values (both also under "name[]"), or the
     * elements of a JSON array field. Empty list if none.
     */
    public List<String> params(String name) {
        List<String> out = new ArrayList<>();
        for (String n : new String[]{name, name + "[]"}) {
            out.addAll(form.getOrDefault(n, List.of()));
            out.addAll(query.getOrDefault(n, List.of()));
        }
        if (out.isEmpty()) {
            JsonElement e = jsonObject().get(name);
            if (e != null && e.isJsonArray()) {
                for (JsonElement item : e.getAsJsonArray()) {
                    out.add(item.isJsonPrimitive() ? item.getAsString() : item.toString());
                }
            } else if (e != null && !e.isJsonNull()) {
                out.add(e.isJsonPrimitive() ? e.getAsString() : e.toString());
            }
        }
        return out;
    }

    /**
     * Query, form and JSON-object fields merged into one object (later ones win): single values as strings,
     * repeated fields as arrays of strings, JSON values as they are.
     */
    public JsonObject fields() {
        JsonObject o = new JsonObject();
        for (Map<String, List<String>> m : List.of(query, form)) {
            for (Map.Entry<String, List<String>> e : m.entrySet()) {
                if (e.getValue().size() == 1) {
                    o.add(e.getKey(), new JsonPrimitive(e.getValue().get(0)));
                } else {
                    JsonArray a = new JsonArray();
                    e.getValue().forEach(a::add);
                    o.add(e.getKey(), a);
                }
            }
        }
        for (Map.Entry<String, JsonElement> e : jsonObject().entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    /** The caller's token: the Authorization header (raw or "Bearer ..."), else a "token" or "jwt" field. */
    public String token() {
        String auth = header(HttpHeaderNames.AUTHORIZATION.toString());
        if (auth != null && !auth.isBlank()) {
            auth = auth.trim();
            return auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : auth;
        }
        String t = param("token");
        return t != null ? t : param("jwt");
    }

    /** The calling user (a copy from the "users" collection) if the request carries a valid token, else null. */
    public JsonObject user() {
        if (!userResolved) {
            userResolved = true;
            user = backend.userForToken(token());
        }
        return user;
    }

    /** The calling user, or the request ends with 401 {"error": "..."}. */
    public JsonObject requireUser() {
        JsonObject u = user();
        if (u == null) {
            throw new ApiError(401, token() == null ? "authorization token missing" : "invalid token");
        }
        return u;
    }

    /** The calling user's _id (requires a user). */
    public String userId() {
        return Json.str(requireUser(), "_id");
    }
}
