/*
 * Describes one purchase from JSON: a type string, a float amount and a status, plus references to
 * a course and a test series. Either reference may be null when its key is absent, so callers
 * check before reading its name.
 */
package com.melderio.example.student.dao.userProfile.purchases;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Purchases {

    @SerializedName("course_id")
    @Expose
    private CourseId course_id;
    @SerializedName("testseries_id")
    @Expose
    private TestseriesId testseries_id;
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * The amount is a float here, so a missing key reads as 0.0.
     */
    @SerializedName("amount")
    @Expose
    private float amount;
    @SerializedName("status")
    @Expose
    private String status;

    public CourseId getCourse_id() {
        return course_id;
    }

    public TestseriesId getTestseries_id() {
        return testseries_id;
    }

    public String getType() {
        return type;
    }

    public float getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }
}
