/*
 * Pairs a student id with a presence flag, both set once in the constructor; there are no getters,
 * so the fields are reached only by serialization.
 */
package com.melderio.example.dao;

/**
 * One student's presence in an attendance request: the student's id and whether present.
 */
public class AttendanceUpdateData {

    private String id;
    private boolean present;

    public AttendanceUpdateData(String id, boolean present) {
        this.id = id;
        this.present = present;
    }
}
