package com.melderio.example.teacher.dao;

/**
 * Response of the purchasing-students call of a batch. Only its status code is read.
 */
public class PurchaseData {

    private int code;

    public int getCode() {
        return code;
    }
}
