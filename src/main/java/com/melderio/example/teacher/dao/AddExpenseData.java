/*
 * Parsed server reply to an add-expense call, exposing only its status code.
 */
package com.melderio.example.teacher.dao;

/**
 * Answer of adding an expense: only its code is read (200 on success).
 */
public class AddExpenseData {

    private int code;

    public int getCode() {
        return code;
    }
}
