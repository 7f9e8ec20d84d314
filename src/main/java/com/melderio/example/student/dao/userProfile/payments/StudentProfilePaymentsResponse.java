/*
 * Gson fills the inherited fields and payments from one reply. Payment lives in this package, and
 * getPayments returns the list itself rather than a copy, so changes made by a caller alter this
 * response.
 */
package com.melderio.example.student.dao.userProfile.payments;

import com.melderio.example.dao.batches.ResponceClass;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Adds the student's payments to the shared message and code of ResponceClass.
 */
public class StudentProfilePaymentsResponse extends ResponceClass {

    /**
     * Null, not empty, when the key is missing, so check before iterating.
     */
    @SerializedName("payments")
    @Expose
    private ArrayList<Payment> payments;

    public ArrayList<Payment> getPayments() {
        return payments;
    }
}
