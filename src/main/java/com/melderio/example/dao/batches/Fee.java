/*
 * Describes a fee as a total amount plus a list of Installment entries, mapped to and from JSON by
 * Gson.
 */
package com.melderio.example.dao.batches;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Fee {

    @SerializedName("installments")
    @Expose
    public List<Installment> installments = null;

    /**
     * Boxed Integer, so an absent "amount" key leaves null; unboxing it would throw.
     */
    @SerializedName("amount")
    @Expose
    public Integer amount;

    /**
     * No args constructor for use in serialization
     */
    public Fee() {
    }

    /**
     * @param amount
     * @param installments
     */
    public Fee(Integer amount, List<Installment> installments) {
        // Parameters come amount first, then installments, the reverse of the field order above.
        super();
        this.amount = amount;
        this.installments = installments;
    }

}
