/*
 * Holds one student's score on one test: the marks scored and the total marks as floats, the
 * creation time as a raw string, and nested references to the student and the test.
 */
package com.melderio.example.student.dao.userProfile.testresults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TestResults {

    /**
     * The student reference is a nested object, not a plain id string.
     */
    @SerializedName("student_id")
    @Expose
    private StudentId student_id;
    @SerializedName("test_id")
    @Expose
    private TestId test_id;
    @SerializedName("_id")
    @Expose
    private String _id;
    /**
     * To show a percentage, divide marks_scored by total_marks: 18 of 24 gives 0.75. A missing
     * total reads as 0, and float division then yields infinity or NaN rather than throwing.
     */
    @SerializedName("marks_scored")
    @Expose
    private float marks_scored;
    @SerializedName("total_marks")
    @Expose
    private float total_marks;
    @SerializedName("created_at")
    @Expose
    private String created_at;

    public String get_id() {
        return _id;
    }

    public float getMarks_scored() {
        return marks_scored;
    }

    public float getTotal_marks() {
        return total_marks;
    }

    public TestId getTest_id() {
        return test_id;
    }

    public StudentId getStudent_id() {
        return student_id;
    }

    public String getCreated_at() {
        return created_at;
    }
}
