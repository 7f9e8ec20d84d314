/*
 * Shows the selected batch's doubts that are not yet closed, and opens a detail screen when one is
 * tapped. init only wires the views. The fetch runs in onResume through DoubtViewModel, so the
 * list is requested again each time the fragment resumes, with a skeleton placeholder until the
 * observed result arrives. Each result rebuilds the adapter from the filtered doubts, and
 * setLayout reapplies the saved scroll position.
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

public class OpenDoubtFragment extends BaseFragment {

    private CoordinatorLayout coordinatorLayout;
    private TextView txtNoLiveClass;
    private View.OnClickListener onClickListener;
    private RecyclerView recycler_view;
    private DoubtsTeacherAdapter doubtsTeacherAdapter;

    private LinearLayoutManager layoutManager;
    private SkeletonScreen skeletonScreen;
    private Parcelable state = null;

    public OpenDoubtFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the scroll position in a field rather than in outState, so setLayout can reapply
        // it when the fragment resumes.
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
            // The fragment is its own click listener. Adapters built later receive it and route
            // row taps to onClick.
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
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(doubtsTeacherAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                // The ViewModel is scoped to this fragment, so repeated resumes get the same
                // instance.
                DoubtViewModel model = ViewModelProviders.of(this).get(DoubtViewModel.class);
                model.init();
                // The batch id is read at each resume, so selecting another batch changes which
                // doubts the next resume loads.
                model.getDoubtsFromAPI(Config.getSelectedBatchId()).observe(this, data -> {
                    skeletonScreen.hide();
                    // Any reply without code 200, including a null one, shows a server-error
                    // snackbar and leaves the current rows in place.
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
            // Keeps only doubts whose closed flag is false. For example, three doubts with one
            // closed leave two rows.
            for (DoubtListData.DoubtsBean i : items) {
                if (!i.isClosed()) {
                    list.add(i);
                }
            }
            // When nothing is open, the list is hidden behind the empty-state text rather than
            // showing the old adapter.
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
            // Nothing is restored until onSaveInstanceState has run at least once.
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
            // The row's tag carries the whole doubt object. It goes to the detail screen under the
            // "data" extra, with request code 111.
            DoubtListData.DoubtsBean object = (DoubtListData.DoubtsBean) view.getTag();
            Intent intent = new Intent(Env.currentActivity, ViewDoubtsTeacherActivity.class);
            intent.putExtra("data", object);
            startActivityForResult(intent, 111);
            Util.startAct(Env.currentActivity);
        }
    }
}
