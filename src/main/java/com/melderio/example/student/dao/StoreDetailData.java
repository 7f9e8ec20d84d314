/*
 * Models one course's full content as two flat lists, sections and lessons, joined only by number:
 * each lesson's section_id equals some section's id. Playlist rows are built from these, reusing
 * each lesson's material, test and video beans. Unlike the store list, these lesson beans carry
 * the links, test names, times and question ids needed to open content. No class here implements
 * Serializable, so these beans cannot travel as Serializable extras.
 */
package com.melderio.example.student.dao;

import java.util.List;

/**
 * The detail of one store course for its playlist screen: status ("success" when found) and the
 * course with its sections and lessons.
 */
public class StoreDetailData {

    /**
     * A String, not a numeric code as in the store list, so compare with equals("success").
     */
    private String status;
    private CourseBean course;

    public String getStatus() {
        return status;
    }

    public CourseBean getCourse() {
        return course;
    }

    /**
     * A course: name, description, optional intro video, its numbered sections and its lessons.
     */
    public static class CourseBean {

        private String name;
        private String description;
        private IntroVideoBean intro_video;
        /**
         * Sections and lessons are separate lists. A lesson finds its section only by matching
         * section_id to id, so a lesson whose number matches no section has no header to sit
         * under.
         */
        private List<SectionsBean> sections;
        private List<LessonsBean> lessons;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public IntroVideoBean getIntro_video() {
            return intro_video;
        }

        public List<SectionsBean> getSections() {
            return sections;
        }

        public List<LessonsBean> getLessons() {
            return lessons;
        }

        /**
         * The intro video: a YouTube link or id, shown only when enabled.
         */
        public static class IntroVideoBean {

            private boolean enabled;
            private String link;

            public boolean isEnabled() {
                return enabled;
            }

            public String getLink() {
                return link;
            }
        }

        /**
         * A section of the course. id is a number (lessons point to it with section_id) and
         * orders the sections.
         */
        public static class SectionsBean {

            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }

        /**
         * A lesson of a section, with its documents, tests and video.
         */
        public static class LessonsBean {

            private String _id;
            private String name;
            private String description;
            /**
             * This matches a SectionsBean id, not a list position. For example, section_id 3
             * belongs to the section whose id is 3, even if that section is first in the list.
             */
            private int section_id;
            private MaterialBean material;
            private TestBean test;
            private VideoBean video;

            public String get_id() {
                return _id;
            }

            public String getName() {
                return name;
            }

            public String getDescription() {
                return description;
            }

            public int getSection_id() {
                return section_id;
            }

            public MaterialBean getMaterial() {
                return material;
            }

            public TestBean getTest() {
                return test;
            }

            public VideoBean getVideo() {
                return video;
            }

            /**
             * The lesson's documents.
             */
            public static class MaterialBean {

                private List<LinksBean> links;

                public List<LinksBean> getLinks() {
                    return links;
                }

                /**
                 * One document: its id and its file path on the server (the file name is the
                 * part after the last "/").
                 */
                public static class LinksBean {

                    private String _id;
                    /**
                     * The file name is link.substring(link.lastIndexOf('/') + 1). For
                     * "docs/unit1/notes.pdf" that gives "notes.pdf"; a path with no slash makes
                     * lastIndexOf return -1, so the whole string is the name.
                     */
                    private String link;

                    public String get_id() {
                        return _id;
                    }

                    public String getLink() {
                        return link;
                    }
                }
            }

            /**
             * The lesson's tests.
             */
            public static class TestBean {

                private List<IdsBean> ids;

                public List<IdsBean> getIds() {
                    return ids;
                }

                /**
                 * One test: id, name, total time in seconds and its questions (only counted
                 * here, so they are kept as their ids).
                 */
                public static class IdsBean {

                    private String _id;
                    private String name;
                    /**
                     * In seconds, so 5400 means 90 minutes.
                     */
                    private int total_time;
                    /**
                     * Only ids are kept, so questions.size() is the question count; a test listing
                     * 25 ids has 25 questions.
                     */
                    private List<String> questions;

                    public String get_id() {
                        return _id;
                    }

                    public String getName() {
                        return name;
                    }

                    public int getTotal_time() {
                        return total_time;
                    }

                    public List<String> getQuestions() {
                        return questions;
                    }
                }
            }

            /**
             * The lesson's video: a YouTube link or id, played only when enabled.
             */
            public static class VideoBean {

                /**
                 * When enabled is false, the link is ignored even if present; a missing key leaves
                 * enabled false.
                 */
                private boolean enabled;
                private String link;

                public boolean isEnabled() {
                    return enabled;
                }

                public String getLink() {
                    return link;
                }
            }
        }
    }
}
