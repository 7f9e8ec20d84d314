/*
 * Carries the two parts of the protection answer as parsed, read only through getters. Either part
 * is null if the answer omits it, so callers check before use.
 */
package com.melderio.example.student.dao;

import com.melderio.example.dao.UserProfileResponseData;

import java.util.List;

/**
 * The student's app protection answer: "data" is the list of flagged package names (apps that
 * must not be installed alongside this one; saved as JSON and checked by Util.appInstalledOrNot)
 * and "settings" is the student's institute (the same object a user profile carries as
 * institute_id), whose own "settings" hold the protection switches.
 */
public class ApplicationPackageData {

    private List<String> data;
    private UserProfileResponseData.UserBean.InstituteIdBean settings;

    public List<String> getData() {
        return data;
    }

    public UserProfileResponseData.UserBean.InstituteIdBean getSettings() {
        return settings;
    }
}
