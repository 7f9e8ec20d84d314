/*
 * Read-only holder for the attendance answer. Its fields keep the answer's key names and have no
 * setters, so callers only read it.
 */
package com.melderio.example.student.dao;

import java.util.List;

/**
 * The student's attendance in one batch over a date range: a status code, the overall percentage
 * as text (the server may send "nan" when there is nothing to count) and one entry per class day.
 */
public class AttendanceV2Data {

    private int code;
    /**
     * Kept as text rather than a number, so a value like "nan" is passed on as is and must be
     * checked before any numeric use.
     */
    private String percentage;
    private List<AttendanceBean> attendance;

    public int getCode() {
        return code;
    }

    public String getPercentage() {
        return percentage;
    }

    public List<AttendanceBean> getAttendance() {
        return attendance;
    }

    /**
     * One taken attendance: its date (ISO, matched by its "yyyy-MM-dd" prefix) and this
     * student's mark.
     */
    public static class AttendanceBean {

        private String date;
        private StudentBean student;

        public String getDate() {
            return date;
        }

        public StudentBean getStudent() {
            return student;
        }

        /**
         * The student's own entry in that attendance.
         */
        public static class StudentBean {

            /**
             * Defaults to false when the mark is missing from the answer.
             */
            private boolean present;

            public boolean isPresent() {
                return present;
            }
        }
    }
}
