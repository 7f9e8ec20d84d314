/*
 * Read code first: url matters only when code is 200, and it stays null if the key is missing.
 */
package com.melderio.example.student.dao;

/**
 * The answer to a profile or institute image upload: a status code (200 on success) and the
 * stored image's path, which becomes the user's image.
 */
public class ImageUploadResponse {

    private int code;
    private String url;

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }
}
