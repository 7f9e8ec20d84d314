/*
 * Filled through four setters and sent as one body. The field names are the JSON keys, so the
 * prefixed names must stay as they are. Any field left unset is null and is left out by Gson's
 * default serialization.
 */
package com.melderio.example.dao;

/**
 * Request body asking the server to verify a completed checkout: the purchase and the gateway's
 * order id, payment id and signature.
 */
public class RazorPayVerifyOrderRequest {

    private String purchase_id;
    private String razorpay_order_id;
    private String razorpay_payment_id;
    private String razorpay_signature;

    public void setPurchase_id(String purchase_id) {
        this.purchase_id = purchase_id;
    }

    public void setRazorpay_order_id(String razorpay_order_id) {
        this.razorpay_order_id = razorpay_order_id;
    }

    public void setRazorpay_payment_id(String razorpay_payment_id) {
        this.razorpay_payment_id = razorpay_payment_id;
    }

    public void setRazorpay_signature(String razorpay_signature) {
        this.razorpay_signature = razorpay_signature;
    }
}
