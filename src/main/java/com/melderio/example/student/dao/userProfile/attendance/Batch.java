/*
 * Gson fills it from an object with name and teacher_name keys. With getters only, both values
 * stay as parsed, and getTeacher_name keeps the key's underscore spelling.
 */
package com.melderio.example.student.dao.userProfile.attendance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The batch an attendance count belongs to: its name and the name of its teacher, both shown as
 * plain text. Either is null when its key is missing.
 */
public class Batch {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("teacher_name")
    @Expose
    private String teacher_name;

    public String getName() {
        return name;
    }

    public String getTeacher_name() {
        return teacher_name;
    }
}
