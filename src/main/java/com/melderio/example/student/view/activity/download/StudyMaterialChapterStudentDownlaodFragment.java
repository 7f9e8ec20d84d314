/*
 * Shows one subject's chapter categories as an animated list, or a not-found message when the
 * subject has none. newInstance puts the Subject into the fragment arguments, and onCreate pulls
 * its category list back out. The view setup then builds the list with the hosting download
 * activity as the click listener, so chapter taps are handled by that activity's onClick.
 */
package com.melderio.example.student.view.activity.download;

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
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.mlsdev.animatedrv.AnimatedRecyclerView;

import java.util.List;

public class StudyMaterialChapterStudentDownlaodFragment extends BaseFragment {
    /**
     * Holds the host activity, whose onClick receives taps on chapter rows and their title images.
     */
    private View.OnClickListener onClickListener;
    /**
     * Categories of the Subject from the arguments; this stays null when the fragment has no
     * arguments, and then no list is built.
     */
    private List<Category> categoryList;
    private AnimatedRecyclerView arvChapters;
    private TextView txtNoData;

    /**
     * The Subject is stored in the arguments under "chapter_list" so it survives recreation of the
     * fragment; onCreate reads it back under the same key.
     */
    public static StudyMaterialChapterStudentDownlaodFragment newInstance(Subject subjects) {
        StudyMaterialChapterStudentDownlaodFragment fragment = new StudyMaterialChapterStudentDownlaodFragment();
        Bundle abc = new Bundle();
        abc.putSerializable("chapter_list", subjects);
        fragment.setArguments(abc);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Subject subject = (Subject) getArguments().getSerializable("chapter_list");
            categoryList = subject.getCategories();
        }
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is returned straight away while init is posted; when called on the main thread,
        // runOnUiThread runs it immediately.
        final View view = inflater.inflate(R.layout.fragment_study_material_chapter_teacher, container, false);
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
            // The host must be StudyMaterialStudentDonwloadActivity; any other host throws a
            // ClassCastException, which the catch logs, and the list is never built.
            onClickListener = (StudyMaterialStudentDonwloadActivity) getContext();
            if (categoryList != null) {
                setChapterRecyclerview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setChapterRecyclerview() {
        try {
            // With zero categories the list is hidden and the not-found text is shown instead.
            if (categoryList.size() > 0) {
                ChapterListStudentAdapter chapterListStudentAdapter = new ChapterListStudentAdapter(Env.currentActivity, categoryList, onClickListener);
                arvChapters.setAdapter(chapterListStudentAdapter);
                arvChapters.setVisibility(View.VISIBLE);
                txtNoData.setVisibility(View.GONE);
                // The layout animation is started only after the adapter is attached, so the rows
                // animate in as they first appear.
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

    @Override
    public void onClick(View v) {
    }
}
