/*
 * Holds the batch list answer as a nested tree: each batch has its payment plan, and a
 * subscription plan lists payable months. Parsed fields are read through getters only. selected
 * and enable are transient flags that the screens flip through setters to track the picked batch
 * and the ticked months. ts is kept by the caller so the next request can ask whether this list
 * has changed.
 */
package com.melderio.example.student.dao;

import java.util.List;

/**
 * The batches offered to the student (enrolled or not), with the server timestamp of the list,
 * which is stored and sent back to ask whether the cached list is stale.
 */
public class ClassStudentsData {

    private long ts;
    private List<BatchesBean> batches;

    public long getTs() {
        return ts;
    }

    public List<BatchesBean> getBatches() {
        return batches;
    }

    /**
     * One batch and the student's relation to it. selected is transient, not JSON: the home
     * screen marks the batch the student picked (the batch list adapter shows it).
     */
    public static class BatchesBean {

        private String _id;
        private String name;
        private String description;
        private String picture;
        private String start_date;
        private boolean enrolled;
        private boolean requested;
        /**
         * Null when the answer omits it, and readers such as the batch adapter then treat the
         * batch as free.
         */
        private PaymentsBean payments;
        /**
         * transient keeps it out of parsing, so every freshly parsed batch starts unselected.
         */
        private transient boolean selected;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getPicture() {
            return picture;
        }

        public String getStart_date() {
            return start_date;
        }

        public boolean isEnrolled() {
            return enrolled;
        }

        public boolean isRequested() {
            return requested;
        }

        public PaymentsBean getPayments() {
            return payments;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * How the batch is paid: type "free", "priv" (private, joined on request when request is
         * true), "ot" (one time, ot_amount) or "sub" (monthly entries). tax is a percentage,
         * validity a number of months.
         */
        public static class PaymentsBean {

            private String type;
            private boolean request;
            /**
             * ot_amount and tax are ints, so amounts and rates are whole numbers. As a percentage,
             * tax 18 on an amount of 1000 is 1000 * 18 / 100 = 180.
             */
            private int ot_amount;
            private int tax;
            private boolean tax_incl;
            private int validity;
            /**
             * Null when the answer leaves it out, as for plans without monthly entries, so check
             * it before iterating.
             */
            private List<MonthlyBean> monthly;

            public String getType() {
                return type;
            }

            public boolean isRequest() {
                return request;
            }

            public int getOt_amount() {
                return ot_amount;
            }

            public int getTax() {
                return tax;
            }

            public boolean isTax_incl() {
                return tax_incl;
            }

            public int getValidity() {
                return validity;
            }

            public List<MonthlyBean> getMonthly() {
                return monthly;
            }

            /**
             * One payable month of a subscription batch; month is 0-based (0 = January).
             * enable is transient, not JSON: it marks the month the student ticked.
             */
            public static class MonthlyBean {

                private String _id;
                /**
                 * Because months are 0-based, month 2 is March and 11 is December, so add 1 before
                 * showing it as a calendar month number.
                 */
                private int month;
                private int year;
                private int amount;
                /**
                 * transient means parsing never sets it, so every month starts unticked until the
                 * screen calls setEnable.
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

                public void setEnable(boolean enable) {
                    this.enable = enable;
                }
            }
        }
    }
}
