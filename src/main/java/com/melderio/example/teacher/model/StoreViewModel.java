/*
 * Holds store data for one screen. init runs once and picks the request made through the shared
 * StoreAPICall: the whole store list for a null or empty id, or one store's detail for any other
 * id. The two getters hand out whichever LiveData that choice filled.
 */
package com.melderio.example.teacher.model;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melderio.example.student.dao.StoreDetailData;
import com.melderio.example.teacher.dao.StoreData;
import com.melderio.example.teacher.networking.StoreAPICall;

public class StoreViewModel extends ViewModel {

    private StoreAPICall storeAPICall;
    private MutableLiveData<StoreData> mutableLiveData;
    private MutableLiveData<StoreDetailData> mutableLiveDataDetail;

    /**
     * Only an earlier list load makes this return early, because a detail load leaves
     * mutableLiveData null, so calling again with an id requests the detail again.
     */
    public void init(String id) {
        if (mutableLiveData != null) {
            return;
        }
        storeAPICall = StoreAPICall.getInstance();
        if (TextUtils.isEmpty(id)) {
            mutableLiveData = storeAPICall.getStoreList();
        } else {
            mutableLiveDataDetail = storeAPICall.getStoreDetail(id);
        }
    }

    /**
     * Returns null until init has taken the list branch.
     */
    public LiveData<StoreData> getStoreListData() {
        return mutableLiveData;
    }

    /**
     * Returns null until init has been given a non-empty id.
     */
    public LiveData<StoreDetailData> getStoreDetail() {
        return mutableLiveDataDetail;
    }
}
