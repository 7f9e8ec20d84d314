/*
 * Names one student who has yet to submit, with the name and the profile image path read from the
 * JSON keys of the same names; it has no setters and is not Serializable.
 */
package com.melderio.example.teacher.dao.assignment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A student of the batch who has not submitted the assignment yet.
 */
public class NotSubmitted {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("profileimage")
    @Expose
    private String profileimage;

    public String getName() {
        return name;
    }

    public String getProfileimage() {
        return profileimage;
    }
}
