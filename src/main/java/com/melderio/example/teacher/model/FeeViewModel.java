/*
 * ViewModel that forwards fee requests (creating a fee group, reading fees and groups, reading
 * payment details, and recording a new fee entry) to a FeeAPICall instance. Each method obtains
 * the instance if the field is still null, replaces its LiveData field with what the API call
 * returns, and returns that object for the caller to observe.
 */
package com.melderio.example.teacher.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.dao.FeeGroupData;
import com.melderio.example.teacher.dao.FeePayDetailsData;
import com.melderio.example.teacher.dao.FeeTeacherData;
import com.melderio.example.teacher.dao.NewFeeGroupRequest;
import com.melderio.example.teacher.networking.FeeAPICall;

public class FeeViewModel extends ViewModel {

	private FeeAPICall feeAPICall;
	/**
	 * Shared by createNewGroup and newFeeEntryToServer, so it holds the result of whichever of the
	 * two ran last.
	 */
	private MutableLiveData<GenericData> genericDataMutableLiveData;
	private MutableLiveData<FeeTeacherData> feeTeacherDataMutableLiveData;
	private MutableLiveData<FeeGroupData> feeGroupDataMutableLiveData;
	private MutableLiveData<FeePayDetailsData> feePayDetailsDataMutableLiveData;

	/**
	 * Reassigns the field on every call; the null checks in the methods below make this call
	 * optional.
	 */
	public void init() {
		feeAPICall = FeeAPICall.getInstance();
	}

	public LiveData<GenericData> createNewGroup(NewFeeGroupRequest request) {
		if (feeAPICall == null) {
			feeAPICall = FeeAPICall.getInstance();
		}
		genericDataMutableLiveData = feeAPICall.addFeeGroup(request);
		return genericDataMutableLiveData;
	}

	/**
	 * Fee data and fee group data come from two separate calls with no arguments and are kept in
	 * separate fields.
	 */
	public LiveData<FeeTeacherData> getFeeFromServer() {
		if (feeAPICall == null) {
			feeAPICall = FeeAPICall.getInstance();
		}
		feeTeacherDataMutableLiveData = feeAPICall.getFee();
		return feeTeacherDataMutableLiveData;
	}

	public LiveData<FeeGroupData> getFeeGroupFromServer() {
		if (feeAPICall == null) {
			feeAPICall = FeeAPICall.getInstance();
		}
		feeGroupDataMutableLiveData = feeAPICall.getFeeGroup();
		return feeGroupDataMutableLiveData;
	}

	/**
	 * payStatus and groupId pass through unchanged as strings to select which payment details the
	 * API call returns.
	 */
	public LiveData<FeePayDetailsData> getFeePayFromServer(String payStatus, String groupId) {
		if (feeAPICall == null) {
			feeAPICall = FeeAPICall.getInstance();
		}
		feePayDetailsDataMutableLiveData = feeAPICall.getFeePayDetailsServer(payStatus, groupId);
		return feePayDetailsDataMutableLiveData;
	}

	/**
	 * The amount travels as a String, not a number, so any parsing or validation is left to the
	 * API call; penaltyChanged is forwarded as given.
	 */
	public LiveData<GenericData> newFeeEntryToServer(String installmentId, String amount, String studentId, boolean penaltyChanged) {
		if (feeAPICall == null) {
			feeAPICall = FeeAPICall.getInstance();
		}
		genericDataMutableLiveData = feeAPICall.feeNewEntry(installmentId, amount, studentId, penaltyChanged);
		return genericDataMutableLiveData;
	}
}
