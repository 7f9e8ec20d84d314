/*
 * Holds one payment record from JSON. The amount, creation time, status and mode are kept as raw
 * strings, alongside an int type and the linked installment details. Callers only read it, and
 * nothing here parses or formats the values.
 */
package com.melderio.example.student.dao.userProfile.payments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Payment {

    @SerializedName("installment_details")
    @Expose
    private InstallmentDetails installment_details;
    /**
     * The amount is a String, so arithmetic needs parsing by the caller, whereas Purchases stores
     * its amount as a float.
     */
    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("created_at")
    @Expose
    private String created_at;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * The type has no named constants here, and a missing key reads as 0.
     */
    @SerializedName("type")
    @Expose
    private int type;
    @SerializedName("mode")
    @Expose
    private String mode;

    public String getAmount() {
        return amount;
    }

    public int getType() {
        return type;
    }

    public InstallmentDetails getInstallment_details() {
        return installment_details;
    }

    public String getMode() {
        return mode;
    }

    public String getStatus() {
        return status;
    }

    public String getCreated_at() {
        return created_at;
    }
}
