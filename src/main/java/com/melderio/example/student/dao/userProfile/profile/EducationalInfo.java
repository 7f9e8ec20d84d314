/*
 * Holds a student's education record: college name and stream, school name, and two float marks
 * keyed "marks_12" and "marks_10". Values come from JSON via Gson and can be changed through the
 * setters. It is Serializable so it can be carried inside a serialized User.
 */
package com.melderio.example.student.dao.userProfile.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EducationalInfo implements Serializable {
    /**
     * The three name fields stay null when their keys are missing.
     */
    @SerializedName("college_name")
    @Expose
    private String college_name;
    @SerializedName("college_stream")
    @Expose
    private String college_stream;
    @SerializedName("school_name")
    @Expose
    private String school_name;
    /**
     * Marks are floats, so an absent key reads as 0.0, which cannot be told apart from a real
     * score of zero. The scale of the marks is not fixed by this code.
     */
    @SerializedName("marks_12")
    @Expose
    private float marks_12;
    @SerializedName("marks_10")
    @Expose
    private float marks_10;

    public String getCollege_name() {
        return college_name;
    }

    public void setCollege_name(String college_name) {
        this.college_name = college_name;
    }

    public String getCollege_stream() {
        return college_stream;
    }

    public void setCollege_stream(String college_stream) {
        this.college_stream = college_stream;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public float getMarks_12() {
        return marks_12;
    }

    public void setMarks_12(float marks_12) {
        this.marks_12 = marks_12;
    }

    public float getMarks_10() {
        return marks_10;
    }

    public void setMarks_10(float marks_10) {
        this.marks_10 = marks_10;
    }
}
