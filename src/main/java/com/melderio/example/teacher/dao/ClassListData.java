/*
 * Parsed reply listing the teacher's batches, with a lighter payment view than ClassDetailsData:
 * only the type and the subscription months. ts is the list's server time stamp, which the app
 * keeps so it can later ask whether the list changed. Each BatchesBean also carries a device-only
 * selected flag that the screen flips to mark a batch.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

/**
 * The teacher's batches (classes), with the server time stamp of the list that the app keeps to
 * ask later whether it changed.
 */
public class ClassListData {

    private int code;
    private long ts;
    private List<BatchesBean> batches;

    public int getCode() {
        return code;
    }

    public long getTs() {
        return ts;
    }

    public List<BatchesBean> getBatches() {
        return batches;
    }

    /**
     * One batch: name, description, ISO start date, picture path, payment settings and teachers.
     */
    public static class BatchesBean {

        private String _id;
        private String name;
        private String description;
        private String start_date;
        private String picture;
        private PaymentsBean payments;
        /**
         * Only the name is kept for each teacher here, unlike the detail view, which also has
         * profile images.
         */
        private List<TeachersBean> teachers;
        /**
         * Not sent: whether this is the batch currently selected on screen.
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

        public String getStart_date() {
            return start_date;
        }

        public String getPicture() {
            return picture;
        }

        public PaymentsBean getPayments() {
            return payments;
        }

        public List<TeachersBean> getTeachers() {
            return teachers;
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * transient, so the flag never reaches serialized output and is false right after parsing.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * Payment settings: type is "free", "ot" (pay once), "sub" (monthly subscription) or
         * "priv" (private); a subscription lists its months.
         */
        public static class PaymentsBean {

            /**
             * monthly is only expected for "sub", so check it for null before iterating over it.
             */
            private String type;
            private List<MonthlyBean> monthly;

            public String getType() {
                return type;
            }

            public List<MonthlyBean> getMonthly() {
                return monthly;
            }

            /**
             * One month of a subscription: month 0-11 (January = 0) and year.
             */
            public static class MonthlyBean {

                /**
                 * Paired with year to name a calendar month; add one to get a 1-12 value.
                 */
                private int month;
                private int year;

                public int getMonth() {
                    return month;
                }

                public int getYear() {
                    return year;
                }
            }
        }

        /**
         * A teacher of the batch; only the name is read.
         */
        public static class TeachersBean {

            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
