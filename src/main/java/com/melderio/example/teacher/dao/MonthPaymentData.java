/*
 * Mutable form row for one month. date is the shown label, and amount is kept as typed, so an
 * empty or partial entry survives until the form is checked. timestamp is the key for sorting and
 * for spotting duplicates.
 */
package com.melderio.example.teacher.dao;

/**
 * A month row of the batch form (not sent as is): its "MMMM yyyy" label, the amount as typed and
 * the label's time in epoch ms, used to keep the rows in order and unique.
 */
public class MonthPaymentData {

    private String date;
    private String amount;
    /**
     * Public and also behind accessors, both reaching the same value; two rows for the same month
     * carry equal values here, which is how a duplicate shows.
     */
    public long timestamp;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
