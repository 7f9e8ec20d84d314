/*
 * Wraps the teacher attendance requests: free students of a batch, taking and retaking attendance,
 * and, for a batch, date and subject, both the attendance list and all-students attendance. Each
 * request goes through a Retrofit APIInterface with Config's JWT. Each method makes a new
 * MutableLiveData, enqueues the request and returns it at once. The callback later sets the parsed
 * body when the HTTP response succeeded with a body, and null in every other case. These methods
 * do not touch a progress dialog or read the error body, so observers cannot tell a server
 * rejection from a network failure.
 */
package com.melderio.example.teacher.networking;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.dao.attendence.AttendanceAllStudentData;
import com.melderio.example.dao.attendence.AttendanceListV2Data;
import com.melderio.example.dao.attendence.AttendanceV2UpdateData;
import com.melderio.example.dao.attendence.ReAttendanceV2UpdateData;
import com.melderio.example.teacher.dao.FreeStudentData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttendanceAPICall {

    /**
     * Created on the first getInstance call and reused by every caller of getInstance after that.
     */
    private static AttendanceAPICall attendanceAPICall;
    private APIInterface apiInterface;

    /**
     * Each instance builds its own service through APIClient, so the shared one comes only from
     * getInstance.
     */
    public AttendanceAPICall() {
        apiInterface = APIClient.createService(APIInterface.class);
    }

    public static AttendanceAPICall getInstance() {
        if (attendanceAPICall == null) {
            attendanceAPICall = new AttendanceAPICall();
        }
        return attendanceAPICall;
    }

    /**
     * Requests the free students of batchId and passes on the FreeStudentData body.
     */
    public MutableLiveData<FreeStudentData> serverCallToFetchBatch(String batchId) {

        // final so the anonymous callback can set it. The caller gets this object before any value
        // arrives, so it has to observe it rather than read it at once.
        final MutableLiveData<FreeStudentData> liveData = new MutableLiveData<>();
        Call<FreeStudentData> apiCallToFetchListOfStudents = apiInterface.getFreeStudent(Config.getJwtToken(), batchId);
        apiCallToFetchListOfStudents.enqueue(new Callback<FreeStudentData>() {
            @Override
            public void onResponse(@NonNull Call<FreeStudentData> call, @NonNull Response<FreeStudentData> response) {
                // There are two checks: isSuccessful covers HTTP 2xx, and the null check covers a
                // 2xx reply with no parsed body. Failing either one posts null.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        FreeStudentData attendanceData = response.body();
                        liveData.setValue(attendanceData);
                    } else {
                        liveData.setValue(null);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<FreeStudentData> call, @NonNull Throwable t) {
                // Called on a transport or conversion failure, and null is the only failure signal
                // these methods give.
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Sends one attendance update object as the request body. The GenericData reply is passed on
     * unchanged, with nothing inside it checked.
     */
    public MutableLiveData<GenericData> takeAttendanceToServer(AttendanceV2UpdateData attendanceUpdateData) {

        final MutableLiveData<GenericData> liveData = new MutableLiveData<>();
        Call<GenericData> apiCallToMarkAttendance = apiInterface.takeAttendance(Config.getJwtToken(), attendanceUpdateData);
        apiCallToMarkAttendance.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(@NonNull Call<GenericData> call, @NonNull Response<GenericData> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        GenericData attendanceData = response.body();
                        liveData.setValue(attendanceData);
                    } else {
                        liveData.setValue(null);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<GenericData> call, @NonNull Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Same as takeAttendanceToServer, but for the retake endpoint, with a ReAttendanceV2UpdateData
     * body.
     */
    public MutableLiveData<GenericData> reTakeAttendanceToServer(ReAttendanceV2UpdateData attendanceUpdateData) {

        final MutableLiveData<GenericData> liveData = new MutableLiveData<>();
        Call<GenericData> apiCallToMarkAttendance = apiInterface.reTakeAttendance(Config.getJwtToken(), attendanceUpdateData);
        apiCallToMarkAttendance.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(@NonNull Call<GenericData> call, @NonNull Response<GenericData> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        GenericData attendanceData = response.body();
                        liveData.setValue(attendanceData);
                    } else {
                        liveData.setValue(null);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<GenericData> call, @NonNull Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Fetches the attendance list of batchId for one date and subject. The strings are passed
     * unchanged, so dateInFormat must already be in the format the server expects.
     */
    public MutableLiveData<AttendanceListV2Data> getAttendanceToServer(String batchId, String dateInFormat, String subject) {

        final MutableLiveData<AttendanceListV2Data> liveData = new MutableLiveData<>();
        Call<AttendanceListV2Data> apiCallToFetchListOfStudents = apiInterface.getAttendanceList(Config.getJwtToken(), batchId, dateInFormat, subject);
        apiCallToFetchListOfStudents.enqueue(new Callback<AttendanceListV2Data>() {
            @Override
            public void onResponse(@NonNull Call<AttendanceListV2Data> call, @NonNull Response<AttendanceListV2Data> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        AttendanceListV2Data attendanceListData = response.body();
                        liveData.setValue(attendanceListData);
                    } else {
                        liveData.setValue(null);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<AttendanceListV2Data> call, @NonNull Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Uses the same query values as getAttendanceToServer, but asks a different endpoint and
     * parses the reply as AttendanceAllStudentData.
     */
    public MutableLiveData<AttendanceAllStudentData> getAllStudentAttendanceToServer(String batchId, String dateInFormat, String subject) {

        final MutableLiveData<AttendanceAllStudentData> liveData = new MutableLiveData<>();
        Call<AttendanceAllStudentData> apiCallToFetchListOfStudents = apiInterface.getAllStudentAttendanceList(Config.getJwtToken(), batchId, dateInFormat, subject);
        apiCallToFetchListOfStudents.enqueue(new Callback<AttendanceAllStudentData>() {
            @Override
            public void onResponse(@NonNull Call<AttendanceAllStudentData> call, @NonNull Response<AttendanceAllStudentData> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        AttendanceAllStudentData attendanceListData = response.body();
                        liveData.setValue(attendanceListData);
                    } else {
                        liveData.setValue(null);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<AttendanceAllStudentData> call, @NonNull Throwable t) {
                // As in every method of this class, a failed request ends as null and the
                // Throwable is dropped.
                liveData.setValue(null);
            }
        });
        return liveData;
    }
}
