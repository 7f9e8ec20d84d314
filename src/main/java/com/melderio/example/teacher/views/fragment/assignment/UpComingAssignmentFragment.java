/*
 * Shows the selected batch's assignments whose end date falls after today, and lets the teacher
 * open or delete one. Once the view exists, init binds the list and calls syncWithServer. That
 * shows a skeleton and asks AssignmentViewModel for the batch's list; each response hides the
 * skeleton and hands the assignments to setupAdapter, which filters them by date. The fragment is
 * passed to the adapter as its click listener, so list taps reach onClick. The view button opens
 * the published assignment screen, and the option button opens a popup whose delete call reloads
 * the list. Scroll position lives in the state field and setLayout reapplies it.
 */
package com.melderio.example.teacher.views.fragment.assignment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.adapter.assignment.UpComingAssignmentTeacherAdopter;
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

public class UpComingAssignmentFragment extends BaseFragment {

    private RecyclerView recycler_view;
    private TextView txtNoAssignment;
    private CoordinatorLayout coordinatorLayout;
    private UpComingAssignmentTeacherAdopter upComingAssignmentTeacherAdopter;
    private View.OnClickListener onClickListener;

    private LinearLayoutManager layoutManager;
    /**
     * Holds the layout manager state saved in onSaveInstanceState. It is a plain field and is
     * never written to the Bundle, so it lasts only as long as this fragment instance.
     */
    private Parcelable state = null;
    /**
     * Bound afresh on every syncWithServer call, and hidden by the observer when a response
     * arrives.
     */
    private SkeletonScreen skeletonScreen;


    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_today_assignment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated already runs on the main thread, so runOnUiThread calls init at once,
        // before this method returns.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncWithServer() {
        try {
            // Without a connection only a toast is shown, and the list and empty text keep their
            // current visibility.
            if (Util.hasInternet(Env.currentActivity)) {
                // The skeleton wraps the adapter from the previous load, if any, and stays up
                // until the observer below fires.
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(upComingAssignmentTeacherAdopter)
                        .load(R.layout.item_skeleton)
                        .show();
                // The view model is scoped to this fragment, so repeated calls get the same
                // instance and the same LiveData.
                AssignmentViewModel assignmentViewModel = ViewModelProviders.of(this).get(AssignmentViewModel.class);
                assignmentViewModel.init();
                assignmentViewModel.fetchAssignmentListFromApi(Config.getSelectedBatchId());
                assignmentViewModel.getAssignmentListFromAPI().observe(this, new Observer<AssignmentResponse>() {
                    @Override
                    public void onChanged(@Nullable AssignmentResponse loginStudent) {
                        skeletonScreen.hide();
                        try {
                            // A null response counts as a server failure: a generic error snackbar
                            // is shown, and setupAdapter(null) switches to the empty text.
                            if (loginStudent == null) {
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                                setupAdapter(null);
                                return;
                            } else if (loginStudent.getCode() == assignmentViewModel.getErrorCode()) {
                                Util.showErrorSnackBar(coordinatorLayout, loginStudent.getStatus(), Env.currentActivity);
                                setupAdapter(null);
                                return;
                            }
                            setupAdapter(loginStudent.getAssignments());
                        } catch (Exception e) {
                            e.printStackTrace();
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                        }
                    }
                });
            } else {
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only items whose end date is strictly after today; an item ending today is not
     * upcoming. For example, with today 2024-05-10, an item ending 2024-05-11 is kept and one
     * ending 2024-05-10 is dropped. A null or empty list, or no item passing the filter, shows
     * the empty text instead.
     */
    private void setupAdapter(List<AssignmentListModel> dataList) {
        try {
            if (dataList != null && dataList.size() > 0) {
                List<AssignmentListModel> upcoming = new ArrayList<>();
                String todayDate = Util.getTodayDate();
                // Both dates use this pattern. DateFormat.parse(String) stops after the matched
                // prefix, so a value with a time part after the date still parses, as midnight
                // local time of that day.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date d1 = dateFormat.parse(todayDate);
                for (AssignmentListModel assignmentListModel : dataList) {
                    String date = assignmentListModel.getEndDate();
                    // A null or unparsable end date throws here. The catch below then drops the
                    // whole list, and the visibility of both views stays as it was.
                    Date d2 = dateFormat.parse(date);
                    // compareTo is negative only when today is earlier than the end date, which
                    // gives the strict after-today rule.
                    if (d1.compareTo(d2) < 0) {
                        upcoming.add(assignmentListModel);
                    }
                }
                if (upcoming.size() > 0) {
                    txtNoAssignment.setVisibility(View.GONE);
                    recycler_view.setVisibility(View.VISIBLE);
                    // A new adapter is built on every load rather than updating the old one, and
                    // the skeleton binds to it on the next sync.
                    upComingAssignmentTeacherAdopter = new UpComingAssignmentTeacherAdopter(Env.currentActivity, onClickListener, upcoming);
                    recycler_view.setAdapter(upComingAssignmentTeacherAdopter);
                    // This restores the saved scroll position once the new adapter's rows are in
                    // place.
                    setLayout();
                    return;
                }
            }
            // Reached for a null or empty input, and when no item passes the date filter.
            recycler_view.setVisibility(View.GONE);
            txtNoAssignment.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 is used by onClick in this class, and a reload happens only when the
        // result is RESULT_OK.
        if (requestCode == 1 || requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                syncWithServer();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super so the Bundle is written first; this only snapshots the scroll state
        // into the field.
        state = layoutManager.onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the last saved scroll state each time the fragment resumes, even before any
        // data has loaded.
        setLayout();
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
        switch (v.getId()) {
            case R.id.btnView:
                // The adapter is expected to store the row's AssignmentListModel as a tag under
                // R.id.btnView. The started screen receives its id and name.
                AssignmentListModel assignmentListModel = (AssignmentListModel) v.getTag(R.id.btnView);
                Intent intent = new Intent(Env.currentActivity, ViewPublishedAssignmentTeacherActivity.class);
                intent.putExtra("assignmentID", assignmentListModel.getId());
                intent.putExtra("assignmentName", assignmentListModel.getName());
                getActivity().startActivityForResult(intent, 2);
                break;
            case R.id.imbOption:
                // For the option button, the tag under R.id.imbOption must be the assignment id as
                // a String, because the cast fails otherwise.
                openMenuItem(v, (String) v.getTag(R.id.imbOption));
                break;
        }
    }


    private void openMenuItem(View v, String assignmentID) {
        try {
            LayoutInflater inflater = (LayoutInflater) Env.currentActivity.getSystemService(Env.currentActivity.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.assignment_card_option_layout, null);
            final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setElevation exists only from API 21, so older devices show the popup without a
            // shadow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                popupWindow.setElevation(5.0f);
            }
            MaterialButton btnDelete = (MaterialButton) popupView.findViewById(R.id.mbDelete);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Util.hasInternet(Env.currentActivity)) {
                        Util.showProDialog(Env.currentActivity);
                        // Unlike syncWithServer, this view model is scoped to the activity, so it
                        // is shared with anything else the activity hosts.
                        AssignmentViewModel assignmentViewModel = ViewModelProviders.of(getActivity()).get(AssignmentViewModel.class);
                        assignmentViewModel.callAPIToDeleteAssignment(assignmentID).observe(getActivity(), new Observer<GenericData>() {
                            @Override
                            public void onChanged(GenericData data) {
                                // On success the popup closes, the list reloads, and the server's
                                // status text is shown. A null result leaves the popup open.
                                if (data != null) {
                                    popupWindow.dismiss();
                                    syncWithServer();
                                    Util.showSuccessSnackBar(coordinatorLayout, data.getStatus(), Env.currentActivity);
                                } else {
                                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                                }
                            }
                        });
                    } else {
                        Util.showNoInternetToast();
                    }
                }
            });
            // Closes the popup window when touch outside of it - when looses focus
            popupWindow.setOutsideTouchable(true);
            // The popup is anchored below the tapped option button with no offset and aligned to
            // its start edge.
            popupWindow.showAsDropDown(v, 0, 0, Gravity.START | Gravity.BOTTOM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
