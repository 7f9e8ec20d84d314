/*
 * Holds the answer to starting or reopening a chat: a status code, the conversation id that opens
 * it, and the student whose name titles it.
 */
package com.melderio.example.teacher.dao;

/**
 * Answer to a teacher starting (or reopening) a chat with a student: the conversation to open.
 */
public class StartNewChatData {

    private int code;
    private ConversationBean conversation;

    public int getCode() {
        return code;
    }

    public ConversationBean getConversation() {
        return conversation;
    }

    /**
     * The conversation: its id and the student on the other side.
     */
    public static class ConversationBean {

        /**
         * The id to open the chat with.
         */
        private String _id;
        /**
         * Null if the answer carries no student, so check it before getName(); the name itself can
         * also be null.
         */
        private StudentIdBean student_id;

        public String get_id() {
            return _id;
        }

        public StudentIdBean getStudent_id() {
            return student_id;
        }

        /**
         * The student of the conversation; its name becomes the chat title.
         */
        public static class StudentIdBean {

            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
