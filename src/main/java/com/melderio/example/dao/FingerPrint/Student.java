/*
 * Holds one entry read from the JSON key id; the getter returns the parsed object as it is, and
 * null when the key is absent.
 */
package com.melderio.example.dao.FingerPrint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One student of a fingerprint-attendance batch: the student reference, with the enrolled
 * fingerprint data, under "id".
 */
public class Student {

    @SerializedName("id")
    @Expose
    private Id id;

    public Id getId() {
        return id;
    }
}
