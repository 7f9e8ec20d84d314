/*
 * ViewModel that forwards assignment list, detail, add, update, delete and result-submit requests
 * to an AssignmentAPICall instance and keeps each returned LiveData in a field. Reads work in two
 * steps: a fetch or call method stores the LiveData, then a getter hands out that same field, so
 * the getter returns null until its fetch has run. init must run before every method except the
 * delete call, which obtains the instance itself. The list, detail, add and update calls catch any
 * exception and print it, so a failed call leaves the field unchanged or yields null.
 */
package com.melderio.example.teacher.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melderio.example.dao.GenericData;
import com.melderio.example.dao.batches.ResponceClass;
import com.melderio.example.teacher.dao.assignment.AssignmentResponse;
import com.melderio.example.teacher.dao.assignment.DetailedAssignmentResponse;
import com.melderio.example.teacher.networking.AssignmentAPICall;

import java.util.HashMap;

public class AssignmentViewModel extends ViewModel {

	private AssignmentAPICall assignmentAPICall;
	private MutableLiveData<AssignmentResponse> fetchAssignmentList;
	private MutableLiveData<ResponceClass> updatedDataResponse, updateAssignmentResult;
	private MutableLiveData<DetailedAssignmentResponse> fetchAssignmentDetailResponse;
	private MutableLiveData<GenericData> fetchDeleteResponse;
	/**
	 * Starts at -110 and no method here reassigns it, so getErrorCode returns -110 unless outside
	 * code writes this public field.
	 */
	public int errorCode = -110;

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Returns early once an instance is held, so calling init again on a retained ViewModel keeps
	 * the same API object.
	 */
	public void init() {
		if (assignmentAPICall != null) {
			return;
		}
		assignmentAPICall = AssignmentAPICall.getInstance();
	}

	/**
	 * Null until fetchAssignmentListFromApi has stored a result; each fetch replaces the field
	 * with whatever the API call returns.
	 */
	public LiveData<AssignmentResponse> getAssignmentListFromAPI() {
		return fetchAssignmentList;
	}

	public void fetchAssignmentListFromApi(String batchId) {
		try {
			fetchAssignmentList = assignmentAPICall.fetchAssignmentListFromApi(batchId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On any exception the stack trace is printed and null is returned, so callers must check for
	 * null before observing.
	 */
	public LiveData<ResponceClass> updateAssignmentOnServer(HashMap<String, Object> map) {
		try {
			updatedDataResponse = assignmentAPICall.updateAssignmentOnServer(map);
			return updatedDataResponse;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public LiveData<ResponceClass> addNewAssignmentToServer(HashMap<String, Object> map) {

		try {
			// Writes the same field as updateAssignmentOnServer, so updatedDataResponse holds the
			// result of whichever of the two ran last.
			updatedDataResponse = assignmentAPICall.addNewAssignmentToServer(map);
			return updatedDataResponse;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void callApiToFetchAssignmentDetail(String assignmentId) {
		try {
			fetchAssignmentDetailResponse = assignmentAPICall.fetchAssignmentDetailFromApi(assignmentId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null until callApiToFetchAssignmentDetail has run for some assignment id.
	 */
	public LiveData<DetailedAssignmentResponse> fetchAssignmentDetailFromApi() {
		return fetchAssignmentDetailResponse;
	}

	/**
	 * Fetches the instance itself, so this works even without init; unlike the list, detail, add
	 * and update calls it has no try block, so exceptions reach the caller.
	 */
	public MutableLiveData<GenericData> callAPIToDeleteAssignment(String aid) {
		if (assignmentAPICall == null) {
			assignmentAPICall = AssignmentAPICall.getInstance();
		}
		fetchDeleteResponse = assignmentAPICall.callAPIToDeleteAssignment(aid);
		return fetchDeleteResponse;
	}

	/**
	 * Uses assignmentAPICall directly, so init must have run first; the result is kept in
	 * updateAssignmentResult and also returned.
	 */
	public MutableLiveData<ResponceClass> updateAssignmentResultOnServer(HashMap<String, Object> map) {
		MutableLiveData<ResponceClass> updateResult = assignmentAPICall.callAPIToSubmitAssignmentResult(map);
		updateAssignmentResult = updateResult;
		return updateAssignmentResult;
	}
}
