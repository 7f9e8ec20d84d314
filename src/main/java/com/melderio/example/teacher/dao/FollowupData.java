/*
 * Reads the enquiry list. Each EnquiriesBean is a flat, read-only record whose open flag splits
 * the list into open and closed follow-ups. It is Serializable so it can be handed whole to
 * another screen.
 */
package com.melderio.example.teacher.dao;

import java.io.Serializable;
import java.util.List;

/**
 * The institute's enquiries (walk-ins to follow up), open and closed.
 */
public class FollowupData {

    /**
     * Null when nothing assigned it; no initializer supplies an empty list.
     */
    private List<EnquiriesBean> enquiries;

    public List<EnquiriesBean> getEnquiries() {
        return enquiries;
    }

    /**
     * One enquiry, with the same keys the create and update calls send: name, phone_number,
     * address, course, reference, comment, ISO follow_up_date and whether it is still open.
     * Passed to the edit screen as an Intent extra, hence Serializable.
     */
    public static class EnquiriesBean implements Serializable {

        /**
         * The only key that identifies an enquiry; the other fields are plain text that may
         * repeat.
         */
        private String _id;
        private String name;
        private String phone_number;
        private String address;
        private String course;
        private String reference;
        private String comment;
        /**
         * Kept as ISO text; sorting or date checks must parse it first.
         */
        private String follow_up_date;
        /**
         * Defaults to false when no value arrives, which reads the same as a closed enquiry.
         */
        private boolean open;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public String getPhone_number() {
            return phone_number;
        }

        public String getAddress() {
            return address;
        }

        public String getCourse() {
            return course;
        }

        public String getReference() {
            return reference;
        }

        public String getComment() {
            return comment;
        }

        public String getFollow_up_date() {
            return follow_up_date;
        }

        public boolean isOpen() {
            return open;
        }
    }
}
