/*
 * Lists the closed doubts of the selected batch and refetches them on each resume. It uses the
 * same layout, fetch and click flow as the open-doubt list, with the opposite filter. onResume
 * calls syncWithServer, which shows a skeleton over the RecyclerView and observes the
 * DoubtViewModel's result for Config's selected batch id. A reply with code 200 goes to
 * setDataOnUI, which keeps only closed doubts; any other reply shows an error snackbar. Scroll
 * state is saved to a field and put back by setLayout on resume.
 */
package com.melderio.example.student.view.fragment.doubt;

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
import com.melderio.example.student.model.DoubtViewModel;
import com.melderio.example.student.view.activity.doubt.ViewDoubtsStudentActivity;
import com.melderio.example.teacher.adapter.doubt.DoubtsTeacherAdapter;
import com.melderio.example.teacher.dao.DoubtListData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;

import java.util.ArrayList;
import java.util.List;

public class SolvedDoubtStudentFragment extends BaseFragment {

    private RecyclerView recycler_view;
    private CoordinatorLayout coordinatorLayout;
    private DoubtsTeacherAdapter doubtsTeacherAdapter;
    private View.OnClickListener onClickListener;
    private TextView txtNoLiveClass;
    private LinearLayoutManager layoutManager;
    /**
     * Filled by onSaveInstanceState and read by setLayout; it is not written to the Bundle, so it
     * lasts only as long as this instance.
     */
    private Parcelable state = null;
    /**
     * Built on each sync that has a connection and hidden as soon as a result arrives.
     */
    private SkeletonScreen skeletonScreen;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        state = layoutManager.onSaveInstanceState();
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        // Inflates the same layout as the open-doubt fragment, which supplies recycler_view,
        // coordinatorLayout and txtNoLiveClass.
        final View view = inflater.inflate(R.layout.fragment_open_doubt_student, container, false);
        // init runs at once when this is already on the UI thread and is posted otherwise; it must
        // set layoutManager before onSaveInstanceState or setLayout use it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });
        return view;
    }

    private void init(View view) {
        try {
            // The fragment is passed to each adapter as the click listener, so row taps come to
            // onClick.
            onClickListener = this;
            recycler_view = view.findViewById(R.id.recycler_view);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            txtNoLiveClass = view.findViewById(R.id.txtNoLiveClass);
            layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncWithServer() {
        try {
            // Without a connection only a toast is shown, and the list on screen is left
            // unchanged.
            if (Util.hasInternet(Env.currentActivity)) {
                // The item_skeleton placeholder stands over the list until the observer is called.
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(doubtsTeacherAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                // Scoped to this fragment, so the same ViewModel instance is reused across
                // resumes, and init is called on it each time.
                DoubtViewModel doubtViewModel = ViewModelProviders.of(this).get(DoubtViewModel.class);
                doubtViewModel.init();
                doubtViewModel.getDoubtsFromAPI(Config.getSelectedBatchId())
                        .observe(this, doubtListData -> {
                            skeletonScreen.hide();
                            // A null reply or any code other than 200 shows the server error
                            // snackbar instead of data.
                            if (doubtListData != null && doubtListData.getCode() == 200) {
                                setDataOnUI(doubtListData.getDoubts());
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try),
                                        Env.currentActivity);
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
     * Rebuilds the adapter on each call from the filtered list and replaces the previous one.
     */
    private void setDataOnUI(List<DoubtListData.DoubtsBean> doubtsBeanList) {
        try {
            // For example, 5 doubts with 2 closed give 2 rows.
            List<DoubtListData.DoubtsBean> closedDoubtsList = new ArrayList<>();
            for (DoubtListData.DoubtsBean doubtsBean : doubtsBeanList) {
                if (doubtsBean.isClosed()) {
                    closedDoubtsList.add(doubtsBean);
                }
            }
            // With no closed doubts, the empty message replaces the list.
            if (closedDoubtsList.size() > 0) {
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                doubtsTeacherAdapter = new DoubtsTeacherAdapter(Env.currentActivity, onClickListener, closedDoubtsList);
                recycler_view.setAdapter(doubtsTeacherAdapter);
            } else {
                txtNoLiveClass.setVisibility(View.VISIBLE);
                recycler_view.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        syncWithServer();
        // Restores a saved scroll position right after the sync starts.
        setLayout();
    }

    private void setLayout() {
        try {
            if (state != null)
                layoutManager.onRestoreInstanceState(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only a view with id mbView triggers navigation; its tag must be a DoubtsBean, or the
        // cast throws ClassCastException.
        if (v.getId() == R.id.mbView) {
            DoubtListData.DoubtsBean doubtData = ((DoubtListData.DoubtsBean) v.getTag());
            Intent intent = new Intent(Env.currentActivity, ViewDoubtsStudentActivity.class);
            // The bean travels as the "data" extra, which requires it to be Parcelable or
            // Serializable.
            intent.putExtra("data", doubtData);
            // Launched for a result with request code 111, after which Util.startAct is called on
            // the current activity.
            startActivityForResult(intent, 111);
            Util.startAct(Env.currentActivity);
        }
    }
}
