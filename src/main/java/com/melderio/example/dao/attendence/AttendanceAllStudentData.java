/*
 * A read-only response model: a reflective JSON parser fills code and students by field name, and
 * callers read them only through the getters. Reading getStudents() is meaningful only after
 * getCode() is 200.
 */
package com.melderio.example.dao.attendence;

import java.util.List;

/**
 * Attendance summary of every student of a batch over a date range: a status code (200 on
 * success) and one row per student with present and absent counts. The list stays null if the
 * field is absent.
 */
public class AttendanceAllStudentData {

    private int code;
    /**
     * Each element is one student's row; an empty array gives an empty list rather than null.
     */
    private List<StudentsBean> students;

    public int getCode() {
        return code;
    }

    public List<StudentsBean> getStudents() {
        return students;
    }

    /**
     * One student with the number of days marked present and absent in the range. Both counts
     * are ints, so a missing key reads as 0.
     */
    public static class StudentsBean {

        private String id;
        private String name;
        /**
         * The name is spelled as the JSON key, profileimage, because no annotation maps a
         * different field name.
         */
        private String profileimage;
        private int present;
        private int absent;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getProfileimage() {
            return profileimage;
        }

        public int getPresent() {
            return present;
        }

        public int getAbsent() {
            return absent;
        }
    }
}
