/*
 * Lists the current batch's assignments whose end date is after today. init binds the views and
 * starts syncWithServer, which shows a skeleton placeholder, asks AssignmentViewModelStudent for
 * the selected batch's list and observes the reply. setupAdapter parses each end date and today's
 * date at day precision and keeps the later ones, then shows them or the empty message. The list's
 * scroll state is stored in a field and reapplied on resume and after each new adapter. The row's
 * view button opens the assignment screen, and an OK result triggers a reload.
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
import com.melderio.example.student.adapter.assignment.UpComingAssignmentStudentAdopter;
import com.melderio.example.student.model.AssignmentViewModelStudent;
import com.melderio.example.student.view.activity.assignment.ViewAssignmentStudentActivity;
import com.melderio.example.teacher.dao.assignment.AssignmentListModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UpComingAssignmentStudentFragment extends BaseFragment {

    private View.OnClickListener onClickListener;
    private RecyclerView recycler_view;
    private LinearLayoutManager layoutManager;
    /**
     * The layout manager's scroll state from onSaveInstanceState. It is held only here, not in the
     * Bundle, and is null before the first save.
     */
    private Parcelable state = null;
    /**
     * Starts null and is replaced by each non-empty result. syncWithServer gives it to the
     * skeleton, so hiding the placeholder restores the last list.
     */
    private UpComingAssignmentStudentAdopter upComingAssignmentStudentAdopter;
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
        // onViewCreated runs on the main thread, so runOnUiThread executes init at once.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });
    }

    private void init(View view) {
        try {
            // The fragment serves as every row's click listener through the adapter; onClick
            // handles those clicks.
            onClickListener=this;

            // recyclerview setup
            recycler_view=view.findViewById(R.id.recycler_view);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            txtNoAssignment = view.findViewById(R.id.txtNoAssignment);

            layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);

            // Fetching begins only after recycler_view and layoutManager are set, as both are used
            // when results arrive.
            syncWithServer();

        } catch (Exception xcp) {
            xcp.printStackTrace();
        }
    }

    private void syncWithServer() {
        try {
            // With no connection nothing is fetched; a toast is shown and the current list stays.
            if (Util.hasInternet(Env.currentActivity)) {
                // show Skeleton
                skeletonScreen = Skeleton.bind(recycler_view).adapter(upComingAssignmentStudentAdopter).load(R.layout.item_skeleton).show();
                // The ViewModel belongs to this fragment's scope, so a reload reuses it and
                // repeats init and the fetch.
                AssignmentViewModelStudent assignmentViewModel = ViewModelProviders.of(this).get(AssignmentViewModelStudent.class);
                assignmentViewModel.init();
                assignmentViewModel.fetchAssignmentListFromApi(Config.getSelectedBatchId());
                assignmentViewModel.getAssignmentListFromAPI().observe(this, assignmentResponse -> {
                    // The placeholder is hidden before the reply is inspected, so it disappears on
                    // success and failure alike.
                    skeletonScreen.hide();
                    try {
                        if (assignmentResponse != null) {
                            // A reply carrying the ViewModel's error code shows its status text,
                            // then the empty message.
                            if (assignmentResponse.getCode() == assignmentViewModel.getErrorCode()) {
                                Util.showErrorSnackBar(coordinatorLayout, assignmentResponse.getStatus(), Env.currentActivity);
                                setupAdapter(null);
                            } else {
                                setupAdapter(assignmentResponse.getAssignments());
                            }
                        } else {
                            // A null reply shows the generic server error and the empty message.
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                            setupAdapter(null);
                        }
                    } catch (Exception xcp) {
                        // An exception while handling the reply shows only the generic error; the
                        // views keep their previous state.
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
     * Null or empty input shows the empty message. An exception, such as from parsing, is caught
     * and leaves the views as they were.
     */
    private void setupAdapter(List<AssignmentListModel> assignments) {
        try {
            if (assignments != null && assignments.size() > 0) {
                List<AssignmentListModel> localAssignments = new ArrayList<>();
                // Util.getTodayDate must return text starting in yyyy-MM-dd form, since it is
                // parsed with that pattern below. Otherwise parse throws and the catch leaves the
                // views unchanged.
                String deadLine = Util.getTodayDate();
                // The yyyy-MM-dd pattern parses the leading date of an ISO timestamp and ignores
                // the rest, so the time and zone of the end date are dropped.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // This gives midnight at the start of today in the default time zone, the value
                // each end date is compared against.
                Date currentDate = sdf.parse(deadLine);
                for (AssignmentListModel assignmentModel : assignments) {
                    // Keeps only assignments whose end date parses to a day after today; one
                    // ending today compares as equal and is left out.
                    if (currentDate.compareTo(sdf.parse(assignmentModel.getEndDate())) < 0) {
                        localAssignments.add(assignmentModel);
                    }
                }
                // Assignments that all ended today or earlier lead to the empty message, the same
                // as no assignments at all.
                if (localAssignments.size() > 0) {
                    txtNoAssignment.setVisibility(View.GONE);
                    recycler_view.setVisibility(View.VISIBLE);
                    // A new adapter per result means the list always shows exactly the latest
                    // filtered rows.
                    upComingAssignmentStudentAdopter = new UpComingAssignmentStudentAdopter(Env.currentActivity, onClickListener, localAssignments);
                    recycler_view.setAdapter(upComingAssignmentStudentAdopter);
                    // Reapplies any saved scroll position to the new list.
                    setLayout();
                } else {
                    recycler_view.setVisibility(View.GONE);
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
        // Stores the scroll state in the field so setLayout can restore it.
        state = layoutManager.onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the saved position each time the fragment is resumed.
        setLayout();
    }

    private void setLayout() {
        try {
            // Has no effect until a position has been saved.
            if (state != null)
                layoutManager.onRestoreInstanceState(state);
        } catch (Exception xcp) {
            xcp.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnView) {
            // Reads the row's AssignmentListModel from the button's tag under the same id; its id
            // and name are sent to the assignment screen.
            AssignmentListModel assignmentModel = (AssignmentListModel) view.getTag(R.id.btnView);
            Intent viewAssignment = new Intent(Env.currentActivity, ViewAssignmentStudentActivity.class);
            viewAssignment.putExtra("assignmentID", assignmentModel.getId());
            viewAssignment.putExtra("assignmentName", assignmentModel.getName());
            // Launched through the host activity with request code 2, so the result is delivered
            // to that activity. This fragment's onActivityResult runs only if the activity
            // forwards it.
            getActivity().startActivityForResult(viewAssignment, 2);
            Util.startAct(Env.currentActivity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 1 or 2 refetches the list; other results are ignored.
        if ((requestCode == 1 || requestCode == 2) && resultCode == Activity.RESULT_OK) {
            syncWithServer();
        }
    }
}
