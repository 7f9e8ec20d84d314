/*
 * Maps the assignment's update object with Gson. @SerializedName ties each camel-case field to its
 * snake-case key, and @Expose matters only if the Gson instance excludes fields without it.
 * updates reuses the teacher-side Update type, so the student and teacher models share one entry
 * type.
 */
package com.melderio.example.student.dao.assignment;

import com.melderio.example.teacher.dao.assignment.Update;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The student's side of an assignment (the "update" object of DetailAssignmentStudentResponse):
 * its id, a status code (3 closes it), the marks and the exchange of updates between teacher and
 * student. Status is boxed and null when absent; the marks default to 0.
 */
public class AssignmentUpdateStudentModel {

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("marks_total")
    @Expose
    private int marksTotal;
    @SerializedName("marks_scored")
    @Expose
    private int marksScored;
    @SerializedName("updates")
    @Expose
    private List<Update> updates;

    public String getId() {
        return id;
    }

    public Integer getStatus() {
        return status;
    }

    public int getMarksTotal() {
        return marksTotal;
    }

    public void setMarksTotal(int marksTotal) {
        this.marksTotal = marksTotal;
    }

    public int getMarksScored() {
        return marksScored;
    }

    public void setMarksScored(int marksScored) {
        this.marksScored = marksScored;
    }

    public List<Update> getUpdates() {
        return updates;
    }

    public void setUpdates(List<Update> updates) {
        this.updates = updates;
    }
}
