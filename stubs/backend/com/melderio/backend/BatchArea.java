package com.melderio.backend;

/**
 * The teacher's batches, their students and join requests.
 */
public class BatchArea implements Area {

    @Override
    public void register(Backend b) {
    }
}
