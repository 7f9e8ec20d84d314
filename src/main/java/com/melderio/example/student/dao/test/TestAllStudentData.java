/*
 * Holds a batch's tests, each TestsBean carrying its publishing rules in PublishSettingsBean and
 * its filter tags in TagsBean. No field has a SerializedName, so each field name must equal its
 * JSON key; renaming one, say publish_settings, would leave that field unset.
 */
package com.melderio.example.student.dao.test;

import java.util.List;

/**
 * The tests of a batch as a student sees them, with the server timestamp ts that the screens
 * cache next to the list. The list stays null if the field is absent.
 */
public class TestAllStudentData {

    /**
     * A primitive, so it reads 0 when the key is missing.
     */
    private long ts;
    private List<TestsBean> tests;

    public long getTs() {
        return ts;
    }

    public List<TestsBean> getTests() {
        return tests;
    }

    /**
     * One test. type picks the tab (0 quiz, 1 mock, 2 test paper, 3 live); attempted counts this
     * student's attempts; purchased and join tell whether a paid test was bought and whether the
     * student is in the batch.
     */
    public static class TestsBean {

        private String _id;
        private String name;
        private int type;
        /**
         * Read against PublishSettingsBean.attempts: with 2 allowed and 2 attempted, none are
         * left, while 0 allowed means there is no limit to reach.
         */
        private int attempted;
        /**
         * Primitive booleans, so a missing key reads as false for both.
         */
        private boolean purchased;
        private boolean join;
        private PublishSettingsBean publish_settings;
        /**
         * Null when the key is missing.
         */
        private List<TagsBean> tags;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public int getAttempted() {
            return attempted;
        }

        public boolean isPurchased() {
            return purchased;
        }

        public boolean isJoin() {
            return join;
        }

        public PublishSettingsBean getPublish_settings() {
            return publish_settings;
        }

        public List<TagsBean> getTags() {
            return tags;
        }

        /**
         * How the test is offered: attempts allowed (0 = unlimited), a type string ("0"/"1", or
         * "paid", "Locked", ...), the price, and whether and when it unpublishes automatically.
         */
        public static class PublishSettingsBean {

            private int attempts;
            /**
             * A String, unlike the int type of TestsBean, so it is compared as text, e.g. "0"
             * rather than 0.
             */
            private String type;
            private int price;
            private boolean auto_unpublish;
            /**
             * Kept as the raw string the server sends, to be read together with auto_unpublish.
             */
            private String unpublish_at;

            public int getAttempts() {
                return attempts;
            }

            public String getType() {
                return type;
            }

            public int getPrice() {
                return price;
            }

            public boolean isAuto_unpublish() {
                return auto_unpublish;
            }

            public String getUnpublish_at() {
                return unpublish_at;
            }
        }

        /**
         * A filter tag of the test; only its name is read.
         */
        public static class TagsBean {

            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
