/*
 * Gson fills the inherited fields and data from one reply. The element type Data lives in this
 * package, and getData returns the list itself rather than a copy, so changes made by a caller
 * alter this response.
 */
package com.melderio.example.student.dao.userProfile.attendance;

import com.melderio.example.dao.batches.ResponceClass;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Adds the student's attendance per batch to the shared message and code of ResponceClass.
 */
public class StudentProfileAttendanceResponse extends ResponceClass {

    /**
     * Null, not empty, when the key is missing, so check before iterating.
     */
    @SerializedName("data")
    @Expose
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }
}
