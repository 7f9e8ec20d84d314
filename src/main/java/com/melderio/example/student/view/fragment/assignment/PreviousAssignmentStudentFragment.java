/*
 * Lists the current batch's assignments whose end date falls before today. When the view exists,
 * init binds the views and calls syncWithServer. That method shows a skeleton placeholder, asks
 * AssignmentViewModelStudent for the list and observes the reply. Each reply goes to setupAdapter,
 * which filters by date and either fills the list or shows the empty message. The scroll position
 * is kept in a field when state is saved and put back on resume and after each new adapter.
 * Tapping a row's view button opens the assignment screen, and an OK result reloads the list.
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
import com.melderio.example.student.adapter.assignment.PreviousAssignmentStudentAdopter;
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

public class PreviousAssignmentStudentFragment extends BaseFragment {

    private View.OnClickListener onClickListener;
    private RecyclerView recycler_view;
    private LinearLayoutManager layoutManager;
    /**
     * Holds the layout manager's scroll state from onSaveInstanceState. It lives only in this
     * field and is not written to the Bundle, so it lasts only as long as this fragment instance.
     * It is null until the first save.
     */
    private Parcelable state = null;
    /**
     * Stays null until the first non-empty result. syncWithServer hands it to the skeleton, so
     * when a reload hides the placeholder, the previous list comes back.
     */
    private PreviousAssignmentStudentAdopter previousAssignmentStudentAdopter = null;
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
        // onViewCreated runs on the main thread, where runOnUiThread runs init at once, so the
        // views are bound before this method returns.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });
    }

    private void init(View view) {
        try {
            // The fragment itself is the row click listener given to each adapter, and onClick
            // below handles those clicks.
            onClickListener=this;

            // recyclerview setup
            recycler_view=view.findViewById(R.id.recycler_view);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            txtNoAssignment = view.findViewById(R.id.txtNoAssignment);

            layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);

            // Loading starts only after the layout manager is attached, because setupAdapter and
            // setLayout both use recycler_view and layoutManager.
            syncWithServer();

        } catch (Exception xcp) {
            xcp.printStackTrace();
        }
    }

    private void syncWithServer() {
        try {
            // With no connection nothing is requested: only a toast is shown, and the current list
            // and visibility stay as they are.
            if (Util.hasInternet(Env.currentActivity)) {
                // show Skeleton
                skeletonScreen = Skeleton.bind(recycler_view).adapter(previousAssignmentStudentAdopter).load(R.layout.item_skeleton).show();
                // The ViewModel is scoped to this fragment, so every reload reuses the same
                // instance and calls init and the fetch on it again.
                AssignmentViewModelStudent assignmentViewModel = ViewModelProviders.of(this).get(AssignmentViewModelStudent.class);
                assignmentViewModel.init();
                assignmentViewModel.fetchAssignmentListFromApi(Config.getSelectedBatchId());
                // The observer is tied to this fragment's lifecycle and runs for each value the
                // LiveData emits.
                assignmentViewModel.getAssignmentListFromAPI().observe(this, assignmentResponse -> {
                    // Hiding the skeleton puts back the adapter passed to it above, which is null
                    // on the first load, before setupAdapter sets a new one.
                    skeletonScreen.hide();
                    try {
                        if (assignmentResponse != null) {
                            // When the code equals the ViewModel's error code, the message from
                            // getStatus is shown and the list switches to the empty message.
                            if (assignmentResponse.getCode() == assignmentViewModel.getErrorCode()) {
                                Util.showErrorSnackBar(coordinatorLayout, assignmentResponse.getStatus(), Env.currentActivity);
                                setupAdapter(null);
                            } else {
                                setupAdapter(assignmentResponse.getAssignments());
                            }
                        } else {
                            // A null response shows the generic server error and switches to the
                            // empty message.
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                            setupAdapter(null);
                        }
                    } catch (Exception xcp) {
                        // Any exception while handling the reply shows the generic error only; the
                        // list and visibility are left as they were.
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
     * Null and empty input both lead to the empty message. A parse failure is caught and leaves
     * the views unchanged.
     */
    private void setupAdapter(List<AssignmentListModel> assignments) {
        try {
            if (assignments != null && assignments.size() > 0) {
                List<AssignmentListModel> localAssignments = new ArrayList<>();
                String deadLine = Util.getCurrentDate("yyyy-MM-dd");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // Parsing today's string back gives midnight at the start of today in the default
                // time zone, which is the value the end dates are compared against.
                Date currentDate = sdf.parse(deadLine);
                for (AssignmentListModel assignmentModel : assignments) {
                    // The end timestamp reformatted by Util to yyyy-MM-dd; it is used only for the
                    // string test below.
                    String endDate = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd", assignmentModel.getEndDate());
                    // sdf.parse reads only the leading yyyy-MM-dd of the ISO timestamp. An end
                    // date one day before today gives compareTo greater than zero, so that row is
                    // kept. A row ending today compares equal and is dropped, and the second test
                    // also drops any row whose reformatted end date equals today's string.
                    if (currentDate.compareTo(sdf.parse(assignmentModel.getEndDate())) > 0 && !endDate.equalsIgnoreCase(deadLine)) {
                        localAssignments.add(assignmentModel);
                    }
                }
                if (localAssignments.size() > 0) {
                    txtNoAssignment.setVisibility(View.GONE);
                    recycler_view.setVisibility(View.VISIBLE);
                    // A new adapter is built for every result, so the list holds only the latest
                    // filtered rows.
                    previousAssignmentStudentAdopter = new PreviousAssignmentStudentAdopter(Env.currentActivity, onClickListener, localAssignments);
                    recycler_view.setAdapter(previousAssignmentStudentAdopter);
                    setLayout();
                } else {
                    // Assignments arrived, but none ended before today.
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
        // Saving the position into the field lets setLayout restore it on resume.
        state = layoutManager.onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the saved position each time the fragment comes back to the front.
        setLayout();
    }

    private void setLayout() {
        try {
            // Does nothing until a position has been saved.
            if (state != null)
                layoutManager.onRestoreInstanceState(state);
        } catch (Exception xcp) {
            xcp.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Only a row's view button is handled; other clicks are ignored.
        if (view.getId() == R.id.btnView) {
            // The row's AssignmentListModel is read from the button's tag under the same id. Its
            // id and name go to ViewAssignmentStudentActivity as extras.
            AssignmentListModel assignmentModel = (AssignmentListModel) view.getTag(R.id.btnView);
            Intent viewAssignment = new Intent(Env.currentActivity, ViewAssignmentStudentActivity.class);
            viewAssignment.putExtra("assignmentID", assignmentModel.getId());
            viewAssignment.putExtra("assignmentName", assignmentModel.getName());
            // The screen is started through the host activity with request code 2, so the result
            // goes to that activity's onActivityResult. This fragment's method runs only if the
            // activity passes the result on.
            getActivity().startActivityForResult(viewAssignment, 2);
            Util.startAct(Env.currentActivity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1 or 2 reloads the list; cancelled results and other
        // codes change nothing.
        if ((requestCode == 1 || requestCode == 2) && resultCode == Activity.RESULT_OK) {
            syncWithServer();
        }
    }
}
