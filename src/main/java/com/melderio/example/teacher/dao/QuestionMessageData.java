/*
 * Models the question messages of a live class, either parsed when the chat loads or built through
 * the setters for messages that arrive later. Both paths end in the same MessagesBean, so screens
 * read every message the same way through the getters. The nested StudentIdBean names the sender
 * when a student wrote the message. Some fields (_id, liveclass_id, __v, institute_id) have only
 * setters and are never read back by these classes.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

/**
 * The question messages of a live class, as loaded when a teacher or student opens it. Messages
 * arriving later over the socket are built into the same MessagesBean by hand.
 */
public class QuestionMessageData {

    private int code;
    /**
     * Null when the load carried no messages list, so check it before adding later messages to it.
     */
    private List<MessagesBean> messages;

    public int getCode() {
        return code;
    }

    public List<MessagesBean> getMessages() {
        return messages;
    }

    /**
     * One message. type tells its kind (5 text, 1 image, 4 audio; link holds the file path of the
     * latter two), and from tells the sender, "s" for a student and "t" for the teacher. type is
     * boxed and may be null. created_at is an ISO-8601 UTC string.
     */
    public static class MessagesBean {

        private String _id;
        private String liveclass_id;
        private String message;
        /**
         * Boxed, so getType() can return null; unboxing that into an int throws
         * NullPointerException, so compare with equals or check for null first.
         */
        private Integer type;
        private String link;
        private String from;
        private String created_at;
        /**
         * A primitive, so it is 0 unless set; nothing in the class returns it.
         */
        private int __v;
        /**
         * Check for null before calling getName or getProfileimage.
         */
        private StudentIdBean student_id;

        public void set_id(String _id) {
            this._id = _id;
        }

        public void setLiveclass_id(String liveclass_id) {
            this.liveclass_id = liveclass_id;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public Integer getType() {
            return type;
        }

        /**
         * Takes an int, so a message built by hand always gets a non-null type; for example
         * setType(5) stores 5 and marks the message as text.
         */
        public void setType(int type) {
            this.type = type;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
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

        public StudentIdBean getStudent_id() {
            return student_id;
        }

        public void setStudent_id(StudentIdBean student_id) {
            this.student_id = student_id;
        }

        /**
         * The student who sent the message; null for the teacher's own messages.
         */
        public static class StudentIdBean {

            private String _id;
            private String institute_id;
            private String name;
            private String profileimage;

            public void set_id(String _id) {
                this._id = _id;
            }

            public void setInstitute_id(String institute_id) {
                this.institute_id = institute_id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getProfileimage() {
                return profileimage;
            }

            public void setProfileimage(String profileimage) {
                this.profileimage = profileimage;
            }
        }
    }
}
