/*
 * Extends the shared status and code response with one teacher and that teacher's batches, both
 * parsed from JSON. The constructors pass their arguments straight to the ResponceClass
 * constructors.
 */
package com.melderio.example.dao.reports;

import com.melderio.example.dao.FingerPrint.Teacher;
import com.melderio.example.dao.batches.ResponceClass;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TeacherResponse extends ResponceClass {

    public TeacherResponse(String status, int code) {
        super(status, code);
    }

    public TeacherResponse(String status, String message, int code) {
        super(status, message, code);
    }

    /**
     * Package-private and null until it is set or filled from the "batches" key. An empty JSON
     * array gives an empty list, but a missing key leaves null.
     */
    @SerializedName("batches")
    @Expose
    ArrayList<TeacherBatches> batches =null;

    @SerializedName("teacher")
    @Expose
    Teacher teacher = null;

    public ArrayList<TeacherBatches> getBatches() {
        return batches;
    }

    public void setBatches(ArrayList<TeacherBatches> batches) {
        this.batches = batches;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }
}
