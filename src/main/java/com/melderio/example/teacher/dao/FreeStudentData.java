/*
 * Reads a flat list of students with no batch or enrollment details, holding only id, name, image
 * path and phone number per row.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

/**
 * The students of a batch, as the attendance screen lists them.
 */
public class FreeStudentData {

    /**
     * Returned as the stored list; null if nothing assigned it.
     */
    private List<StudentsBean> students;

    public List<StudentsBean> getStudents() {
        return students;
    }

    /**
     * One student: id, name, profile image path and phone number.
     */
    public static class StudentsBean {

        private String _id;
        private String name;
        private String profileimage;
        private String phone_number;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public String getProfileimage() {
            return profileimage;
        }

        public String getPhone_number() {
            return phone_number;
        }
    }
}
