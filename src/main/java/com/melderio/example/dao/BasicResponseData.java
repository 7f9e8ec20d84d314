/*
 * Maps a bare code answer; an absent code reads 0.
 */
package com.melderio.example.dao;

/**
 * The plainest answer: only a code, 200 on success.
 */
public class BasicResponseData {

    private int code;

    public int getCode() {
        return code;
    }
}
