/*
 * Loads a chat's doubts, replies to a doubt and creates a new doubt through one doubt API object.
 * That object is set by init() or fetched on first use. Reply and new-doubt results share one
 * GenericData field.
 */
package com.melderio.example.student.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melderio.example.dao.GenericData;
import com.melderio.example.student.networking.DoubtAPICall;
import com.melderio.example.teacher.dao.DoubtListData;

import java.util.List;

public class DoubtViewModel extends ViewModel {
    private MutableLiveData<DoubtListData> mutableLiveData;
    /**
     * Shared by doubtReply() and newDoubt(), so it always holds the LiveData of whichever of the
     * two ran last.
     */
    private MutableLiveData<GenericData> genericDataMutableLiveData;
    private DoubtAPICall doubtAPICall;

    public void init() {
        doubtAPICall = DoubtAPICall.getInstance();
    }

    /**
     * chatId is forwarded to getDoubtsItems(), and the doubt list field is replaced on every call.
     */
    public LiveData<DoubtListData> getDoubtsFromAPI(String chatId) {
        if (doubtAPICall == null)
            doubtAPICall = DoubtAPICall.getInstance();
        mutableLiveData = doubtAPICall.getDoubtsItems(chatId);
        return mutableLiveData;
    }

    /**
     * The reply text and attachment list are passed on as given, with no null or empty check here.
     */
    public LiveData<GenericData> doubtReply(String doubtId, String reply, List<String> attachmentList) {
        if (doubtAPICall == null)
            doubtAPICall = DoubtAPICall.getInstance();
        genericDataMutableLiveData = doubtAPICall.doubtReply(doubtId, reply, attachmentList);
        return genericDataMutableLiveData;
    }

    /**
     * The uuid list goes to newDoubtReply() along with the batch id and description.
     */
    public LiveData<GenericData> newDoubt(String batch_id, String description, List<String> uuid) {
        if (doubtAPICall == null)
            doubtAPICall = DoubtAPICall.getInstance();
        genericDataMutableLiveData = doubtAPICall.newDoubtReply(batch_id, description, uuid);
        return genericDataMutableLiveData;
    }
}
