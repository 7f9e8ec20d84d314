/*
 * Reads the list of fee groups, where each FeeGroupsBean nests its students and its installments.
 * All three bean types implement Serializable, so a whole group, lists included, can travel as one
 * extra, provided the list implementations are serializable too. There are no setters, so the
 * objects are read-only once filled.
 */
package com.melderio.example.teacher.dao;

import java.io.Serializable;
import java.util.List;

/**
 * The teacher's fee groups: each a name, its students and its installments.
 */
public class FeeGroupData {

    /**
     * Status number of the reply; nothing here gives it a meaning.
     */
    private int code;
    private List<FeeGroupsBean> fee_groups;

    public int getCode() {
        return code;
    }

    public List<FeeGroupsBean> getFee_groups() {
        return fee_groups;
    }

    /**
     * One fee group, as created from NewFeeGroupRequest. Passed to the detail screen as an Intent
     * extra, hence Serializable.
     */
    public static class FeeGroupsBean implements Serializable {

        /**
         * No serialVersionUID is declared, so the JVM derives one from the class shape and any
         * field change alters it.
         */
        private String name;
        private List<StudentsBean> students;
        /**
         * Returned as the stored list; null when nothing was assigned.
         */
        private List<InstallmentsBean> installments;

        public String getName() {
            return name;
        }

        public List<StudentsBean> getStudents() {
            return students;
        }

        public List<InstallmentsBean> getInstallments() {
            return installments;
        }

        /**
         * A student of the group.
         */
        public static class StudentsBean implements Serializable {

            private String _id;
            private String name;

            public String get_id() {
                return _id;
            }

            public String getName() {
                return name;
            }
        }

        /**
         * One installment: amount in rupees and ISO due date.
         */
        public static class InstallmentsBean implements Serializable {

            private String _id;
            /**
             * Whole rupees in an int; a fractional amount cannot be held.
             */
            private int amount;
            /**
             * Kept as the text received; callers parse it when they need a date.
             */
            private String due_date;

            public String get_id() {
                return _id;
            }

            public int getAmount() {
                return amount;
            }

            public String getDue_date() {
                return due_date;
            }
        }
    }
}
