/*
 * Models a parsed list of a private batch's students, split into enrolled entries and contacts not
 * yet added. Each enrollment pairs a student with a priv record of when the student was added. The
 * student and contact types extend PaidOTStudentData's beans, so a change to those beans changes
 * what is read here too. Nothing in these classes writes a field, so each field keeps its Java
 * default until it is filled from outside, and callers must null-check each list before looping.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

/**
 * Students of a private batch: the enrolled ones and those not added. Either list stays null when
 * its field is absent.
 */
public class PrivateStudentsData {

    /**
     * A primitive, so a missing code reads as 0 rather than null.
     */
    private int code;
    private List<EnrollmentsBean> enrollments;
    private List<NotAddedBean> not_added;

    public int getCode() {
        return code;
    }

    public List<EnrollmentsBean> getEnrollments() {
        return enrollments;
    }

    public List<NotAddedBean> getNot_added() {
        return not_added;
    }

    /**
     * One enrolled student with the record of when the student was added (priv).
     */
    public static class EnrollmentsBean {

        private StudentIdBean student_id;
        private PrivBean priv;

        public StudentIdBean getStudent_id() {
            return student_id;
        }

        public PrivBean getPriv() {
            return priv;
        }

        /**
         * Student details inside an enrollment: the same object as in PaidOTStudentData, so the
         * fields (_id, name, profileimage, phone_number) and getters come from there.
         */
        public static class StudentIdBean extends PaidOTStudentData.EnrollmentsBean.StudentIdBean {
        }

        /**
         * When the student was added to the private batch, as an ISO-8601 UTC string.
         */
        public static class PrivBean {

            private String added_at;

            public String getAdded_at() {
                return added_at;
            }
        }
    }

    /**
     * Contact details of a student not yet added: the same object as in PaidOTStudentData, so the
     * fields and getters come from there.
     */
    public static class NotAddedBean extends PaidOTStudentData.NotAddedBean {
    }
}
