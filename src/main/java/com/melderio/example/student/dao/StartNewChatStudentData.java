/*
 * Parses the start-chat reply down to the two values the chat screen needs: the conversation id
 * and the teacher's name. Other keys in the reply have no field and are dropped when parsed.
 */
package com.melderio.example.student.dao;

/**
 * The answer to starting (or reopening) a chat with a teacher: a status code and the
 * conversation, whose _id opens the chat screen.
 */
public class StartNewChatStudentData {

    private int code;
    /**
     * Null when the reply has no conversation key, so check code before reading it.
     */
    private ConversationBean conversation;

    public int getCode() {
        return code;
    }

    public ConversationBean getConversation() {
        return conversation;
    }

    /**
     * The conversation with the teacher it was started with.
     */
    public static class ConversationBean {

        private String _id;
        private TeacherIdBean teacher_id;

        public String get_id() {
            return _id;
        }

        public TeacherIdBean getTeacher_id() {
            return teacher_id;
        }

        /**
         * The teacher; its name becomes the chat screen's title.
         */
        public static class TeacherIdBean {

            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
