/*
 * Maps the order-creation answer into the gateway order and the buyer's contact details. The order
 * carries what checkout needs, which is its id, amount and currency, while its notes carry the
 * purchase id.
 */
package com.melderio.example.dao;

/**
 * A payment order created by the server for a course or batch purchase, and the buyer's contact
 * details to prefill the checkout.
 */
public class RazorPayCourseOrderData {

    private OrderBean order;
    private UserBean user;

    public OrderBean getOrder() {
        return order;
    }

    public UserBean getUser() {
        return user;
    }

    /**
     * The gateway order: its id, amount (in the currency's smallest unit, as the gateway expects)
     * and currency, with the purchase id in its notes.
     */
    public static class OrderBean {

        private String id;
        /**
         * An int in the smallest unit; for example, 49900 stands for 499.00 in a currency with two
         * decimal places.
         */
        private int amount;
        private String currency;
        /**
         * Null when the order has no notes key, and then no purchase id can be reached through it.
         */
        private NotesBean notes;

        public String getId() {
            return id;
        }

        public int getAmount() {
            return amount;
        }

        public String getCurrency() {
            return currency;
        }

        public NotesBean getNotes() {
            return notes;
        }

        /**
         * The order's notes: the id of the purchase the order pays for.
         */
        public static class NotesBean {

            private String purchase_id;

            public String getPurchase_id() {
                return purchase_id;
            }
        }
    }

    /**
     * The buyer's email and phone number.
     */
    public static class UserBean {

        private String email;
        private String phone_number;

        public String getEmail() {
            return email;
        }

        public String getPhone_number() {
            return phone_number;
        }
    }
}
