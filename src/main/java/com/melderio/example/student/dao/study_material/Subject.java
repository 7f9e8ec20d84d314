/*
 * Middle of the material tree: each Subject lists Category chapters, and each chapter lists
 * Material items. All three are Serializable, so putting a Subject in a Bundle carries every
 * chapter and material with it.
 */
package com.melderio.example.student.dao.study_material;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A subject of the student's study material with its chapters (categories). It is put into a
 * fragment's arguments Bundle, so it is Serializable.
 */
public class Subject implements Serializable {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("categories")
    @Expose
    private List<Category> categories;

    public String getName() {
        return name;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
