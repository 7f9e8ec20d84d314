/*
 * Lists the chapters (categories) of one subject for a student. newInstance stores the Subject as
 * a serializable argument, and onCreate reads it back and keeps its category list. init, which
 * runs after inflation, sets up the animated recycler view and binds the list. If the list is
 * empty it shows a "not found" text instead. The host activity is cast to
 * StudyMaterialStudentActivity and passed to each row as its click listener, so this fragment
 * expects that activity as its host.
 */
package com.melderio.example.student.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melderio.example.R;
import com.melderio.example.student.adapter.study_material.ChapterListStudentAdapter;
import com.melderio.example.student.dao.study_material.Category;
import com.melderio.example.student.dao.study_material.Subject;
import com.melderio.example.student.view.activity.batch.StudyMaterialStudentActivity;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.mlsdev.animatedrv.AnimatedRecyclerView;

import java.util.List;

public class StudyMaterialChapterStudentFragment extends BaseFragment {
    private TextView txtNoData;
    private List<Category> categoryList;
    private AnimatedRecyclerView arvChapters;
    private View.OnClickListener onClickListener;

    public StudyMaterialChapterStudentFragment() {
        // Required empty public constructor
    }

    public static StudyMaterialChapterStudentFragment newInstance(Subject subject) {
        StudyMaterialChapterStudentFragment fragment = new StudyMaterialChapterStudentFragment();
        Bundle args = new Bundle();
        // The key "chapter_list" must match the one read back in onCreate.
        args.putSerializable("chapter_list", subject);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Subject subject = (Subject) getArguments().getSerializable("chapter_list");
            // When there are no arguments, categoryList stays null and init skips binding, leaving
            // the list and the empty text as the layout defines them.
            categoryList = subject.getCategories();
        }

    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_study_material_chapter_teacher, container, false);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(rootView);
            }
        });
        return rootView;

    }


    private void init(View view) {
        try {

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Env.currentActivity);
            arvChapters = (AnimatedRecyclerView) view.findViewById(R.id.arvChapters);
            arvChapters.setLayoutManager(linearLayoutManager);

            txtNoData = (TextView) view.findViewById(R.id.txtNoData);
            arvChapters.setItemAnimator(new DefaultItemAnimator());
            // When the host is a different activity, this cast throws. The catch below swallows
            // the exception, so no rows are bound.
            onClickListener = (StudyMaterialStudentActivity) getContext();

            if (categoryList != null) {
                setChapterRecyclerview();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
    }


    /**
     * A non-empty list gets an adapter and an entry animation. An empty list, or any exception
     * while binding, hides the list and shows the "not found" text instead.
     */
    private void setChapterRecyclerview() {
        try {
            if (categoryList.size() > 0) {
                ChapterListStudentAdapter chapterListStudentAdapter = new ChapterListStudentAdapter(Env.currentActivity, categoryList, onClickListener);
                arvChapters.setAdapter(chapterListStudentAdapter);
                arvChapters.setVisibility(View.VISIBLE);
                txtNoData.setVisibility(View.GONE);
                // The layout animation is scheduled after the adapter is set, so it plays on the
                // next layout pass, when the first rows appear.
                arvChapters.scheduleLayoutAnimation();
            } else {
                arvChapters.setVisibility(View.GONE);
                txtNoData.setVisibility(View.VISIBLE);
                txtNoData.setText(getResources().getString(R.string.study_material_not_found));
            }
        } catch (Exception e) {
            arvChapters.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
            txtNoData.setText(getResources().getString(R.string.study_material_not_found));
            e.printStackTrace();
        }
    }

}
