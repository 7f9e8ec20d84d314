/*
 * ViewModel whose init issues exactly one of two live-class requests, chosen by a flag, and stores
 * the result; the two getters only read the stored fields. init must run before either getter, and
 * only the getter matching the flag gets a non-null value; the other stays null unless a later
 * init call uses the other flag.
 */
package com.melderio.example.teacher.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melderio.example.teacher.dao.LiveClassData;
import com.melderio.example.teacher.networking.LiveClassAPICall;

public class LiveClassViewModel extends ViewModel {

	private LiveClassAPICall liveClassAPICall;
	private MutableLiveData<LiveClassData> mutableLiveData;
	private MutableLiveData<LiveClassData> mutableStreamLiveData;

	public void init(boolean viewingFromStreamSection) {
		liveClassAPICall = LiveClassAPICall.getInstance();
		// true fills mutableStreamLiveData and false fills mutableLiveData; each call to init
		// sends a new request and replaces the matching field.
		if (viewingFromStreamSection){
			mutableStreamLiveData = liveClassAPICall.getStreamLiveClassesFromServer();
		} else {
			mutableLiveData = liveClassAPICall.getLiveClassFromServer();
		}
	}

	/**
	 * Null unless init ran with false.
	 */
	public LiveData<LiveClassData> getLiveClassFromAPI() {
		return mutableLiveData;
	}

	/**
	 * Null unless init ran with true.
	 */
	public LiveData<LiveClassData> getStreamedLiveClassFromAPI() {
		return mutableStreamLiveData;
	}

}
