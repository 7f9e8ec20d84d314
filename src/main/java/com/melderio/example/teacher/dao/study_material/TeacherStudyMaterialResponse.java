/*
 * Wraps a study material answer as code, ts and the list of Material documents; setMaterials is
 * the only setter, and it is enough to build the hand-made copy.
 */
package com.melderio.example.teacher.dao.study_material;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The study material of a batch as the teacher sees it, with ts, the time of its last change,
 * which is stored and later sent back to ask whether a refresh is needed. The screens also build
 * one by hand to pass the loaded material on as an Intent extra, hence Serializable.
 */
public class TeacherStudyMaterialResponse implements Serializable {

    @SerializedName("code")
    @Expose
    private int code;
    /**
     * A long that reads 0 when the key is absent; a hand-built response also leaves it at 0.
     */
    @SerializedName("ts")
    @Expose
    private long ts;
    @SerializedName("materials")
    @Expose
    private List<Material> materials;

    public int getCode() {
        return code;
    }

    public long getTs() {
        return ts;
    }

    public List<Material> getMaterials() {
        return materials;
    }

    public void setMaterials(List<Material> materials) {
        this.materials = materials;
    }
}
