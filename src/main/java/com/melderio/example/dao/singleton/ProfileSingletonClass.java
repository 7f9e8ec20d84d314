/*
 * Keeps one process-wide UserProfileResponseData, so code that holds no reference to it can still
 * read the profile stored here.
 */
package com.melderio.example.dao.singleton;

import com.melderio.example.dao.UserProfileResponseData;

public class ProfileSingletonClass {

    private static ProfileSingletonClass single_instance = null;
    /**
     * Public as well as exposed through the accessors, and null until something assigns it.
     */
    public UserProfileResponseData profileResponse;

    private ProfileSingletonClass()
    {

    }

    /**
     * Creates the instance on the first call, and every later call returns that same object.
     */
    public static ProfileSingletonClass getInstance()
    {
        if (single_instance == null)
            single_instance = new ProfileSingletonClass();

        return single_instance;
    }

    public UserProfileResponseData getProfileResponse() {
        return profileResponse;
    }

    public void setProfileResponse(UserProfileResponseData profileResponse) {
        this.profileResponse = profileResponse;
    }
}
