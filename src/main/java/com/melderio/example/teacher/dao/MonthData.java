/*
 * Write-only month entry for a subscription price. The month travels as text and the year and
 * amount as numbers, and only a reflective writer reads them back.
 */
package com.melderio.example.teacher.dao;

/**
 * One month of a subscription batch as sent in ClassPaymentData: month 0-11 (January = 0) as the
 * text Util.getMonthNumber gives, year and amount in rupees.
 */
public class MonthData {

    /**
     * Text, not a number, so different spellings of the same month would count as different
     * values.
     */
    private String month;
    private int year;
    private int amount;

    public void setMonth(String month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
