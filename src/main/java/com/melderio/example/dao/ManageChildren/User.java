/*
 * Keeps the underscores in the field names, so _id and profileimage match the JSON keys with no
 * renaming.
 */
package com.melderio.example.dao.ManageChildren;

/**
 * One of a parent's children: id, name and profile image path.
 */
public class User {

    private String _id;
    private String name;
    private String profileimage;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getProfileimage() {
        return profileimage;
    }
}
