/*
 * Holds one teacher's id, phone number and name together with an allow object of thirteen boolean
 * permission flags, each read by an is method and written by a set method. Nothing here links the
 * flags: admin being true neither sets nor implies any other flag, so code that grants access must
 * decide how to combine them. Every flag is false until set, and allow is null until set.
 */
package com.melderio.example.teacher.dao;

public class PermissionData {

    /**
     * Null when not set, so callers must check it before calling any is method; reading a flag
     * through a null allow throws NullPointerException.
     */
    private Data allow;
    private String teacher_id;
    private String phone_number;
    private String name;

    public Data getAllow() {
        return allow;
    }

    public void setAllow(Data allow) {
        this.allow = allow;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Each flag is a primitive boolean, so to a reader an absent value and an explicit false look
     * the same.
     */
    public static class Data {

        private boolean admin;
        private boolean attendance_take;
        /**
         * attendance_take and attendance_retake are separate flags, so either can be true while
         * the other is false.
         */
        private boolean attendance_retake;
        private boolean tests_create;
        private boolean material_upload;
        private boolean batches_edit_create;
        private boolean biometric_mode;
        private boolean user_management;
        private boolean enquiry_management;
        private boolean liveclass_create;
        private boolean store_manage;
        private boolean money;
        private boolean announcement_create;

        /**
         * Accessors keep the field name, underscores included, and add an is or set prefix, e.g.
         * enquiry_management gives isEnquiry_management and setEnquiry_management.
         */
        public boolean isEnquiry_management() {
            return enquiry_management;
        }

        public void setEnquiry_management(boolean enquiry_management) {
            this.enquiry_management = enquiry_management;
        }

        public boolean isAdmin() {
            return admin;
        }

        public void setAdmin(boolean admin) {
            this.admin = admin;
        }

        public boolean isAnnouncement_create() {
            return announcement_create;
        }

        public void setAnnouncement_create(boolean announcement_create) {
            this.announcement_create = announcement_create;
        }

        public boolean isAttendance_take() {
            return attendance_take;
        }

        public void setAttendance_take(boolean attendance_take) {
            this.attendance_take = attendance_take;
        }

        public boolean isAttendance_retake() {
            return attendance_retake;
        }

        public void setAttendance_retake(boolean attendance_retake) {
            this.attendance_retake = attendance_retake;
        }

        public boolean isTests_create() {
            return tests_create;
        }

        public void setTests_create(boolean tests_create) {
            this.tests_create = tests_create;
        }

        public boolean isMaterial_upload() {
            return material_upload;
        }

        public void setMaterial_upload(boolean material_upload) {
            this.material_upload = material_upload;
        }

        public boolean isBatches_edit_create() {
            return batches_edit_create;
        }

        public void setBatches_edit_create(boolean batches_edit_create) {
            this.batches_edit_create = batches_edit_create;
        }

        public boolean isBiometric_mode() {
            return biometric_mode;
        }

        public void setBiometric_mode(boolean biometric_mode) {
            this.biometric_mode = biometric_mode;
        }

        public boolean isUser_management() {
            return user_management;
        }

        public void setUser_management(boolean user_management) {
            this.user_management = user_management;
        }

        public boolean isLiveclass_create() {
            return liveclass_create;
        }

        public void setLiveclass_create(boolean liveclass_create) {
            this.liveclass_create = liveclass_create;
        }

        public boolean isStore_manage() {
            return store_manage;
        }

        public void setStore_manage(boolean store_manage) {
            this.store_manage = store_manage;
        }

        public boolean isMoney() {
            return money;
        }

        public void setMoney(boolean money) {
            this.money = money;
        }

    }
}
