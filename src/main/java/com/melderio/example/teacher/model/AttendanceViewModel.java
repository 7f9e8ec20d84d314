/*
 * ViewModel that forwards attendance requests (students of a batch, take and retake attendance,
 * and two date-range reports) to an AttendanceAPICall instance. Each method first obtains the
 * instance if the field is still null, so the methods work whether or not init was called. Each
 * method replaces its LiveData field with what the API call returns and hands that object back for
 * the caller to observe.
 */
package com.melderio.example.teacher.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melderio.example.dao.GenericData;
import com.melderio.example.dao.attendence.AttendanceAllStudentData;
import com.melderio.example.dao.attendence.AttendanceListV2Data;
import com.melderio.example.dao.attendence.AttendanceV2UpdateData;
import com.melderio.example.dao.attendence.ReAttendanceV2UpdateData;
import com.melderio.example.teacher.dao.FreeStudentData;
import com.melderio.example.teacher.networking.AttendanceAPICall;

public class AttendanceViewModel extends ViewModel {

	private AttendanceAPICall attendanceAPICall;
	private MutableLiveData<GenericData> genericDataMutableLiveData;
	private MutableLiveData<FreeStudentData> freeStudentDataMutableLiveData;
	private MutableLiveData<AttendanceAllStudentData> attendanceAllStudentDataMutableLiveData;
	private MutableLiveData<AttendanceListV2Data> listV2DataMutableLiveData;

	/**
	 * Reassigns the field on every call; the null checks in the methods below make this call
	 * optional.
	 */
	public void init() {
		attendanceAPICall = AttendanceAPICall.getInstance();
	}

	public LiveData<FreeStudentData> getStudentsOfBatch(String batchId) {
		if (attendanceAPICall == null) {
			attendanceAPICall = AttendanceAPICall.getInstance();
		}
		freeStudentDataMutableLiveData = attendanceAPICall.serverCallToFetchBatch(batchId);
		return freeStudentDataMutableLiveData;
	}

	/**
	 * Take and retake both write genericDataMutableLiveData, so the field holds the result of
	 * whichever of the two ran last.
	 */
	public LiveData<GenericData> takeAttendanceServer(AttendanceV2UpdateData updateData) {
		if (attendanceAPICall == null) {
			attendanceAPICall = AttendanceAPICall.getInstance();
		}
		genericDataMutableLiveData = attendanceAPICall.takeAttendanceToServer(updateData);
		return genericDataMutableLiveData;
	}

	/**
	 * Same flow as takeAttendanceServer but sends the retake payload through
	 * reTakeAttendanceToServer.
	 */
	public LiveData<GenericData> treTakeAttendanceServer(ReAttendanceV2UpdateData updateData) {
		if (attendanceAPICall == null) {
			attendanceAPICall = AttendanceAPICall.getInstance();
		}
		genericDataMutableLiveData = attendanceAPICall.reTakeAttendanceToServer(updateData);
		return genericDataMutableLiveData;
	}

	/**
	 * startTs and endTs pass through unchanged as strings; their format is whatever the API call
	 * expects.
	 */
	public LiveData<AttendanceListV2Data> getAttendance(String batchId, String startTs, String endTs) {
		if (attendanceAPICall == null) {
			attendanceAPICall = AttendanceAPICall.getInstance();
		}
		listV2DataMutableLiveData = attendanceAPICall.getAttendanceToServer(batchId, startTs, endTs);
		return listV2DataMutableLiveData;
	}

	/**
	 * Takes the same range arguments as getAttendance but keeps its result in a separate field, so
	 * the two reports do not overwrite each other.
	 */
	public LiveData<AttendanceAllStudentData> getAllStudentAttendance(String batchId, String startTs, String endTs) {
		if (attendanceAPICall == null) {
			attendanceAPICall = AttendanceAPICall.getInstance();
		}
		attendanceAllStudentDataMutableLiveData = attendanceAPICall.getAllStudentAttendanceToServer(batchId, startTs, endTs);
		return attendanceAllStudentDataMutableLiveData;
	}
}
