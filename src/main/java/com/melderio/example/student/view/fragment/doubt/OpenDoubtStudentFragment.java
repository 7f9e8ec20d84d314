/*
 * Lists the open doubts of the selected batch and fetches them again on every resume. init finds
 * the views and attaches a LinearLayoutManager. onResume calls syncWithServer, which covers the
 * RecyclerView with a skeleton placeholder and observes the DoubtViewModel's result for Config's
 * selected batch id. On a reply with code 200, setDataOnUI keeps the doubts that are not closed
 * and shows them, or the empty message when none remain; any other result shows an error snackbar.
 * Tapping a row opens ViewDoubtsStudentActivity for that doubt.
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

public class OpenDoubtStudentFragment extends BaseFragment {

    private RecyclerView recycler_view;
    private CoordinatorLayout coordinatorLayout;
    private DoubtsTeacherAdapter doubtsTeacherAdapter;
    private View.OnClickListener onClickListener;
    private TextView txtNoLiveClass;
    private LinearLayoutManager layoutManager;
    /**
     * Scroll state saved in onSaveInstanceState and restored by setLayout; it is kept only in this
     * field.
     */
    private Parcelable state = null;
    /**
     * Created on each sync that has a connection and hidden when the observer receives a result.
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
        final View view = inflater.inflate(R.layout.fragment_open_doubt_student, container, false);
        // Runs init at once when already on the UI thread and posts it otherwise; the views must
        // be found before onResume starts a sync.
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
            // The fragment is the click listener handed to each new adapter, so row taps reach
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
            // With no connection nothing is fetched, and the list already on screen stays as it
            // is.
            if (Util.hasInternet(Env.currentActivity)) {
                // Placeholder rows from item_skeleton cover the list until the observer gets a
                // reply.
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(doubtsTeacherAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                // The ViewModel is scoped to this fragment, so every resume gets the same
                // instance, and init is called on it each time.
                DoubtViewModel doubtViewModel = ViewModelProviders.of(this).get(DoubtViewModel.class);
                doubtViewModel.init();
                doubtViewModel.getDoubtsFromAPI(Config.getSelectedBatchId())
                        .observe(this, doubtListData -> {
                            skeletonScreen.hide();
                            // Only a non-null reply with code 200 is shown; a null reply or any
                            // other code goes to the snackbar.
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


    private void setDataOnUI(List<DoubtListData.DoubtsBean> doubtsBeanList) {
        try {
            // Keeps doubts whose isClosed is false; for example, 5 doubts with 2 closed give 3
            // rows. Each call builds a new adapter that replaces the previous one.
            List<DoubtListData.DoubtsBean> openDoubtsList = new ArrayList<>();
            for (DoubtListData.DoubtsBean doubtsBean : doubtsBeanList) {
                if (!doubtsBean.isClosed()) {
                    openDoubtsList.add(doubtsBean);
                }
            }
            // When no open doubt remains, the list is hidden and the empty message shown instead.
            if (openDoubtsList.size() > 0) {
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                doubtsTeacherAdapter = new DoubtsTeacherAdapter(Env.currentActivity, onClickListener, openDoubtsList);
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
        // Restores any saved scroll position right after the sync is started.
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
        // Only taps on a view with id mbView open a doubt; that view's tag must hold a DoubtsBean
        // or the cast throws.
        if (v.getId() == R.id.mbView) {
            DoubtListData.DoubtsBean doubtData = ((DoubtListData.DoubtsBean) v.getTag());
            Intent intent = new Intent(Env.currentActivity, ViewDoubtsStudentActivity.class);
            // Passing the bean as an extra requires DoubtsBean to be Parcelable or Serializable.
            intent.putExtra("data", doubtData);
            // Started for a result under request code 111; Util.startAct is called on the current
            // activity after the launch.
            startActivityForResult(intent, 111);
            Util.startAct(Env.currentActivity);
        }
    }
}
