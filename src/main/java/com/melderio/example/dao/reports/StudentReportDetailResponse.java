/*
 * Extends ResponceClass, so status, message and code are read from the same JSON object as
 * student; Gson fills the inherited private fields as well as the ones declared here.
 */
package com.melderio.example.dao.reports;

import com.melderio.example.dao.batches.ResponceClass;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of a student report for a parent, adding the student (with their batches) to the
 * base response's status and code; the student counterpart of TeacherResponse.
 */
public class StudentReportDetailResponse extends ResponceClass {

    /**
     * Null when the student key is missing, so its fields are reachable only after a non-null
     * check.
     */
    @SerializedName("student")
    @Expose
    private StudentBean student;

    public StudentBean getStudent() {
        return student;
    }

    /**
     * The student's name, profile image path and batches. The batch list stays null unless the
     * "batches" key is present.
     */
    public static class StudentBean {

        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("profileimage")
        @Expose
        private String profileimage;
        @SerializedName("batches")
        @Expose
        private ArrayList<StudentBatches> batches;

        public String getName() {
            return name;
        }

        public String getProfileimage() {
            return profileimage;
        }

        public ArrayList<StudentBatches> getBatches() {
            return batches;
        }
    }
}
