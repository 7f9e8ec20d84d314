/*
 * Reads a batch's live classes as two lists, scheduled and streamed, plus the list's server time
 * stamp ts. ScheduledBean and streamedBean share TeacherIdBean and TimeBean, and all four types
 * are Serializable, so a class bean can be passed whole to another screen. ScheduledBean is the
 * only mutable type: the app writes the RTMP URL into smtp_key and may replace yt_videoid before
 * handing the bean on. Those two fields can therefore differ from what the server sent.
 */
package com.melderio.example.teacher.dao;

import java.io.Serializable;
import java.util.List;

/**
 * The live classes of a batch: scheduled ones (upcoming, running or ended) and streamed ones
 * (recordings), with the server time stamp of the list that the app keeps to ask later whether it
 * changed.
 */
public class LiveClassData {

    /**
     * Kept to send back later when asking whether the list changed, so it must stay the server's
     * value, not a local clock reading.
     */
    private long ts;
    private List<ScheduledBean> scheduled;
    private List<streamedBean> streamed;

    public long getTs() {
        return ts;
    }

    public List<ScheduledBean> getScheduled() {
        return scheduled;
    }

    public List<streamedBean> getStreamed() {
        return streamed;
    }

    /**
     * A scheduled live class. type 0/1 streams in the app, 2-6 is a meeting on an external
     * platform (Zoom, Meet, Teams, Webex, Facebook) whose URL is kept in yt_videoid. smtp_key is the
     * RTMP URL of the stream, set by the app before the bean is passed on. Passed between screens as
     * an Intent extra, hence Serializable.
     */
    public static class ScheduledBean implements Serializable {

        private String _id;
        private String name;
        /**
         * Decides how the class runs; for 2 to 6 the meeting link sits in yt_videoid, so code
         * reading yt_videoid must check type first.
         */
        private int type;
        private TeacherIdBean teacher_id;
        private String batch_id;
        /**
         * False when no value arrives.
         */
        private boolean free;
        private TimeBean time;
        /**
         * Holds a video id or, for external meetings, a full URL, so it cannot be treated as one
         * format.
         */
        private String yt_videoid;
        /**
         * Null as received; only the setter fills it.
         */
        private String smtp_key;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public TeacherIdBean getTeacher_id() {
            return teacher_id;
        }

        public String getBatch_id() {
            return batch_id;
        }

        public boolean isFree() {
            return free;
        }

        public TimeBean getTime() {
            return time;
        }

        public String getYt_videoid() {
            return yt_videoid;
        }

        /**
         * Changes only this object; nothing here sends the new value back.
         */
        public void setYt_videoid(String yt_videoid) {
            this.yt_videoid = yt_videoid;
        }

        public String getSmtp_key() {
            return smtp_key;
        }

        public void setSmtp_key(String smtp_key) {
            this.smtp_key = smtp_key;
        }
    }

    /**
     * A streamed (recorded) class: its video id, thumbnail path and whether it stays available
     * later. Passed to the edit screen as an Intent extra, hence Serializable.
     */
    public static class streamedBean implements Serializable {

        private String _id;
        private String name;
        private TeacherIdBean teacher_id;
        private String batch_id;
        private TimeBean time;
        private String yt_videoid;
        private String thumbnail;
        /**
         * False when no value arrives, so a recording without the flag reads as not kept for
         * later.
         */
        private boolean show_later;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public TeacherIdBean getTeacher_id() {
            return teacher_id;
        }

        public String getBatch_id() {
            return batch_id;
        }

        public TimeBean getTime() {
            return time;
        }

        public String getYt_videoid() {
            return yt_videoid;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public boolean isShow_later() {
            return show_later;
        }
    }

    /**
     * The teacher of a class.
     */
    public static class TeacherIdBean implements Serializable {

        private String _id;
        private String name;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * When a class is scheduled (ISO time) and whether it has started or ended.
     */
    public static class TimeBean implements Serializable {

        /**
         * ISO text; parse it before comparing it with the current time.
         */
        private String scheduled_time;
        /**
         * Read together with ended: false/false is upcoming, true/false is running and true/true
         * is ended.
         */
        private boolean started;
        private boolean ended;

        public String getScheduled_time() {
            return scheduled_time;
        }

        public boolean isStarted() {
            return started;
        }

        public boolean isEnded() {
            return ended;
        }
    }
}
