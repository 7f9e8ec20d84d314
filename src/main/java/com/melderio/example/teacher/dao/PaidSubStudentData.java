/*
 * Reads a subscription batch's students: enrolled ones with their list of SubBean months, and
 * those not yet added. The nested student, added_by and not-added types are empty subclasses of
 * the matching PaidOTStudentData types, so a field change there also changes this reply's shape.
 * EnrollmentsBean holds the one mutable value, isActive, which starts false and is set by the
 * caller after comparing the first month's valid_till with the current time.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

/**
 * Students of a batch sold by monthly subscription: the enrolled ones, each with the months they
 * have, and those not added at all. Either list stays null when its field is absent.
 */
public class PaidSubStudentData {

    /**
     * Status number of the reply; nothing here interprets it.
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
     * One enrolled student with the subscribed months. The screens compare the first month's
     * valid_till with the current time and store the outcome with setActive.
     */
    public static class EnrollmentsBean {

        private StudentIdBean student_id;
        /**
         * Kept in the order received; isActive is judged from the first entry, so reordering
         * before that check changes the result.
         */
        private List<SubBean> sub;
        /**
         * The field is named isActive while the accessors are isActive and setActive, as in
         * PaidOTStudentData.
         */
        private boolean isActive;

        public StudentIdBean getStudent_id() {
            return student_id;
        }

        public List<SubBean> getSub() {
            return sub;
        }

        public boolean isActive() {
            return isActive;
        }

        /**
         * Stored as given and never recomputed here, so it goes stale if time passes after it was
         * set.
         */
        public void setActive(boolean active) {
            isActive = active;
        }

        /**
         * Student details inside an enrollment: the same object as in PaidOTStudentData, so the
         * fields (_id, name, profileimage, phone_number) and getters come from there.
         */
        public static class StudentIdBean extends PaidOTStudentData.EnrollmentsBean.StudentIdBean {
        }

        /**
         * One subscribed month: month (1 to 12) and year, and whether it was bought (purchased) or
         * given by a teacher (added, with added_by and added_at). Times are ISO-8601 UTC strings
         * such as 2024-03-05T10:00:00.000Z, kept as received.
         */
        public static class SubBean {

            private int month;
            private int year;
            /**
             * Separate from added: a bought month has purchased true, and a month given by a
             * teacher has added true with added_by and added_at filled.
             */
            private boolean purchased;
            private boolean added;
            /**
             * Only meaningful when added is true.
             */
            private AddedByBean added_by;
            private String added_at;
            /**
             * Parse it before comparing with the current time, as the isActive check needs.
             */
            private String valid_till;

            public int getMonth() {
                return month;
            }

            public int getYear() {
                return year;
            }

            public boolean isPurchased() {
                return purchased;
            }

            public boolean isAdded() {
                return added;
            }

            public AddedByBean getAdded_by() {
                return added_by;
            }

            public String getAdded_at() {
                return added_at;
            }

            public String getValid_till() {
                return valid_till;
            }

            /**
             * The user who gave the month: the same object as the added_by of
             * PaidOTStudentData, so the fields and getters come from there.
             */
            public static class AddedByBean extends PaidOTStudentData.EnrollmentsBean.OtBean.AddedByBean {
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
