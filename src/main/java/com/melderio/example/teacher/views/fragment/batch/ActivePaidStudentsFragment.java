/*
 * Lists the students of one batch whose first subscription is still valid, with chips that narrow
 * the list to added or paid students. The constructor stores the batch id and name in the
 * arguments, and onCreateViewPost reads them back and runs init, which binds the views and the
 * chip listener. Each onResume shows a skeleton and calls syncWithServer, which fills allList with
 * active enrollments and copies them into filterList for the adapter. The chip listener rebuilds
 * filterList in place from allList. Tapping a row's details opens a full-screen dialog of its
 * subscriptions, from which a chat with the student can be started.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class ActivePaidStudentsFragment extends BaseFragment {

    private RecyclerView recycler_view;
    private TextView txtNoLiveClass;
    private CoordinatorLayout coordinatorLayout;
    private StudentPaidAdapter studentPaidAdapter;
    private View.OnClickListener onClickListener;
    private String jwtPass = "";

    /**
     * allList holds every active enrollment from the last load. filterList is what the adapter
     * shows, and the same list object is kept and refilled rather than replaced.
     */
    private List<PaidSubStudentData.EnrollmentsBean> allList = new ArrayList<>();
    private List<PaidSubStudentData.EnrollmentsBean> filterList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    /**
     * Scroll state copied from the layout manager in onSaveInstanceState and kept only in this
     * field, never in the Bundle.
     */
    private Parcelable state = null;
    private String batch_id = "";
    private Chip chipAdded, chipPaid;
    private String batch_name = "";

    private SkeletonScreen skeletonScreen; //loading indicator

    /**
     * The system recreates fragments through this empty constructor, so batch_id and batch_name
     * then come only from the arguments.
     */
    public ActivePaidStudentsFragment() {
    }

    /**
     * The batch id and name are also kept in the fragment's arguments, so a fragment the system
     * recreates through the no-argument constructor gets them back.
     */
    public ActivePaidStudentsFragment(String batch_id, String batch_name) {
        this.batch_id = batch_id;
        this.batch_name = batch_name;
        Bundle arguments = new Bundle();
        arguments.putString("batch_id", batch_id);
        arguments.putString("batch_name", batch_name);
        setArguments(arguments);
    }

    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // A missing key falls back to the current field value, so a fragment built with the
            // no-argument constructor keeps empty strings.
            batch_id = getArguments().getString("batch_id", batch_id);
            batch_name = getArguments().getString("batch_name", batch_name);
        }
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_paid_student, container, false);
        // This is called on the main thread, so init runs at once and the views are bound before
        // the inflated view is returned.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });
        return view;
    }

    private void syncWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                // The view model is scoped to this fragment, so each resume observes the same
                // instance again.
                BatchViewModel batchViewModel = ViewModelProviders.of(this).get(BatchViewModel.class);
                batchViewModel.init();
                batchViewModel.getPaidSubStudents(batch_id).observe(this, studentPaidData -> {
                    // The skeleton was bound in onResume before this call. A reload from
                    // onActivityResult hides whichever screen was bound last.
                    skeletonScreen.hide();
                    // A null response or null enrollment list shows the empty text and leaves
                    // allList and filterList as they were.
                    if (studentPaidData != null && studentPaidData.getEnrollments() != null) {
                        // Both lists are cleared so a reload replaces the previous data instead of
                        // adding to it.
                        allList.clear();
                        filterList.clear();
                        for (PaidSubStudentData.EnrollmentsBean bean : studentPaidData.getEnrollments()) {
                            // Only the first entry of getSub() decides whether an enrollment is
                            // active, and its valid_till must match this ISO-style UTC pattern.
                            long time = Util.convertDateTimeToMilliSeconds(bean.getSub().get(0).getValid_till(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                            // For example, a valid_till one day ahead is kept and marked active,
                            // while one that has already passed drops the enrollment from every
                            // list.
                            if (time > System.currentTimeMillis()) {
                                bean.setActive(true);
                                allList.add(bean);
                            }
                        }
                        // Every load starts unfiltered, whichever chip was checked before.
                        filterList.addAll(allList);
                        setupAdapter(filterList);
                    } else {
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

    private void setupAdapter(List<PaidSubStudentData.EnrollmentsBean> paidSubStudents) {
        try {
            if (paidSubStudents.size() > 0) {
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                // The adapter is given the filterList field itself, not the parameter, so chip
                // filters that refill that list show up after notifyDataSetChanged.
                studentPaidAdapter = new StudentPaidAdapter(Env.currentActivity, onClickListener, filterList);
                recycler_view.setAdapter(studentPaidAdapter);
                // Restores the saved scroll position once the new adapter is attached.
                setLayout();
            } else {
                recycler_view.setVisibility(View.GONE);
                txtNoLiveClass.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super, and only copies the layout manager state into the field.
        state = layoutManager.onSaveInstanceState();
    }

    private void init(View view) {
        try {
            jwtPass = Config.getJwtToken();
            onClickListener = this;
            recycler_view = view.findViewById(R.id.recycler_view);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            txtNoLiveClass = view.findViewById(R.id.txtNoLiveClass);
            // The empty text is set here because the layout is shared and its default text does
            // not fit this list.
            txtNoLiveClass.setText(getResources().getString(R.string.no_students_fount_in_your_batch));
            layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);
            ChipGroup chipGroup = view.findViewById(R.id.chipGroup);
            chipAdded = view.findViewById(R.id.chipAdded);
            chipPaid = view.findViewById(R.id.chipPaid);

            // The chip listener reads allList and filterList, so chip taps before the first load
            // find allList empty and change only the chip colours.
            chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ChipGroup group, int checkedId) {
                    // An unchecked group reports an id matching neither case, and the list is then
                    // left as it is.
                    switch (checkedId) {
                        case R.id.chipAdded:
                            changeChipColour(chipAdded, chipPaid);
                            // filterList is cleared even when allList is empty, but in that case
                            // the views and the adapter are not refreshed.
                            filterList.clear();
                            if (allList.size() > 0) {
                                for (PaidSubStudentData.EnrollmentsBean studentsBean : allList) {
                                    // Only the first subscription's added flag is checked, the
                                    // same entry syncWithServer used for the active test.
                                    if (studentsBean.getSub().get(0).isAdded()) {
                                        filterList.add(studentsBean);
                                    }
                                }
                                setNoData(filterList);
                                // studentPaidAdapter is null until a non-empty load has run. A chip
                                // tap before that throws and is swallowed by init's catch.
                                studentPaidAdapter.notifyDataSetChanged();
                            }
                            break;
                        case R.id.chipPaid:
                            // The colour change comes after the clear here, the reverse of the
                            // added branch. Neither order affects the result.
                            filterList.clear();
                            changeChipColour(chipPaid, chipAdded);
                            if (allList.size() > 0) {
                                for (PaidSubStudentData.EnrollmentsBean studentsBean : allList) {
                                    // The paid filter keeps enrollments whose first subscription
                                    // is marked purchased.
                                    if (studentsBean.getSub().get(0).isPurchased()) {
                                        filterList.add(studentsBean);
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

    /**
     * Toggles only between the list and the empty text. The adapter's data is refreshed separately
     * by the caller.
     */
    private void setNoData(List<PaidSubStudentData.EnrollmentsBean> filterList) {
        try {
            if (filterList.size() > 0) {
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


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtDetails:
                // The row's enrollment is read from the view's default tag, which the adapter is
                // expected to set on the details view.
                PaidSubStudentData.EnrollmentsBean studentsBean = (PaidSubStudentData.EnrollmentsBean) v.getTag();
                showAddStudent(studentsBean);
                break;
        }
    }

    private void changeChipColour(Chip primary, Chip second) {
        try {
            // The checked chip gets the primary background with white text, and the other gets
            // white with grey text.
            primary.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            primary.setTextColor(getResources().getColor(R.color.white));
            second.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            second.setTextColor(getResources().getColor(R.color.material_grey800));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new skeleton is bound on every resume over the current adapter, and syncWithServer's
        // observer hides it.
        skeletonScreen = Skeleton.bind(recycler_view)
                .adapter(studentPaidAdapter)
                .load(R.layout.item_skeleton)
                .show();
        syncWithServer();
        // Applies any saved scroll state at once. setupAdapter applies it again after the data
        // arrives.
        setLayout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with result code 106 reloads the list, and every other result is
        // ignored.
        if (resultCode == 106) {
            syncWithServer();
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

    private void showAddStudent(PaidSubStudentData.EnrollmentsBean studentsBean) {
        try {
            AlertDialog.Builder helpBuilder1 = new AlertDialog.Builder(getActivity());
            helpBuilder1.setTitle("");
            LayoutInflater inflater1 = getLayoutInflater();
            View dialogView1 = inflater1.inflate(R.layout.pop_up_student_sub_details, null);
            helpBuilder1.setView(dialogView1);
            final AlertDialog helpDialog1 = helpBuilder1.create();
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            // The dialog's current window attributes are copied first, so only the width and
            // height change to fill the screen.
            wmlp.copyFrom(helpDialog1.getWindow().getAttributes());
            wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wmlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            helpDialog1.getWindow().setAttributes(wmlp);
            helpDialog1.show();
            MaterialButton btnChat = dialogView1.findViewById(R.id.btnChat);
            MaterialButton btnOk = dialogView1.findViewById(R.id.btnOk);
            TextView txtStudentName = dialogView1.findViewById(R.id.txtStudentName);
            TextView txtBatchName = dialogView1.findViewById(R.id.txtBatchName);
            txtBatchName.setText(batch_name);
            txtStudentName.setText(studentsBean.getStudent_id().getName());
            LinearLayout llDetails1 = dialogView1.findViewById(R.id.llDetails);
            // Adds one row per subscription of the enrollment, each showing its month, who added
            // it and when.
            for (PaidSubStudentData.EnrollmentsBean.SubBean bean : studentsBean.getSub()) {
                View orderView = getLayoutInflater().inflate(R.layout.item_month_subscription, null);
                TextView txtActive = orderView.findViewById(R.id.txtActive);
                TextView txtName = orderView.findViewById(R.id.txtName);
                TextView txtAmount = orderView.findViewById(R.id.txtAmount);
                TextView txtAddedBy = orderView.findViewById(R.id.txtAddedBy);
                txtName.setText(Util.getMonthYear(bean.getMonth()));
                // added_at is parsed with the same UTC pattern as valid_till and shown as day and
                // month name.
                txtAddedBy.setText("Added by " + bean.getAdded_by().getName() + " On " + Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMMM", bean.getAdded_at()));
                // The label follows the enrollment, not each subscription. Enrollments loaded here
                // were all marked active, so every row reads Active.
                if (studentsBean.isActive()) {
                    txtActive.setText("Active");
                } else {
                    txtActive.setText("Expired");
                }
                llDetails1.addView(orderView);
            }
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpDialog1.dismiss();
                }
            });
            btnChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpDialog1.dismiss();
                    // The dialog closes before the chat request starts, and that request shows its
                    // own progress dialog.
                    startChatServer(studentsBean.getStudent_id().get_id());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startChatServer(String studentId) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                // Every path in this method, including the exception path, dismisses this progress
                // dialog.
                Util.showProDialog(Env.currentActivity);
                ChatViewModel chatViewModel = ViewModelProviders.of(this).get(ChatViewModel.class);
                chatViewModel.init();
                chatViewModel.startChat(studentId)
                        .observe(this, startNewChatData -> {
                            Util.dismissProDialog();
                            // Only a non-null response with code 200 opens the chat, passing the
                            // conversation id and the student's name. Anything else shows the
                            // generic error.
                            if (startNewChatData != null && startNewChatData.getCode() == 200) {
                                Intent intent = new Intent(Env.currentActivity, ChatTeacherActivity.class);
                                intent.putExtra("id", startNewChatData.getConversation().get_id());
                                intent.putExtra("name", startNewChatData.getConversation().getStudent_id().getName());
                                startActivity(intent);
                                Util.startAct(Env.currentActivity);
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                            }
                        });
            } else {
                // No dialog was shown on this path, so the dismiss runs before the no-internet
                // toast without any effect.
                Util.dismissProDialog();
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }
}
