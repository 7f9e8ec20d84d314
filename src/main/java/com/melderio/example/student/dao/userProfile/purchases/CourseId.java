/*
 * Holds the id and name of a course referenced by a purchase. It is read-only, and Serializable so
 * it can be passed along whole.
 */
package com.melderio.example.student.dao.userProfile.purchases;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CourseId implements Serializable {

    /**
     * Filled from the JSON key "_id"; it stays null if the key is absent.
     */
    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }

    public String get_id() {
        return _id;
    }
}
