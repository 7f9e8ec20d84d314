/*
 * Shows the attendance records of one batch's students, fetched from a server for a date range, in
 * a list the user can filter by name. onCreate reads the batch from the launching intent and then
 * runs init, which wires the views and listeners and requests the current month. syncUpWithServer
 * shows a skeleton placeholder, observes the view model's result and, on a 200 response, refills
 * students (every record) and fliterList (what the list shows), then setupAdapter builds the
 * adapter over fliterList. Search text rebuilds fliterList from students, and closing search
 * restores it. A date dialog re-requests with the range the user picks.
 */
package com.melderio.example.teacher.views.activity.attendance;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.dao.attendence.AttendanceAllStudentData;
import com.melderio.example.teacher.adapter.SearchAttendanceV2ListAdapter;
import com.melderio.example.teacher.model.AttendanceViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener: onClick handles the back, search and date-filter views,
 * and the same instance is passed to each adapter as its listener.
 */
public class SearchAttendanceActivity extends BaseActivity {
    private RecyclerView recycler_view;
    private View.OnClickListener onClickListener;
    private SkeletonScreen skeletonScreen;
    private Toolbar toolbar;
    private ImageButton imbBack, imbSearch;
    private Parcelable state = null;
    private TextView txtTitle, txtnoStudent, txtFilterDate;
    private SearchAttendanceV2ListAdapter searchAttendanceV2ListAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Default to empty strings so a missing intent extra never leaves these null.
     */
    private String batchId = "", date = "", attendance_id = "", batchName = "";
    private String jwtPass;
    private CoordinatorLayout coordinatorLayout;
    private SearchView searchView;
    /**
     * students keeps the full last server result; fliterList is derived from it and is never the
     * source for a rebuild.
     */
    private List<AttendanceAllStudentData.StudentsBean> students = new ArrayList<>();
    private List<AttendanceAllStudentData.StudentsBean> fliterList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is absent the request is sent with an empty batch id.
        batchId = getIntent().hasExtra("batchId") ? getIntent().getStringExtra("batchId") : "";
        batchName = getIntent().hasExtra("batchName") ? getIntent().getStringExtra("batchName") : "";
        setContentView(R.layout.activity_search_attendance);
        // onCreate already runs on the main thread, so runOnUiThread calls init at once rather
        // than queueing it; init must follow setContentView or every findViewById returns null.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            onClickListener = this;
            recycler_view = findViewById(R.id.recycler_view);
            searchView = findViewById(R.id.searchView);
            imbSearch = findViewById(R.id.imbSearch);
            txtFilterDate = findViewById(R.id.txtFilterDate);
            imbBack = findViewById(R.id.imbBack);
            toolbar = findViewById(R.id.toolbar);
            imbBack.setOnClickListener(this);
            toolbar.setTitle("Students Attendance");
            imbSearch.setOnClickListener(this);
            txtFilterDate.setOnClickListener(this);
            txtTitle = findViewById(R.id.txtTitle);
            txtnoStudent = findViewById(R.id.txtnoStudent);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            // Item heights vary, so the fixed-size optimisation is turned off.
            recycler_view.setHasFixedSize(false);
            layoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(layoutManager);

