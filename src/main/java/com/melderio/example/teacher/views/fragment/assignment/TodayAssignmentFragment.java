/*
 * Lists the teacher's assignments created today for the batch in Config.getSelectedBatchId().
 * onViewCreated runs init, which binds the views, sets the layout manager and starts
 * syncWithServer. That shows a skeleton, fetches the full assignment list through
 * AssignmentViewModel and, in its observer, hands the result or null to setupAdapter. setupAdapter
 * keeps only rows whose creation date matches today and then shows either the list or
 * txtNoAssignment. Row buttons call back into onClick, which opens the assignment or a delete
 * popup; a successful delete or a returning activity reloads through syncWithServer.
 */
package com.melderio.example.teacher.views.fragment.assignment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.adapter.assignment.TodayAssignmentTeacherAdaptor;
import com.melderio.example.teacher.dao.assignment.AssignmentListModel;
import com.melderio.example.teacher.dao.assignment.AssignmentResponse;
import com.melderio.example.teacher.model.AssignmentViewModel;
import com.melderio.example.teacher.views.activity.assignment.ViewPublishedAssignmentTeacherActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment class for showing today's assignment to teacher panel.
 */


public class TodayAssignmentFragment extends BaseFragment {
    /**
     * Set to this in init and passed to each adapter, so row clicks reach onClick.
     */
    private View.OnClickListener onClickListener;
    private LinearLayoutManager layoutManager;
    private RecyclerView recycler_view;
    private SkeletonScreen skeletonScreen;
    private CoordinatorLayout coordinatorLayout;
    private TextView txtNoAssignment;
    /**
     * Null before the first non-empty load; the skeleton wraps whatever adapter is current at sync
     * time.
     */
    private TodayAssignmentTeacherAdaptor todayAssignmentTeacherAdaptor = null;
    /**
     * Scroll state saved to a field rather than the Bundle, reapplied by setLayout while this
     * instance lives.
     */
    private Parcelable state = null;


    public TodayAssignmentFragment() {

    }

