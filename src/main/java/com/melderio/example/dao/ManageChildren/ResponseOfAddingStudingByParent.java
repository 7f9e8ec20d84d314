/*
 * Maps the add-child answer; user is only expected on code 200 and may be null on 281 or 499.
 */
package com.melderio.example.dao.ManageChildren;

/**
 * Answer to a parent adding a child: code 200 with the added student, 281 when no user has that
 * number, 499 when the parent may not add them.
 */
public class ResponseOfAddingStudingByParent {

    private int code;
    private User user;

    public int getCode() {
        return code;
    }

    public User getUser() {
        return user;
    }
}
