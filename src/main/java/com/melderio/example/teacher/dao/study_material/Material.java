/*
 * Holds one batch's study material tree, running from Material to Subject to Category to
 * StuentStudyMaterial. Unlike the other models it has a setter for every field, which lets a copy
 * be assembled by hand before it is written out as JSON.
 */
package com.melderio.example.teacher.dao.study_material;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The study material document of a batch: its subjects, each with chapters holding the files.
 * The screen caches a copy built with the setters as JSON and reads it back into this class.
 */
public class Material implements Serializable {

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("batch_id")
    @Expose
    private String batchId;
    @SerializedName("institute_id")
    @Expose
    private String instituteId;
    /**
     * Null when absent; a hand-built copy must set it, or the cached JSON holds no subjects.
     */
    @SerializedName("subjects")
    @Expose
    private List<Subject> subjects;
    /**
     * Bound to the "__v" key; it is a boxed Integer, so it is null when absent rather than 0.
     */
    @SerializedName("__v")
    @Expose
    private Integer v;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getInstituteId() {
        return instituteId;
    }

    public void setInstituteId(String instituteId) {
        this.instituteId = instituteId;
    }

    public List<Subject> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<Subject> subjects) {
        this.subjects = subjects;
    }

    public Integer getV() {
        return v;
    }

    public void setV(Integer v) {
        this.v = v;
    }
}
