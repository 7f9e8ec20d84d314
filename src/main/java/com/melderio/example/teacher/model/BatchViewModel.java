/*
 * ViewModel that forwards batch operations to a BatchAPICall instance: listing teachers and
 * classes, creating, editing and deleting a batch, listing several groups of students in a batch,
 * managing students, and material reports. Each method obtains the instance if the field is still
 * null, stores what the API call returns in a LiveData field, and returns that object for the
 * caller to observe. Some fields are shared by more than one method, so such a field holds only
 * the most recent of those results.
 */
package com.melderio.example.teacher.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melderio.example.dao.GenericData;
import com.melderio.example.dao.UserTeachersResponseData;
import com.melderio.example.teacher.dao.BlockStudentData;
import com.melderio.example.teacher.dao.ClassDetailsData;
import com.melderio.example.teacher.dao.ClassListData;
import com.melderio.example.teacher.dao.CreateBatchRequest;
import com.melderio.example.teacher.dao.CreateClassData;
import com.melderio.example.teacher.dao.FreeStudentEnrollData;
import com.melderio.example.teacher.dao.ManageStudentRequest;
import com.melderio.example.teacher.dao.MaterialReportData;
import com.melderio.example.teacher.dao.PaidOTStudentData;
import com.melderio.example.teacher.dao.PaidSubStudentData;
import com.melderio.example.teacher.dao.PrivateStudentsData;
import com.melderio.example.teacher.dao.PurchaseData;
import com.melderio.example.teacher.networking.BatchAPICall;

public class BatchViewModel extends ViewModel {

	/**
	 * Set by init or lazily by the first method that finds it null; every method reads it only
	 * after that check.
	 */
	private BatchAPICall batchAPICall;
	private MutableLiveData<UserTeachersResponseData> mutableLiveData;
	private MutableLiveData<CreateClassData> createClassDataMutableLiveData;
	/**
	 * Shared by editBatchToServer, manageStudentServer and deleteBatch, so it holds the result of
	 * whichever of the three ran last.
	 */
	private MutableLiveData<GenericData> liveData;
	private MutableLiveData<ClassListData> classListDataMutableLiveData;
	private MutableLiveData<ClassDetailsData> classDetailsDataMutableLiveData;
	private MutableLiveData<PrivateStudentsData> privateStudentsDataMutableLiveData;
	private MutableLiveData<FreeStudentEnrollData> freeStudentEnrollDataMutableLiveData;
	private MutableLiveData<BlockStudentData> blockStudentDataMutableLiveData;
	private MutableLiveData<PurchaseData> purchaseDataMutableLiveData;
	private MutableLiveData<PaidOTStudentData> paidOTStudentDataMutableLiveData;
	private MutableLiveData<PaidSubStudentData> paidSubStudentDataMutableLiveData;
	/**
	 * Shared by getReport and getReportByDate; a call to either replaces the other's stored
	 * result.
	 */
	private MutableLiveData<MaterialReportData> materialReportDataMutableLiveData;

	/**
	 * Reassigns the field on every call; the null checks in the methods below make this call
	 * optional.
	 */
	public void init() {
		batchAPICall = BatchAPICall.getInstance();
	}

	/**
	 * Takes no arguments, so the teacher list the API call returns is not tied to any batch id
	 * given by this class.
	 */
	public LiveData<UserTeachersResponseData> getTeachers() {
		if (batchAPICall == null) {
			batchAPICall = BatchAPICall.getInstance();
		}
		mutableLiveData = batchAPICall.getTeachers();
		return mutableLiveData;
	}

	/**
	 * Creation returns CreateClassData while editing the same request type returns GenericData, so
	 * callers observe different result types for the two.
	 */
	public LiveData<CreateClassData> createBatchToServer(CreateBatchRequest requestData) {
		if (batchAPICall == null) {
			batchAPICall = BatchAPICall.getInstance();
		}
		createClassDataMutableLiveData = batchAPICall.createBatch(requestData);
		return createClassDataMutableLiveData;
	}

	/**
	 * Sends the same CreateBatchRequest type as createBatchToServer but goes through editBatch and
	 * stores the result in the shared liveData field.
	 */
	public LiveData<GenericData> editBatchToServer(CreateBatchRequest requestData) {
		if (batchAPICall == null) {
			batchAPICall = BatchAPICall.getInstance();
		}
		liveData = batchAPICall.editBatch(requestData);
		return liveData;
	}

