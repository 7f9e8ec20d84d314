/*
 * Supplies one test row type for the online and offline test lists: name, batch, schedule time, a
 * published flag and a row count. The outer class has no fields of its own.
 */
package com.melderio.example.teacher.dao;

/**
 * Older test list model. Only its TestsBean is used, by the online and offline test adapters.
 */
public class TestListData {

    /**
     * One test: its name, its batch, when it is scheduled (ISO-8601 UTC) and whether it is
     * published. size is read from the first bean as the number of rows to show.
     */
    public static class TestsBean {

        private String name;
        /**
         * Null when absent; check it before reading the batch's name or picture.
         */
        private BatchIdBean batch_id;
        private String schedule_time;
        /**
         * A primitive, so a missing flag reads as false.
         */
        private boolean published;
        /**
         * Only the first bean's value is used; it is 0 when absent, which gives no rows.
         */
        private int size;

        public String getName() {
            return name;
        }

        public BatchIdBean getBatch_id() {
            return batch_id;
        }

        public String getSchedule_time() {
            return schedule_time;
        }

        public boolean isPublished() {
            return published;
        }

        public int getSize() {
            return size;
        }

        /**
         * The test's batch: its name and picture path.
         */
        public static class BatchIdBean {

            private String name;
            private String picture;

            public String getName() {
                return name;
            }

            public String getPicture() {
                return picture;
            }
        }
    }
}
