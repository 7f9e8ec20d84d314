/*
 * Carries one student's installments and the payments against them as two separate lists, linked
 * when a payment's feeinstallment_id equals an installment's _id. A caller walks the payments and
 * stores each match on its installment with setFeepaymentsBean. After that pass,
 * getFeepaymentsBean tells paid rows from unpaid ones. Until the pass runs, every installment
 * reads as unpaid.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

/**
 * All installments of one student's fee group and the payments marked against them.
 */
public class FeePayDetailsData {

    private int code;
    /**
     * Both lists are returned as the stored objects, not copies, and are null until assigned.
     */
    private List<FeeinstallmentsBean> feeinstallments;
    private List<FeepaymentsBean> feepayments;

    public int getCode() {
        return code;
    }

    public List<FeeinstallmentsBean> getFeeinstallments() {
        return feeinstallments;
    }

    public List<FeepaymentsBean> getFeepayments() {
        return feepayments;
    }

    /**
     * One installment: amount in rupees and ISO due date.
     */
    public static class FeeinstallmentsBean {

        private String _id;
        private int amount;
        private String due_date;
        /**
         * Not sent: the payment whose feeinstallment_id is this installment, matched by the
         * screen; null while unpaid.
         */
        private transient FeepaymentsBean feepaymentsBean;

        public String get_id() {
            return _id;
        }

        public int getAmount() {
            return amount;
        }

        public String getDue_date() {
            return due_date;
        }

        /**
         * Null until setFeepaymentsBean has run for this installment, so a null result means
         * either unpaid or not yet matched.
         */
        public FeepaymentsBean getFeepaymentsBean() {
            return feepaymentsBean;
        }

        /**
         * Overwrites any earlier match, so if two payments share one feeinstallment_id, the one
         * set last wins.
         */
        public void setFeepaymentsBean(FeepaymentsBean feepaymentsBean) {
            this.feepaymentsBean = feepaymentsBean;
        }
    }

    /**
     * A payment of one installment, with who marked it paid and when.
     */
    public static class FeepaymentsBean {

        /**
         * Must equal the _id of the FeeinstallmentsBean this payment settles, or the match never
         * happens.
         */
        private String feeinstallment_id;
        private DetailsBean details;

        public String getFeeinstallment_id() {
            return feeinstallment_id;
        }

        public DetailsBean getDetails() {
            return details;
        }

        /**
         * ISO time of the marking and the teacher who marked it.
         */
        public static class DetailsBean {

            /**
             * ISO text kept as received; parse it before sorting or comparing.
             */
            private String marked_at;
            private MarkedByBean marked_by;

            public String getMarked_at() {
                return marked_at;
            }

            public MarkedByBean getMarked_by() {
                return marked_by;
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
