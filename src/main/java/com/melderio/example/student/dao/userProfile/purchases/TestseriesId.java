/*
 * Holds the id and name of a test series referenced by a purchase. Unlike CourseId, it is not
 * Serializable.
 */
package com.melderio.example.student.dao.userProfile.purchases;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TestseriesId {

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
