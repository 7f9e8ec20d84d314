/*
 * Groups the institute's installments into three lists by state. DueBean and UpcomingBean hold the
 * same three parts: student, fee group and installment. PaidBean adds a FeePaymentBean. The shared
 * StudentBean, FeeGroupBean and InstallmentBean types are reused by all three lists, so one binder
 * can draw rows from any of them. The only writable value is DetailsBean.timeStamp, which a caller
 * fills from marked_at before sorting the paid list; it stays 0 until then.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

/**
 * The institute's fee installments split into due (overdue), paid and upcoming, each with its
 * student, fee group and installment; paid ones also with their payment.
 */
public class FeeTeacherData {

    /**
     * Each list is null unless assigned, as no field has an initializer, so a caller must check
     * before iterating.
     */
    private List<DueBean> due;
    private List<PaidBean> paid;
    private List<UpcomingBean> upcoming;

    public List<DueBean> getDue() {
        return due;
    }

    public List<PaidBean> getPaid() {
        return paid;
    }

    public List<UpcomingBean> getUpcoming() {
        return upcoming;
    }

    /**
     * An installment past its due date and not paid.
     */
    public static class DueBean {

        /**
         * Same shape as UpcomingBean; no field records the state, so the list a row came from is
         * the only sign of it.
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
     * A paid installment with its payment.
     */
    public static class PaidBean {

        private StudentBean student;
        private FeeGroupBean fee_group;
        private InstallmentBean installment;
        /**
         * Present only on paid rows; due and upcoming rows have no payment field at all.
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
     * An installment not yet due.
     */
    public static class UpcomingBean {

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
     * The student who owes the installment.
     */
    public static class StudentBean {

        /**
         * Carries the phone number and profile image path besides the id and name.
         */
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
     * The fee group the installment belongs to.
     */
    public static class FeeGroupBean {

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
     * The installment: amount in rupees and ISO due date.
     */
    public static class InstallmentBean {

        /**
         * There is no _id here, so an installment in these lists cannot be matched by id to one in
         * FeePayDetailsData.
         */
        private int amount;
        private String due_date;

        public int getAmount() {
            return amount;
        }

        public String getDue_date() {
            return due_date;
        }
    }

    /**
     * The payment of a paid installment: the amount entered in rupees and its marking details.
     */
    public static class FeePaymentBean {

        /**
         * Held apart from installment.amount; nothing ties the two, so they can differ.
         */
        private int amount;
        private DetailsBean details;

        public int getAmount() {
            return amount;
        }

        public DetailsBean getDetails() {
            return details;
        }

        /**
         * ISO time of the marking and the teacher who marked it.
         */
        public static class DetailsBean {

            /**
             * ISO text, and the source from which a caller derives timeStamp.
             */
            private String marked_at;
            private MarkedByBean marked_by;
            /**
             * Not sent: marked_at in epoch ms, set by the paid list to sort by it.
             */
            public transient long timeStamp;

            public String getMarked_at() {
                return marked_at;
            }

            public MarkedByBean getMarked_by() {
                return marked_by;
            }

            /**
             * Writes the public field that can also be assigned directly. The field is transient,
             * so serializers that honor the modifier skip it, and it must be set again after each
             * load before the paid list is sorted.
             */
            public void setTimeStamp(long timeStamp) {
                this.timeStamp = timeStamp;
            }

            /**
             * The teacher who marked the payment.
             */
            public static class MarkedByBean {

                /**
                 * Only the name is held; the marking teacher's id is not part of this object.
                 */
                private String name;

                public String getName() {
                    return name;
                }
            }
        }
    }
}
