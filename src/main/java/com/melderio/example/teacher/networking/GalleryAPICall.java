/*
 * Wraps the gallery endpoints of APIInterface behind LiveData. Each method enqueues an
 * asynchronous Retrofit call and returns a fresh MutableLiveData that receives one value when the
 * call ends. getInstance creates the object lazily and then reuses it, so the Retrofit service is
 * built only once on that path.
 */
package com.melderio.example.teacher.networking;

import androidx.lifecycle.MutableLiveData;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GalleryData;
import com.melderio.example.dao.GenericData;
import com.melderio.example.utils.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shared instance for the teacher gallery: list, delete and edit. Each value is the body on a 2xx
 * status with a non-null body, and null otherwise.
 */
public class GalleryAPICall {
    private static GalleryAPICall galleryAPICall;
    private APIInterface apiInterface;

    public static GalleryAPICall getInstance() {
        if (galleryAPICall == null) {
            galleryAPICall = new GalleryAPICall();
        }
        return galleryAPICall;
    }

    public GalleryAPICall() {
        apiInterface = APIClient.createService(APIInterface.class);
    }

    public MutableLiveData<GalleryData> getGalleryItems() {
        final MutableLiveData<GalleryData> newData = new MutableLiveData<>();
        try {
            // Config.getJwtToken() is read at the time of each call, so a token changed after
            // login is used without rebuilding the service.
            apiInterface.getAllGalleryPhotos(Config.getJwtToken()).enqueue(new Callback<GalleryData>() {
                @Override
                public void onResponse(Call<GalleryData> call, Response<GalleryData> response) {
                    // Only this list call closes the progress dialog, on success and on failure
                    // alike; the delete and edit calls leave any dialog to the caller.
                    Util.dismissProDialog();
                    newData.setValue(response.isSuccessful() ? response.body() : null);
                }

                @Override
                public void onFailure(Call<GalleryData> call, Throwable t) {
                    newData.setValue(null);
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            // Reached only if building or enqueueing the call throws; the caller then gets a null
            // that is already set instead of waiting for a callback.
            e.printStackTrace();
            newData.setValue(null);
        }
        return newData;
    }

    public MutableLiveData<GenericData> deletePhoto(String photoId) {
        return enqueue(apiInterface.deleteGalleryPhoto(Config.getJwtToken(), photoId));
    }

    public MutableLiveData<GenericData> editPhoto(String title, String desc, String photoId) {
        return enqueue(apiInterface.editGalleryPhoto(Config.getJwtToken(), title, desc, photoId));
    }

    /**
     * Shared by delete and edit: it returns the same one-shot LiveData as the list call, but
     * without dialog handling and without a catch around enqueue.
     */
    private MutableLiveData<GenericData> enqueue(Call<GenericData> call) {
        final MutableLiveData<GenericData> newData = new MutableLiveData<>();
        call.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                newData.setValue(response.isSuccessful() ? response.body() : null);
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                newData.setValue(null);
            }
        });
        return newData;
    }
}
