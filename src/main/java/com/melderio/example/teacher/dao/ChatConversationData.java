/*
 * Parsed reply listing the teacher's conversations. Each ConversationsBean is either a group, read
 * through group and group_name, or a one-to-one chat, read through student_id. Each also carries
 * its last message for the list row. Server fields only have getters; timestamp alone is settable,
 * for sorting on the device.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

/**
 * The teacher's chat conversations, one-to-one with a student or group chats, each with its last
 * message.
 */
public class ChatConversationData {

    private int code;
    private List<ConversationsBean> conversations;

    public int getCode() {
        return code;
    }

    public List<ConversationsBean> getConversations() {
        return conversations;
    }

    /**
     * One conversation. A group has group set and a group_name; a one-to-one conversation has the
     * student in student_id. last_message is null while nothing was written.
     */
    public static class ConversationsBean {

        private String _id;
        /**
         * Decides which of group_name and student_id a row should read.
         */
        private boolean group;
        private String group_name;
        private StudentIdBean student_id;
        private LastMessageBean last_message;
        /**
         * Not sent: filled by the list screen from last_message.created_at (epoch ms, 0 without a
         * message) to sort the conversations.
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

        public StudentIdBean getStudent_id() {
            return student_id;
        }

        public LastMessageBean getLast_message() {
            return last_message;
        }

        /**
         * transient keeps the value out of Java serialization and out of serializers that honour
         * the modifier, so it must be recomputed after every fetch.
         */
        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * Name and profile image path of the student of a one-to-one conversation.
         */
        public static class StudentIdBean {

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
         * The latest message: its text, sender kind ("s" student, "t" teacher), read flag and ISO
         * creation time.
         */
        public static class LastMessageBean {

            private String message;
            private String from;
            private boolean read;
            /**
             * An ISO string; turning it into the sortable timestamp is left to the caller.
             */
            private String created_at;

            public String getMessage() {
                return message;
            }

            public String getFrom() {
                return from;
            }

            public boolean isRead() {
                return read;
            }

            public String getCreated_at() {
                return created_at;
            }
        }
    }
}
