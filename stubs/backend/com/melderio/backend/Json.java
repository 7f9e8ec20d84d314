package com.melderio.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Collection;

/** Small Gson helpers shared by the core and the areas. */
public final class Json {
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Json() {
    }

    /** {@code obj("code", 200, "status", "success")}: keys and values in turn; values go through {@link #of}. */
    public static JsonObject obj(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("obj() needs key/value pairs");
        }
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add(String.valueOf(keysAndValues[i]), of(keysAndValues[i + 1]));
        }
        return o;
    }

    /** A JSON array of the given values (each through {@link #of}); one Collection argument is spread. */
    public static JsonArray arr(Object... values) {
        JsonArray a = new JsonArray();
        if (values.length == 1 && values[0] instanceof Collection<?> c) {
            for (Object v : c) {
                a.add(of(v));
            }
            return a;
        }
        for (Object v : values) {
            a.add(of(v));
        }
        return a;
    }

    /** Any value as a JsonElement: JsonElements as they are, null as JSON null, anything else through Gson. */
    public static JsonElement of(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof JsonElement e) {
            return e;
        }
        if (value instanceof String s) {
            return new JsonPrimitive(s);
        }
        if (value instanceof Number n) {
            return new JsonPrimitive(n);
        }
        if (value instanceof Boolean b) {
            return new JsonPrimitive(b);
        }
        return GSON.toJsonTree(value);
    }

    public static JsonElement parse(String text) {
        return JsonParser.parseString(text);
    }

    /** Deep copy (null stays null). */
    public static JsonObject copy(JsonObject o) {
        return o == null ? null : o.deepCopy();
    }

    /** The string value of a field, or null when absent, null or not a primitive. */
    public static String str(JsonObject o, String field) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(field);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    /**
     * Whether a stored JSON value equals a Java value: strings compare with the element's string form
     * (so "5" matches 5), numbers numerically, booleans and JsonElements exactly.
     */
    public static boolean matches(JsonElement element, Object value) {
        if (value == null || value instanceof JsonNull) {
            return element == null || element.isJsonNull();
        }
        if (element == null || element.isJsonNull()) {
            return false;
        }
        if (value instanceof JsonElement v) {
            return element.equals(v);
        }
        if (!element.isJsonPrimitive()) {
            return false;
        }
        JsonPrimitive p = element.getAsJsonPrimitive();
        if (value instanceof Number n) {
            try {
                return p.getAsBigDecimal().compareTo(new java.math.BigDecimal(n.toString())) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        if (value instanceof Boolean b) {
            return p.isBoolean() ? p.getAsBoolean() == b : p.getAsString().equals(b.toString());
        }
        return p.getAsString().equals(value.toString());
    }

    /** The current time as an ISO-8601 UTC string, e.g. 2024-01-31T10:15:30.123Z. */
    public static String now() {
        return ISO.format(Instant.now());
    }

    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
}
