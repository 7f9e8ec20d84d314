/*
 * ViewModel that forwards gallery requests (listing items, deleting and editing a photo) to a
 * GalleryAPICall instance. Each method obtains the instance if the field is still null, replaces
 * its LiveData field with what the API call returns, and returns that object for the caller to
 * observe.
 */
package com.melderio.example.teacher.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melderio.example.dao.GalleryData;
import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.networking.GalleryAPICall;

public class GalleryViewModel extends ViewModel {

	private GalleryAPICall galleryAPICall;
	private MutableLiveData<GalleryData> mutableLiveData;
	/**
	 * Shared by deletePhoto and editPhoto, so it holds the result of whichever of the two ran
	 * last.
	 */
	private MutableLiveData<GenericData> genericDataMutableLiveData;

	public void init() {
		galleryAPICall = GalleryAPICall.getInstance();
	}

	public LiveData<GalleryData> getGalleryFromAPI() {
		if (galleryAPICall == null) {
			galleryAPICall = GalleryAPICall.getInstance();
		}
		mutableLiveData = galleryAPICall.getGalleryItems();
		return mutableLiveData;
	}

	public LiveData<GenericData> deletePhoto(String photoId) {
		if (galleryAPICall == null) {
			galleryAPICall = GalleryAPICall.getInstance();
		}
		genericDataMutableLiveData = galleryAPICall.deletePhoto(photoId);
		return genericDataMutableLiveData;
	}

	/**
	 * Arguments reach the API call in the same order, title, desc, photoId, so callers must not
	 * swap the id into the first position.
	 */
	public LiveData<GenericData> editPhoto(String title, String desc, String photoId) {
		if (galleryAPICall == null) {
			galleryAPICall = GalleryAPICall.getInstance();
		}
		genericDataMutableLiveData = galleryAPICall.editPhoto(title, desc, photoId);
		return genericDataMutableLiveData;
	}
}
