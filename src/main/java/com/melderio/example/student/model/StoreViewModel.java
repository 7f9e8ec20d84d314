/*
 * getStoreListData() fetches the store list through the store API object, which is set in init()
 * or fetched lazily.
 */
package com.melderio.example.student.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melderio.example.student.dao.StoreDetailData;
import com.melderio.example.student.dao.StoreStudentData;
import com.melderio.example.student.networking.StoreAPICall;

public class StoreViewModel extends ViewModel {
    private MutableLiveData<StoreStudentData> mutableLiveData;
    private MutableLiveData<StoreDetailData> mutableLiveDataDetail;
    private StoreAPICall storeAPICall;

    public void init() {
        storeAPICall = StoreAPICall.getInstance();
    }

    public LiveData<StoreStudentData> getStoreListData() {
        if (storeAPICall == null)
            storeAPICall = StoreAPICall.getInstance();
        // Each call asks getStoreList() again and replaces the stored LiveData.
        mutableLiveData = storeAPICall.getStoreList();
        return mutableLiveData;
    }

    /**
     * Returns the detail field as it stands and makes no request.
     */
    public LiveData<StoreDetailData> getStoreDetail() {
        return mutableLiveDataDetail;
    }
}
