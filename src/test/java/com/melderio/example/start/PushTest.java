/*
 * Calls MyFirebaseMessagingService directly through Robolectric. A token handed to the service
 * reaches the user's stored record once a signed-in student's dashboard runs. A received message
 * becomes a notification whose tap intent targets the launcher, which forwards the message's
 * extras to the dashboard, and the dashboard then opens the announcements screen for the named
 * batch. Notifications and their pending intents are read back through the shadow
 * NotificationManager.
 */
package com.melderio.example.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.melderio.backend.Json;
import com.melderio.example.SplashScreenV2;
import com.melderio.example.services.MyFirebaseMessagingService;
import com.melderio.example.student.view.activity.StudentAnnouncementListActivity;
import com.melderio.example.student.view.activity.StudentDashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Push messages: the device's token reaches the server through the dashboard, and a message's
 * notification opens the screen it names.
 */
public class PushTest extends StartTest {

    @Test
    public void theTokenIsRegisteredAndAMessageOpensItsScreen() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The token is given before anyone signs in. It reaches the server only once the dashboard
        // starts, which is what the wait on fcm_token checks.
        service.onNewToken("device-token-1");
        signInAs(STUDENT);
        Robolectric.buildActivity(StudentDashboardActivity.class).setup();
        await(() -> "device-token-1".equals(Json.str(backend.store().findById("users", STUDENT_ID), "fcm_token")));

        // The server pushes a new announcement of a batch.
        Bundle message = new Bundle();
        // The gcm.n entries give the RemoteMessage a notification title and body. type, batch_id
        // and batch_name are data entries that reappear as extras of the tap intent.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "New announcement");
        message.putString("gcm.n.body", "Holiday on Friday");
        message.putString("type", "announcement");
        message.putString("batch_id", "batch-7");
        message.putString("batch_name", "Physics");
        service.onMessageReceived(new RemoteMessage(message));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 is the only notification posted in this test.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Holiday on Friday", shadowOf(notification).getContentText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreenV2.class.getName(), tap.getComponent().getClassName());

        // Tapping it: the launcher passes the message on to the dashboard without its delay.
        started();
        Robolectric.buildActivity(SplashScreenV2.class, tap).setup();
        StudentDashboardActivity dashboard = follow(StudentDashboardActivity.class);
        assertEquals("announcement", dashboard.getIntent().getStringExtra("type"));
        // The dashboard itself starts the announcement list, passing the batch id under the key
        // batchId.
        StudentAnnouncementListActivity announcements = follow(StudentAnnouncementListActivity.class);
        assertEquals("batch-7", announcements.getIntent().getStringExtra("batchId"));
    }

    @Test
    public void aDataOnlyMessageStillShowsANotificationThatOpensItsScreen() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Without the gcm.n entries the message carries data only, yet a notification is still
        // posted, and its tap intent keeps the type and batch_id entries under the same keys.
        Bundle message = new Bundle();
        message.putString("type", "announcement");
        message.putString("batch_id", "batch-7");
        service.onMessageReceived(new RemoteMessage(message));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("announcement", tap.getStringExtra("type"));
        assertEquals("batch-7", tap.getStringExtra("batch_id"));
    }
}
