/*
 * Loads gallery items for the UI through the gallery API object. init() is optional, since
 * getGalleryFromAPI() fetches that object itself when it is missing.
 */
package com.melderio.example.student.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melderio.example.dao.GalleryData;
import com.melderio.example.dao.GenericData;
import com.melderio.example.student.networking.GalleryAPICall;

public class GalleryViewModel extends ViewModel {
    private MutableLiveData<GalleryData> mutableLiveData;
    private MutableLiveData<GenericData> genericDataMutableLiveData;
    private GalleryAPICall galleryAPICall;

    public void init() {
        galleryAPICall = GalleryAPICall.getInstance();
    }

    public LiveData<GalleryData> getGalleryFromAPI() {
        if (galleryAPICall == null)
            galleryAPICall = GalleryAPICall.getInstance();
        // Each call replaces the stored LiveData with the one returned by getGalleryItems().
        mutableLiveData = galleryAPICall.getGalleryItems();
        return mutableLiveData;
    }
}
