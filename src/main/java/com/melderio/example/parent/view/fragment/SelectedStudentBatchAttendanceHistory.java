/*
 * Shows the current student's attendance in one batch as a percentage and a list of records
 * fetched from the server. onViewCreated calls inIt, which binds the RecyclerView to an adapter
 * over attendanceArrayList. inIt builds the request from the stored JWT, the batch id in the
 * hosting activity's "parent_batch_id" intent extra, the current student id and the current UTC
 * time, and sends it only when online. The callback refills the shared list and notifies the
 * adapter.
 */
package com.melderio.example.parent.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.attendence.AttendenceData;
import com.melderio.example.dao.attendence.FetchCurrentStudentAttendenceData;
import com.melderio.example.dao.attendence.IndividualStudentAttendeceData;
import com.melderio.example.parent.adapter.attendance.SelectedStudentBatchAttendance;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectedStudentBatchAttendanceHistory extends BaseFragment{
    private TextView attendancePercent;
    private SelectedStudentBatchAttendance selectedStudentBatchAttendance;
    /**
     * The adapter holds this same list instance, so it is only cleared and refilled, never
     * reassigned.
     */
    private ArrayList<AttendenceData> attendanceArrayList = new ArrayList<>();
    private APIInterface apiInterface;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {super.onCreate(savedInstanceState);}

    /**
     * The layout is inflated in onCreateView, which this class overrides directly, so this hook
     * returns null.
     */
    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {return null;}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendance_history, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inIt(view);
    }

    private void inIt(View view){
        try {
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView_history_parent);
            attendancePercent = view.findViewById(R.id.due_Payment_total);
            apiInterface = APIClient.getClient().create(APIInterface.class);

            String token = Config.getJwtToken();
            String batchId = getActivity().getIntent().getStringExtra("parent_batch_id");
            String studentId = Config.getCurrentStudentId();
            final TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
            // Formats the current instant to minute precision in UTC, followed by a literal Z
            // rather than an offset.
            DateFormat f2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
            f2.setTimeZone(utcTimeZone);
            String dateSend = f2.format(new Date());

            selectedStudentBatchAttendance = new SelectedStudentBatchAttendance(getContext(),attendanceArrayList);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(selectedStudentBatchAttendance);

            // When offline, a toast is shown, no request is made, and the list stays empty.
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                callServerToFetchAttendance(token, batchId, studentId, dateSend);
            }
            else {Toast.makeText(Env.currentActivity,getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();}


        } catch (Exception e) {e.printStackTrace();}
    }

    private void callServerToFetchAttendance(String token, String batchId, String studentId, String dateSend) {
        FetchCurrentStudentAttendenceData attendenceData = new FetchCurrentStudentAttendenceData(batchId, dateSend, studentId);
        apiInterface.fetchCurrentAttendence(token, attendenceData).enqueue(new Callback<IndividualStudentAttendeceData>() {
            @Override
            public void onResponse(Call<IndividualStudentAttendeceData> call, Response<IndividualStudentAttendeceData> response) {
                // The progress dialog is dismissed on every response and failure. A null body or a
                // code other than 200 leaves the percentage and list as they were.
                Util.dismissProDialog();
                IndividualStudentAttendeceData indAttendenceData = response.body();
                if (indAttendenceData != null) {
                    try {
                        if (indAttendenceData.getCode() == 200) {
                            // "##.##" prints at most two decimals and drops trailing zeros, so
                            // 87.456 gives "87.46", 87.5 gives "87.5" and 90.0 gives "90", before
                            // "%" is appended.
                            DecimalFormat df2 = new DecimalFormat("##.##");
                            double total = indAttendenceData.getTotal();
                            attendancePercent.setText(df2.format(total) + "%");
                            // Results replace the contents of the list the adapter already holds, so
                            // notifying it is enough to refresh.
                            attendanceArrayList.clear();
                            attendanceArrayList.addAll(indAttendenceData.getAttendance());
                            selectedStudentBatchAttendance.notifyDataSetChanged();
                        }
                    } catch (Exception e) {e.printStackTrace();}
                }
            }
            @Override
            public void onFailure(Call<IndividualStudentAttendeceData> call, Throwable t) {Util.dismissProDialog();}
        });
    }

    @Override
    public void onClick(View view) {}

}
