/*
 * Gives a teacher screen LiveData results for a batch's tests and for actions on single tests,
 * each taken from the shared TestAPICall. init fetches the batch's test list only when asked. The
 * delete, publish, unpublish and report methods each start a new request and return that request's
 * own LiveData, and they work even if init never ran.
 */
package com.melderio.example.teacher.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.dao.TestAllData;
import com.melderio.example.teacher.dao.TestReportTeacherData;
import com.melderio.example.teacher.networking.TestAPICall;

public class TestViewModel extends ViewModel {
    private MutableLiveData<TestAllData> mutableLiveData;
    /**
     * Shared by delete, publish and unpublish, and each call replaces it with the newest request's
     * LiveData, so observe the value a method returns, not this field.
     */
    private MutableLiveData<GenericData> genericDataMutableLiveData;
    private MutableLiveData<TestReportTeacherData> testReportTeacherDataMutableLiveData;

    private TestAPICall testAPICall;

    /**
     * With makeAPICall false, the test list LiveData keeps its earlier value, which is null on a
     * new model, so getTestFromAPI then returns null.
     */
    public void init(String batchId, boolean makeAPICall) {
        testAPICall = TestAPICall.getInstance();

        if (makeAPICall) {
            mutableLiveData = testAPICall.getTestFromServer(batchId);
        }

    }

    public LiveData<TestAllData> getTestFromAPI() {
        return mutableLiveData;
    }

    public LiveData<GenericData> deleteTestFromServer(String testId) {
        // The service is looked up here too, because these actions may be called before init or
        // without it.
        if(testAPICall == null) {
            testAPICall = TestAPICall.getInstance();
        }
        genericDataMutableLiveData = testAPICall.deleteTest(testId);

        return genericDataMutableLiveData;

    }

    public LiveData<GenericData> publishTestFromServer(String testId) {
        if(testAPICall == null) {
            testAPICall = TestAPICall.getInstance();
        }
        genericDataMutableLiveData = testAPICall.publishTest(testId);

        return genericDataMutableLiveData;

    }

    public LiveData<GenericData> unPublishTestFromServer(String testId) {
        if(testAPICall == null) {
            testAPICall = TestAPICall.getInstance();
        }
        genericDataMutableLiveData = testAPICall.unPublishTest(testId);

        return genericDataMutableLiveData;

    }

    public LiveData<TestReportTeacherData> getTestReport(String testId) {
        if(testAPICall == null) {
            testAPICall = TestAPICall.getInstance();
        }
        testReportTeacherDataMutableLiveData = testAPICall.getTestReportFromServer(testId);
        return testReportTeacherDataMutableLiveData;

    }
}
