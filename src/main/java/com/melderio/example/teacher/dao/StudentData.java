/*
 * Models the students of a selected batch, and the row type that the manage-students screens fill
 * in. StudentsBean has a setter for every field, so rows can be built from other lists and their
 * select flag toggled as the user picks students. ot and sub reuse the paid-batch beans, so those
 * rows carry the same access records as the paid lists.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

/**
 * The students of the selected batch. StudentsBean also serves the manage-students screens as
 * their row model, built by hand from the other student lists.
 */
public class StudentData {

    private int code;
    /**
     * Null when the response has no students list.
     */
    private List<StudentsBean> students;

    public int getCode() {
        return code;
    }

    public List<StudentsBean> getStudents() {
        return students;
    }

    /**
     * One student. select is the row's selection on screen (false as received); ot and sub carry,
     * on the paid-batch screens, the student's one-time access and subscribed months, and stay null
     * elsewhere.
     */
    public static class StudentsBean {

        private String _id;
        private String name;
        private String profileimage;
        private String phone_number;
        /**
         * Changed through setSelect as a row is picked or unpicked, so it holds screen state on
         * the row.
         */
        private boolean select;
        /**
         * Null on rows not built from a one-time paid list; check it before reading.
         */
        private PaidOTStudentData.EnrollmentsBean.OtBean ot;
        /**
         * Null rather than empty when not set, so test for null before looping.
         */
        private List<PaidSubStudentData.EnrollmentsBean.SubBean> sub;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getProfileimage() {
            return profileimage;
        }

        public void setProfileimage(String profileimage) {
            this.profileimage = profileimage;
        }

        public String getPhone_number() {
            return phone_number;
        }

        public void setPhone_number(String phone_number) {
            this.phone_number = phone_number;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public PaidOTStudentData.EnrollmentsBean.OtBean getOt() {
            return ot;
        }

        public void setOt(PaidOTStudentData.EnrollmentsBean.OtBean ot) {
            this.ot = ot;
        }

        public List<PaidSubStudentData.EnrollmentsBean.SubBean> getSub() {
            return sub;
        }

        public void setSub(List<PaidSubStudentData.EnrollmentsBean.SubBean> sub) {
            this.sub = sub;
        }
    }
}
