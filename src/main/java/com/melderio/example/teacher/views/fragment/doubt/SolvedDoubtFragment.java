/*
 * Lists the selected batch's doubts that are closed, and opens the same detail screen as the
 * open-doubt list when one is tapped. It reuses the fragment_open_doubt layout and its view ids.
 * Views are wired once in init. Then every onResume asks DoubtViewModel for the batch's doubts
 * behind a skeleton placeholder, keeps the closed ones, rebuilds the adapter and reapplies the
 * saved scroll position.
 */
package com.melderio.example.teacher.views.fragment.doubt;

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
import com.melderio.example.teacher.adapter.doubt.DoubtsTeacherAdapter;
import com.melderio.example.teacher.dao.DoubtListData;
import com.melderio.example.teacher.model.DoubtViewModel;
import com.melderio.example.teacher.views.activity.doubt.ViewDoubtsTeacherActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;

import java.util.ArrayList;
import java.util.List;

public class SolvedDoubtFragment extends BaseFragment {

    private CoordinatorLayout coordinatorLayout;
    private TextView txtNoLiveClass;
    private View.OnClickListener onClickListener;
    private RecyclerView recycler_view;
    private DoubtsTeacherAdapter doubtsTeacherAdapter;

    private LinearLayoutManager layoutManager;
    private SkeletonScreen skeletonScreen;
    private Parcelable state = null;

    public SolvedDoubtFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Scroll state lives in a field, so it is reapplied on resume but not carried into a
        // recreated fragment.
        state = layoutManager.onSaveInstanceState();
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_open_doubt, container, false);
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
            // Row taps reach onClick because this fragment is handed to every adapter as its
            // listener.
            this.onClickListener = this;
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
            if (Util.hasInternet(Env.currentActivity)) {
                // The skeleton binds to whatever adapter exists, which is still null on the first
                // resume. It is hidden once the result comes in.
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(doubtsTeacherAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                // The doubts are fetched on each resume with the currently selected batch id, so a
                // batch change shows on the next resume.
                DoubtViewModel model = ViewModelProviders.of(this).get(DoubtViewModel.class);
                model.init();
                model.getDoubtsFromAPI(Config.getSelectedBatchId()).observe(this, data -> {
                    skeletonScreen.hide();
                    // A null result or a code other than 200 produces a server-error snackbar and
                    // keeps whatever rows were shown.
                    if (data != null && data.getCode() == 200) {
                        setDataOnUI(data.getDoubts());
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }

                });
            } else {
                Util.showNoInternetToast();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDataOnUI(List<DoubtListData.DoubtsBean> items) {
        try {
            List<DoubtListData.DoubtsBean> list = new ArrayList<>();
            for (DoubtListData.DoubtsBean i : items) {
                // Only closed doubts pass. If a batch has four doubts of which one is closed, a
                // single row is shown.
                if (i.isClosed()) {
                    list.add(i);
                }
            }
            // With no closed doubts, the empty-state text replaces the list.
            if (list.size() > 0) {
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                doubtsTeacherAdapter = new DoubtsTeacherAdapter(Env.currentActivity, onClickListener, list);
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
        setLayout();
    }

    private void setLayout() {
        try {
            // No state is restored until one has been saved.
            if (state != null) {
                layoutManager.onRestoreInstanceState(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.mbView) {
            // The tag on the tapped view is the doubt object itself. It is passed as the "data"
            // extra, and the detail screen starts with request code 111.
            DoubtListData.DoubtsBean object = (DoubtListData.DoubtsBean) view.getTag();
            Intent intent = new Intent(Env.currentActivity, ViewDoubtsTeacherActivity.class);
            intent.putExtra("data", object);
            startActivityForResult(intent, 111);
            Util.startAct(Env.currentActivity);
        }
    }
}
