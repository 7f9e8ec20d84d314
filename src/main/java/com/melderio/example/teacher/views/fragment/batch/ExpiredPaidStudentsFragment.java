/*
 * Shows a batch's students whose first subscription has already expired, and lets the teacher
 * narrow the list by chip and open per-student details. onCreateViewPost reads the batch from the
 * arguments, inflates the layout, runs init to wire views and the chip listener, shows a loading
 * skeleton and calls syncWithServer. The server response fills allList with the expired
 * enrollments and copies them into filterList, the list the adapter is built on. The chips rebuild
 * filterList in place from allList and notify the adapter. Tapping a row's details view opens a
 * dialog with each subscription month, and its chat button asks ChatViewModel for a conversation
 * before opening ChatTeacherActivity.
 */
package com.melderio.example.teacher.views.fragment.batch;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.adapter.batches.StudentPaidAdapter;
import com.melderio.example.teacher.dao.PaidSubStudentData;
import com.melderio.example.teacher.model.BatchViewModel;
import com.melderio.example.teacher.model.ChatViewModel;
import com.melderio.example.teacher.views.activity.chat.ChatTeacherActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.List;

public class ExpiredPaidStudentsFragment extends BaseFragment {
    private String jwtPass = "";
    private View.OnClickListener onClickListener;
    private RecyclerView recycler_view;
    private StudentPaidAdapter studentPaidAdapter;
    private CoordinatorLayout coordinatorLayout;
    /**
     * allList keeps every expired enrollment from the last load; filterList is the list the
     * adapter is built on, so the chip filters refill it in place instead of replacing it.
     */
    private List<PaidSubStudentData.EnrollmentsBean> allList = new ArrayList<>(), filterList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    /**
     * Scroll state of the layout manager, captured in onSaveInstanceState and re-applied by
     * setLayout.
     */
    private Parcelable state = null;
    private TextView txtNoLiveClass;
    private Chip chipAdded, chipPaid;
    private String batch_id = "", batch_name = "";

    private SkeletonScreen skeletonScreen;

    public ExpiredPaidStudentsFragment() {
    }

    /**
     * The batch id and name are also kept in the fragment's arguments, so a fragment the system
     * recreates through the no-argument constructor gets them back.
     */
    public ExpiredPaidStudentsFragment(String batch_id, String batch_name) {
        this.batch_id = batch_id;
        this.batch_name = batch_name;
        Bundle arguments = new Bundle();
        arguments.putString("batch_id", batch_id);
        arguments.putString("batch_name", batch_name);
        setArguments(arguments);
    }

