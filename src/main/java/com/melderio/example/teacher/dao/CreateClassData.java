/*
 * Parsed reply to creating a batch; callers check code for 200 and then read the _id of new_batch.
 */
package com.melderio.example.teacher.dao;

/**
 * Answer of creating a batch: its code (200 on success) and the new batch, of which only the id
 * is read.
 */
public class CreateClassData {

    private int code;
    private NewBatchBean new_batch;

    public int getCode() {
        return code;
    }

    public NewBatchBean getNew_batch() {
        return new_batch;
    }

    /**
     * The created batch.
     */
    public static class NewBatchBean {

        private String _id;

        public String get_id() {
            return _id;
        }
    }
}
