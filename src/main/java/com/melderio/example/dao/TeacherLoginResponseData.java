/*
 * Maps a teacher's login answer: code and status, then a DataBean with the token and a UserBean
 * whose allow object holds the permission flags. UserBean renames _id to id through
 * SerializedName, unlike the UserBean in LoginResponseData, which keeps get_id. Code and status
 * also have setters, so an instance can be filled locally.
 */
package com.melderio.example.dao;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a teacher's login: the session token, the teacher and what the teacher is allowed to
 * do.
 */
public class TeacherLoginResponseData {

    private int code;
    private String status;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Null when the answer has no data key, so check it before reading the token or the user.
     */
    public static class DataBean {

        private String jwttoken;
        private UserBean user;

        public String getJwttoken() {
            return jwttoken;
        }

        public UserBean getUser() {
            return user;
        }
    }

    public static class UserBean {

        /**
         * Maps the JSON key _id onto id.
         */
        @SerializedName("_id")
        private String id;
        private String name;
        private String profileimage;
        /**
         * Null when the key is absent; every flag read goes through it, so check it first.
         */
        private AllowBean allow;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getProfileimage() {
            return profileimage;
        }

        public AllowBean getAllow() {
            return allow;
        }
    }

    /**
     * The teacher's permission flags; an admin has them all.
     */
    public static class AllowBean {

        /**
         * A plain boolean like the others; nothing here derives the other flags from it, so each
         * flag reflects only what the JSON sent.
         */
        private boolean admin;
        private boolean enquiry_management;
        private boolean announcement_create;
        private boolean attendance_take;
        private boolean attendance_retake;
        private boolean batches_edit_create;
        /**
         * An absent key reads false, so any check on that flag denies the permission.
         */
        private boolean biometric_mode;
        private boolean liveclass_create;
        private boolean material_upload;
        private boolean store_manage;
        private boolean tests_create;
        private boolean user_management;
        /**
         * A permission flag like the rest, not an amount.
         */
        private boolean money;

        public boolean isAdmin() {
            return admin;
        }

        public boolean isEnquiry_management() {
            return enquiry_management;
        }

        public boolean isAnnouncement_create() {
            return announcement_create;
        }

        public boolean isAttendance_take() {
            return attendance_take;
        }

        public boolean isAttendance_retake() {
            return attendance_retake;
        }

        public boolean isBatches_edit_create() {
            return batches_edit_create;
        }

        public boolean isBiometric_mode() {
            return biometric_mode;
        }

        public boolean isLiveclass_create() {
            return liveclass_create;
        }

        public boolean isMaterial_upload() {
            return material_upload;
        }

        public boolean isStore_manage() {
            return store_manage;
        }

        public boolean isTests_create() {
            return tests_create;
        }

        public boolean isUser_management() {
            return user_management;
        }

        public boolean isMoney() {
            return money;
        }
    }
}
