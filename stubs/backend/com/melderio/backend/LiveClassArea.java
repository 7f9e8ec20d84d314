package com.melderio.backend;

/**
 * Live classes: schedule, streams, questions and attachments.
 */
public class LiveClassArea implements Area {

    @Override
    public void register(Backend b) {
    }
}
