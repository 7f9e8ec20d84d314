/*
 * Runs the teacher test operations (listing, deleting, publishing, unpublishing and reporting),
 * each as an enqueued Retrofit call whose outcome is delivered through a MutableLiveData returned
 * immediately. Every method sends Config.getJwtToken() first and emits response.body() for any 2xx
 * status, null for any other status or a transport failure; a 2xx response with an empty body
 * therefore also yields null. All methods except getTestReportFromServer call
 * Util.dismissProDialog in both callbacks.
 */
package com.melderio.example.teacher.networking;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.dao.TestAllData;
import com.melderio.example.teacher.dao.TestReportTeacherData;
import com.melderio.example.utils.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TestAPICall {
    /**
     * Shared instance, created lazily by getInstance.
     */
    private static TestAPICall testAPICall;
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

    /**
     * Lists tests for batchId; setValue notifies active observers synchronously, so on success
     * they run before Util.dismissProDialog, and on a non-2xx status after it.
     */
    public MutableLiveData<TestAllData> getTestFromServer(String batchId) {

        final MutableLiveData<TestAllData> liveData = new MutableLiveData<>();
        Call<TestAllData> call = apiInterface.getTestListing(Config.getJwtToken(), batchId);
        call.enqueue(new Callback<TestAllData>() {
            @Override
            public void onResponse(Call<TestAllData> call, Response<TestAllData> response) {
                if (response.isSuccessful()) {
                    liveData.setValue(response.body());
                    Util.dismissProDialog();

                } else {
                    Util.dismissProDialog();
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<TestAllData> call, Throwable t) {
                // Only a fixed message is logged under tag FILE; the Throwable itself is not
                // logged.
                Log.e("FILE", "error");
                liveData.setValue(null);
                Util.dismissProDialog();
            }
        });
        return liveData;
    }

    public MutableLiveData<GenericData> deleteTest(String testId) {

        final MutableLiveData<GenericData> liveData = new MutableLiveData<>();
        // Deletes testId through deleteTestV2; the GenericData is emitted without checking its
        // code, so observers must read it to tell a rejected delete from a completed one.
        Call<GenericData> call = apiInterface.deleteTestV2(Config.getJwtToken(), testId);
        call.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                if (response.isSuccessful()) {
                    liveData.setValue(response.body());
                    Util.dismissProDialog();

                } else {
                    Util.dismissProDialog();
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                Log.e("FILE", "error");
                liveData.setValue(null);
                Util.dismissProDialog();
            }
        });
        return liveData;
    }

    public MutableLiveData<GenericData> publishTest(String testId) {
        final MutableLiveData<GenericData> liveData = new MutableLiveData<>();
        // Publishes testId with the same emission rule and callback order as deleteTest.
        Call<GenericData> call = apiInterface.publishTestV2(Config.getJwtToken(), testId);
        call.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                if (response.isSuccessful()) {
                    liveData.setValue(response.body());
                    Util.dismissProDialog();

                } else {
                    Util.dismissProDialog();
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                Log.e("FILE", "error");
                liveData.setValue(null);
                Util.dismissProDialog();
            }
        });
        return liveData;
    }

    public MutableLiveData<GenericData> unPublishTest(String testId) {
        final MutableLiveData<GenericData> liveData = new MutableLiveData<>();
        // Unpublishes testId through unPublishTestV2, with handling identical to publishTest.
        Call<GenericData> call = apiInterface.unPublishTestV2(Config.getJwtToken(), testId);
        call.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                if (response.isSuccessful()) {
                    liveData.setValue(response.body());
                    Util.dismissProDialog();

                } else {
                    Util.dismissProDialog();
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                Log.e("FILE", "error");
                liveData.setValue(null);
                Util.dismissProDialog();
            }
        });
        return liveData;
    }

    /**
     * Fetches the report for testId; it is the only method in this class that calls
     * Util.dismissProDialog in neither callback.
     */
    public MutableLiveData<TestReportTeacherData> getTestReportFromServer(String testId) {

        final MutableLiveData<TestReportTeacherData> liveData = new MutableLiveData<>();
        Call<TestReportTeacherData> call = apiInterface.getTestReportV2(Config.getJwtToken(), testId);
        call.enqueue(new Callback<TestReportTeacherData>() {
            @Override
            public void onResponse(Call<TestReportTeacherData> call, Response<TestReportTeacherData> response) {
                if (response.isSuccessful()) {
                    liveData.setValue(response.body());

                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<TestReportTeacherData> call, Throwable t) {
                Log.e("FILE", "error");
                liveData.setValue(null);
            }
        });
        return liveData;
    }
}
