/*
 * Lists a teacher's assignments whose end date lies before today, for the batch in
 * Config.getSelectedBatchId(). onViewCreated runs init, which binds the views, sets the layout
 * manager and calls syncWithServer. That shows a skeleton placeholder, asks AssignmentViewModel
 * for the list and, in its observer, passes the assignments or null to setupAdapter. setupAdapter
 * filters by end date and either installs a new adapter or shows txtNoAssignment. The fragment is
 * the click listener for row buttons, and a delete in the option popup reloads the list; the
 * scroll position is reapplied after each adapter swap and on resume.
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
import com.melderio.example.teacher.adapter.assignment.PreviousAssignmentTeacherAdopter;
import com.melderio.example.teacher.dao.assignment.AssignmentListModel;
import com.melderio.example.teacher.dao.assignment.AssignmentResponse;
import com.melderio.example.teacher.model.AssignmentViewModel;
import com.melderio.example.teacher.views.activity.assignment.ViewPublishedAssignmentTeacherActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fragment class for showing yesterday & old assignment to teacher panel.
 * */

public class PreviousAssignmentFragment extends BaseFragment {
    /**
     * Set to this in init and handed to each adapter, so row button clicks arrive in onClick.
     */
    private View.OnClickListener onClickListener;
    private LinearLayoutManager layoutManager;
    private RecyclerView recycler_view;
    private SkeletonScreen skeletonScreen;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Null until the first non-empty result; the skeleton binds to whichever adapter is current,
     * so the first load passes null.
     */
    private PreviousAssignmentTeacherAdopter previousAssignmentTeacherAdopter = null;
    /**
     * Scroll state kept in a field, not the Bundle, so it is reapplied only within this fragment
     * instance.
     */
    private Parcelable state = null;
    private TextView txtNoAssignment;


    public PreviousAssignmentFragment() {

    }

