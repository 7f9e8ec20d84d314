/*
 * Inflates the courses layout and, through init, binds its refresh layout, list and empty message
 * and gives the list a vertical LinearLayoutManager; no data is loaded and clicks are ignored.
 */
package com.melderio.example.teacher.views.fragment.store;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.teacher.adapter.liveclass.StreamedAdapter;
import com.melderio.example.views.BaseView.BaseFragment;
import com.github.nkzawa.socketio.client.Socket;

public class CoursesFragment extends BaseFragment {

    private View.OnClickListener onClickListener;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recycler_view;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayoutManager layoutManager;
    private StreamedAdapter streamedAdapter;
    private TextView txtNoLiveClass;
    private Socket mSocket;
    private SkeletonScreen skeletonScreen;

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_courses, container, false);
        // runOnUiThread executes at once when already on the UI thread, so the views are bound
        // before the inflated view is returned.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });

        return view;
    }

    private Parcelable state = null;

    private void init(View view) {
        try {
            // The fragment passes itself as the click listener; its onClick below has an empty
            // body, so clicks routed here do nothing.
            onClickListener = this;
            swipeRefresh = view.findViewById(R.id.swipeRefresh);
            // The four colors alternate primary and accent for the refresh spinner's animation
            // cycle.
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary, R.color.colorAccent);
            recycler_view = view.findViewById(R.id.recycler_view);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            txtNoLiveClass = view.findViewById(R.id.txtNoLiveClass);
            layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);
        } catch (Exception e) {
            // A lookup failure is only printed, leaving the fields not yet assigned as null.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

    }

}
