/*
 * Holds a blocked-students response: an int code and a list of entries, each pairing its own _id
 * with a nested student record of id, name and profile image path.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

public class BlockStudentData {

    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int code;
    private List<BlockedBean> blocked;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<BlockedBean> getBlocked() {
        return blocked;
    }

    public void setBlocked(List<BlockedBean> blocked) {
        this.blocked = blocked;
    }

    /**
     * The entry _id and student_id._id are separate values. The student record, like the list, is
     * null until set, so readers should check it before reading the name or image.
     */
    public static class BlockedBean {

        private String _id;
        private StudentIdBean student_id;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public StudentIdBean getStudent_id() {
            return student_id;
        }

        public void setStudent_id(StudentIdBean student_id) {
            this.student_id = student_id;
        }

        public static class StudentIdBean {

            private String _id;
            private String name;
            private String profileimage;

            public String getProfileimage() {
                return profileimage;
            }

            public void setProfileimage(String profileimage) {
                this.profileimage = profileimage;
            }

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
        }
    }
}
