/*
 * Maps the installment answer into a code and a list of InsPaidBean entries, one for each
 * installment.
 */
package com.melderio.example.dao;

import java.util.List;

/**
 * A student's fee installments in one batch, for the new-payment dialog.
 */
public class StudentFeeDataResponseData {

    private int code;
    private List<InsPaidBean> insPaid;

    public int getCode() {
        return code;
    }

    public List<InsPaidBean> getInsPaid() {
        return insPaid;
    }

    /**
     * One installment: its number (1 to 4; boxed, can be null) and its amount.
     */
    public static class InsPaidBean {

        /**
         * Unboxing a null id throws, so check it before comparing it with 1 to 4.
         */
        private Integer id;
        private int amount;

        public Integer getId() {
            return id;
        }

        public int getAmount() {
            return amount;
        }
    }
}
