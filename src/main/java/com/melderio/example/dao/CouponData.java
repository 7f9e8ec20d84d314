/*
 * Maps a coupon answer in which code decides which of err and coupon to use; read coupon only when
 * code is 200, because it can be null otherwise.
 */
package com.melderio.example.dao;

/**
 * Answer to applying a coupon to a course: on code 200 the coupon (its id and the amount it takes
 * off), otherwise an error text in err.
 */
public class CouponData {

    private int code;
    private String err;
    private CouponBean coupon;

    public int getCode() {
        return code;
    }

    public String getErr() {
        return err;
    }

    public CouponBean getCoupon() {
        return coupon;
    }

    /**
     * The applied coupon: its id and the rupee amount it deducts from the course's base cost.
     */
    public static class CouponBean {

        private String _id;
        /**
         * A plain int, so whole rupees only; for example, 150 off a base cost of 1000 leaves 850.
         */
        private int amount;

        public String get_id() {
            return _id;
        }

        public int getAmount() {
            return amount;
        }
    }
}
