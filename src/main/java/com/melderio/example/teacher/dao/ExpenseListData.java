/*
 * Holds one reply for the expense screen: a status string, an ExpensesBean with the entries and
 * their float total, and a FeeDetailsBean with three integer fee sums. Every field is private and
 * has only a getter, so values can arrive only by reflective filling, such as a JSON reader.
 * Nothing here recomputes or checks them, and total is never derived from the list.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

/**
 * The teacher's expenses with their total, and the totals of due, paid and upcoming fees. Amounts
 * are in rupees; expense amounts may carry a fraction, as they are added as floats.
 */
public class ExpenseListData {

    /**
     * Kept as text; nothing in these classes compares it to any value.
     */
    private String status;
    private ExpensesBean expenses;
    private FeeDetailsBean fee_details;

    public String getStatus() {
        return status;
    }

    public ExpensesBean getExpenses() {
        return expenses;
    }

    public FeeDetailsBean getFee_details() {
        return fee_details;
    }

    /**
     * The expense entries and the sum of their amounts.
     */
    public static class ExpensesBean {

        /**
         * A float holds about seven significant digits, so large sums lose their fraction and may
         * round; format it with care before showing it.
         */
        private float total;
        /**
         * Returned as the stored list object, not a copy, so a caller's changes show in this bean;
         * it is null until something assigns it.
         */
        private List<ListBean> list;

        public float getTotal() {
            return total;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One expense: its amount, description and the teacher who added it.
         */
        public static class ListBean {

            private float amount;
            private String description;
            private TeacherIdBean teacher_id;

            public float getAmount() {
                return amount;
            }

            public String getDescription() {
                return description;
            }

            public TeacherIdBean getTeacher_id() {
                return teacher_id;
            }

            /**
             * Name and profile image path (relative to the API host) of the teacher.
             */
            public static class TeacherIdBean {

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

    /**
     * Sums of the installment amounts that are due, paid and upcoming.
     */
    public static class FeeDetailsBean {

        /**
         * Whole numbers, unlike the float expense total, so a fractional fee sum cannot be held
         * here.
         */
        private int duetotal;
        private int paidtotal;
        private int upcomingtotal;

        public int getDuetotal() {
            return duetotal;
        }

        public int getPaidtotal() {
            return paidtotal;
        }

        public int getUpcomingtotal() {
            return upcomingtotal;
        }
    }
}
