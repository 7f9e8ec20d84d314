/*
 * Parsed reply for one batch's details. Besides the batch it carries three plain counts and the
 * list of pending requests. BatchBean nests payment settings that mirror what ClassPaymentData
 * sends, so the edit screen can prefill them, and MonthlyBean adds a device-only flag for the
 * grant-access dialog. All nested types are Serializable because the whole object, or its
 * payments, travels in Intent extras.
 */
package com.melderio.example.teacher.dao;

import java.io.Serializable;
import java.util.List;

/**
 * Details of one batch with its counts of enrolled, blocked and purchasing students and its
 * pending join requests. Passed to the edit screen as an Intent extra (and its payments to the
 * subscription screens), hence Serializable.
 */
public class ClassDetailsData implements Serializable {

    private int code;
    private BatchBean batch;
    /**
     * Counts only, not lists; if a count is never set it stays at the int default of 0.
     */
    private int enrollments;
    private int blocked;
    private int purchases;
    /**
     * Pending join requests of a private batch; only their number is shown.
     */
    private List<String> pending_requests;

    public int getCode() {
        return code;
    }

    public BatchBean getBatch() {
        return batch;
    }

    public int getEnrollments() {
        return enrollments;
    }

    public int getBlocked() {
        return blocked;
    }

    public int getPurchases() {
        return purchases;
    }

    public List<String> getPending_requests() {
        return pending_requests;
    }

    /**
     * The batch: name, description, ISO start date, payment settings and teachers.
     */
    public static class BatchBean implements Serializable {

        private String _id;
        private String name;
        private String description;
        /**
         * An ISO string, left to the caller to format.
         */
        private String start_date;
        private PaymentsBean payments;
        private List<TeachersBean> teachers;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getStart_date() {
            return start_date;
        }

        public PaymentsBean getPayments() {
            return payments;
        }

        public List<TeachersBean> getTeachers() {
            return teachers;
        }

        /**
         * Payment settings as CreateBatchRequest sends them (ClassPaymentData): type "free", "ot",
         * "sub" or "priv"; ot_amount and tax in rupees (tax 0 = none); validity in months; request
         * (private batches: students may ask to join); monthly (subscriptions).
         */
        public static class PaymentsBean implements Serializable {

            /**
             * Decides which of the other fields apply: ot_amount for "ot", monthly for "sub" and
             * request for "priv".
             */
            private String type;
            /**
             * Only meaningful when type is "ot".
             */
            private int ot_amount;
            private int tax;
            private int validity;
            private boolean request;
            /**
             * Only meaningful for type "sub"; each entry grants one month of access.
             */
            private List<MonthlyBean> monthly;

            public String getType() {
                return type;
            }

            public int getOt_amount() {
                return ot_amount;
            }

            public int getTax() {
                return tax;
            }

            public int getValidity() {
                return validity;
            }

            public boolean isRequest() {
                return request;
            }

            public List<MonthlyBean> getMonthly() {
                return monthly;
            }

            /**
             * One month of a subscription: month 0-11 (January = 0), year and amount.
             */
            public static class MonthlyBean implements Serializable {

                private String _id;
                /**
                 * Zero-based, so add one to get a 1-12 month number for display.
                 */
                private int month;
                private int year;
                private int amount;
                /**
                 * Not sent: ticked in the grant-access dialog of the subscription screen.
                 */
                private transient boolean enable;

                public String get_id() {
                    return _id;
                }

                public int getMonth() {
                    return month;
                }

                public int getYear() {
                    return year;
                }

                public int getAmount() {
                    return amount;
                }

                public boolean isEnable() {
                    return enable;
                }

                /**
                 * transient, so the tick is lost when the object crosses an Intent; it defaults to
                 * false in every parsed object.
                 */
                public void setEnable(boolean enable) {
                    this.enable = enable;
                }
            }
        }

        /**
         * A teacher of the batch: name and profile image path.
         */
        public static class TeachersBean implements Serializable {

            private String name;
            private String profileimage;

            public String getName() {
                return name;
            }

            public String getProfileimage() {
                return profileimage;
            }
        }
    }
}
