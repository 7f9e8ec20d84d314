/*
 * Parsed sales figures for one store course: a status string plus one DataBean per purchase.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

/**
 * Sales of a store course: one entry per purchase with its ISO time and amount in paise (the
 * chart divides it by 100).
 */
public class CoursePerformanceData {

    private String status;
    private List<DataBean> data;

    public String getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One purchase.
     */
    public static class DataBean {

        /**
         * In paise, so 2500 is shown as 25 rupees after the chart divides it by 100.
         */
        private int amount;
        private String created_at;

        public int getAmount() {
            return amount;
        }

        public String getCreated_at() {
            return created_at;
        }
    }
}