    @Override
    public View onCreateViewPost(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Arguments win over the fields, and the field values are the fallback when a key is
        // missing.
        if (getArguments() != null) {
            batch_id = getArguments().getString("batch_id", batch_id);
            batch_name = getArguments().getString("batch_name", batch_name);
        }

        View view = inflater.inflate(R.layout.fragment_paid_student, container, false);

        // When this runs on the main thread the Runnable runs at once, so recycler_view and the
        // other views are set before the skeleton below binds to recycler_view.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                init(view);

            }
        });

        // studentPaidAdapter is still null on a first load, so the skeleton is bound without a real
        // adapter until setupAdapter installs one.
        skeletonScreen = Skeleton.bind(recycler_view)
                .adapter(studentPaidAdapter)
                .load(R.layout.item_skeleton)
                .show();

        syncWithServer();
        return view;
    }

    private void syncWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                // The observer below is tied to this fragment's lifecycle, so results are
                // delivered on the main thread only while the fragment is active.
                BatchViewModel batchViewModel = ViewModelProviders.of(this).get(BatchViewModel.class);
                batchViewModel.init();

                batchViewModel.getPaidSubStudents(batch_id).observe(this, studentResponse -> {
                    skeletonScreen.hide();
                    if (studentResponse != null && studentResponse.getEnrollments() != null) {
                        allList.clear();
                        filterList.clear();

                        // only subscriptions whose validity has already passed are listed
                        for (PaidSubStudentData.EnrollmentsBean bean : studentResponse.getEnrollments()) {
                            // Expiry is judged by the first subscription alone, parsed with the
                            // given UTC timestamp pattern.
                            long validTill = Util.convertDateTimeToMilliSeconds(bean.getSub().get(0).getValid_till(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                            // An enrollment whose validity ends at exactly this millisecond still
                            // counts as active and is left out.
                            long now = System.currentTimeMillis();
                            if (validTill < now) {
                                // Marking the enrollment inactive makes the details dialog label
                                // every month of it as Expired.
                                bean.setActive(false);
                                allList.add(bean);
                            }
                        }

                        // The list starts unfiltered, matching the state before any chip is
                        // picked.
                        filterList.addAll(allList);

                        setupAdapter(filterList);

                    } else {
                        // A null response or a null enrollment list shows the empty message
                        // instead of the list.
                        recycler_view.setVisibility(View.GONE);
                        txtNoLiveClass.setVisibility(View.VISIBLE);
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
     * The first chip is drawn as selected (primary background, white text) and the second as
     * unselected (white background, grey text).
     */
    private void changeChipColour(Chip chip, Chip chip1) {
        try {
            chip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            chip.setTextColor(getResources().getColor(R.color.white));
            chip1.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            chip1.setTextColor(getResources().getColor(R.color.material_grey800));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only toggles between the list and the empty message; it does not touch the adapter.
     */
    private void setNoData(List<PaidSubStudentData.EnrollmentsBean> list) {
        try {
            if (list.size() > 0) {
                recycler_view.setVisibility(View.VISIBLE);
                txtNoLiveClass.setVisibility(View.GONE);
            } else {
                recycler_view.setVisibility(View.GONE);
                txtNoLiveClass.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list argument only decides which view is shown; the adapter is always built on the
     * filterList field, so later in-place changes to that field reach it through
     * notifyDataSetChanged. A new adapter replaces any earlier one on each successful load.
     */
    private void setupAdapter(List<PaidSubStudentData.EnrollmentsBean> list) {
        try {
            if (list.size() > 0) {
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                studentPaidAdapter = new StudentPaidAdapter(Env.currentActivity, onClickListener, filterList);
                recycler_view.setAdapter(studentPaidAdapter);
                // Re-applies any saved scroll position now that rows exist.
                setLayout();

            } else {
                recycler_view.setVisibility(View.GONE);
                txtNoLiveClass.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * save the state of recyclerview layout
     * */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state is kept in a field, not written into outState, so it lasts only as long as
        // this fragment instance.
        state = layoutManager.onSaveInstanceState();
    }

    /**
     * this method is called from onCreateViewPost to initialize variables and callback
     */
    private void init(View view) {
        try {
            jwtPass = Config.getJwtToken();
            // Passing the fragment as the listener routes the adapter's row clicks to onClick
            // below.
            onClickListener = this;
            recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
            coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
            txtNoLiveClass = (TextView) view.findViewById(R.id.txtNoLiveClass);
            txtNoLiveClass.setText(getResources().getString(R.string.no_students_fount_in_your_batch));
            layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);

            ChipGroup chipGroup = (ChipGroup) view.findViewById(R.id.chipGroup);
            chipAdded = (Chip) view.findViewById(R.id.chipAdded);
            chipPaid = (Chip) view.findViewById(R.id.chipPaid);

            chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(ChipGroup group, int checkedId) {

                    // When the group loses its selection the id matches neither case, and
                    // filterList is left as it was.
                    switch (checkedId) {
                        case R.id.chipAdded:
                            changeChipColour(chipAdded, chipPaid);

                            // If allList is empty, filterList ends up empty but neither the views
                            // nor the adapter are updated.
                            filterList.clear();

                            if (allList.size() > 0) {
                                for (PaidSubStudentData.EnrollmentsBean bean : allList) {
                                    // The Added filter checks only the first subscription's added
                                    // flag; an enrollment flagged both added and purchased appears
                                    // under either chip, and one flagged neither appears under
                                    // neither.
                                    if (bean.getSub().get(0).isAdded()) {
                                        filterList.add(bean);
                                    }
                                }
                                setNoData(filterList);
                                // studentPaidAdapter is only set once a load has produced rows, and a
                                // non-empty allList implies that load has happened.
                                studentPaidAdapter.notifyDataSetChanged();
                            }
                            break;

                        case R.id.chipPaid:
                            filterList.clear();
                            changeChipColour(chipPaid, chipAdded);
                            if (allList.size() > 0) {
                                for (PaidSubStudentData.EnrollmentsBean bean : allList) {
                                    // The Paid filter keeps enrollments whose first subscription
                                    // is marked purchased.
                                    if (bean.getSub().get(0).isPurchased()) {
                                        filterList.add(bean);
                                    }
                                }
                                setNoData(filterList);
                                studentPaidAdapter.notifyDataSetChanged();
                            }
                            break;
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * this method is callback handler of all click event
     * */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.txtDetails:
                // The clicked view's tag is expected to carry the enrollment for its row.
                PaidSubStudentData.EnrollmentsBean bean = (PaidSubStudentData.EnrollmentsBean) v.getTag();
                showAddStudent(bean);
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the saved scroll position each time the fragment comes back to the foreground.
        setLayout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 106 triggers a reload; the request code is not checked.
        if (resultCode == 106) {
            syncWithServer();
        }
    }

    /*
     * set state of recyclerview layout
     * */
    private void setLayout() {
        try {
            if (state != null) {
                layoutManager.onRestoreInstanceState(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a full-screen dialog with the student's name, the batch name and one row per
     * subscription month.
     */
    private void showAddStudent(PaidSubStudentData.EnrollmentsBean studentsBean) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setTitle("");
            View dialogView = getLayoutInflater().inflate(R.layout.pop_up_student_sub_details, null);
            dialogBuilder.setView(dialogView);

            final AlertDialog helpDialog = dialogBuilder.create();

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // The window attributes are copied after create and then widened, so the dialog fills
            // the screen when shown.
            lp.copyFrom(helpDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(lp);

            helpDialog.show();
            MaterialButton btnChat = (MaterialButton) dialogView.findViewById(R.id.btnChat);
            MaterialButton btnOk = (MaterialButton) dialogView.findViewById(R.id.btnOk);
            TextView txtStudentName = (TextView) dialogView.findViewById(R.id.txtStudentName);
            TextView txtBatchName = (TextView) dialogView.findViewById(R.id.txtBatchName);

            txtBatchName.setText(batch_name);
            txtStudentName.setText(studentsBean.getStudent_id().getName());

            LinearLayout llDetails = (LinearLayout) dialogView.findViewById(R.id.llDetails);

            // Each subscription adds its own row to llDetails, in the order of the list.
            for (PaidSubStudentData.EnrollmentsBean.SubBean subBean : studentsBean.getSub()) {

                View view = getLayoutInflater().inflate(R.layout.item_month_subscription, null);
                TextView txtActive = (TextView) view.findViewById(R.id.txtActive);
                TextView txtName = (TextView) view.findViewById(R.id.txtName);
                TextView txtAmount = (TextView) view.findViewById(R.id.txtAmount);
                TextView txtAddedBy = (TextView) view.findViewById(R.id.txtAddedBy);
                txtName.setText(Util.getMonthYear(subBean.getMonth()));

                // The added date is converted from the UTC timestamp pattern to day and full month
                // name.
                txtAddedBy.setText("Added by " + subBean.getAdded_by().getName() + " On " + Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMMM", subBean.getAdded_at()));

                // The label comes from the enrollment, not the month, so every row in one dialog
                // shows the same status.
                if (studentsBean.isActive()) {
                    txtActive.setText("Active");
                } else {
                    txtActive.setText("Expired");
                }
                llDetails.addView(view);
            }

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helpDialog.dismiss();
                }
            });

            btnChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the chat request, so the progress dialog is not
                    // shown over it.
                    helpDialog.dismiss();
                    startChatServer(studentsBean.getStudent_id().get_id());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog and requests a conversation with the student; only a response with
     * code 200 opens ChatTeacherActivity with the conversation id and student name, and any other
     * outcome shows a server-error snackbar.
     */
    private void startChatServer(String student_id) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                ChatViewModel viewModel = ViewModelProviders.of(this).get(ChatViewModel.class);
                viewModel.init();

                viewModel.startChat(student_id).observe(this, response -> {
                    Util.dismissProDialog();

                    if (response != null && response.getCode() == 200) {
                        Intent in = new Intent(Env.currentActivity, ChatTeacherActivity.class);
                        in.putExtra("id", response.getConversation().get_id());
                        in.putExtra("name", response.getConversation().getStudent_id().getName());
                        startActivity(in);
                        Util.startAct(Env.currentActivity);
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                });
            } else {
                Util.dismissProDialog();
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            // Dismissing here keeps the progress dialog from staying up if setting up the request
            // throws.
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }
}
