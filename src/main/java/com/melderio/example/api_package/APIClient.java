package com.melderio.example.api_package;

import com.melderio.example.R;
import com.melderio.example.application.YourApplication;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the whole app, built on the base URL setting (the string resource base_url),
 * which also serves socket.io and file uploads.
 */
public class APIClient {

    private static Retrofit retrofit;

    public static String getBaseUrl() {
        return YourApplication.getInstance().getString(R.string.base_url);
    }

    public static Retrofit getClient() {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(getBaseUrl())) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static <S> S createService(Class<S> serviceClass) {
        return getClient().create(serviceClass);
    }
}
