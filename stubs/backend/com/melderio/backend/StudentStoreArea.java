package com.melderio.backend;

/**
 * The student's side of batches, the store, courses, purchases and material.
 */
public class StudentStoreArea implements Area {

    @Override
    public void register(Backend b) {
    }
}
