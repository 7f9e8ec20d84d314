package com.melderio.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Routes by HTTP method and path. Paths are plain ("userCheckV3", "/batch/list") or have parameters in braces
 * ("batch/{id}", read with {@code req.pathParam("id")}); the leading and trailing slash is optional. A path
 * with more literal segments wins over one with parameters ("batch/list" before "batch/{id}"). Registering
 * the same method and path twice is an error, so two areas cannot silently take each other's route.
 */
public final class Router {

    /** A route's code: returns the body (JsonElement, any Gson-writable object, a {@link Response}, or null for {}). */
    @FunctionalInterface
    public interface Handler {
        Object handle(Request req) throws Exception;
    }

    /** A matched route with its path parameters. */
    public record Match(Handler handler, Map<String, String> params) {
    }

    private record Route(String method, String[] segments, int literals, String key, Handler handler) {
    }

    private final List<Route> routes = new CopyOnWriteArrayList<>();

    public synchronized void add(String method, String path, Handler handler) {
        String m = method.toUpperCase(Locale.ROOT);
        String[] segments = split(path);
        int literals = 0;
        StringBuilder key = new StringBuilder(m).append(' ');
        for (String s : segments) {
            boolean param = isParam(s);
            if (!param) {
                literals++;
            }
            key.append('/').append(param ? "{}" : s);
        }
        for (Route r : routes) {
            if (r.key.contentEquals(key)) {
                throw new IllegalStateException("route registered twice: " + m + " " + path);
            }
        }
        routes.add(new Route(m, segments, literals, key.toString(), handler));
    }

    /** The best route for a request, or null. {@code path} is the raw (still URL-encoded) request path. */
    public Match match(String method, String path) {
        String m = method.toUpperCase(Locale.ROOT);
        String[] parts = split(path);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = decode(parts[i]);
        }
        Route best = null;
        for (Route r : routes) {
            if (r.method.equals(m) && r.segments.length == parts.length && matches(r, parts)
                    && (best == null || r.literals > best.literals)) {
                best = r;
            }
        }
        if (best == null) {
            return null;
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < parts.length; i++) {
            if (isParam(best.segments[i])) {
                params.put(best.segments[i].substring(1, best.segments[i].length() - 1), parts[i]);
            }
        }
        return new Match(best.handler, params);
    }

    /** "METHOD path" of every route, for debugging. */
    public List<String> list() {
        List<String> out = new ArrayList<>();
        for (Route r : routes) {
            out.add(r.method + " /" + String.join("/", r.segments));
        }
        return out;
    }

    private static boolean matches(Route r, String[] parts) {
        for (int i = 0; i < parts.length; i++) {
            if (!isParam(r.segments[i]) && !r.segments[i].equals(parts[i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean isParam(String segment) {
        return segment.length() > 2 && segment.startsWith("{") && segment.endsWith("}");
    }

    static String[] split(String path) {
        String p = path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.isEmpty() ? new String[0] : p.split("/", -1);
    }

    private static String decode(String segment) {
        try {
            return java.net.URLDecoder.decode(segment.replace("+", "%2B"), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return segment;
        }
    }
}
