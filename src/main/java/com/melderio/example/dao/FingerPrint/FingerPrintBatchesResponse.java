/*
 * Maps the fingerprint-screen answer, which has a code, the batches and the teachers; all three
 * are marked Expose, so they are kept by a Gson instance that only includes exposed fields.
 */
package com.melderio.example.dao.FingerPrint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer for the fingerprint attendance screen: the batches to take attendance in and the
 * institute's teachers with their fingerprint data.
 */
public class FingerPrintBatchesResponse {

    @SerializedName("code")
    @Expose
    private int code;
    /**
     * Declared as ArrayList, unlike teachers, so callers get the concrete list type; null when the
     * key is absent.
     */
    @SerializedName("batches")
    @Expose
    private ArrayList<Batch> batches;
    @SerializedName("teachers")
    @Expose
    private List<Teacher> teachers;

    public int getCode() {
        return code;
    }

    public ArrayList<Batch> getBatches() {
        return batches;
    }

    public List<Teacher> getTeachers() {
        return teachers;
    }
}
