/*
 * Fetches a student's attendance for one batch between a start date and an end date, and hands it
 * back through a LiveData that the enqueued Retrofit call fills later; getInstance keeps one
 * lazily created shared object.
 */
package com.melderio.example.student.networking;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.student.dao.AttendanceV2Data;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttendanceAPICall {
    private static AttendanceAPICall attendanceAPICall;

    private APIInterface apiInterface;

    public static AttendanceAPICall getInstance() {
        if (attendanceAPICall == null) {
            attendanceAPICall = new AttendanceAPICall();
        }
        return attendanceAPICall;
    }

    public AttendanceAPICall() {
        apiInterface = APIClient.createService(APIInterface.class);
    }

    /**
     * Both dates are passed on unchanged as strings. No progress dialog is dismissed and enqueue
     * is not inside a try, so a synchronous exception reaches the caller.
     */
    public MutableLiveData<AttendanceV2Data> getAttendanceFromServer(
            String batchId, String startDate, String endDate) {
        final MutableLiveData<AttendanceV2Data> liveData = new MutableLiveData<>();
        apiInterface.getStudentAttendanceList(Config.getJwtToken(), batchId, startDate, endDate).enqueue(new Callback<AttendanceV2Data>() {
            @Override
            public void onResponse(Call<AttendanceV2Data> call, Response<AttendanceV2Data> response) {
                // Any 2xx status publishes the body as is, and that body can itself be null. Error
                // statuses and failures also publish null, so observers cannot tell these cases
                // apart.
                if (response.isSuccessful()) {
                    AttendanceV2Data data = response.body();
                    liveData.setValue(data);
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<AttendanceV2Data> call, Throwable t) {
                // Logs a fixed message under the tag FILE with no detail from the throwable.
                Log.e("FILE", "error");
                liveData.setValue(null);
            }
        });

        return liveData;
    }

}
