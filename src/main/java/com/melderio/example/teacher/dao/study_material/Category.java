/*
 * Groups a chapter's files under its id and name. materials holds StuentStudyMaterial entries,
 * which are Serializable as well, so the whole chapter can go into one Intent extra.
 */
package com.melderio.example.teacher.dao.study_material;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One chapter of a subject with its files. Serializable because it is passed to the documents
 * screen as an Intent extra.
 */
public class Category implements Serializable {

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("materials")
    @Expose
    private List<StuentStudyMaterial> materials;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<StuentStudyMaterial> getMaterials() {
        return materials;
    }
}
