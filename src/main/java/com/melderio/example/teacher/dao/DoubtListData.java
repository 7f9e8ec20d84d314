/*
 * Parsed reply listing a batch's doubts. Each DoubtsBean keeps its asker, its open or closed state
 * and an ordered updates list, and each update holds its own attachments. The list adapters read
 * update 0 as the question and the rest as replies. The bean and every type it nests are
 * Serializable, so a whole doubt can pass to the detail screen.
 */
package com.melderio.example.teacher.dao;

import java.io.Serializable;
import java.util.List;

/**
 * The doubts (questions) of a batch, open and solved, for teachers and students alike.
 */
public class DoubtListData {

    private int code;
    private List<DoubtsBean> doubts;

    public int getCode() {
        return code;
    }

    public List<DoubtsBean> getDoubts() {
        return doubts;
    }

    /**
     * One doubt. updates holds the question first, then the replies. Passed to the detail screen
     * as an Intent extra, hence Serializable.
     */
    public static class DoubtsBean implements Serializable {

        private String _id;
        /**
         * Decides whether the doubt belongs on the open tab or the solved tab.
         */
        private boolean closed;
        /**
         * Only meaningful once closed is true; an ISO string like created_at.
         */
        private String closed_at;
        private String created_at;
        private StudentIdBean student_id;
        /**
         * Order matters: DoubtsTeacherAdapter reads index 0 and DoubtsReplyAdapter skips it, so
         * the question must stay first.
         */
        private List<UpdatesBean> updates;

        public String get_id() {
            return _id;
        }

        public boolean isClosed() {
            return closed;
        }

        public String getClosed_at() {
            return closed_at;
        }

        public String getCreated_at() {
            return created_at;
        }

        public StudentIdBean getStudent_id() {
            return student_id;
        }

        public List<UpdatesBean> getUpdates() {
            return updates;
        }

        /**
         * The student who asked.
         */
        public static class StudentIdBean implements Serializable {

            private String name;

            public String getName() {
                return name;
            }
        }

        /**
         * The question or a reply: its text and attached files.
         */
        public static class UpdatesBean implements Serializable {

            private String remarks;
            private List<AttachmentsBean> attachments;

            public String getRemarks() {
                return remarks;
            }

            public List<AttachmentsBean> getAttachments() {
                return attachments;
            }

            /**
             * An attached file, by its path relative to the API host.
             */
            public static class AttachmentsBean implements Serializable {

                private String link;

                public String getLink() {
                    return link;
                }
            }
        }
    }
}
