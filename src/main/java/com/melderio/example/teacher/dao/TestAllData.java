/*
 * Models a batch's test list along with a ts change stamp, parsed either from a response or from
 * the cached JSON. Each TestsBean carries its type, status, publish settings and tags. hasTag
 * answers the tag filter by scanning only that test's own tags.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

/**
 * The tests of a batch, with ts, the time of the list's last change, which is stored and later
 * sent back to ask whether a refresh is needed. The list is also cached as JSON and read back
 * into the same beans.
 */
public class TestAllData {

    /**
     * A primitive long, so a missing ts reads as 0.
     */
    private long ts;
    /**
     * Null when absent; check it before looping.
     */
    private List<TestsBean> tests;

    public long getTs() {
        return ts;
    }

    public List<TestsBean> getTests() {
        return tests;
    }

    /**
     * One test. type is 0 quiz, 1 practice/mock, 2 last year, 3 live test; status is 1 upcoming,
     * 2 ongoing, 3 completed.
     */
    public static class TestsBean {

        private String _id;
        private String name;
        /**
         * An int code matched by number; for example, type 3 with status 2 is a live test that is
         * ongoing.
         */
        private int type;
        private int status;
        /**
         * Null when absent; check it before reading the type or the times.
         */
        private PublishSettingsBean publish_settings;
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

        public int getStatus() {
            return status;
        }

        public PublishSettingsBean getPublish_settings() {
            return publish_settings;
        }

        public List<TagsBean> getTags() {
            return tags;
        }

        /**
         * Whether one of the test's tags has the given name, ignoring case, as the tag chips match.
         */
        public boolean hasTag(String name) {
            // Needs tags to be non-null and every tag name to be non-null, or the loop throws
            // NullPointerException; a null name argument just gives false. Example: with tags
            // "Physics" and "Maths", hasTag("physics") returns true on the first tag.
            for (TagsBean tagsBean : tags)
                if (tagsBean.getName().equalsIgnoreCase(name))
                    return true;
            // Reached when no tag matches, including when the tags list is empty.
            return false;
        }

        /**
         * How the test is published: type as a string, "0" free and "1" paid, when it is published
         * automatically (publish_at) and whether it is unpublished automatically at unpublish_at.
         * Times are ISO-8601 UTC strings.
         */
        public static class PublishSettingsBean {

            /**
             * A String, so compare with "0".equals(type) or "1".equals(type), not with a number.
             */
            private String type;
            private String publish_at;
            /**
             * A primitive, so a missing flag reads as false.
             */
            private boolean auto_unpublish;
            private String unpublish_at;

            public String getType() {
                return type;
            }

            public String getPublish_at() {
                return publish_at;
            }

            public boolean isAuto_unpublish() {
                return auto_unpublish;
            }

            public String getUnpublish_at() {
                return unpublish_at;
            }
        }

        /**
         * A tag of the test, used to filter the lists.
         */
        public static class TagsBean {

            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
