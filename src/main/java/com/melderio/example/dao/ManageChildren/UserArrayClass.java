/*
 * Round-trips as one JSON object with a users key. The initializer gives a non-null list after
 * construction, and Gson keeps it when the key is absent because the no-argument constructor runs
 * first.
 */
package com.melderio.example.dao.ManageChildren;

import java.util.ArrayList;

/**
 * Wrapper of a parent's children list, as stored in Config as JSON. The list starts empty and is
 * filled through getUsers().
 */
public class UserArrayClass {

    private ArrayList<User> users = new ArrayList<>();

    public UserArrayClass() {
    }

    public ArrayList<User> getUsers() {
        return users;
    }
}
