/*
 * Hands out one shared Retrofit and the service proxies made from it, and rebuilds it whenever the
 * stored base URL no longer equals the cached instance's URL. getBaseUrl is read again on every
 * getClient call, so a changed setting takes effect at the next getClient or createService call
 * and also updates the extractor's base URL.
 */
package com.melderio.example.api_package;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melderio.example.R;
import com.melderio.example.application.YourApplication;
import com.github.kotvertolet.youtubejextractor.YoutubeJExtractor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the whole app, built on the base URL setting, which also serves socket.io and
 * file uploads. The setting is kept in its own preferences file, so a logout does not reset it; until
 * it is set, the string resource base_url is used.
 */
public class APIClient {

    private static Retrofit retrofit;

    public static String getBaseUrl() {
        YourApplication app = YourApplication.getInstance();
        return app.getSharedPreferences("server", Context.MODE_PRIVATE)
                .getString("base_url", app.getString(R.string.base_url));
    }

    public static Retrofit getClient() {
        // Retrofit rejects a base URL whose path does not end in a slash, so the stored setting
        // must end with '/'.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(getBaseUrl())) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    // The screens' callbacks touch views and LiveData: they run on the main thread.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            // The YouTube stream reader asks the same server for the videos it holds.
            YoutubeJExtractor.baseUrl = getBaseUrl();
        }
        return retrofit;
    }

    /**
     * A proxy stays bound to the Retrofit that created it, so one created before the base URL
     * changed still targets the old server; call this again to follow the new one.
     */
    public static <S> S createService(Class<S> serviceClass) {
        return getClient().create(serviceClass);
    }
}
