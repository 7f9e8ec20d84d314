/*
 * Holds one chat's history, both as parsed from the server and as it grows on screen. The
 * conversation says whether it is a group and who the teacher is, and each message records its
 * sender type and sender details. Messages built on screen use the setters, the only writable
 * members here, and the screen gives each message a date label before showing the list.
 */
package com.melderio.example.student.dao;

import java.util.List;

/**
 * The history of one chat as the student sees it: a status code, the conversation (group or
 * one-to-one with a teacher) and its messages, oldest first.
 */
public class ChatStudentData {

    private int code;
    private ConversationBean conversation;
    private List<ChatsBean> chats;

    public int getCode() {
        return code;
    }

    public ConversationBean getConversation() {
        return conversation;
    }

    public List<ChatsBean> getChats() {
        return chats;
    }

    /**
     * The conversation the messages belong to. teacher_id is the other side of a one-to-one chat.
     */
    public static class ConversationBean {

        /**
         * Defaults to false when the answer leaves it out, so a conversation counts as one-to-one
         * unless it is marked a group.
         */
        private boolean group;
        private TeacherIdBean teacher_id;

        public boolean isGroup() {
            return group;
        }

        public TeacherIdBean getTeacher_id() {
            return teacher_id;
        }

        /**
         * The teacher of a one-to-one chat; only the profile image path is read.
         */
        public static class TeacherIdBean {

            private String profileimage;

            public String getProfileimage() {
                return profileimage;
            }
        }
    }

    /**
     * One message. from is "s" (a student) or "t" (a teacher); from_id_s / from_id_t name the
     * sender. The screen also builds these locally (from socket events or the user's own text), and
     * date is a display label ("Today", "Yesterday", "05 March") the screen sets (transient).
     */
    public static class ChatsBean {

        private String _id;
        private String conversation_id;
        private String message;
        private String from;
        /**
         * created_at stays a string, so any date handling is left to the screen.
         */
        private String created_at;
        /**
         * Has only a setter, and nothing here reads __v back.
         */
        private int __v;
        private FromIdSBean from_id_s;
        private FromIdTBean from_id_t;
        /**
         * transient keeps the label out of parsing, so it is null until the screen assigns one.
         */
        private transient String date;

        /**
         * _id and conversation_id have setters only, for messages the screen builds itself, and
         * nothing in this class reads them back.
         */
        public void set_id(String _id) {
            this._id = _id;
        }

        public void setConversation_id(String conversation_id) {
            this.conversation_id = conversation_id;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public void set__v(int __v) {
            this.__v = __v;
        }

        public FromIdSBean getFrom_id_s() {
            return from_id_s;
        }

        public FromIdTBean getFrom_id_t() {
            return from_id_t;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        /**
         * The student who sent a message (in group chats this may be another student).
         */
        public static class FromIdSBean {

            /**
             * Unlike the teacher bean, the student sender carries an _id, so senders can be
             * compared by id rather than by name.
             */
            private String _id;
            private String name;
            private String profileimage;

            public String get_id() {
                return _id;
            }

            public String getName() {
                return name;
            }

            public String getProfileimage() {
                return profileimage;
            }
        }

        /**
         * The teacher who sent a message.
         */
        public static class FromIdTBean {

            private String name;
            private String profileimage;

            public String getName() {
                return name;
            }

            public String getProfileimage() {
                return profileimage;
            }
        }
    }
}
