/*
 * Carries only the phone number, set once in the constructor and sent under the phone_number key.
 */
package com.melderio.example.dao.ManageChildren;

/**
 * Request body with which a parent adds a child by the child's phone number.
 */
public class AddChildrenByParent {

    private String phone_number;

    public AddChildrenByParent(String phone_number) {
        this.phone_number = phone_number;
    }
}
