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

/**
 * The field is named attendanceAPICall but holds a FeeAPICall.
 */
public class FeeViewModel extends ViewModel {

	private FeeAPICall attendanceAPICall;
	private MutableLiveData<GenericData> newEditBatchResponseMutableLiveData;
	private MutableLiveData<FeeTeacherData> feeTeacherDataMutableLiveData;
	private MutableLiveData<FeeGroupData> feeGroupDataMutableLiveData;
	private MutableLiveData<FeePayDetailsData> feePayDetailsDataMutableLiveData;

	public void init() {
		attendanceAPICall = FeeAPICall.getInstance();
	}

	public LiveData<GenericData> createNewGroup(NewFeeGroupRequest request) {
		if (attendanceAPICall == null) {
			attendanceAPICall = FeeAPICall.getInstance();
		}
		newEditBatchResponseMutableLiveData = attendanceAPICall.addFeeGroup(request);
		return newEditBatchResponseMutableLiveData;
	}

	public LiveData<FeeTeacherData> getFeeFromServer() {
		if (attendanceAPICall == null) {
			attendanceAPICall = FeeAPICall.getInstance();
		}
		feeTeacherDataMutableLiveData = attendanceAPICall.getFee();
		return feeTeacherDataMutableLiveData;
	}

	public LiveData<FeeGroupData> getFeeGroupFromServer() {
		if (attendanceAPICall == null) {
			attendanceAPICall = FeeAPICall.getInstance();
		}
		feeGroupDataMutableLiveData = attendanceAPICall.getFeeGroup();
		return feeGroupDataMutableLiveData;
	}

	public LiveData<FeePayDetailsData> getFeePayFromServer(String payStatus, String groupId) {
		if (attendanceAPICall == null) {
			attendanceAPICall = FeeAPICall.getInstance();
		}
		feePayDetailsDataMutableLiveData = attendanceAPICall.getFeePayDetailsServer(payStatus, groupId);
		return feePayDetailsDataMutableLiveData;
	}

	/**
	 * The amount goes as a string with no parsing or range check here.
	 */
	public LiveData<GenericData> newFeeEntryToServer(String installmentId, String amount, String studentId, boolean penaltyChanged) {
		if (attendanceAPICall == null) {
			attendanceAPICall = FeeAPICall.getInstance();
		}
		newEditBatchResponseMutableLiveData = attendanceAPICall.feeNewEntry(installmentId, amount, studentId, penaltyChanged);
		return newEditBatchResponseMutableLiveData;
	}
}
