/*
 * Pairs a Batch with its Attendance counts as one JSON object, readable only through getters.
 */
package com.melderio.example.student.dao.userProfile.attendance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("batch")
    @Expose
    private Batch batch;
    /**
     * Stays null when the "attendance" key is absent, so callers check it before reading counts.
     */
    @SerializedName("attendance")
    @Expose
    private Attendance attendance;

    public Batch getBatch() {
        return batch;
    }

    public Attendance getAttendance() {
        return attendance;
    }
}
