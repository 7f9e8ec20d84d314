package com.melderio.backend;

/**
 * Enquiries, gallery, referrals, faculty and student management, courses of the store, profiles and institute settings.
 */
public class InstituteArea implements Area {

    @Override
    public void register(Backend b) {
    }
}