    /**
     * Shares its layout with TodayAssignmentFragment, so both rely on the recycler_view,
     * coordinatorLayout and txtNoAssignment ids.
     */
    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_today_assignment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init, and with it the first load, runs once the view exists; runOnUiThread runs it at
        // once when already on the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each case reads data from the button's tag stored under the button's own id, which the
        // row adapter is expected to set.
        switch (v.getId()){
            case R.id.btnView :
                AssignmentListModel assignmentListModel = (AssignmentListModel) v.getTag(R.id.btnView);
                Intent i = new Intent(Env.currentActivity, ViewPublishedAssignmentTeacherActivity.class);
                i.putExtra("assignmentID", assignmentListModel.getId());
                i.putExtra("assignmentName", assignmentListModel.getName());
                // Started from the host activity with request code 2; onActivityResult below
                // reloads the list for codes 1 or 2 with RESULT_OK.
                getActivity().startActivityForResult(i, 2);
                break;
            case R.id.imbOption :
                openMenuItem(v, (String) v.getTag(R.id.imbOption));
                break;
        }
    }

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


    private void syncWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)){
                // Placeholder rows cover the list until the observer fires; the observer hides
                // them first, so every outcome removes them.
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(previousAssignmentTeacherAdopter)
                        .load(R.layout.item_skeleton)
                        .show();
                // Scoped to this fragment, so repeated syncs reuse one view model instance; init
                // is called on every sync before the fetch.
                AssignmentViewModel assignmentViewModel = ViewModelProviders.of(this).get(AssignmentViewModel.class);
                assignmentViewModel.init();
                assignmentViewModel.fetchAssignmentListFromApi(Config.getSelectedBatchId());
                assignmentViewModel.getAssignmentListFromAPI().observe(this, (AssignmentResponse assignmentResponse) -> {
                    skeletonScreen.hide();
                    try {
                        // A null response shows the generic server error and falls through to the
                        // empty state via setupAdapter(null).
                        if (assignmentResponse == null){
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                            setupAdapter(null);
                            return;
                        }
                        // A response carrying the view model's error code shows the server's own
                        // status text as the error instead of the generic message.
                        if (assignmentResponse.getCode() == assignmentViewModel.getErrorCode()){
                            Util.showErrorSnackBar(coordinatorLayout, assignmentResponse.getStatus(), Env.currentActivity);
                            setupAdapter(null);
                            return;
                        }
                        setupAdapter(assignmentResponse.getAssignments());
                    }catch (Exception e){
                        // Any exception while filtering or drawing leaves the skeleton hidden and
                        // shows the generic server error.
                        e.printStackTrace();
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                });
            }else {
                // Without internet no skeleton is shown and the current list stays as it was.
                Util.showNoInternetToast();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setupAdapter(List<AssignmentListModel> assignments) {
        try {
            // Null input, an empty list and a list with no past assignments all end in the same
            // state: list hidden, txtNoAssignment shown.
            if (assignments != null && assignments.size() > 0){
                List<AssignmentListModel> previousAssignments = new ArrayList<>();
                // Today is formatted to a string and parsed back, giving a Date at midnight of
                // today in the default time zone to compare against.
                String currentDate = Util.getCurrentDate("yyyy-MM-dd");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date currentAssignDate = simpleDateFormat.parse(currentDate);
                for (AssignmentListModel assignment : assignments){
                    // Reformatted end date string, used only for the equality check below.
                    String date = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd", assignment.getEndDate());
                    // DateFormat.parse reads only the leading yyyy-MM-dd part of the end date and
                    // ignores the rest, so the time is dropped and the result is midnight of the
                    // end day.
                    Date assignDate2 = simpleDateFormat.parse(assignment.getEndDate());
                    // Keeps only end days strictly before today: an assignment ending today parses
                    // to the same midnight, compareTo gives 0 and it is skipped. One ending the
                    // day before gives a positive value and is kept if its reformatted date also
                    // differs from today's string.
                    if (currentAssignDate.compareTo(assignDate2) > 0){
                        // Date1 is after date2
                        if (!date.equalsIgnoreCase(currentDate)){
                            previousAssignments.add(assignment);
                        }
                    }
                }
                if (previousAssignments.size() > 0){
                    txtNoAssignment.setVisibility(View.GONE);
                    recycler_view.setVisibility(View.VISIBLE);
                    // A new adapter per load holds only the past assignments and uses this
                    // fragment as its click listener.
                    previousAssignmentTeacherAdopter = new PreviousAssignmentTeacherAdopter(Env.currentActivity, onClickListener, previousAssignments);
                    recycler_view.setAdapter(previousAssignmentTeacherAdopter);
                    setLayout();
                }else{
                    recycler_view.setVisibility(View.GONE);
                    txtNoAssignment.setVisibility(View.VISIBLE);
                }
            }else{
                recycler_view.setVisibility(View.GONE);
                txtNoAssignment.setVisibility(View.VISIBLE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result, including a cancel, leaves the list unchanged.
        if ((requestCode == 1 || requestCode == 2) && resultCode == Activity.RESULT_OK){
            syncWithServer();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Assumes init has already set layoutManager; the state goes to the field, not to
        // outState.
        state = layoutManager.onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume state is still null, so nothing is restored.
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

    private void openMenuItem(View view, String assignmentID) {
        try {
            // Inflated with no parent, hence the suppressed lint, so the WRAP_CONTENT sizes given
            // to the PopupWindow decide its size.
            LayoutInflater inflater = (LayoutInflater) Env.currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams")
            View popupView = inflater.inflate(R.layout.assignment_card_option_layout, null);
            final PopupWindow popWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setElevation exists only from API 21, so older devices show the popup flat.
                popWindow.setElevation(5.0f);
            }

            MaterialButton hideAssign = popupView.findViewById(R.id.mbDelete);
            hideAssign.setOnClickListener(v -> {
                if (Util.hasInternet(Env.currentActivity)){
                    Util.showProDialog(Env.currentActivity);
                    AssignmentViewModel assignmentViewModel;
                    // Scoped to the activity rather than the fragment, so the delete uses a
                    // different view model instance from syncWithServer, and its LiveData is
                    // observed with the activity as owner.
                    assignmentViewModel = ViewModelProviders.of(getActivity()).get(AssignmentViewModel.class);
                    assignmentViewModel.callAPIToDeleteAssignment(assignmentID).observe(getActivity(), (GenericData genericData) -> {
                        // A non-null result closes the popup, reloads the list and shows the
                        // server status as success; null shows the generic error and leaves the
                        // popup open.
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
            // Anchored below the tapped option button with zero offset and START|BOTTOM gravity;
            // outside touches set above close it.
            popWindow.showAsDropDown(view, 0, 0, Gravity.START | Gravity.BOTTOM);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
