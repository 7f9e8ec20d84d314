/*
 * Filled through setters into a request body. The installment goes in a nested
 * InstallmentDetailsBean, which must be built and passed to setInstallment_details separately.
 */
package com.melderio.example.dao;

/**
 * Request body recording a fee payment by a student: the amount, a type, the student and which
 * installment of which batch it pays.
 */
public class New_PaymentRequestData {

    /**
     * Whole numbers only; Gson always writes primitive fields, so an unset amount is sent as 0.
     */
    private int amount;
    private int type;
    private String student_id;
    private InstallmentDetailsBean installment_details;

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public void setInstallment_details(InstallmentDetailsBean installment_details) {
        this.installment_details = installment_details;
    }

    /**
     * The installment paid: its number, the batch, and whether the payment completes it.
     */
    public static class InstallmentDetailsBean {

        /**
         * A plain int, so an unset number is sent as 0 rather than left out.
         */
        private int id;
        private boolean complete;
        /**
         * With Gson's default settings a null batch_id is left out of the JSON, unlike the int and
         * boolean fields, which are always written.
         */
        private String batch_id;

        public void setId(int id) {
            this.id = id;
        }

        public void setComplete(boolean complete) {
            this.complete = complete;
        }

        public void setBatch_id(String batch_id) {
            this.batch_id = batch_id;
        }
    }
}
