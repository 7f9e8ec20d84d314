/*
 * Write-only holder for one installment: both values are text with setters and no getters, so only
 * a reflective writer reads them back.
 */
package com.melderio.example.teacher.dao;

/**
 * One installment in NewFeeGroupRequest: the amount in rupees, as text, and the ISO due date.
 */
public class FeeInstallments {

    private String amount;
    private String due_date;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }
}
