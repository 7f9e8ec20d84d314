/*
 * Holds the parsed chat-list response: a top-level status and timestamp over a list of
 * conversations, each nesting either a teacher or a group name plus an optional last message.
 * Screens read it through getters, and the only value written after parsing is each conversation's
 * timestamp, which is filled from its last message before the list is sorted.
 */
package com.melderio.example.student.dao;

import java.util.List;

/**
 * The student's chat list: a status code, the server timestamp of the list (stored and sent back
 * to ask whether the cached list is stale) and the conversations.
 */
public class ConversationStudentData {

    private int code;
    /**
     * Kept as a long so the server value is carried whole; it reads as 0 when the key is absent.
     */
    private long ts;
    private List<ConversationsBean> conversations;

    public int getCode() {
        return code;
    }

    public long getTs() {
        return ts;
    }

    public List<ConversationsBean> getConversations() {
        return conversations;
    }

    /**
     * One conversation: a group (group_name) or a one-to-one chat with a teacher (teacher_id),
     * with its last message if any. timestamp is transient, not JSON: the list screen sets it
     * from last_message.created_at and sorts on it directly, so it is public.
     */
    public static class ConversationsBean {

        private String _id;
        private boolean group;
        private String group_name;
        /**
         * Which of teacher_id and group_name applies depends on isGroup, so readers branch on it
         * before choosing which one to read.
         */
        private TeacherIdBean teacher_id;
        private LastMessageBean last_message;
        /**
         * The JSON parser skips transient fields, so this stays 0 until setTimestamp runs, and any
         * conversation left unset compares below every set value when sorted.
         */
        public transient long timestamp;

        public String get_id() {
            return _id;
        }

        public boolean isGroup() {
            return group;
        }

        public String getGroup_name() {
            return group_name;
        }

        public TeacherIdBean getTeacher_id() {
            return teacher_id;
        }

        public LastMessageBean getLast_message() {
            return last_message;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * The teacher of a one-to-one chat.
         */
        public static class TeacherIdBean {

            private String name;
            private String profileimage;

            public String getName() {
                return name;
            }

            public String getProfileimage() {
                return profileimage;
            }
        }

        /**
         * The latest message. from is "s" or "t"; read tells whether the student has seen it.
         */
        public static class LastMessageBean {

            private boolean read;
            /**
             * Compare with equals("s") or equals("t"): a String read from JSON is not guaranteed
             * to be the same instance as a literal, so == can fail.
             */
            private String from;
            private String message;
            private String created_at;

            public boolean isRead() {
                return read;
            }

            public String getFrom() {
                return from;
            }

            public String getMessage() {
                return message;
            }

            public String getCreated_at() {
                return created_at;
            }
        }
    }
}
