/*
 * Runs once per process before any screen. It stores itself for getInstance, initialises Config,
 * gives the shared image loader its default configuration and starts a default Firebase app unless
 * one already exists. setConnectivityListener writes into a static field of ConnectivityReceiver,
 * so each call replaces the previous listener.
 */
package com.melderio.example.application;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.melderio.example.config.Config;
import com.melderio.example.receiver.ConnectivityReceiver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The manifest's application: sets up the settings store, the image loader and Firebase before
 * any screen runs.
 */
public class YourApplication extends Application {

    private static YourApplication instance;

    public static synchronized YourApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before Config.init and the later steps so anything they reach through getInstance
        // gets this object; before onCreate, getInstance returns null.
        instance = this;
        Config.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // No google-services file is merged into this build, so Firebase gets its options here.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId("1:000000000000:android:0000000000000000")
                    .setProjectId(getPackageName().replace('.', '-'))
                    .setApiKey("not-configured")
                    .build());
        }
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
