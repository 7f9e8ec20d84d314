/*
 * Gson fills all three fields from the reply, and the class offers getters only. A missing
 * materials key leaves getMaterials null, while the primitive code and ts fall back to 0, so an
 * absent code reads as 0.
 */
package com.melderio.example.student.dao.study_material;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The study material of one batch for the student: a status code, the material tree and the
 * server timestamp that is stored and sent back to ask whether the cached tree is stale.
 */
public class StudentStudyMaterialResponse {

    @SerializedName("code")
    @Expose
    private int code;
    @SerializedName("materials")
    @Expose
    private Materials materials;
    @SerializedName("ts")
    @Expose
    private long ts;

    public int getCode() {
        return code;
    }

    public Materials getMaterials() {
        return materials;
    }

    public long getTs() {
        return ts;
    }
}
