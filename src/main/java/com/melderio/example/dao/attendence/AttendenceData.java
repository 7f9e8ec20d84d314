/*
 * One attendance entry as JSON: a date string, a batch name and a present flag. The date is kept
 * as text and is never parsed here.
 */
package com.melderio.example.dao.attendence;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AttendenceData {
    @SerializedName("date")
    @Expose
    String date;
    @SerializedName("batch_name")
    @Expose
    String batch_name;
    /**
     * Primitive boolean, so an absent "present" key reads as false, which cannot be told apart
     * from a recorded absence.
     */
    @SerializedName("present")
    @Expose
    boolean present;

    /**
     * The only constructor takes all three values; the fields are package-private, so classes in
     * this package can also set them directly.
     */
    public AttendenceData(String date, String batch_name, boolean present) {
        this.date = date;
        this.batch_name = batch_name;
        this.present = present;
    }


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBatch_name() {
        return batch_name;
    }

    public void setBatch_name(String batch_name) {
        this.batch_name = batch_name;
    }

    public boolean isPresent() {
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

}
