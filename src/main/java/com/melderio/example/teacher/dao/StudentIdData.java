/*
 * Carries one picked student, and optionally a month and year, from a manage-students screen to
 * the request that grants access. Only id has a getter; month and year are set through int setters
 * and leave the object only through serialization.
 */
package com.melderio.example.teacher.dao;

import java.io.Serializable;

/**
 * One student picked in a manage-students screen: the student's id and, for a monthly
 * subscription, the month and year to grant. It is sent inside ManageStudentRequest and passed
 * between screens as an Intent extra, hence Serializable.
 */
public class StudentIdData implements Serializable {

    private String id;
    /**
     * Boxed so that they stay null, and are left out of the JSON, when only an id is sent.
     */
    private Integer month;
    private Integer year;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Takes an int, so once called the field is never null and is sent; the class offers no way to
     * clear it back to null.
     */
    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
