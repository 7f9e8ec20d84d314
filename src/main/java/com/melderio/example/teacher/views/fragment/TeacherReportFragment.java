/*
 * Shows the list of teachers fetched from the server in an animated recycler view. When that list
 * is empty it shows a "no data" text instead. onCreateViewPost inflates the layout, binds the
 * views through init, shows a progress dialog and calls getTeacherList. onResume calls
 * getTeacherList again, so the list reloads each time the fragment resumes. Each response swaps in
 * a fresh adapter over teacherArrayList, then setLayout reapplies the scroll position that
 * onSaveInstanceState captured. This needs init to have set layoutManager and the views before any
 * response arrives.
 */
package com.melderio.example.teacher.views.fragment;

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
import com.melderio.example.dao.FingerPrint.Teacher;
import com.melderio.example.dao.UserTeachersResponseData;
import com.melderio.example.teacher.adapter.usermanagment.UserTeacherAdapter;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.mlsdev.animatedrv.AnimatedRecyclerView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeacherReportFragment extends BaseFragment{

    private AnimatedRecyclerView reports_recycler_view_teacher;
    private TextView txtNoData;
    private UserTeacherAdapter userTeacherAdapter;

    /**
     * Backing list given to each new adapter; it is cleared and refilled on every non-empty
     * response rather than replaced.
     */
    private ArrayList<Teacher> teacherArrayList = new ArrayList<>();
    private LinearLayoutManager layoutManager;

    /**
     * Scroll state of layoutManager, kept in a field rather than in the Bundle, so it is reapplied
     * only while this fragment instance lives; null until the first save.
     */
    private Parcelable state = null;


    public TeacherReportFragment() {
        // Required empty public constructor
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Guards a save that happens before init has created the layout manager.
        if (layoutManager != null) {
            state = layoutManager.onSaveInstanceState();
        }
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_teacher__report, container, false);
        // runOnUiThread runs init at once when already on the main thread and otherwise posts it;
        // the request below reads views that init looks up.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });
        if (Util.hasInternet(Env.currentActivity)){
            Util.showProDialog(Env.currentActivity);
            getTeacherList();
        } else {
            Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
        return view;
    }


    @Override
    public void onClick(View v) {

    }

    private void init(View view) {
        try {
            reports_recycler_view_teacher = (AnimatedRecyclerView)view.findViewById(R.id.reports_recycler_view_teacher);
            txtNoData = view.findViewById(R.id.txtNoData);
            layoutManager = new LinearLayoutManager(getContext());
            reports_recycler_view_teacher.setLayoutManager(layoutManager);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on the first show right after onCreateViewPost, and on every later resume
        // refreshes the list; no progress dialog is shown on this path.
        if (Util.hasInternet(Env.currentActivity)){
            getTeacherList();
        } else {
            Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    public void getTeacherList(){
        try {
            APIInterface apiService = APIClient.getClient().create(APIInterface.class);
            Call<UserTeachersResponseData> call = apiService.userTeachersResponse(Config.getJwtToken());
            // enqueue sends the request in the background; Retrofit on Android delivers onResponse
            // and onFailure on the main thread, so the views can be changed inside them.
            call.enqueue(new Callback<UserTeachersResponseData>() {
                @Override
                public void onResponse(Call<UserTeachersResponseData> call, Response<UserTeachersResponseData> response) {
                    // Dismissed before any check, so a null body or a non-200 code also closes the
                    // dialog.
                    Util.dismissProDialog();
                    try {
                        UserTeachersResponseData responseData = response.body();
                        // A null body or a code other than 200 leaves the current list and
                        // visibility untouched.
                        if (responseData != null){
                            if (responseData.getCode() == 200){
                                if (responseData.getTeachers().size() > 0){
                                    txtNoData.setVisibility(View.GONE);
                                    reports_recycler_view_teacher.setVisibility(View.VISIBLE);
                                    teacherArrayList.clear();
                                    teacherArrayList.addAll(responseData.getTeachers());
                                    // A new adapter is built per response over the shared list,
                                    // and the layout animation is replayed for the new rows.
                                    userTeacherAdapter = new UserTeacherAdapter(getContext(), teacherArrayList);
                                    reports_recycler_view_teacher.setAdapter(userTeacherAdapter);
                                    reports_recycler_view_teacher.scheduleLayoutAnimation();
                                    // Reapplies the saved scroll position once the new rows are in
                                    // place.
                                    setLayout();
                                }else{
                                    // An empty teacher list hides the recycler and shows the
                                    // no-data text.
                                    reports_recycler_view_teacher.setVisibility(View.GONE);
                                    txtNoData.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<UserTeachersResponseData> call, Throwable t) {
                    // On a network failure only the dialog is closed; the previous list and
                    // visibility stay as they were.
                    Util.dismissProDialog();
                }
            });
        }catch (Exception e){
            // Covers failures while building the client or the call, closing the dialog that
            // onCreateViewPost opened.
            e.printStackTrace();
            Util.dismissProDialog();
        }
    }

    /**
     * Does nothing when no state was saved; any exception from the restore is printed and ignored.
     */
    private void setLayout() {
        try {
            if (state != null){
                layoutManager.onRestoreInstanceState(state);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
