/*
 * Maps the login answer into code, status and a DataBean that holds the token and a UserBean; the
 * institute sits one level deeper as InstituteBean. Code and status also have setters, so an
 * instance can be filled locally.
 */
package com.melderio.example.dao;

/**
 * Answer to a student's or parent's login or sign-up: the session token and the user.
 */
public class LoginResponseData {

    private int code;
    private String status;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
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

        private String _id;
        private String name;
        private String profileimage;
        /**
         * Holds a nested object under the key institute_id, not an id string; only its picture is
         * parsed.
         */
        private InstituteBean institute_id;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public String getProfileimage() {
            return profileimage;
        }

        public InstituteBean getInstitute_id() {
            return institute_id;
        }
    }

    public static class InstituteBean {

        private String picture;

        public String getPicture() {
            return picture;
        }
    }
}
