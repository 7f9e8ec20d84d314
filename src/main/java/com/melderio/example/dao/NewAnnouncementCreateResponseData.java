/*
 * Maps the answer to an announcement post into its status text alone.
 */
package com.melderio.example.dao;

/**
 * Answer to posting an announcement; status is "success" when it was created.
 */
public class NewAnnouncementCreateResponseData {

    private String status;

    public String getStatus() {
        return status;
    }
}
