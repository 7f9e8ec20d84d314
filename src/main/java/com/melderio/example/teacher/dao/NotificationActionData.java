/*
 * Reads the requests still waiting for a teacher. Each ActionsBean carries a type number, the
 * requesting student, an optional batch, and a checked flag that only the screen writes with
 * setChecked. Because checked is the one mutable value, a multi-select action reads the selection
 * back from the same beans the list shows.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

/**
 * The pending actions (requests) waiting for a teacher. The list stays null when the field is
 * absent.
 */
public class NotificationActionData {

    private List<ActionsBean> actions;

    public List<ActionsBean> getActions() {
        return actions;
    }

    /**
     * One request: its id, a type (1 for a batch request, 2 for a device request), the student who
     * made it and, for batch requests, the batch. checked is the row's selection on screen and is
     * false as received.
     */
    public static class ActionsBean {

        private String _id;
        /**
         * Check this before reading batch_id, since only batch requests carry one.
         */
        private int type;
        private StudentIdBean student_id;
        private BatchIdBean batch_id;
        /**
         * The selection lives on the bean itself, so a freshly built list of beans starts with
         * none selected.
         */
        private boolean checked;

        public String get_id() {
            return _id;
        }

        public int getType() {
            return type;
        }

        public StudentIdBean getStudent_id() {
            return student_id;
        }

        public BatchIdBean getBatch_id() {
            return batch_id;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        /**
         * The requesting student: name, phone number and profile image path.
         */
        public static class StudentIdBean {

            /**
             * Holds no id, so a request's student can only be shown, not looked up.
             */
            private String name;
            private String phone_number;
            private String profileimage;

            public String getName() {
                return name;
            }

            public String getPhone_number() {
                return phone_number;
            }

            public String getProfileimage() {
                return profileimage;
            }
        }

        /**
         * The batch a request refers to; null for requests not tied to a batch.
         */
        public static class BatchIdBean {

            /**
             * Only the name is held; the batch id is not part of this object.
             */
            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
