/*
 * Lists a course's playlist entries and, when one is tapped, marks it as the only selected entry
 * and passes its material, test and video to the hosting course playlist activity. The list is
 * supplied through the constructor and bound once in init. onClick reads the row position from the
 * tapped view's tag and updates the same list the adapter displays.
 */
package com.melderio.example.student.view.fragment.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.student.adapter.store.PlayListAdapter;
import com.melderio.example.student.dao.PlaylistData;
import com.melderio.example.student.view.activity.store.CoursePlaylistActivity;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;

import java.util.List;

public class PlaylistFragment extends BaseFragment {
    private RecyclerView recycler_view;
    private PlayListAdapter playListAdapter;
    private View.OnClickListener onClickListener;
    /**
     * Entries shown by the adapter; onClick changes their selected flags in place.
     */
    private List<PlaylistData> playlistDataList = null;
    private TextView txtNoData;
    public PlaylistFragment(List<PlaylistData> playlistDataList) {
        this.playlistDataList = playlistDataList;
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        // Runs at once on the main thread, so the list is bound before the view is returned.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                PlaylistFragment.this.init(view);
            }
        });
        return view;
    }

    private void init(View view) {
        try {
            onClickListener = this;
            recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
            txtNoData = (TextView) view.findViewById(R.id.txtNoData);
            recycler_view.setHasFixedSize(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);
            // A null or empty list shows the no-data text, and no adapter is attached.
            if (playlistDataList != null && playlistDataList.size() > 0) {
                recycler_view.setVisibility(View.VISIBLE);
                txtNoData.setVisibility(View.GONE);
                playListAdapter = new PlayListAdapter(Env.currentActivity, onClickListener, playlistDataList);
                recycler_view.setAdapter(playListAdapter);
            } else {
                recycler_view.setVisibility(View.GONE);
                txtNoData.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.llMainRow:
                // The row's tag holds its position as an Integer, which is unboxed here; any other
                // tag type fails the cast.
                int position = (int) view.getTag();
                // Sets the tapped entry's flag and clears all the others, so with three entries
                // and position 1 the flags become false, true, false.
                for (int i = 0; i < playlistDataList.size(); i++) {
                    if (position == i) {
                        playlistDataList.get(i).setSelected(true);
                    } else {
                        playlistDataList.get(i).setSelected(false);
                    }
                }
                // Redraws every row so both the old and the new selection states show.
                playListAdapter.notifyDataSetChanged();
                // Only a CoursePlaylistActivity receives the selected entry's material, test and
                // video; under any other activity the tap only changes the highlight.
                if (Env.currentActivity instanceof CoursePlaylistActivity) {
                    ((CoursePlaylistActivity) Env.currentActivity).setDocument(playlistDataList.get(position).getMaterial());
                    ((CoursePlaylistActivity) Env.currentActivity).setTest(playlistDataList.get(position).getTest());
                    ((CoursePlaylistActivity) Env.currentActivity).setThumbnail(playlistDataList.get(position).getVideo());
                }

                break;
        }
    }


}