	/**
	 * Fetches the class list with no arguments; getClassDetail then takes one batch id for a
	 * single class.
	 */
	public LiveData<ClassListData> getClasses() {
		if (batchAPICall == null) {
			batchAPICall = BatchAPICall.getInstance();
		}
		classListDataMutableLiveData = batchAPICall.getClassList();
		return classListDataMutableLiveData;
	}

	/**
	 * The batchId is passed straight to getClassDetails; no check for null or empty is made here.
	 */
	public LiveData<ClassDetailsData> getClassDetail(String batchId) {
		if (batchAPICall == null) {
			batchAPICall = BatchAPICall.getInstance();
		}
		classDetailsDataMutableLiveData = batchAPICall.getClassDetails(batchId);
		return classDetailsDataMutableLiveData;
	}

	public LiveData<PrivateStudentsData> getPrivateStudents(String batchId) {
		if (batchAPICall == null) {
			batchAPICall = BatchAPICall.getInstance();
		}
		privateStudentsDataMutableLiveData = batchAPICall.getPrivateClassStudent(batchId);
		return privateStudentsDataMutableLiveData;
	}

	/**
	 * The student-list getters from getPrivateStudents to getPaidSubStudents all follow one
	 * pattern: a batch id in, one API method and one dedicated field per student group.
	 */
	public LiveData<FreeStudentEnrollData> getFreeStudents(String batchId) {
		if (batchAPICall == null) {
			batchAPICall = BatchAPICall.getInstance();
		}
		freeStudentEnrollDataMutableLiveData = batchAPICall.getFreeClassStudent(batchId);
		return freeStudentEnrollDataMutableLiveData;
	}

	public LiveData<BlockStudentData> getBlockStudents(String batchId) {
		if (batchAPICall == null) {
			batchAPICall = BatchAPICall.getInstance();
		}
		blockStudentDataMutableLiveData = batchAPICall.getBlockClassStudent(batchId);
		return blockStudentDataMutableLiveData;
	}

	public LiveData<PurchaseData> getPurchaseStudents(String batchId) {
		if (batchAPICall == null) {
			batchAPICall = BatchAPICall.getInstance();
		}
		purchaseDataMutableLiveData = batchAPICall.getPurchaseClassStudent(batchId);
		return purchaseDataMutableLiveData;
	}

	/**
	 * Paid one-time and paid subscription students are fetched by two separate API methods and
	 * kept in separate fields.
	 */
	public LiveData<PaidOTStudentData> getPaidOtStudents(String batchId) {
		if (batchAPICall == null) {
			batchAPICall = BatchAPICall.getInstance();
		}
		paidOTStudentDataMutableLiveData = batchAPICall.getPaidOtClassStudent(batchId);
		return paidOTStudentDataMutableLiveData;
	}

	public LiveData<PaidSubStudentData> getPaidSubStudents(String batchId) {
		if (batchAPICall == null) {
			batchAPICall = BatchAPICall.getInstance();
		}
		paidSubStudentDataMutableLiveData = batchAPICall.getPaidSubClassStudent(batchId);
		return paidSubStudentDataMutableLiveData;
	}

	/**
	 * The ManageStudentRequest object is passed through as given; its result lands in the liveData
	 * field shared with the edit and delete calls.
	 */
	public LiveData<GenericData> manageStudentServer(ManageStudentRequest requestData) {
		if (batchAPICall == null) {
			batchAPICall = BatchAPICall.getInstance();
		}
		liveData = batchAPICall.manageStudents(requestData);
		return liveData;
	}

	/**
	 * Writes the shared liveData field, replacing any stored edit or manage result.
	 */
	public LiveData<GenericData> deleteBatch(String batchId) {
		if (batchAPICall == null) {
			batchAPICall = BatchAPICall.getInstance();
		}
		liveData = batchAPICall.deleteBatchById(batchId);
		return liveData;
	}

	/**
	 * Reports for one batch; getReportByDate takes only a time range and no batch id.
	 */
	public LiveData<MaterialReportData> getReport(String batchId) {
		if (batchAPICall == null) {
			batchAPICall = BatchAPICall.getInstance();
		}
		materialReportDataMutableLiveData = batchAPICall.getReports(batchId);
		return materialReportDataMutableLiveData;
	}

	/**
	 * startTs and endTs pass through unchanged as strings, and the result replaces any stored
	 * per-batch report.
	 */
	public LiveData<MaterialReportData> getReportByDate(String startTs, String endTs) {
		if (batchAPICall == null) {
			batchAPICall = BatchAPICall.getInstance();
		}
		materialReportDataMutableLiveData = batchAPICall.getReportsByDate(startTs, endTs);
		return materialReportDataMutableLiveData;
	}
}
