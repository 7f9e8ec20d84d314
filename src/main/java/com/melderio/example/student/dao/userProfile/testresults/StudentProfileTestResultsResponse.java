/*
 * Wraps the test-results reply: ResponceClass carries the message and code, and this subclass adds
 * the list of TestResults parsed from the "testresults" array.
 */
package com.melderio.example.student.dao.userProfile.testresults;

import com.melderio.example.dao.batches.ResponceClass;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StudentProfileTestResultsResponse extends ResponceClass {

    /**
     * The list is null, not empty, when the key is missing. getTestresults returns the stored list
     * itself, so edits by callers change this response.
     */
    @SerializedName("testresults")
    @Expose
    private ArrayList<TestResults> testresults;

    /**
     * Passes message and code to ResponceClass; the list stays null until set or parsed.
     */
    public StudentProfileTestResultsResponse(String message, int code) {
        super(message, code);
    }

    public ArrayList<TestResults> getTestresults() {
        return testresults;
    }

    public void setTestresults(ArrayList<TestResults> testresults) {
        this.testresults = testresults;
    }
}
