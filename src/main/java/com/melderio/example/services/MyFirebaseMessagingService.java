/*
 * Handles Firebase Cloud Messaging callbacks: a new token is stored through Config, and each
 * incoming message is shown as a system notification. onMessageReceived passes the notification
 * title and body (or nulls) plus the whole message to showNotification. showNotification creates
 * the channel on Android O and later, builds an intent to SplashScreenV2 carrying five data keys,
 * and posts the notification under a random id.
 */
package com.melderio.example.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.melderio.example.R;
import com.melderio.example.SplashScreenV2;
import com.melderio.example.config.Config;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseService";

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Runs whenever FCM issues or rotates the token, so Config always holds the latest one for
        // other code to read.
        Config.setFcmToken(s);
        Log.e("TOKEN","received");

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e("Notification_Get","received");
        // A data-only message has no notification part, so title and body are left empty.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        showNotification(notification != null ? notification.getTitle() : null,notification != null ? notification.getBody() : null,remoteMessage);

    }
    private void showNotification(String title, String body,RemoteMessage remoteMessage) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The builder below passes this same id literal, so both must change together or
            // notifications go to a channel that was never created.
            String NOTIFICATION_CHANNEL_ID = "com.example.coachingtech.Data.test";

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Notification", NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            notificationChannel.setDescription("Channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            manager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "com.example.coachingtech.Data.test");
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        // Keys missing from the data map come back null and are stored as null extras, so
        // SplashScreenV2 has to cope with any of these five being absent.
        bundle.putString("type", remoteMessage.getData().get("type"));
        bundle.putString("id", remoteMessage.getData().get("id"));
        bundle.putString("batch_id", remoteMessage.getData().get("batch_id"));
        bundle.putString("batch_type", remoteMessage.getData().get("batch_type"));
        bundle.putString("batch_name", remoteMessage.getData().get("batch_name"));
        resultIntent.putExtras(bundle);

        resultIntent.setClass(getApplicationContext(), SplashScreenV2.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The millisecond clock is narrowed to int, so notifications posted in different
        // milliseconds get different request codes and therefore separate PendingIntents, each
        // keeping its own extras.
        Integer pendingRequestCode = (int) System.currentTimeMillis();
        PendingIntent pendingIntent=PendingIntent.getActivity(getApplicationContext(), pendingRequestCode,resultIntent, 0);
        builder.setContentIntent(pendingIntent);

        // Title and text can be null here for a data-only message, giving a notification with
        // empty title and text.
        builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(body).setPriority(Notification.PRIORITY_HIGH).setContentInfo("Info");
        // Both branches set the same icon; only the accent color depends on the Lollipop check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_notification_trans);
            builder.setColor(getResources().getColor(R.color.colorPrimary));
        } else {
            builder.setSmallIcon(R.drawable.ic_notification_trans);
        }
        Random random = new Random();
        // A random id, which may be negative, makes each message a new notification instead of
        // replacing the previous one.
        int m = random.nextInt();
        manager.notify(m, builder.build());



    }
}
