/*
 * Wraps the purchases list next to the inherited message and code, and each PurchasesBean is
 * read-only once Gson fills it. The bean mixes a nested CourseId object with plain strings for
 * batch, gateway, time and status, so which field is set depends on type.
 */
package com.melderio.example.student.dao.userProfile.purchases;

import com.melderio.example.dao.batches.ResponceClass;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Adds the student's purchases to the shared message and code of ResponceClass.
 */
public class StudentProfilePurchasesResponse extends ResponceClass {

    /**
     * Null, not empty, when the key is missing, so check before iterating.
     */
    @SerializedName("purchases")
    @Expose
    private List<PurchasesBean> purchases;

    public List<PurchasesBean> getPurchases() {
        return purchases;
    }

    /**
     * One purchase: type "course" (with course_id) or a batch join (with batch), the amount, the
     * payment gateway, the time and the status ("success" or another word). The amount is stored
     * as the gateway reports it, in hundredths for some gateways.
     */
    public static class PurchasesBean {

        /**
         * Decides which of course_id and batch applies, e.g. "course" points to course_id.
         */
        @SerializedName("type")
        @Expose
        private String type;
        @SerializedName("course_id")
        @Expose
        private CourseId course_id;
        /**
         * A plain string, unlike the nested course_id object.
         */
        @SerializedName("batch")
        @Expose
        private String batch;
        /**
         * A float as sent. For a gateway that reports hundredths, e.g. 49900, the amount to
         * display is that value divided by 100, which is 499.00.
         */
        @SerializedName("amount")
        @Expose
        private float amount;
        @SerializedName("gateway_type")
        @Expose
        private String gateway_type;
        /**
         * The purchase time as the raw server string.
         */
        @SerializedName("created_at")
        @Expose
        private String created_at;
        @SerializedName("status")
        @Expose
        private String status;

        public String getType() {
            return type;
        }

        public CourseId getCourse_id() {
            return course_id;
        }

        public String getBatch() {
            return batch;
        }

        public float getAmount() {
            return amount;
        }

        public String getGateway_type() {
            return gateway_type;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getStatus() {
            return status;
        }
    }
}
