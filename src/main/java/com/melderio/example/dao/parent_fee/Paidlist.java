/*
 * A read-only Gson model for one paid fee. Its keys and field types are the same as Duelist and
 * Upcominglist, and the three differ only in type.
 */
package com.melderio.example.dao.parent_fee;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One fee payment already paid for a child: the amount, the batch name, the date, and the child's name
 * and profile image path. The amount is boxed, so it is null when the key is absent.
 */
public class Paidlist {

    @SerializedName("amount")
    @Expose
    private Integer amount;
    @SerializedName("batch")
    @Expose
    private String batch;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("profileimage")
    @Expose
    private String profileimage;

    /**
     * Boxed, so a missing amount gives null, and unboxing that null throws. A value such as 12.5
     * makes Gson throw JsonSyntaxException.
     */
    public Integer getAmount() {
        return amount;
    }

    public String getBatch() {
        return batch;
    }

    /**
     * Kept as the server's string; no date parsing happens in this class.
     */
    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getProfileimage() {
        return profileimage;
    }
}
