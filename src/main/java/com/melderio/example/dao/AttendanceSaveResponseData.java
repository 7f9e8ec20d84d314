/*
 * Holds an attendance save outcome; when a key is absent its field keeps its default, 0 for code
 * and null for status.
 */
package com.melderio.example.dao;

/**
 * Answer to saving attendance: a code (200 on success) and a status text shown to the user.
 */
public class AttendanceSaveResponseData {

    private int code;
    private String status;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }
}
