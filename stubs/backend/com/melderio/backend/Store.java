package com.melderio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * In-memory document store shared by all areas: named collections of JSON objects, each with a unique "_id"
 * (24 hex characters, like a Mongo ObjectId). Every method is synchronized; documents go in and come out as
 * copies, so change a stored document only through {@link #update}, {@link #modify} or {@link #save}.
 * Collections are created on first use.
 */
public final class Store {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final byte[] MACHINE = new byte[5];
    private static final AtomicInteger COUNTER = new AtomicInteger(RANDOM.nextInt());

    static {
        RANDOM.nextBytes(MACHINE);
    }

    private final Map<String, List<JsonObject>> collections = new LinkedHashMap<>();

    /** A new unique id: 4 bytes of seconds, 5 random bytes, 3 bytes of a counter, as 24 hex characters. */
    public static String newId() {
        byte[] b = new byte[12];
        int time = (int) (System.currentTimeMillis() / 1000);
        int count = COUNTER.getAndIncrement();
        b[0] = (byte) (time >>> 24);
        b[1] = (byte) (time >>> 16);
        b[2] = (byte) (time >>> 8);
        b[3] = (byte) time;
        System.arraycopy(MACHINE, 0, b, 4, 5);
        b[9] = (byte) (count >>> 16);
        b[10] = (byte) (count >>> 8);
        b[11] = (byte) count;
        return HexFormat.of().formatHex(b);
    }

    /** SHA-256 of a password as lowercase hex: how "password" is stored in the "users" collection. */
    public static String hashPassword(String plain) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(plain.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(d);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether a plain password matches a user's stored "password" hash. */
    public static boolean checkPassword(JsonObject user, String plain) {
        String stored = Json.str(user, "password");
        return stored != null && plain != null && MessageDigest.isEqual(
                stored.getBytes(StandardCharsets.UTF_8), hashPassword(plain).getBytes(StandardCharsets.UTF_8));
    }

    /** A store filled from a seed file: { "collection": [ {...}, ... ], ... }. */
    public static Store load(Path seedFile) throws IOException {
        Store store = new Store();
        store.loadJson(Files.readString(seedFile, StandardCharsets.UTF_8));
        return store;
    }

    /** Adds the documents of a seed JSON text ({ "collection": [ ... ] }) to this store. */
    public synchronized void loadJson(String seedJson) {
        JsonObject seed = Json.parse(seedJson).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            coll(e.getKey());
            for (JsonElement doc : e.getValue().getAsJsonArray()) {
                insert(e.getKey(), doc.getAsJsonObject());
            }
        }
    }

    private List<JsonObject> coll(String name) {
        return collections.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private JsonObject raw(String collection, String id) {
        if (id == null) {
            return null;
        }
        for (JsonObject d : coll(collection)) {
            if (id.equals(Json.str(d, "_id"))) {
                return d;
            }
        }
        return null;
    }

    /** Stores a copy of {@code doc}, giving it a new "_id" unless it has one; returns the stored copy. */
    public synchronized JsonObject insert(String collection, JsonObject doc) {
        JsonObject copy = doc.deepCopy();
        String id = Json.str(copy, "_id");
        if (id == null || id.isEmpty()) {
            id = newId();
            copy.addProperty("_id", id);
        } else if (raw(collection, id) != null) {
            throw new IllegalStateException("duplicate _id " + id + " in " + collection);
        }
        coll(collection).add(copy);
        return copy.deepCopy();
    }

    /** The document with this _id, or null. */
    public synchronized JsonObject findById(String collection, String id) {
        return Json.copy(raw(collection, id));
    }

    /** All documents the predicate accepts, in insertion order. */
    public synchronized List<JsonObject> find(String collection, Predicate<JsonObject> where) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : coll(collection)) {
            if (where.test(d)) {
                out.add(d.deepCopy());
            }
        }
        return out;
    }

    /** All documents whose field equals the value (see {@link Json#matches}: "5" matches 5). */
    public List<JsonObject> find(String collection, String field, Object value) {
        return find(collection, d -> Json.matches(d.get(field), value));
    }

    /** The first document the predicate accepts, or null. */
    public synchronized JsonObject findOne(String collection, Predicate<JsonObject> where) {
        for (JsonObject d : coll(collection)) {
            if (where.test(d)) {
                return d.deepCopy();
            }
        }
        return null;
    }

    public JsonObject findOne(String collection, String field, Object value) {
        return findOne(collection, d -> Json.matches(d.get(field), value));
    }

    /** Every document of a collection (empty list for an unknown one). */
    public List<JsonObject> all(String collection) {
        return find(collection, d -> true);
    }

    public synchronized int count(String collection) {
        return coll(collection).size();
    }

    /** Sets the given fields on the document with this _id; returns the updated copy, or null if none. */
    public synchronized JsonObject update(String collection, String id, JsonObject fields) {
        JsonObject d = raw(collection, id);
        if (d == null) {
            return null;
        }
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            if (!e.getKey().equals("_id")) {
                d.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return d.deepCopy();
    }

    /** Changes the stored document with this _id in place, atomically; returns the updated copy, or null. */
    public synchronized JsonObject modify(String collection, String id, Consumer<JsonObject> change) {
        JsonObject d = raw(collection, id);
        if (d == null) {
            return null;
        }
        JsonObject work = d.deepCopy();
        change.accept(work);
        work.addProperty("_id", id);
        List<JsonObject> list = coll(collection);
        list.set(list.indexOf(d), work);
        return work.deepCopy();
    }

    /** Inserts the document, or replaces the stored one with the same _id; returns the stored copy. */
    public synchronized JsonObject save(String collection, JsonObject doc) {
        String id = Json.str(doc, "_id");
        JsonObject d = raw(collection, id);
        if (d == null) {
            return insert(collection, doc);
        }
        List<JsonObject> list = coll(collection);
        list.set(list.indexOf(d), doc.deepCopy());
        return doc.deepCopy();
    }

    /** Removes the document with this _id; true if there was one. */
    public synchronized boolean remove(String collection, String id) {
        JsonObject d = raw(collection, id);
        return d != null && coll(collection).remove(d);
    }

    /** Removes every document the predicate accepts; returns how many. */
    public synchronized int removeWhere(String collection, Predicate<JsonObject> where) {
        List<JsonObject> list = coll(collection);
        int before = list.size();
        list.removeIf(where);
        return before - list.size();
    }

    public synchronized List<String> collections() {
        return new ArrayList<>(collections.keySet());
    }

    /** The whole store as seed-format JSON (for debugging). */
    public synchronized JsonObject dump() {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, List<JsonObject>> e : collections.entrySet()) {
            JsonArray a = new JsonArray();
            e.getValue().forEach(d -> a.add(d.deepCopy()));
            o.add(e.getKey(), a);
        }
        return o;
    }
}
