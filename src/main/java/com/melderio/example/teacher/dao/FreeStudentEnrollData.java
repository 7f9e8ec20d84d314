/*
 * Reads the enrollments of a batch. Each EnrollmentsBean pairs the student object found under
 * student_id with the FreeBean that holds the join time. The student's id is therefore reached
 * through getStudent_id().get_id(); student_id is not a plain string.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

/**
 * The enrollments of a free batch, each with its student and the time they joined.
 */
public class FreeStudentEnrollData {

    /**
     * Status number of the reply; nothing here interprets it.
     */
    private int code;
    /**
     * Null when nothing assigned it; check before iterating.
     */
    private List<EnrollmentsBean> enrollments;

    public int getCode() {
        return code;
    }

    public List<EnrollmentsBean> getEnrollments() {
        return enrollments;
    }

    /**
     * One enrollment: the student and the free-join details.
     */
    public static class EnrollmentsBean {

        private StudentIdBean student_id;
        /**
         * Null for an enrollment without the free part, so check it before reading joined_at.
         */
        private FreeBean free;

        public StudentIdBean getStudent_id() {
            return student_id;
        }

        public FreeBean getFree() {
            return free;
        }

        /**
         * The enrolled student.
         */
        public static class StudentIdBean {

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

        /**
         * ISO time at which the student joined the free batch.
         */
        public static class FreeBean {

            /**
             * ISO text kept as received; parse it before comparing times.
             */
            private String joined_at;

            public String getJoined_at() {
                return joined_at;
            }
        }
    }
}
