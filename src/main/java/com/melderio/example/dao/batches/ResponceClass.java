/*
 * The base model that answer classes extend to inherit status, message and code. A parser fills
 * these private fields reflectively, while the constructors let code build an answer by hand.
 */
package com.melderio.example.dao.batches;

/**
 * Base of several answers: a status, an optional message and a code (200 on success).
 */
public class ResponceClass {

    private String status;
    private String message;
    /**
     * Primitive, so a missing code reads as 0, which is not the 200 success value.
     */
    private int code;

    /**
     * The no-arg constructor gives deserializers and subclasses a plain way to create the object
     * before fields are set.
     */
    public ResponceClass() {
    }

    /**
     * Leaves message null.
     */
    public ResponceClass(String status, int code) {
        this.status = status;
        this.code = code;
    }

    public ResponceClass(String status, String message, int code) {
        this.status = status;
        this.message = message;
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
