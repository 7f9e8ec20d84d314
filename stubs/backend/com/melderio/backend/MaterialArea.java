package com.melderio.backend;

/**
 * Study material: subjects, chapters, uploaded files and video links, and who viewed them.
 */
public class MaterialArea implements Area {

    @Override
    public void register(Backend b) {
    }
}
