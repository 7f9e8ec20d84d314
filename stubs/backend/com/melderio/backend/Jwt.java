package com.melderio.backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HS256 JSON Web Tokens signed with a secret made at random for each process (tokens do not outlive it).
 * Claims: "_id" (the user's), "type" ("T", "S" or "P"), "institute_id", "iat" (seconds).
 */
public final class Jwt {
    private static final byte[] SECRET = new byte[32];
    private static final Base64.Encoder ENC = Base64.getUrlEncoder().withoutPadding();
    private static final Base64.Decoder DEC = Base64.getUrlDecoder();
    private static final String HEADER = ENC.encodeToString(
            "{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));

    static {
        new SecureRandom().nextBytes(SECRET);
    }

    private Jwt() {
    }

    /** A token for a user document (from the "users" collection). */
    public static String issue(JsonObject user) {
        JsonObject claims = new JsonObject();
        claims.addProperty("_id", Json.str(user, "_id"));
        claims.addProperty("type", Json.str(user, "type"));
        claims.addProperty("institute_id", Json.str(user, "institute_id"));
        claims.addProperty("iat", System.currentTimeMillis() / 1000);
        String signingInput = HEADER + "." + ENC.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        return signingInput + "." + ENC.encodeToString(sign(signingInput));
    }

    /** The claims of a token this process issued, or null if it is missing, malformed or not ours. */
    public static JsonObject verify(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.trim().split("\\.", -1);
        // Only the exact header text that issue writes is accepted; a verifier that follows the
        // JWT standard parses the header as JSON, so the same header with other key order or
        // spacing would pass there but fails here.
        if (parts.length != 3 || !parts[0].equals(HEADER)) {
            return null;
        }
        try {
            byte[] given = DEC.decode(parts[2]);
            if (!MessageDigest.isEqual(given, sign(parts[0] + "." + parts[1]))) {
                return null;
            }
            return Json.parse(new String(DEC.decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] sign(String signingInput) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            return mac.doFinal(signingInput.getBytes(StandardCharsets.US_ASCII));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
