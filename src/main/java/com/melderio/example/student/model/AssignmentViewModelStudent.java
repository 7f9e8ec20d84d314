/*
 * Wraps the student assignment API object for the UI. init() stores that object once, and each
 * later method passes its arguments to it, then keeps the returned LiveData in a field and hands
 * it back. init() must run first, because the fetch and update methods use the API field without a
 * null check.
 */
package com.melderio.example.student.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melderio.example.dao.batches.ResponceClass;
import com.melderio.example.student.dao.assignment.DetailAssignmentStudentResponse;
import com.melderio.example.student.networking.AssignmentAPICallStudent;
import com.melderio.example.teacher.dao.assignment.AssignmentResponse;

import java.util.HashMap;

public class AssignmentViewModelStudent extends ViewModel {
    private AssignmentAPICallStudent assignmentAPICall;
    private MutableLiveData<AssignmentResponse> fetchAssignmentList;
    private MutableLiveData<ResponceClass> updatedDataResponse;
    private MutableLiveData<ResponceClass> updateAssignmentResult;
    private MutableLiveData<DetailAssignmentStudentResponse> fetchAssignmentDetailResponse;
    /**
     * This value is public and also returned by getErrorCode(). No code in this class assigns it
     * after construction.
     */
    public int errorCode = -110;

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns early once the API field is set, so repeated calls keep the same API object.
     */
    public void init() {
        if (assignmentAPICall != null) {
            // already initialized
            return;
        }
        AssignmentAPICallStudent.getInstance();
        assignmentAPICall = AssignmentAPICallStudent.getInstance();

    }

    public LiveData<AssignmentResponse> getAssignmentListFromAPI() {
        return fetchAssignmentList;
    }

    /**
     * Each call replaces the stored LiveData rather than updating it, so observers of an earlier
     * getAssignmentListFromAPI() result do not see later fetches. getAssignmentListFromAPI()
     * returns null until this has succeeded once.
     */
    public void fetchAssignmentListFromApi(String studentId) {
        try {
            fetchAssignmentList = assignmentAPICall.fetchAssignmentListFromApi(studentId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On any exception the stack trace is printed and null is returned, so callers must null-check
     * before observing.
     */
    public LiveData<ResponceClass> updateAssignmentListToServer(HashMap<String, Object> params) {
        try {
            updatedDataResponse = assignmentAPICall.updateAssignmentListToServer(params);
            return updatedDataResponse;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Unlike the other calls this has no try/catch, so exceptions from the API call reach the
     * caller.
     */
    public MutableLiveData<ResponceClass> submitAssignmentOnServer(HashMap<String, Object> params) {
        updateAssignmentResult = assignmentAPICall.callAPIToSubmitAssignment(params);
        return updateAssignmentResult;
    }

    /**
     * Falls through to return null when the API call throws.
     */
    public MutableLiveData<DetailAssignmentStudentResponse> callApiToFetchAssignmentDetail(String assignmentID) {

        try {
            fetchAssignmentDetailResponse = assignmentAPICall.fetchAssignmentDetailFromApi(assignmentID);
            return fetchAssignmentDetailResponse;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
