/*
 * An outgoing Gson model, one per fee form row, built through the constructor; the public fields
 * can also be changed before serialization.
 */
package com.melderio.example.dao.batches;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One installment row as entered in the fee form: the amount as typed, the last date as an ISO
 * string (empty when not given) and the 1-based row number. Same keys as Installment.
 */
public class NewInstallmentData {

    @SerializedName("amount")
    @Expose
    public String amount;
    @SerializedName("last_date")
    @Expose
    public String lastDate;
    /**
     * A primitive int, so it is always written as a number and never as null.
     */
    @SerializedName("id")
    @Expose
    public int id;

    public NewInstallmentData(String amount, String lastDate, int id) {
        this.amount = amount;
        this.lastDate = lastDate;
        this.id = id;
    }
}
