/*
 * ViewModel that forwards doubt requests (listing by batch, deleting, closing and replying) to a
 * DoubtAPICall instance. Each method obtains the instance if the field is still null, replaces its
 * LiveData field with what the API call returns, and returns that object for the caller to
 * observe.
 */
package com.melderio.example.teacher.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.dao.DoubtListData;
import com.melderio.example.teacher.networking.DoubtAPICall;

import java.util.List;

public class DoubtViewModel extends ViewModel {

	private DoubtAPICall doubtAPICall;
	private MutableLiveData<DoubtListData> mutableLiveData;
	/**
	 * Shared by deleteDoubt, closeDoubt and doubtReply, so it holds the result of whichever of the
	 * three ran last.
	 */
	private MutableLiveData<GenericData> genericDataMutableLiveData;

	/**
	 * Reassigns the field on every call; the null checks in the methods below make this call
	 * optional.
	 */
	public void init() {
		doubtAPICall = DoubtAPICall.getInstance();
	}

	public LiveData<DoubtListData> getDoubtsFromAPI(String batchId) {
		if (doubtAPICall == null) {
			doubtAPICall = DoubtAPICall.getInstance();
		}
		mutableLiveData = doubtAPICall.getDoubtsItems(batchId);
		return mutableLiveData;
	}

	public LiveData<GenericData> deleteDoubt(String doubtId) {
		if (doubtAPICall == null) {
			doubtAPICall = DoubtAPICall.getInstance();
		}
		genericDataMutableLiveData = doubtAPICall.deleteDoubt(doubtId);
		return genericDataMutableLiveData;
	}

	public LiveData<GenericData> closeDoubt(String doubtId) {
		if (doubtAPICall == null) {
			doubtAPICall = DoubtAPICall.getInstance();
		}
		genericDataMutableLiveData = doubtAPICall.closeDoubt(doubtId);
		return genericDataMutableLiveData;
	}

	/**
	 * All four arguments, including the uploaded media list and the sameDay flag, pass unchanged
	 * to the API call; nothing here checks for null or empty values.
	 */
	public LiveData<GenericData> doubtReply(String doubtId, String doubt, List<String> uploadedMedia, boolean sameDay) {
		if (doubtAPICall == null) {
			doubtAPICall = DoubtAPICall.getInstance();
		}
		genericDataMutableLiveData = doubtAPICall.doubtReply(doubtId, doubt, uploadedMedia, sameDay);
		return genericDataMutableLiveData;
	}
}
