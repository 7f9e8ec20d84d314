/*
 * Maps the payment answer's code; an absent code reads 0.
 */
package com.melderio.example.dao;

/**
 * Answer to recording a fee payment: only a code, 200 on success.
 */
public class New_PaymentResponseData {

    private int code;

    public int getCode() {
        return code;
    }
}
