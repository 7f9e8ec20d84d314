/*
 * Groups constants used across the app: a maximum file size, the Android package names of meeting
 * and social apps, and the Razorpay API key id.
 */
package com.melderio.example.utils;

public final class Constant
{
    public static final int MAX_FILE_SIZE = 50;


    public static final String ZOOM_PACKAGE    = "us.zoom.videomeetings";
    public static final String GOOGLE_MEET_PACKAGE    = "com.google.android.apps.meetings";
    public static final String TEAMS_PACKAGE    = "com.microsoft.teams";
    public static final String CISCO_MEETING    = "com.cisco.webex.meetings";
    public static final String FACEBOOK_LIVE    = "com.facebook.katana";
    public static final String API_KEY_RAZOR_PAY    = "YOUR_RAZORPAY_KEY_ID";
}
