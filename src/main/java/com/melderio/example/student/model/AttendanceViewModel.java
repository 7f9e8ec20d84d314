/*
 * Holds attendance LiveData for one batch and date range. The request is made only when init()
 * gets a non-empty batch id.
 */
package com.melderio.example.student.model;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melderio.example.student.dao.AttendanceV2Data;
import com.melderio.example.student.networking.AttendanceAPICall;

public class AttendanceViewModel extends ViewModel {
    private MutableLiveData<AttendanceV2Data> v2DataMutableLiveData;
    private AttendanceAPICall attendanceAPICall;

    /**
     * A null or empty batch_id skips the request and leaves the field as it was, which is null on
     * first use, so getAttendance() may return null.
     */
    public void init(String batch_id, String fromDate, String toDate) {
        attendanceAPICall = AttendanceAPICall.getInstance();
        if (!TextUtils.isEmpty(batch_id))
            v2DataMutableLiveData = attendanceAPICall.getAttendanceFromServer(batch_id, fromDate, toDate);
    }

    public LiveData<AttendanceV2Data> getAttendance() {
        return v2DataMutableLiveData;
    }
}
