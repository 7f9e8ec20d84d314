/*
 * Loads the student's gallery data through one enqueued Retrofit call and returns a LiveData that
 * the callback fills later; getInstance keeps one lazily created shared object.
 */
package com.melderio.example.student.networking;

import androidx.lifecycle.MutableLiveData;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GalleryData;
import com.melderio.example.utils.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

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

    /**
     * Takes no parameters, so only the JWT from Config is sent. A 2xx status with a body is
     * published; every other outcome publishes null, including an exception while enqueuing.
     */
    public MutableLiveData<GalleryData> getGalleryItems() {
        final MutableLiveData<GalleryData> newData = new MutableLiveData<>();
        try {
            apiInterface.getAllGalleryStudentPhotos(Config.getJwtToken()).enqueue(new Callback<GalleryData>() {
                @Override
                public void onResponse(Call<GalleryData> call, Response<GalleryData> response) {
                    Util.dismissProDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        GalleryData data = response.body();
                        newData.setValue(data);
                    } else {
                        newData.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<GalleryData> call, Throwable t) {
                    // Prints the throwable's cause, which may be null, then publishes null and
                    // dismisses the dialog.
                    System.out.println(t.getCause());
                    newData.setValue(null);
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            // Unlike both callback paths, this synchronous-failure path does not call
            // Util.dismissProDialog.
            e.printStackTrace();
            newData.setValue(null);
        }

        return newData;
    }

}
