/*
 * Starts the live-class request as soon as init(batch_id) runs and keeps its LiveData for later
 * reads.
 */
package com.melderio.example.student.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melderio.example.student.dao.WatchLiveClassData;
import com.melderio.example.student.networking.LiveClassAPICall;

public class LiveClassViewModel extends ViewModel {
    private MutableLiveData<WatchLiveClassData> mutableLiveData;
    private LiveClassAPICall liveClassAPICall;

    /**
     * batch_id is not checked here, unlike the attendance and test ViewModels.
     */
    public void init(String batch_id) {
        liveClassAPICall = LiveClassAPICall.getInstance();
        mutableLiveData = liveClassAPICall.getWatchLiveClass(batch_id);
    }

    /**
     * Returns null if init() has not run, and it never starts a request itself.
     */
    public LiveData<WatchLiveClassData> getLiveClassFromServer() {
        return mutableLiveData;
    }
}
