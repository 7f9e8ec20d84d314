/*
 * Mutable form row for one installment. Its date stays in the form's own text format, not the ISO
 * form that FeeInstallments carries, so a caller converts it when building the request.
 */
package com.melderio.example.teacher.dao;

/**
 * An installment row of the new fee group form (not sent as is): its "dd/MM/yyyy" date, amount
 * in rupees and 1-based number.
 */
public class MonthInstallmentData {

    private String date;
    private int amount;
    /**
     * Set by the caller; nothing here keeps it in step with the row's position in the form.
     */
    private int count;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
