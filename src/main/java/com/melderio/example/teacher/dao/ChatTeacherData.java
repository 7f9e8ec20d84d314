/*
 * Parsed reply for one conversation's messages. ConversationBean tells a group from a one-to-one
 * chat and lists a group's member ids. ChatsBean holds each message, whose sender is described by
 * from and, in groups, by one of from_id_t or from_id_s. Every nested type is Serializable too,
 * because Java serialization of the outer object walks all its fields and would fail on a
 * non-serializable one.
 */
package com.melderio.example.teacher.dao;

import java.io.Serializable;
import java.util.List;

/**
 * The message history of one conversation, with the conversation itself. Passed whole to the
 * group edit screen as an Intent extra, hence Serializable.
 */
public class ChatTeacherData implements Serializable {

    private int code;
    private ConversationBean conversation;
    /**
     * Holds both fetched messages and, through the ChatsBean setters, messages built on the
     * device.
     */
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
     * The conversation: a group (group_name and member ids) or a one-to-one chat with the student
     * in student_id.
     */
    public static class ConversationBean implements Serializable {

        private String _id;
        private boolean group;
        private String group_name;
        private StudentIdBean student_id;
        /**
         * Only meaningful for a group; together with teacher_ids it gives the membership the group
         * edit screen starts from.
         */
        private List<String> student_ids;
        private List<String> teacher_ids;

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

        public List<String> getStudent_ids() {
            return student_ids;
        }

        public List<String> getTeacher_ids() {
            return teacher_ids;
        }

        /**
         * The student of a one-to-one conversation; only the profile image path is read.
         */
        public static class StudentIdBean implements Serializable {

            private String profileimage;

            public String getProfileimage() {
                return profileimage;
            }
        }
    }

    /**
     * One message. from is "t" (teacher) or "s" (student); in a group the sender is in from_id_t
     * or from_id_s. Messages typed locally are built with the no-arg constructor and setters, the
     * same fields as the socket's new-message event.
     */
    public static class ChatsBean implements Serializable {

        private String _id;
        private String conversation_id;
        private String message;
        private String from;
        /**
         * Readers pick between from_id_t and from_id_s by the value of from and must not assume
         * both are set.
         */
        private FromIdTBean from_id_t;
        private FromIdSBean from_id_s;
        private String created_at;
        /**
         * Has a setter but no getter, so it is only written, for objects built on the device.
         */
        private int __v;
        /**
         * Not sent: the day label ("Today", "Yesterday" or "dd MMMM") the screen derives from
         * created_at.
         */
        private transient String date;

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

        public FromIdTBean getFrom_id_t() {
            return from_id_t;
        }

        public FromIdSBean getFrom_id_s() {
            return from_id_s;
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

        public String getDate() {
            return date;
        }

        /**
         * Because the field is transient, the label is dropped when the object is serialized into
         * an Intent, and a receiving screen must derive it again.
         */
        public void setDate(String date) {
            this.date = date;
        }

        /**
         * The teacher who sent a group message.
         */
        public static class FromIdTBean implements Serializable {

            /**
             * Only the teacher sender carries an _id; FromIdSBean has none, so only teacher
             * senders can be matched by id.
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
         * The student who sent a group message.
         */
        public static class FromIdSBean implements Serializable {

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
