/*
 * Shows the chapters of one subject, taken from its category list, in an animated list, or a
 * message when there are none. newInstance stores the Subject in the arguments, and onCreate pulls
 * its categories out. init builds the list with the host activity as click listener, so row taps
 * go to StudyMaterialListActivity rather than to this fragment.
 */
package com.melderio.example.teacher.views.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melderio.example.R;
import com.melderio.example.teacher.adapter.study_material.ChapterListStudyAdapter;
import com.melderio.example.teacher.dao.study_material.Category;
import com.melderio.example.teacher.dao.study_material.Subject;
import com.melderio.example.teacher.views.activity.batch.StudyMaterialListActivity;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.mlsdev.animatedrv.AnimatedRecyclerView;

import java.util.List;

public class StudyMaterialChapterTeacherFragment extends BaseFragment {
    private View.OnClickListener onClickListener;
    private AnimatedRecyclerView arvChapters;
    private TextView txtNoData;
    private List<Category> categoryList;

    public static StudyMaterialChapterTeacherFragment newInstance(Subject subject) {
        StudyMaterialChapterTeacherFragment fragment = new StudyMaterialChapterTeacherFragment();
        Bundle args = new Bundle();
        // The Subject is stored as a Serializable under "chapter_list", the key onCreate reads it
        // back from.
        args.putSerializable("chapter_list", subject);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, categoryList stays null and init skips filling the list.
            categoryList = ((Subject) getArguments().getSerializable("chapter_list")).getCategories();
        }
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_study_material_chapter_teacher, container, false);
        // This runs on the main thread, so init runs at once, before the view is returned.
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
            LinearLayoutManager layoutManager = new LinearLayoutManager(Env.currentActivity);
            arvChapters = (AnimatedRecyclerView) view.findViewById(R.id.arvChapters);
            arvChapters.setLayoutManager(layoutManager);
            txtNoData = (TextView) view.findViewById(R.id.txtNoData);
            arvChapters.setItemAnimator(new DefaultItemAnimator());
            // The host must be a StudyMaterialListActivity. Any other host makes this cast throw,
            // and the catch below then leaves the list unfilled.
            onClickListener = (StudyMaterialListActivity) getContext();
            if (categoryList != null) setChapterRecyclerview();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setChapterRecyclerview() {
        try {
            // An empty category list shows text prompting the user to add a chapter with the plus
            // icon.
            if (categoryList.size() > 0) {
                ChapterListStudyAdapter chapterListStudyAdapter = new ChapterListStudyAdapter(Env.currentActivity, categoryList, onClickListener);
                arvChapters.setAdapter(chapterListStudyAdapter);
                arvChapters.setVisibility(View.VISIBLE);
                txtNoData.setVisibility(View.GONE);
                arvChapters.scheduleLayoutAnimation();
            } else {
                arvChapters.setVisibility(View.GONE);
                txtNoData.setVisibility(View.VISIBLE);
                txtNoData.setText(getResources().getString(R.string.no_chapter_added_press_the_plus_icon_to_add_new_chapter));
            }
        } catch (Exception e) {
            // If setting up the adapter throws, the screen falls back to the same empty-state
            // message.
            arvChapters.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
            txtNoData.setText(getResources().getString(R.string.no_chapter_added_press_the_plus_icon_to_add_new_chapter));
            e.printStackTrace();
        }
    }

    /**
     * This does nothing, because row taps are routed to the host activity instead.
     */
    @Override
    public void onClick(View v) {

    }

}
