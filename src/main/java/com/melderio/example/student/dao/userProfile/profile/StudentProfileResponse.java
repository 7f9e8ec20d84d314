/*
 * Wraps the profile reply: ResponceClass carries the message and code, and this subclass adds the
 * parsed User under the "user" key.
 */
package com.melderio.example.student.dao.userProfile.profile;

import com.melderio.example.dao.batches.ResponceClass;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StudentProfileResponse extends ResponceClass {

    @SerializedName("user")
    @Expose
    private User user;

    /**
     * Passes message and code straight to ResponceClass; user stays null until setUser is called
     * or Gson fills it.
     */
    public StudentProfileResponse(String message, int code) {
        super(message, code);
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
