/*
 * Names one subject and lists its chapters as Category objects; every nested type is Serializable,
 * so the subject with all its chapters and files fits in one fragment argument.
 */
package com.melderio.example.teacher.dao.study_material;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One subject of a batch's study material with its chapters (categories). Serializable because it
 * is handed to the chapter fragment in its arguments.
 */
public class Subject implements Serializable {

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("categories")
    @Expose
    private List<Category> categories;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
