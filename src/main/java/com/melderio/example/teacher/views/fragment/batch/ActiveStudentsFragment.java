/*
 * Shows the students of one batch whose enrollment is still valid. The batch id comes from the
 * constructor or the fragment arguments, and init binds the views when the view is created. Each
 * onResume puts a skeleton placeholder over the list and asks BatchViewModel for the batch's
 * enrollments. The observer keeps only the unexpired ones, fills allList and filterList, and hands
 * filterList to setupAdapter, which shows either the list or the empty-state text. Scroll position
 * saved by onSaveInstanceState is put back by setLayout, and a result code of 106 from a started
 * activity fetches the list again.
 */
package com.melderio.example.teacher.views.fragment.batch;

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
import com.melderio.example.teacher.adapter.batches.StudentPaidOTAdapter;
import com.melderio.example.teacher.dao.PaidOTStudentData;
import com.melderio.example.teacher.model.BatchViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;

import java.util.ArrayList;
import java.util.List;

public class ActiveStudentsFragment extends BaseFragment {
    private RecyclerView recycler_view;
    private StudentPaidOTAdapter studentPaidOTAdapter;
    private View.OnClickListener onClickListener;
    private LinearLayoutManager layoutManager;
    private String jwtPass = "";
    private CoordinatorLayout coordinatorLayout;
    private SkeletonScreen skeletonScreen;
    /**
     * Holds only the active enrollments from the latest response; both lists are cleared before
     * each refill, so repeated fetches never pile up duplicates.
     */
    private List<PaidOTStudentData.EnrollmentsBean> allList = new ArrayList<>();
    private List<PaidOTStudentData.EnrollmentsBean> filterList = new ArrayList<>();
    /**
     * Scroll state taken from layoutManager when the instance is saved; stays null until then, in
     * which case setLayout does nothing.
     */
    private Parcelable state = null;
    private TextView txtNoLiveClass;
    private String batch_id = "";

    public ActiveStudentsFragment() {
    }

    /**
     * The batch id is also kept in the fragment's arguments, so a fragment the system recreates
     * through the no-argument constructor gets it back.
     */
    public ActiveStudentsFragment(String batch_id) {
        this.batch_id = batch_id;
        Bundle arguments = new Bundle();
        arguments.putString("batch_id", batch_id);
        setArguments(arguments);
    }

    @Override
    public View onCreateViewPost(LayoutInflater infInflater, ViewGroup container, Bundle savedInstanceState) {
        // A stored argument wins over the field; if the key is absent, the current field value is
        // kept as the default.
        if (getArguments() != null)
            batch_id = getArguments().getString("batch_id", batch_id);
        final View view = infInflater.inflate(R.layout.fragment_streamed, container, false);
        // Called from onCreateView, which runs on the main thread, so runOnUiThread runs init at
        // once and the views are bound before the view is returned.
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
                BatchViewModel batchViewModel;
                // The view model is scoped to this fragment, so each sync reuses the same
                // instance; observing with this as owner ties updates to the fragment's lifecycle.
                batchViewModel = ViewModelProviders.of(this).get(BatchViewModel.class);
                batchViewModel.init();
                batchViewModel.getPaidOtStudents(batch_id).observe(this, response -> {
                    // The placeholder is removed for every emission, including a null or failed
                    // response.
                    skeletonScreen.hide();
                    if (response != null && response.getEnrollments() != null) {
                        allList.clear();
                        filterList.clear();
                        for (PaidOTStudentData.EnrollmentsBean bean : response.getEnrollments()) {
                            // An enrollment counts as active only when its valid_till is later
                            // than the current time; one that expires this instant is dropped. The
                            // pattern reads the string as a literal 'Z' timestamp. Enrollments
                            // without an ot record are skipped.
                            if (bean.getOt() == null) {
                                continue;
                            }
                            long valid_till = Util.convertDateTimeToMilliSeconds(bean.getOt().getValid_till(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                            if (valid_till > System.currentTimeMillis()) {
                                bean.setActive(true);
                                allList.add(bean);
                            }
                        }
                        // The adapter is built on filterList, a copy of allList, so the full
                        // active set stays apart from what is shown.
                        filterList.addAll(allList);
                        setupAdapter(filterList);
                    } else {
                        // A null response, or one without an enrollments list, is shown the same
                        // way as an empty batch.
                        recycler_view.setVisibility(View.GONE);
                        txtNoLiveClass.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                if (skeletonScreen != null) {
                    skeletonScreen.hide();
                }
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setupAdapter(List<PaidOTStudentData.EnrollmentsBean> notificationsModels) {
        try {
            // A successful response whose enrollments have all expired also lands here and shows
            // the empty text.
            if (notificationsModels.size() > 0) {
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                // A fresh adapter is built on every refill, and the saved scroll state is then
                // applied to it.
                studentPaidOTAdapter = new StudentPaidOTAdapter(Env.currentActivity, onClickListener, filterList);
                recycler_view.setAdapter(studentPaidOTAdapter);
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        state = layoutManager.onSaveInstanceState();
    }

    private void init(View view) {
        try {
            jwtPass = Config.getJwtToken();
            onClickListener = this;
            recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
            coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
            txtNoLiveClass = (TextView) view.findViewById(R.id.txtNoLiveClass);
            txtNoLiveClass.setText(getResources().getString(R.string.no_students_fount_in_your_batch));
            // layoutManager is assigned inline here; setLayout and onSaveInstanceState both depend
            // on this assignment.
            recycler_view.setLayoutManager(layoutManager = new LinearLayoutManager(getContext()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume studentPaidOTAdapter is still null; the skeleton covers the list
        // until the observer hides it.
        skeletonScreen = Skeleton.bind(recycler_view)
                .adapter(studentPaidOTAdapter)
                .load(R.layout.item_skeleton)
                .show();
        syncWithServer();
        setLayout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any activity that returns 106 triggers a refetch,
        // whatever the request code.
        if (resultCode == 106) {
            syncWithServer();
        }
    }

    private void setLayout() {
        try {
            if (state != null)
                layoutManager.onRestoreInstanceState(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
