/*
 * Top of the material tree: it holds the Subject list, each Subject holds Category chapters, and
 * each chapter holds its Material items. Unlike those three it is not Serializable, so it cannot
 * go into an Intent or Bundle as it is, and unlike them it has a setter for every field.
 */
package com.melderio.example.student.dao.study_material;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The material document of one batch: its ids, whether the batch's material is locked for this
 * student, and the subjects with their chapters. The screens also build a copy field by field
 * and cache it as JSON.
 */
public class Materials {

    @SerializedName("_id")
    @Expose
    private String id;
    /**
     * Its accessors keep the underscore spelling, getBatch_id and setBatch_id.
     */
    @SerializedName("batch_id")
    @Expose
    private String batch_id;
    @SerializedName("institute_id")
    @Expose
    private String instituteId;
    /**
     * A lock for the whole batch, separate from the locked flag that each Material carries.
     */
    @SerializedName("locked")
    @Expose
    private boolean locked;
    /**
     * Null, not empty, when the key is missing.
     */
    @SerializedName("subjects")
    @Expose
    private List<Subject> subjects;
    @SerializedName("__v")
    @Expose
    private int v;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBatch_id() {
        return batch_id;
    }

    public void setBatch_id(String batch_id) {
        this.batch_id = batch_id;
    }

    public String getInstituteId() {
        return instituteId;
    }

    public void setInstituteId(String instituteId) {
        this.instituteId = instituteId;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public List<Subject> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<Subject> subjects) {
        this.subjects = subjects;
    }

    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }
}
