/*
 * One installment of a Fee: a numeric id, a last_date kept as a string and an amount. The fields
 * are public and mapped to JSON keys through Gson annotations.
 */
package com.melderio.example.dao.batches;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Installment {

    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("last_date")
    @Expose
    public String lastDate;
    @SerializedName("amount")
    @Expose
    public Integer amount;

    /**
     * No args constructor for use in serialization
     */
    public Installment() {
    }

    /**
     * @param id
     * @param amount
     * @param lastDate
     */
    public Installment(Integer id, String lastDate, Integer amount) {
        super();
        this.id = id;
        this.lastDate = lastDate;
        this.amount = amount;
    }

}
