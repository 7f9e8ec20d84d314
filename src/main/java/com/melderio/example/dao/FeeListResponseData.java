/*
 * Maps the fee overview into a code and one FeeDetails that holds three totals and the due list.
 * Because the whole object is passed on as JSON, every field here is part of what the payment
 * pages receive.
 */
package com.melderio.example.dao;

import java.util.ArrayList;

/**
 * The institute's fee overview: the due, upcoming and paid totals and the due list. The whole
 * answer is passed to the payment pages as JSON.
 */
public class FeeListResponseData {

    private int code;
    private FeeDetails feeDetails;

    public int getCode() {
        return code;
    }

    public FeeDetails getFeeDetails() {
        return feeDetails;
    }

    /**
     * The three totals, as amount strings (shown through Util.showInCurrency), and the due list.
     */
    public static class FeeDetails {

        /**
         * Kept as strings, so any arithmetic on them needs parsing first; an absent total stays
         * null.
         */
        private String duetotal;
        private String upcomingtotal;
        private String paidtotal;
        private ArrayList<Duelist> duelist;

        public String getDuetotal() {
            return duetotal;
        }

        public String getUpcomingtotal() {
            return upcomingtotal;
        }

        public String getPaidtotal() {
            return paidtotal;
        }

        public ArrayList<Duelist> getDuelist() {
            return duelist;
        }
    }

    /**
     * One due fee entry. No member of it is read.
     */
    public static class Duelist {
    }
}
