/*
 * A single-field holder whose field name must match the key the answer uses. Callers must check
 * getInstitute for null before reading it.
 */
package com.melderio.example.student.dao;

import com.melderio.example.dao.UserProfileResponseData;

/**
 * The institute's "about us" answer: the institute object, the same one a user profile carries as
 * institute_id (picture path, name, address, contact email and social links). Any part can be
 * null when the server leaves it out.
 */
public class AboutUsData {

    private UserProfileResponseData.UserBean.InstituteIdBean institute;

    public UserProfileResponseData.UserBean.InstituteIdBean getInstitute() {
        return institute;
    }
}
