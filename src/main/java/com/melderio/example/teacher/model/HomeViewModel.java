/*
 * ViewModel that forwards home-screen requests (the teacher's batches, home data, and the teacher
 * profile) to a HomeAPICall instance. Each method obtains the instance if the field is still null,
 * replaces its LiveData field with what the API call returns, and returns that object for the
 * caller to observe.
 */
package com.melderio.example.teacher.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melderio.example.teacher.dao.ClassListData;
import com.melderio.example.teacher.dao.StoreData;
import com.melderio.example.teacher.networking.HomeAPICall;

public class HomeViewModel extends ViewModel {

	private HomeAPICall homeAPICall;
	private MutableLiveData<StoreData> mutableLiveData;
	/**
	 * Holds only a Boolean from the profile call rather than profile data itself.
	 */
	private MutableLiveData<Boolean> isProfileData;
	private MutableLiveData<ClassListData> teacherBatchData;

	public void init() {
		homeAPICall = HomeAPICall.getInstance();
	}

	/**
	 * Returns the same ClassListData type used elsewhere for class lists, but it is fetched
	 * through the home API call.
	 */
	public LiveData<ClassListData> batchForTeacher() {
		if (homeAPICall == null) {
			homeAPICall = HomeAPICall.getInstance();
		}
		teacherBatchData = homeAPICall.teacherBatches();
		return teacherBatchData;
	}

	public LiveData<StoreData> getHomeDataFromAPI() {
		if (homeAPICall == null) {
			homeAPICall = HomeAPICall.getInstance();
		}
		mutableLiveData = homeAPICall.getHomeDataFromServer();
		return mutableLiveData;
	}

	public LiveData<Boolean> getTeacherProfile() {
		if (homeAPICall == null) {
			homeAPICall = HomeAPICall.getInstance();
		}
		isProfileData = homeAPICall.apiCallToFetchUserProfile();
		return isProfileData;
	}
}
