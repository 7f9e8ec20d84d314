/*
 * Feeds the student home screen with LiveData for home store data, a profile Boolean and banners.
 * All three come from one home API object, set by init() or fetched lazily by whichever getter
 * runs first.
 */
package com.melderio.example.student.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melderio.example.dao.BatchesResponseData;
import com.melderio.example.dao.student_home.StudentHomeData;
import com.melderio.example.student.dao.StoreStudentData;
import com.melderio.example.student.networking.HomeAPICall;

public class HomeViewModel extends ViewModel {
    private MutableLiveData<StoreStudentData> mutableLiveData;
    private MutableLiveData<StudentHomeData> mutableBannerLiveData;
    private MutableLiveData<BatchesResponseData> mutableBatchLiveData;
    private HomeAPICall homeAPICall;
    private MutableLiveData<Boolean> isProfileData;

    public void init() {
        homeAPICall = HomeAPICall.getInstance();
    }

    /**
     * Each call asks getHomeDataFromServer() again and replaces the stored LiveData.
     */
    public LiveData<StoreStudentData> getHomeDataFromAPI() {
        if (homeAPICall == null)
            homeAPICall = HomeAPICall.getInstance();
        mutableLiveData = homeAPICall.getHomeDataFromServer();
        return mutableLiveData;
    }

    /**
     * Returns the Boolean LiveData from apiCallToFetchUserProfile() rather than profile data
     * itself, and each call replaces the stored one.
     */
    public LiveData<Boolean> getStudentProfile() {
        if (homeAPICall == null)
            homeAPICall = HomeAPICall.getInstance();
        isProfileData = homeAPICall.apiCallToFetchUserProfile();
        return isProfileData;
    }

    /**
     * Banners arrive as StudentHomeData through getBannerList(), stored in their own field.
     */
    public LiveData<StudentHomeData> getBannerListFromServer() {
        if (homeAPICall == null)
            homeAPICall = HomeAPICall.getInstance();
        mutableBannerLiveData = homeAPICall.getBannerList();
        return mutableBannerLiveData;
    }

}
