/*
 * Write-only body for a batch's payment settings. It only has setters, so it is filled field by
 * field on the device and serialized inside CreateBatchRequest. Fields left unset keep the Java
 * defaults (0, false, null), so a free batch can set just type.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

/**
 * Payment settings of a batch sent in CreateBatchRequest. type is "free", "ot" (pay once, with
 * ot_amount), "sub" (monthly subscription, with its months) or "priv" (private, request tells
 * whether students may ask to join); tax in rupees (0 = none); validity in months.
 */
public class ClassPaymentData {

    private String type;
    private int ot_amount;
    private int tax;
    private int validity;
    private boolean request;
    /**
     * Holds MonthData entries rather than the MonthlyBean type the responses use.
     */
    private List<MonthData> monthly;

    public void setType(String type) {
        this.type = type;
    }

    public void setOt_amount(int ot_amount) {
        this.ot_amount = ot_amount;
    }

    public void setTax(int tax) {
        this.tax = tax;
    }

    public void setValidity(int validity) {
        this.validity = validity;
    }

    public void setRequest(boolean request) {
        this.request = request;
    }

    public void setMonthly(List<MonthData> monthly) {
        this.monthly = monthly;
    }
}