    /**
     * Uses the same layout as PreviousAssignmentFragment, relying on the same view ids.
     */
    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_today_assignment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // runOnUiThread runs init immediately on the main thread, otherwise posts it; the first
        // load starts from init.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });
    }

    /**
     * Views and the layout manager must be set before syncWithServer, since its observer writes to
     * them.
     */
    private void init(View view) {
        try {
            onClickListener = this;
            recycler_view = view.findViewById(R.id.recycler_view);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            txtNoAssignment = view.findViewById(R.id.txtNoAssignment);
            layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);
            syncWithServer();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /** Method to sync/load data from server for todays assignment*/
    private void syncWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)){
                // Placeholder rows stay until the observer hides them as its first step, whatever
                // the outcome.
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(todayAssignmentTeacherAdaptor)
                        .load(R.layout.item_skeleton)
                        .show();
                // Fragment-scoped, so every sync reuses one view model; init runs each time before
                // the fetch for the selected batch.
                AssignmentViewModel assignmentViewModel = ViewModelProviders.of(this).get(AssignmentViewModel.class);
                assignmentViewModel.init();
                assignmentViewModel.fetchAssignmentListFromApi(Config.getSelectedBatchId());
                assignmentViewModel.getAssignmentListFromAPI().observe(this, (AssignmentResponse assignmentResponse) -> {
                    skeletonScreen.hide();
                    try {
                        // A null response shows the generic server error and switches to the empty
                        // state.
                        if (assignmentResponse == null){
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                            setupAdapter(null);
                            return;
                        }
                        // When the code equals the view model's error code, the server's status
                        // text becomes the error message and the list empties.
                        if (assignmentResponse.getCode() == assignmentViewModel.getErrorCode()){
                            Util.showErrorSnackBar(coordinatorLayout, assignmentResponse.getStatus(), Env.currentActivity);
                            setupAdapter(null);
                            return;
                        }
                        setupAdapter(assignmentResponse.getAssignments());
                    }catch (Exception e){
                        // Failures while filtering leave the skeleton hidden and show the generic
                        // server error.
                        e.printStackTrace();
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                });
            }else {
                // Without internet only a toast appears and the current list is kept.
                Util.showNoInternetToast();
            }
        }catch (Exception e){
            // Removes the placeholder if a step after showing it threw.
            skeletonScreen.hide();
            e.printStackTrace();
        }
    }

    /** Once data synced with server. This method will find assignments from response created today.*/
    private void setupAdapter(List<AssignmentListModel> assignments) {
        try {
            // Null or empty input and a result with no row created today both hide the list and
            // show txtNoAssignment.
            if (assignments != null && assignments.size() > 0){
                List<AssignmentListModel> todayAssignments = new ArrayList<>();
                // Today as a yyyy-MM-dd string; matching is plain string equality against each
                // creation time reformatted to the same pattern.
                String currentDate = Util.getCurrentDate("yyyy-MM-dd");
                for (AssignmentListModel assignment : assignments){
                    // The creation time text in the ISO pattern with milliseconds and Z is
                    // reformatted to yyyy-MM-dd. It is kept only when that string equals today's,
                    // so rows from any other day, earlier or later, are dropped.
                    String date = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd", assignment.getCreatedAt());
                    if (date.equalsIgnoreCase(currentDate)){
                        todayAssignments.add(assignment);
                    }
                }
                if (todayAssignments.size() > 0){
                    txtNoAssignment.setVisibility(View.GONE);
                    recycler_view.setVisibility(View.VISIBLE);
                    // A new adapter per load holds only today's rows, with this fragment as its
                    // click listener.
                    todayAssignmentTeacherAdaptor = new TodayAssignmentTeacherAdaptor(Env.currentActivity, onClickListener, todayAssignments);
                    recycler_view.setAdapter(todayAssignmentTeacherAdaptor);
                    // Reapplies the saved scroll position once the new rows are set.
                    setLayout();
                }else{
                    recycler_view.setVisibility(View.GONE);
                    txtNoAssignment.setVisibility(View.VISIBLE);
                }
            }else{
                recycler_view.setVisibility(View.GONE);
                txtNoAssignment.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 1 or 2 with RESULT_OK reload; cancels and other codes leave the list
        // alone.
        if ((requestCode == 1 || requestCode == 2) && resultCode == Activity.RESULT_OK){
            syncWithServer();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Relies on init having created layoutManager; the state is kept in the field, not in
        // outState.
        state = layoutManager.onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is restored on the first resume, since state is still null.
        setLayout();
    }

    private void setLayout() {
        try {
            if (state != null){
                layoutManager.onRestoreInstanceState(state);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The switch compares against R.id values, which this lint check flags because ids are not
     * constants in library modules.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnView :
                // The adapter is expected to tag btnView with its row's model under the btnView
                // id.
                AssignmentListModel assignmentListModel = (AssignmentListModel) v.getTag(R.id.btnView);
                Intent i = new Intent(Env.currentActivity, ViewPublishedAssignmentTeacherActivity.class);
                i.putExtra("assignmentID", assignmentListModel.getId());
                i.putExtra("assignmentName", assignmentListModel.getName());
                // Launched from the host activity with request code 2, one of the codes
                // onActivityResult reloads on.
                getActivity().startActivityForResult(i, 2);
                break;
            case R.id.imbOption :
                // The option button's tag, keyed by its own id, carries the assignment id string
                // used for deletion.
                openMenuItem(v, (String) v.getTag(R.id.imbOption));
                break;
        }
    }


    /** Method to show option menu with clickable delete option for delete assignment.
     * @param assignmentID used to delete assignment by this identifier. */
    @SuppressLint("InflateParams")
    private void openMenuItem(View view, String assignmentID) {
        try {
            LayoutInflater inflater = (LayoutInflater) Env.currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // No parent is given, so the popup's WRAP_CONTENT sizes decide its layout.
            View popupView = inflater.inflate(R.layout.assignment_card_option_layout, null);
            final PopupWindow popWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Elevation is set only on API 21 and above, where PopupWindow.setElevation
                // exists.
                popWindow.setElevation(5.0f);
            }

            MaterialButton hideAssign = popupView.findViewById(R.id.mbDelete);
            hideAssign.setOnClickListener(v -> {
                if (Util.hasInternet(Env.currentActivity)){
                    Util.showProDialog(Env.currentActivity);
                    AssignmentViewModel assignmentViewModel;
                    // Activity-scoped, unlike the fragment-scoped instance in syncWithServer; the
                    // delete result is observed with the activity as owner.
                    assignmentViewModel = ViewModelProviders.of(getActivity()).get(AssignmentViewModel.class);
                    assignmentViewModel.callAPIToDeleteAssignment(assignmentID).observe(getActivity(), (GenericData genericData) -> {
                        // Success closes the popup, reloads and shows the server status; a null
                        // result shows the generic error and keeps the popup open.
                        if (genericData != null){
                            popWindow.dismiss();
                            syncWithServer();
                            Util.showSuccessSnackBar(coordinatorLayout, genericData.getStatus(), Env.currentActivity);
                        }else{
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                        }
                    });
                }else {
                    Util.showNoInternetToast();
                }
            });

            // Closing the popup window when the user clicks outside of the popup window
            popWindow.setOutsideTouchable(true);
            // Drops the popup below the tapped option button with zero offset; outside touches
            // dismiss it.
            popWindow.showAsDropDown(view, 0, 0, Gravity.START | Gravity.BOTTOM);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
