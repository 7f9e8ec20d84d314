/*
 * A read-only response model holding a status code and the teacher list. It has no setters or
 * constructor, so only a reflective JSON parser fills it, and the list stays null when its key is
 * missing.
 */
package com.melderio.example.dao;

import com.melderio.example.dao.FingerPrint.Teacher;

import java.util.ArrayList;

/**
 * The institute's teachers. The fingerprint attendance calls use the same answer and read only
 * its code.
 */
public class UserTeachersResponseData {

    private int code;
    private ArrayList<Teacher> teachers;

    public int getCode() {
        return code;
    }

    public ArrayList<Teacher> getTeachers() {
        return teachers;
    }
}
