/*
 * Fetches a student's test list for a batch and the report for one test. Each request uses the
 * stored JWT and returns a MutableLiveData that the enqueued callback fills later. A 2xx response
 * posts its body unchanged, which may be null for an empty body. A non-2xx response or a transport
 * failure posts null. Neither callback dismisses a progress dialog.
 */
package com.melderio.example.student.networking;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.student.dao.test.TestAllStudentData;
import com.melderio.example.student.dao.test.TestReportStudentData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TestAPICall {

    private static TestAPICall testAPICall = null;
    private APIInterface apiInterface;

    public TestAPICall() {
        apiInterface = APIClient.createService(APIInterface.class);

    }

    public static TestAPICall getInstance() {
        if (testAPICall == null) {
            testAPICall = new TestAPICall();
        }
        return testAPICall;
    }

    public MutableLiveData<TestAllStudentData> getTestFromServer(String batch_id) {
        MutableLiveData<TestAllStudentData> liveData = new MutableLiveData<TestAllStudentData>();
        apiInterface.getTestListingStudent(Config.getJwtToken(), batch_id).enqueue(new Callback<TestAllStudentData>() {
            @Override
            public void onResponse(Call<TestAllStudentData> call, Response<TestAllStudentData> response) {
                // Only the HTTP status is checked; the body is not inspected for a code or status
                // field.
                if (response.isSuccessful()) {
                    TestAllStudentData testData = response.body();
                    liveData.setValue(testData);

                } else {
                    liveData.setValue(null);
                }

            }

            @Override
            public void onFailure(Call<TestAllStudentData> call, Throwable t) {
                Log.e("FILE", "error");
                liveData.setValue(null);

            }
        });
        return liveData;
    }

    /**
     * Same flow as getTestFromServer, keyed by a test id instead of a batch id and sent to
     * getTestReportStudentV2.
     */
    public MutableLiveData<TestReportStudentData> getTestReportFromServer(String test_Id) {
        MutableLiveData<TestReportStudentData> liveData = new MutableLiveData<TestReportStudentData>();
        apiInterface.getTestReportStudentV2(Config.getJwtToken(), test_Id).enqueue(new Callback<TestReportStudentData>() {
            @Override
            public void onResponse(Call<TestReportStudentData> call, Response<TestReportStudentData> response) {
                if (response.isSuccessful()) {
                    TestReportStudentData testReportData = response.body();
                    liveData.setValue(testReportData);

                } else {
                    liveData.setValue(null);
                }

            }

            @Override
            public void onFailure(Call<TestReportStudentData> call, Throwable t) {
                Log.e("FILE", "error");
                liveData.setValue(null);

            }
        });
        return liveData;
    }

}
