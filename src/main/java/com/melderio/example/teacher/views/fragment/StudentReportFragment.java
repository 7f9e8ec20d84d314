/*
 * Lists the teacher's students and opens a report screen for the one tapped. init sets up the
 * views. Every onResume reloads the list from the server when online, building a new adapter each
 * time. setLayout then restores the scroll position saved in onSaveInstanceState. Row taps come
 * back to onClick through the listener handed to the adapter.
 */
package com.melderio.example.teacher.views.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.enroll.EnrollStudentResponseData;
import com.melderio.example.dao.enroll.Student;
import com.melderio.example.teacher.adapter.usermanagment.UserStudentAdapter;
import com.melderio.example.teacher.views.activity.usermanagement.StudentReportDetail;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.mlsdev.animatedrv.AnimatedRecyclerView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentReportFragment extends BaseFragment {

    private TextView txtNoData;
    private View.OnClickListener onClickListener;
    private ArrayList<Student> studentArrayList = new ArrayList<Student>();
    private AnimatedRecyclerView reports_recycler_view_student;
    private UserStudentAdapter studentReportsAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * The saved state lives in a field rather than in the Bundle, so it lasts only as long as this
     * fragment instance. It is never cleared, so each reload returns to the last saved position.
     */
    private Parcelable state = null;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // layoutManager is null until init has run, so nothing is saved before then.
        if (layoutManager != null) {
            state = layoutManager.onSaveInstanceState();
        }
    }

    /**
     * This is called on the main thread, so runOnUiThread runs init at once, before the view is
     * returned.
     */
    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_student__report, container, false);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });
        return view;
    }

    private void init(View view) {
        try {
            onClickListener = this;
            reports_recycler_view_student = (AnimatedRecyclerView) view.findViewById(R.id.reports_recycler_view_student);
            txtNoData = (TextView) view.findViewById(R.id.txtNoData);
            layoutManager = new LinearLayoutManager(getContext());
            reports_recycler_view_student.setLayoutManager(layoutManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * onResume runs after the view is created, so init has already found the views. It reloads
     * each time the screen returns, for example back from the report detail.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Util.hasInternet(Env.currentActivity)) {
            getStudentList();
        } else {
            Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void getStudentList() {
        try {
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<EnrollStudentResponseData> call = apiInterface.userStudentsResponse(Config.getJwtToken());
            call.enqueue(new Callback<EnrollStudentResponseData>() {
                @Override
                public void onResponse(Call<EnrollStudentResponseData> call, Response<EnrollStudentResponseData> response) {
                    Util.dismissProDialog();
                    try {
                        EnrollStudentResponseData reportResponseData = response.body();
                        // A null body or any code other than 200 leaves the current list and
                        // visibility unchanged.
                        if (reportResponseData != null && reportResponseData.getCode() == 200) {
                            if (reportResponseData.getStudents().size() > 0) {
                                txtNoData.setVisibility(View.GONE);
                                reports_recycler_view_student.setVisibility(View.VISIBLE);
                                // The list is cleared before it is refilled, so a reload replaces
                                // the rows rather than appending duplicates.
                                studentArrayList.clear();
                                studentArrayList.addAll(reportResponseData.getStudents());
                                studentReportsAdapter = new UserStudentAdapter(Env.currentActivity, studentArrayList, onClickListener);
                                reports_recycler_view_student.setAdapter(studentReportsAdapter);
                                reports_recycler_view_student.scheduleLayoutAnimation();
                                // The position is restored after the new adapter is set, so it
                                // applies to the fresh items.
                                setLayout();
                            } else {
                                // With zero students, the message takes the list's place.
                                txtNoData.setVisibility(View.VISIBLE);
                                reports_recycler_view_student.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<EnrollStudentResponseData> call, Throwable t) {
                    Util.dismissProDialog();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Util.dismissProDialog();
        }
    }

    private void setLayout() {
        try {
            if (state != null) {
                layoutManager.onRestoreInstanceState(state);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llMainLayout) {
            // The adapter is expected to tag each llMainLayout row with its Student. That Student
            // goes to StudentReportDetail as "StudentData", with request code 106.
            Student student = (Student) v.getTag();
            Intent intent = new Intent(Env.currentActivity, StudentReportDetail.class);
            intent.putExtra("StudentData", student);
            startActivityForResult(intent, 106);
            Util.startAct(Env.currentActivity);
        }

    }
}
