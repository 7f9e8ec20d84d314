/*
 * Holds the answer to a request for a batch's purchasing students. purchases reuses
 * StudentReportData's PurchasesBean, so its amount, gateway and status read exactly as in a
 * student report, and the list is null when absent.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

/**
 * Response of the purchasing-students call of a batch: its status code and the batch's purchases,
 * in the form a student report lists them.
 */
public class PurchaseData {

    private int code;
    private List<StudentReportData.DataBean.PurchasesBean> purchases;

    public int getCode() {
        return code;
    }

    public List<StudentReportData.DataBean.PurchasesBean> getPurchases() {
        return purchases;
    }
}
