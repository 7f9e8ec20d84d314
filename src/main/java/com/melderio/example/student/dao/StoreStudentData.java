/*
 * Models the store listing. Each course carries its price, tag, intro video, teacher and a light
 * syllabus of lessons that exposes only counts and flags. The outer response class is not
 * Serializable, but CoursesBean is a static nested class with no reference to it, so a single
 * course can be serialized on its own into an Intent. Every bean reachable from CoursesBean must
 * therefore stay Serializable; adding a field of a non-Serializable type would make putting the
 * course into the Intent fail at runtime.
 */
package com.melderio.example.student.dao;

import java.io.Serializable;
import java.util.List;

/**
 * The store's course list for the student: a status code and the courses. A course is handed to
 * the store detail screen through an Intent, so CoursesBean and every bean inside it are
 * Serializable.
 */
public class StoreStudentData {

    /**
     * Status of the list request; a missing code reads as 0.
     */
    private int code;
    private List<CoursesBean> courses;

    public int getCode() {
        return code;
    }

    public List<CoursesBean> getCourses() {
        return courses;
    }

    /**
     * One course. type is "free" or "paid"; purchased and liked are this student's state
     * (the screens flip them locally after a purchase or like); likes is the like count;
     * picture is a path on the server; duration and skill_level are display texts.
     */
    public static class CoursesBean implements Serializable {

        private String _id;
        private String name;
        private String description;
        private String picture;
        /**
         * Compare with equals("free") or equals("paid"): a String read from JSON is not guaranteed
         * to be the same instance as a literal.
         */
        private String type;
        /**
         * The course reaches the detail screen as a deserialized copy, so calling setPurchased or
         * setLiked there changes that copy, not the bean held by the list.
         */
        private boolean purchased;
        private boolean liked;
        /**
         * No setter exists for this count, so setLiked leaves it as received.
         */
        private int likes;
        private String duration;
        private String skill_level;
        private CostBean cost;
        /**
         * cost, tags, intro_video and teacher_id stay null when their keys are absent, so each
         * needs a null check before its accessors are called.
         */
        private TagsBean tags;
        private IntroVideoBean intro_video;
        private TeacherIdBean teacher_id;
        private List<LessonsBean> lessons;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getPicture() {
            return picture;
        }

        public String getType() {
            return type;
        }

        public boolean isPurchased() {
            return purchased;
        }

        public void setPurchased(boolean purchased) {
            this.purchased = purchased;
        }

        public boolean isLiked() {
            return liked;
        }

        public void setLiked(boolean liked) {
            this.liked = liked;
        }

        public int getLikes() {
            return likes;
        }

        public String getDuration() {
            return duration;
        }

        public String getSkill_level() {
            return skill_level;
        }

        public CostBean getCost() {
            return cost;
        }

        public TagsBean getTags() {
            return tags;
        }

        public IntroVideoBean getIntro_video() {
            return intro_video;
        }

        public TeacherIdBean getTeacher_id() {
            return teacher_id;
        }

        public List<LessonsBean> getLessons() {
            return lessons;
        }

        /**
         * Price of a paid course: base in rupees and discount as a percentage of base.
         */
        public static class CostBean implements Serializable {

            /**
             * With base 1000 and discount 20, the discounted price is 1000 - 1000 * 20 / 100 =
             * 800. In int arithmetic the division truncates, so base 999 with discount 15 takes
             * off 149, not 149.85.
             */
            private int base;
            private int discount;

            public int getBase() {
                return base;
            }

            public int getDiscount() {
                return discount;
            }
        }

        /**
         * A tag label shown on the course card when enabled; the label text is in link.
         */
        public static class TagsBean implements Serializable {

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
         * The intro video: a YouTube link or id, used only when enabled.
         */
        public static class IntroVideoBean implements Serializable {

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
         * The course's teacher; only the name is read.
         */
        public static class TeacherIdBean implements Serializable {

            private String name;

            public String getName() {
                return name;
            }
        }

        /**
         * A lesson of the syllabus. Only its name, description and the sizes of its document
         * and test lists (and whether its video is enabled) are shown here; the lesson content
         * itself comes from StoreDetailData.
         */
        public static class LessonsBean implements Serializable {

            private String name;
            private String description;
            private MaterialBean material;
            private TestBean test;
            private VideoBean video;

            public String getName() {
                return name;
            }

            public String getDescription() {
                return description;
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
             * The lesson's documents, counted when enabled.
             */
            public static class MaterialBean implements Serializable {

                /**
                 * A disabled or absent material counts as no documents. An enabled one counts
                 * links.size(), so 3 links give 3 documents.
                 */
                private boolean enabled;
                private List<LinksBean> links;

                public boolean isEnabled() {
                    return enabled;
                }

                public List<LinksBean> getLinks() {
                    return links;
                }

                /**
                 * One document, as in StoreDetailData (id and file path); here only counted.
                 */
                public static class LinksBean implements Serializable {

                    /**
                     * With no accessors, only the number of entries in links can be seen from
                     * outside.
                     */
                    private String _id;
                    private String link;
                }
            }

            /**
             * The lesson's tests, counted when enabled.
             */
            public static class TestBean implements Serializable {

                /**
                 * Same rule as material: ids.size() counts the tests only when enabled is true.
                 */
                private boolean enabled;
                private List<IdsBean> ids;

                public boolean isEnabled() {
                    return enabled;
                }

                public List<IdsBean> getIds() {
                    return ids;
                }

                /**
                 * One test, as in StoreDetailData (there with name, time and questions); here
                 * only counted, so only its id is kept.
                 */
                public static class IdsBean implements Serializable {

                    /**
                     * Only _id is mapped. The name, time and questions in the response have no
                     * field here, so they are dropped and never carried in the serialized course.
                     */
                    private String _id;
                }
            }

            /**
             * The lesson's video; only whether it is enabled is read here.
             */
            public static class VideoBean implements Serializable {

                /**
                 * There is no field for the video's link, so this bean can tell only whether the
                 * lesson has a video, not play it.
                 */
                private boolean enabled;

                public boolean isEnabled() {
                    return enabled;
                }
            }
        }
    }
}
