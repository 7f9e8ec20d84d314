/*
 * Shows a batch's students whose enrollment validity, read from each enrollment's ot record, has
 * already passed. onCreateViewPost reads the batch id and runs init to wire the list views, while
 * onResume shows a loading skeleton and calls syncWithServer, so the list reloads each time the
 * fragment resumes. The response fills allList with expired enrollments, copies them into
 * filterList and builds a StudentPaidOTAdapter over filterList. The scroll position is saved in
 * state and re-applied through setLayout.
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

public class ExpiredStudentsFragment extends BaseFragment {
    private String jwtPass = "";
    private View.OnClickListener onClickListener;
    private RecyclerView recycler_view;
    private StudentPaidOTAdapter studentPaidOTAdapter;
    private CoordinatorLayout coordinatorLayout;
    /**
     * allList holds the expired enrollments from the last load; filterList is the list the adapter
     * is built on.
     */
    private List<PaidOTStudentData.EnrollmentsBean> allList = new ArrayList<>(), filterList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private Parcelable state = null;
    private TextView txtNoLiveClass;
    private String batch_id = "";

    private SkeletonScreen skeletonScreen;


    public ExpiredStudentsFragment() {
    }

    /**
     * The batch id is also kept in the fragment's arguments, so a fragment the system recreates
     * through the no-argument constructor gets it back.
     */
    public ExpiredStudentsFragment(String batch_id) {
        this.batch_id = batch_id;
        Bundle arguments = new Bundle();
        arguments.putString("batch_id", batch_id);
        setArguments(arguments);
    }

    @Override
    public View onCreateViewPost(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // The stored argument takes precedence over the constructor field, which is the fallback.
        if (getArguments() != null)
            batch_id = getArguments().getString("batch_id", batch_id);
        View view = inflater.inflate(R.layout.fragment_streamed, container, false);

        // When this runs on the main thread the Runnable runs at once, so the views exist before
        // onResume binds the skeleton.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                init(view);
            }
        });
        return view;
    }

    private void syncWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                BatchViewModel batchViewModel = ViewModelProviders.of(this).get(BatchViewModel.class);
                batchViewModel.init();

                // Each response replaces the earlier lists, so repeated resumes do not pile up
                // duplicates.
                batchViewModel.getPaidOtStudents(batch_id).observe(this, studentResponse -> {
                    skeletonScreen.hide();
                    if (studentResponse != null && studentResponse.getEnrollments() != null) {
                        allList.clear();
                        filterList.clear();

                        // only enrollments whose validity has already passed are listed
                        for (PaidOTStudentData.EnrollmentsBean bean : studentResponse.getEnrollments()) {
                            // Expiry is read from the single ot record; enrollments without one
                            // are skipped.
                            if (bean.getOt() == null) {
                                continue;
                            }
                            long validTill = Util.convertDateTimeToMilliSeconds(bean.getOt().getValid_till(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                            // Only validity that ends strictly before now is treated as expired.
                            long now = System.currentTimeMillis();
                            if (validTill < now) {
                                bean.setActive(false);
                                allList.add(bean);
                            }
                        }

                        filterList.addAll(allList);

                        // An empty result, when no enrollment has expired, shows the empty message
                        // instead of the list.
                        setupAdapter(filterList);

                    } else {
                        recycler_view.setVisibility(View.GONE);
                        txtNoLiveClass.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // With no connection the skeleton is hidden so it does not stay on screen.
                if (skeletonScreen != null) {
                    skeletonScreen.hide();
                }
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupAdapter(List<PaidOTStudentData.EnrollmentsBean> list) {
        try {
            if (list.size() > 0) {
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);

                // A new adapter is built on each successful load, over the filterList field.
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

    /*
     * save the state of recyclerview layout
     * */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state is kept only in a field, so it lasts as long as this fragment instance.
        state = layoutManager.onSaveInstanceState();
    }

    /**
     * this method is called from onCreateViewPost to initialize variables and callback
     */
    private void init(View view) {
        try {
            jwtPass = Config.getJwtToken();
            onClickListener = this;
            recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
            coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
            txtNoLiveClass = (TextView) view.findViewById(R.id.txtNoLiveClass);
            txtNoLiveClass.setText(getResources().getString(R.string.no_students_fount_in_your_batch));
            layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);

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

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume studentPaidOTAdapter is still null; on later resumes the skeleton
        // wraps the previous adapter until setupAdapter installs a new one.
        skeletonScreen = Skeleton.bind(recycler_view)
                .adapter(studentPaidOTAdapter)
                .load(R.layout.item_skeleton)
                .show();

        syncWithServer();

        // Rows from the reload arrive later, and setupAdapter calls setLayout again once they do.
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

}
