/*
 * Tells a teacher screen whether the account can stream live and, if so, where to push the stream.
 * Read isSetup first, then getData for the address or getError for the message to show.
 */
package com.melderio.example.teacher.dao;

/**
 * Answer to whether live streaming is set up for the teacher's account. When setup is true, data
 * holds the RTMP ingestion address and stream name; otherwise error carries the reason to show.
 */
public class RTMPData {

    private int code;
    /**
     * A primitive, so a missing flag reads as false and leads to the error path.
     */
    private boolean setup;
    private String error;
    /**
     * Null when setup is false, so read it only after isSetup() returns true.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public boolean isSetup() {
        return setup;
    }

    public String getError() {
        return error;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Where to push the stream: the RTMP URL is ingestionAddress + "/" + streamName.
     */
    public static class DataBean {

        private String ingestionAddress;
        private String streamName;

        public String getIngestionAddress() {
            return ingestionAddress;
        }

        public String getStreamName() {
            return streamName;
        }
    }
}
