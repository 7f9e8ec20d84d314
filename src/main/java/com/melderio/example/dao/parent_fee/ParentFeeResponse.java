/*
 * A Gson response model. Because @SerializedName governs both reading and writing, serializing it
 * and parsing it again keeps the same keys.
 */
package com.melderio.example.dao.parent_fee;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A child's fees as seen by a parent: a status code (200 on success) and the upcoming, due and
 * paid lists in FeeDetails. The screens also write it back to JSON and parse it again, so the
 * keys must round-trip.
 */
public class ParentFeeResponse {

    /**
     * Primitive, so a missing code reads as 0 and never equals 200.
     */
    @SerializedName("code")
    @Expose
    private int code;
    /**
     * Null when feeDetails is missing or is an explicit JSON null.
     */
    @SerializedName("feeDetails")
    @Expose
    private FeeDetails feeDetails;

    public int getCode() {
        return code;
    }

    public FeeDetails getFeeDetails() {
        return feeDetails;
    }
}
