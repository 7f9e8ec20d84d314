/*
 * Gson fills the two fields from the name and materials keys, and the class offers getters only.
 * Because a chapter is passed whole, every Material in its list must be Serializable as well.
 */
package com.melderio.example.student.dao.study_material;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A chapter of a subject with its materials. It is passed to the documents screen as the
 * "chapter" Intent extra, so it is Serializable.
 */
public class Category implements Serializable {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("materials")
    @Expose
    private List<Material> materials;

    public String getName() {
        return name;
    }

    public List<Material> getMaterials() {
        return materials;
    }
}
