/*
 * Lists the current batch's assignments that were created today. init binds the views, then
 * syncWithServer shows a skeleton placeholder while AssignmentViewModelStudent fetches the list
 * for the selected batch. The observed reply goes to setupAdapter, which compares each creation
 * date with today's date as text and shows the matches or the empty message. The scroll state is
 * kept in a field and reapplied on resume and after each new adapter. The view button of a row
 * opens the assignment screen, and an OK result reloads the list.
 */
package com.melderio.example.student.view.fragment.assignment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.student.adapter.assignment.TodayAssignmentStudentAdaptor;
import com.melderio.example.student.model.AssignmentViewModelStudent;
import com.melderio.example.student.view.activity.assignment.ViewAssignmentStudentActivity;
import com.melderio.example.teacher.dao.assignment.AssignmentListModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;

import java.util.ArrayList;
import java.util.List;

public class TodayAssignmentStudentFragment extends BaseFragment {

    private View.OnClickListener onClickListener;
    private RecyclerView recycler_view;
    private LinearLayoutManager layoutManager;
    /**
     * Holds the layout manager's scroll state, taken in onSaveInstanceState. It is kept only in
     * this field, not in the Bundle, and is null before the first save.
     */
    private Parcelable state = null;
    /**
     * Null until a non-empty result arrives. It is passed to the skeleton, so hiding the
     * placeholder on a reload shows the previous list again.
     */
    private TodayAssignmentStudentAdaptor todayAssignmentStudentAdaptor = null;
    private CoordinatorLayout coordinatorLayout;
    private SkeletonScreen skeletonScreen;
    private TextView txtNoAssignment;

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_today_assignment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called on the main thread, so runOnUiThread runs init before onViewCreated returns.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });
    }

    private void init(View view) {
        try {
            // This fragment is the click listener for every row of the adapter; see onClick.
            onClickListener=this;

            // recyclerview setup
            recycler_view=view.findViewById(R.id.recycler_view);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            txtNoAssignment = view.findViewById(R.id.txtNoAssignment);

            layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);

            // The layout manager is set first because setupAdapter and setLayout rely on it.
            syncWithServer();

        } catch (Exception xcp) {
            xcp.printStackTrace();
        }
    }

    private void syncWithServer() {
        try {
            // Offline, only a toast appears; nothing is fetched and the shown list is kept.
            if (Util.hasInternet(Env.currentActivity)) {
                skeletonScreen = Skeleton.bind(recycler_view).adapter(todayAssignmentStudentAdaptor).load(R.layout.item_skeleton).show();
                // The ViewModel is scoped to the fragment, so reloads call init and fetch again on
                // the same instance.
                AssignmentViewModelStudent assignmentViewModel = ViewModelProviders.of(this).get(AssignmentViewModelStudent.class);
                assignmentViewModel.init();
                assignmentViewModel.fetchAssignmentListFromApi(Config.getSelectedBatchId());
                assignmentViewModel.getAssignmentListFromAPI().observe(this, assignmentResponse -> {
                    // The skeleton is hidden on every reply before anything else, so it never
                    // stays up after a response, even an error.
                    skeletonScreen.hide();
                    try {
                        if (assignmentResponse != null) {
                            // An error code from the ViewModel shows the server's status text and
                            // then the empty message.
                            if (assignmentResponse.getCode() == assignmentViewModel.getErrorCode()) {
                                Util.showErrorSnackBar(coordinatorLayout, assignmentResponse.getStatus(), Env.currentActivity);
                                setupAdapter(null);
                            } else {
                                setupAdapter(assignmentResponse.getAssignments());
                            }
                        } else {
                            // A null reply is treated as a server failure, with the generic
                            // message and the empty state.
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                            setupAdapter(null);
                        }
                    } catch (Exception xcp) {
                        // Failures while handling a reply show the generic error and leave the
                        // list as it was.
                        xcp.printStackTrace();
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                });
            } else {
                Util.showNoInternetToast();
            }
        } catch (Exception xcp) {
            xcp.printStackTrace();
        }
    }

    /**
     * Null or empty input shows the empty message. An exception from the date helpers is caught
     * and leaves the views unchanged.
     */
    private void setupAdapter(List<AssignmentListModel> assignments) {
        try {
            if (assignments != null && assignments.size() > 0) {
                List<AssignmentListModel> localAssignments = new ArrayList<>();
                // Today's date as yyyy-MM-dd text; it is compared as a string, not parsed.
                String deadLine = Util.getCurrentDate("yyyy-MM-dd");
                for (AssignmentListModel assignmentModel : assignments) {
                    // The creation timestamp is reformatted to yyyy-MM-dd; the end date plays no
                    // part in this filter.
                    String assignmentCreatedAt = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd", assignmentModel.getCreatedAt());
                    // A row created yesterday yields yesterday's string, which differs from
                    // today's, so the row is skipped. Only exact matches are kept.
                    if (assignmentCreatedAt.equalsIgnoreCase(deadLine)) {
                        localAssignments.add(assignmentModel);
                    }
                }
                if (localAssignments.size() > 0) {
                    txtNoAssignment.setVisibility(View.GONE);
                    recycler_view.setVisibility(View.VISIBLE);
                    // A fresh adapter is made for each result, replacing whatever list was shown.
                    todayAssignmentStudentAdaptor = new TodayAssignmentStudentAdaptor(Env.currentActivity, onClickListener, localAssignments);
                    recycler_view.setAdapter(todayAssignmentStudentAdaptor);
                    // Reapplies the saved scroll position to the new list.
                    setLayout();
                } else {
                    recycler_view.setVisibility(View.GONE);
                    // Assignments arrived, but none were created today.
                    txtNoAssignment.setVisibility(View.VISIBLE);
                }
            } else {
                recycler_view.setVisibility(View.GONE);
                txtNoAssignment.setVisibility(View.VISIBLE);
            }
        } catch (Exception xcp) {
            xcp.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the scroll state in the field so setLayout can restore it later.
        state = layoutManager.onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the saved position each time the fragment resumes.
        setLayout();
    }

    private void setLayout() {
        try {
            // Skipped while no position has been saved.
            if (state != null)
                layoutManager.onRestoreInstanceState(state);
        } catch (Exception xcp) {
            xcp.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnView) {
            // The clicked button's tag under R.id.btnView must hold the row's AssignmentListModel,
            // whose id and name are sent as extras.
            AssignmentListModel assignmentModel = (AssignmentListModel) view.getTag(R.id.btnView);
            Intent viewAssignment = new Intent(Env.currentActivity, ViewAssignmentStudentActivity.class);
            viewAssignment.putExtra("assignmentID", assignmentModel.getId());
            viewAssignment.putExtra("assignmentName", assignmentModel.getName());
            // Started from the host activity with request code 2, so the result arrives at that
            // activity first. This fragment sees it only if the activity forwards it.
            getActivity().startActivityForResult(viewAssignment, 2);
            Util.startAct(Env.currentActivity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only on RESULT_OK with request code 1 or 2; anything else is ignored.
        if ((requestCode == 1 || requestCode == 2) && resultCode == Activity.RESULT_OK) {
            syncWithServer();
        }
    }
}
