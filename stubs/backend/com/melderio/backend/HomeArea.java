package com.melderio.backend;

/**
 * The dashboards' session calls and pushes.
 */
public class HomeArea implements Area {

    @Override
    public void register(Backend b) {
    }
}