            // Undoes what the search button did in onClick and shows every student again.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    imbBack.setVisibility(View.VISIBLE);
                    imbSearch.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    fliterList.clear();
                    fliterList.addAll(students);
                    if (searchAttendanceV2ListAdapter != null) {
                        searchAttendanceV2ListAdapter.notifyDataSetChanged();
                    }
                    // Returning false lets the SearchView also run its default close behaviour of
                    // clearing the query and collapsing.
                    return false;
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    Util.hideKeyboard(SearchAttendanceActivity.this, searchView);
                    // Returning false keeps the SearchView's default submit handling; filtering
                    // already happened in onQueryTextChange.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // Names are lowercased and trimmed but the query is only lowercased: "an"
                    // matches "Diana ", while "an " does not. An empty query matches every name,
                    // so clearing the text restores the full list.
                    fliterList.clear();
                    for (AttendanceAllStudentData.StudentsBean note : students) {
                        if (note.getName().toLowerCase().trim().contains(query.toLowerCase())) {
                            fliterList.add(note);
                        }
                    }
                    if (searchAttendanceV2ListAdapter != null) {
                        searchAttendanceV2ListAdapter.notifyDataSetChanged();
                    }
                    return false;
                }
            });

            // Load the current month, from the 1st to the 31st
            String dateStr = Util.getDateFromMiliSec(System.currentTimeMillis() / 1000, "YYYY-MM");
            // The start and end strings share the year-month prefix and differ only in the day,
            // "-01T06:24Z" versus "-31T06:24Z".
            syncUpWithServer(batchId, dateStr+"-01T06:24Z",dateStr+"-31T06:24Z");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncUpWithServer(String batchId, String startDate, String endDate) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                // Rows of item_skeleton stand in for the list until the response arrives; on the
                // first load the adapter field is still null.
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(searchAttendanceV2ListAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                // The view model is scoped to this activity, so each date-filter request reuses
                // the same instance and calls init on it again before fetching.
                AttendanceViewModel attendanceViewModel = ViewModelProviders.of(this).get(AttendanceViewModel.class);
                attendanceViewModel.init();
                attendanceViewModel.getAllStudentAttendance(batchId, startDate, endDate).observe(this, attendanceData -> {
                    // Hidden before the result is checked, so the placeholder goes away on both
                    // success and failure.
                    skeletonScreen.hide();
                    // On a null or non-200 result both lists stay as they were, so the previous
                    // records remain on screen behind the error snackbar.
                    if (attendanceData != null && attendanceData.getCode() == 200) {
                        students.clear();
                        fliterList.clear();
                        // students is filled first because fliterList is copied from it.
                        students.addAll(attendanceData.getStudents());
                        fliterList.addAll(students);
                        setupAdapter(fliterList);
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                });
            } else {
                // Without a connection no request is made and the current list is left unchanged.
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupAdapter(List<AttendanceAllStudentData.StudentsBean> studentList) {
        try {
            // A null or empty list hides the search button as well as the list, so search cannot
            // be opened over an empty result, and the existing adapter is left in place.
            if (studentList != null && studentList.size() > 0) {
                imbSearch.setVisibility(View.VISIBLE);
                recycler_view.setVisibility(View.VISIBLE);
                txtnoStudent.setVisibility(View.GONE);
                // A fresh adapter is built on each successful load; the search listeners reach it
                // through the field, so they act on the latest one. Before the first successful
                // load the field is null and the search listeners skip the notify.
                searchAttendanceV2ListAdapter = new SearchAttendanceV2ListAdapter(Env.currentActivity, onClickListener, studentList);
                recycler_view.setAdapter(searchAttendanceV2ListAdapter);
            } else {
                imbSearch.setVisibility(View.GONE);
                recycler_view.setVisibility(View.GONE);
                txtnoStudent.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.imbSearch:
                // Swaps the back and search buttons for the SearchView; setIconified(false)
                // expands it and opens its text field, and onClose reverses the swap.
                imbBack.setVisibility(View.GONE);
                imbSearch.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                searchView.focusSearch(View.FOCUS_RIGHT);
                searchView.isEnabled();
                searchView.setIconified(false);
                break;
            case R.id.txtFilterDate:
                showPopupDateFilter();
                break;
        }
    }

    /**
     * Builds a full-screen dialog with start and end date fields whose Apply button re-runs the
     * server request for the chosen range.
     */
    private void showPopupDateFilter() {
        try {
            AlertDialog.Builder alerDialogBuilder = new AlertDialog.Builder(this);
            alerDialogBuilder.setTitle("");
            View v = getLayoutInflater().inflate(R.layout.pop_up_date_filter, null);
            alerDialogBuilder.setView(v);
            AlertDialog help_dialog = alerDialogBuilder.create();
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // The window only exists after create(), so its attributes are copied and widened to
            // fill the screen before show().
            layoutParams.copyFrom(help_dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            help_dialog.getWindow().setAttributes(layoutParams);
            help_dialog.show();
            MaterialButton btnApply = v.findViewById(R.id.btnApply);
            TextView txtStartDate = v.findViewById(R.id.txtStartDate);
            TextView txtEndDate = v.findViewById(R.id.txtEndDate);

            txtStartDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each field gets its own picker, which cannot go past today and writes the
                    // chosen date back into that field.
                    Util.showDatePickerMaxToday(txtStartDate);
                }
            });

            txtEndDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.showDatePickerMaxToday(txtEndDate);
                }
            });

            btnApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String startDate = txtStartDate.getText().toString().trim();
                    String endDate = txtEndDate.getText().toString().trim();
                    // "Select Date" is the text a field shows until a date is picked; either field
                    // still holding it (in any letter case) stops Apply and leaves the dialog
                    // open.
                    if (startDate.equalsIgnoreCase("Select Date")) {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.select_date), Env.currentActivity);
                        return;
                    }
                    if (endDate.equalsIgnoreCase("Select Date")) {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.select_date), Env.currentActivity);
                        return;
                    }
                    // Dismissed only once both dates are present, so a validation error keeps the
                    // dialog visible.
                    help_dialog.dismiss();

                    // Picked dates are day/month/year text and are rewritten into the same
                    // year-month-day, time and trailing Z form that init sends.
                    syncUpWithServer(batchId,
                            Util.parseDateFormat(startDate,"dd/MM/yyyy","yyyy-MM-dd'T'HH:mm'Z'"),
                            Util.parseDateFormat(endDate,"dd/MM/yyyy","yyyy-MM-dd'T'HH:mm'Z'"));
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
