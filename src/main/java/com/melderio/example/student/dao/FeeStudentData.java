/*
 * Models the fee response as three parallel lists that all reuse the same student, fee-group and
 * installment beans, with paid entries adding the payment that settled them. The object is parsed
 * once and only read through getters. Because the whole tree goes through a Bundle with Java
 * serialization, any new nested field must also be Serializable or marked transient, or writing
 * the Bundle fails with NotSerializableException.
 */
package com.melderio.example.student.dao;

import java.io.Serializable;
import java.util.List;

/**
 * The student's fees in three lists: due (past their due date), upcoming and paid. The whole
 * object is handed to the fee tabs in a Bundle, so it and every nested bean are Serializable.
 */
public class FeeStudentData implements Serializable {

    private int code;
    /**
     * A list whose key is missing stays null rather than empty, so due, upcoming and paid each
     * need a null check before their size is read.
     */
    private List<DueBean> due;
    private List<UpcomingBean> upcoming;
    private List<PaidBean> paid;

    public int getCode() {
        return code;
    }

    public List<DueBean> getDue() {
        return due;
    }

    public List<UpcomingBean> getUpcoming() {
        return upcoming;
    }

    public List<PaidBean> getPaid() {
        return paid;
    }

    /**
     * An installment whose due date has passed.
     */
    public static class DueBean implements Serializable {

        /**
         * DueBean and UpcomingBean have identical fields. Only the list an entry arrives in marks
         * it as due or upcoming; nothing inside the bean does.
         */
        private StudentBean student;
        private FeeGroupBean fee_group;
        private InstallmentBean installment;

        public StudentBean getStudent() {
            return student;
        }

        public FeeGroupBean getFee_group() {
            return fee_group;
        }

        public InstallmentBean getInstallment() {
            return installment;
        }
    }

    /**
     * An installment still to come.
     */
    public static class UpcomingBean implements Serializable {

        private StudentBean student;
        private FeeGroupBean fee_group;
        private InstallmentBean installment;

        public StudentBean getStudent() {
            return student;
        }

        public FeeGroupBean getFee_group() {
            return fee_group;
        }

        public InstallmentBean getInstallment() {
            return installment;
        }
    }

    /**
     * A paid installment with the payment that settled it.
     */
    public static class PaidBean implements Serializable {

        private StudentBean student;
        private FeeGroupBean fee_group;
        private InstallmentBean installment;
        /**
         * Only PaidBean carries a payment. Its student, fee group and installment are the same
         * classes the other two lists use.
         */
        private FeePaymentBean fee_payment;

        public StudentBean getStudent() {
            return student;
        }

        public FeeGroupBean getFee_group() {
            return fee_group;
        }

        public InstallmentBean getInstallment() {
            return installment;
        }

        public FeePaymentBean getFee_payment() {
            return fee_payment;
        }
    }

    /**
     * The student the fee belongs to: name and profile image path.
     */
    public static class StudentBean implements Serializable {

        private String name;
        private String profileimage;

        public String getName() {
            return name;
        }

        public String getProfileimage() {
            return profileimage;
        }
    }

    /**
     * The fee group (the named fee plan) the installment comes from.
     */
    public static class FeeGroupBean implements Serializable {

        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * One installment: amount in rupees and due date (ISO "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").
     */
    public static class InstallmentBean implements Serializable {

        /**
         * An int holds whole rupees only; a missing amount reads as 0.
         */
        private int amount;
        /**
         * The trailing Z in that pattern is a quoted literal, so a SimpleDateFormat built from it
         * must be set to the UTC time zone. Otherwise the time is read as device-local and shifts
         * by the device's UTC offset.
         */
        private String due_date;

        public int getAmount() {
            return amount;
        }

        public String getDue_date() {
            return due_date;
        }
    }

    /**
     * The payment of a paid installment.
     */
    public static class FeePaymentBean implements Serializable {

        private DetailsBean details;

        public DetailsBean getDetails() {
            return details;
        }

        /**
         * Payment details; marked_at is when it was marked paid (ISO UTC).
         */
        public static class DetailsBean implements Serializable {

            /**
             * Same ISO UTC form as due_date, so it needs the same UTC-zoned parsing.
             */
            private String marked_at;

            public String getMarked_at() {
                return marked_at;
            }
        }
    }
}
