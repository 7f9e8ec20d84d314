/*
 * Splits the batch's live classes into two lists that share the teacher and time beans; a
 * scheduled class also carries its platform type and a display label set on the device. Each class
 * is placed by its time flags. A bean sent to the detail screen arrives as a deserialized copy,
 * not the list's instance.
 */
package com.melderio.example.student.dao;

import java.io.Serializable;
import java.util.List;

/**
 * The live classes of the student's selected batch: scheduled ones (live now or upcoming, told
 * apart by time.started / time.ended), streamed (past, recorded) ones, and the server timestamp
 * that is stored and sent back to ask whether the cached lists are stale. The beans are passed to
 * the detail screen as Intent extras, so they are Serializable.
 */
public class WatchLiveClassData {

    private long ts;
    private List<ScheduledBean> scheduled;
    private List<StreamedBean> streamed;

    public long getTs() {
        return ts;
    }

    public List<ScheduledBean> getScheduled() {
        return scheduled;
    }

    public List<StreamedBean> getStreamed() {
        return streamed;
    }

    /**
     * A scheduled class. type 0 or 1 plays in the app, where yt_videoid holds the YouTube id or
     * link; types 2 to 6 are outside meetings (Zoom, Meet, Teams, Webex, Facebook) whose link is
     * in yt_videoid. locked is true when the student has not paid for it. dateDay is transient,
     * not JSON: the list sets a display label from time.scheduled_time.
     */
    public static class ScheduledBean implements Serializable {

        private String _id;
        private String name;
        /**
         * An int, so a missing type reads as 0, which means an in-app class. Values 2 to 6 select
         * the outside meeting app.
         */
        private int type;
        private String yt_videoid;
        private boolean locked;
        private TeacherIdBean teacher_id;
        private TimeBean time;
        /**
         * Being transient, dateDay is skipped both by the JSON parser and by Java serialization.
         * It is null after parsing, and null again in the copy the detail screen receives; it has
         * only a setter.
         */
        private transient String dateDay;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public String getYt_videoid() {
            return yt_videoid;
        }

        public boolean isLocked() {
            return locked;
        }

        public TeacherIdBean getTeacher_id() {
            return teacher_id;
        }

        public TimeBean getTime() {
            return time;
        }

        public void setDateDay(String dateDay) {
            this.dateDay = dateDay;
        }
    }

    /**
     * A past class whose recording (yt_videoid, a YouTube id or link) can be watched.
     */
    public static class StreamedBean implements Serializable {

        /**
         * StreamedBean has no type field, so a recording carries no platform type and yt_videoid
         * is its only source.
         */
        private String _id;
        private String name;
        private String yt_videoid;
        private boolean locked;
        private TeacherIdBean teacher_id;
        private TimeBean time;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public String getYt_videoid() {
            return yt_videoid;
        }

        public boolean isLocked() {
            return locked;
        }

        public TeacherIdBean getTeacher_id() {
            return teacher_id;
        }

        public TimeBean getTime() {
            return time;
        }
    }

    /**
     * The teacher of a class; only the name is read.
     */
    public static class TeacherIdBean implements Serializable {

        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * The timing of a class: scheduled and actual start time (ISO UTC) and whether it has
     * started and ended.
     */
    public static class TimeBean implements Serializable {

        private String scheduled_time;
        private String start_time;
        /**
         * started true with ended false marks a class that is live now; started false marks an
         * upcoming one; both true marks one that has ended.
         */
        private boolean started;
        private boolean ended;

        public String getScheduled_time() {
            return scheduled_time;
        }

        public String getStart_time() {
            return start_time;
        }

        public boolean isStarted() {
            return started;
        }

        public boolean isEnded() {
            return ended;
        }
    }
}
