package com.melderio.backend;

/**
 * Chats, group chats and doubts.
 */
public class ChatDoubtArea implements Area {

    @Override
    public void register(Backend b) {
    }
}
