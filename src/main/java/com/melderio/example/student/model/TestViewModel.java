/*
 * Holds a batch's tests, loaded in init(), and loads single test reports on demand through one
 * test API object.
 */
package com.melderio.example.student.model;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melderio.example.student.dao.test.TestAllStudentData;
import com.melderio.example.student.dao.test.TestReportStudentData;
import com.melderio.example.student.networking.TestAPICall;

public class TestViewModel extends ViewModel {
    private MutableLiveData<TestAllStudentData> mutableLiveData;
    private MutableLiveData<TestReportStudentData> testReportStudentDataMutableLiveData;
    private TestAPICall testAPICall;

    /**
     * A null or empty batch_id skips the request, so getTestFromAPI() returns null on first use.
     */
    public void init(String batch_id) {
        testAPICall = TestAPICall.getInstance();
        if (!TextUtils.isEmpty(batch_id))
            mutableLiveData = testAPICall.getTestFromServer(batch_id);
    }

    /**
     * Only reads the field set in init(), so a new batch needs another init() call.
     */
    public LiveData<TestAllStudentData> getTestFromAPI() {
        return mutableLiveData;
    }

    /**
     * Fetches the API object if init() never ran, then replaces the report LiveData for test_id on
     * every call.
     */
    public LiveData<TestReportStudentData> getTestReport(String test_id) {
        if (testAPICall == null)
            testAPICall = TestAPICall.getInstance();
        testReportStudentDataMutableLiveData = testAPICall.getTestReportFromServer(test_id);
        return testReportStudentDataMutableLiveData;
    }
}
