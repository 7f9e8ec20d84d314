/*
 * Lists a batch's study materials in tabs. The batch is given by the "batch_id" extra. The list is
 * loaded through BatchViewModel's LiveData only when the device is online. On each result, every
 * material is tagged with the chapter and subject names under which its id is listed, and the
 * pager is then built from these materials. With no data or no category tree the pager is built
 * from an empty list; with no internet no pager is built.
 */
package com.melderio.example.student.view.activity.batch;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.student.adapter.batch.BatchMaterialStudentViewPagerAdapter;
import com.melderio.example.student.dao.BatchMaterialData;
import com.melderio.example.student.model.BatchViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class BatchMaterialActivity extends BaseActivity {

    private ImageButton imbBack;
    private Toolbar toolbar;
    private TabLayout tabLiveClass;
    private ViewPager vpLiveClass;
    private BatchMaterialStudentViewPagerAdapter batchMaterialStudentViewPagerAdapter;
    private String batch_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A missing extra becomes an empty string, which is still sent to the server.
        if (getIntent().hasExtra("batch_id"))
            batch_id = getIntent().getStringExtra("batch_id");
        else batch_id = "";
        setContentView(R.layout.activity_batch_material);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            tabLiveClass = (TabLayout) findViewById(R.id.tabLiveClass);
            vpLiveClass = (ViewPager) findViewById(R.id.vpLiveClass);
            imbBack = (ImageButton) findViewById(R.id.imbBack);
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle("Materials");
            imbBack.setOnClickListener(BatchMaterialActivity.this::onClick);

            syncWithServer(batch_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setViewPager(List<BatchMaterialData.MaterialsBean> materialsBeans) {
        try {
            batchMaterialStudentViewPagerAdapter = new BatchMaterialStudentViewPagerAdapter(getSupportFragmentManager(), materialsBeans);
            vpLiveClass.setAdapter(batchMaterialStudentViewPagerAdapter);
            vpLiveClass.setOffscreenPageLimit(5);
            tabLiveClass.setupWithViewPager(vpLiveClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncWithServer(String batch_id) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                List<BatchMaterialData.MaterialsBean> materialsBeans = new ArrayList<>();
                // The view model is scoped to this activity through ViewModelProviders.
                BatchViewModel batchViewModel = ViewModelProviders.of(this).get(BatchViewModel.class);
                batchViewModel.init();
                // The observer is tied to this activity's lifecycle, so results stop arriving
                // after it is destroyed.
                batchViewModel.getMaterialList(batch_id).observe(BatchMaterialActivity.this, new Observer<BatchMaterialData>() {
                    @Override
                    public void onChanged(BatchMaterialData batchMaterialData) {
                        // The loading dialog is closed on every result, including a null one.
                        Util.dismissProDialog();
                        if (batchMaterialData != null && batchMaterialData.getMaterial_cat() != null) {

                            // Each material is checked against every id in every category of every
                            // subject; the match ignores case. When an id appears in more than one
                            // chapter, the last match wins.
                            for (BatchMaterialData.MaterialsBean material : batchMaterialData.getMaterials()
                            ) {
                                for (BatchMaterialData.MaterialCatBean.SubjectsBean subject : batchMaterialData.getMaterial_cat().getSubjects()
                                ) {
                                    for (BatchMaterialData.MaterialCatBean.SubjectsBean.CategoriesBean chapter : subject.getCategories()
                                    ) {
                                        for (String Id : chapter.getMaterials()
                                        ) {
                                            // For example, a material with id "a1" listed under
                                            // chapter "Algebra" of subject "Math" gets chap_name
                                            // "Algebra" and sub_name "Math"; a material not listed
                                            // anywhere keeps its existing names.
                                            if (material.get_id().equalsIgnoreCase(Id)) {
                                                material.setChap_name(chapter.getName());
                                                material.setSub_name(subject.getName());
                                            }
                                        }
                                    }
                                }
                            }
                            // The materials are added after tagging, so the adapter receives them
                            // with chapter and subject names already set.
                            materialsBeans.addAll(batchMaterialData.getMaterials());
                            setViewPager(materialsBeans);
                        } else {
                            // Still builds the pager when there is no data, so the tabs show an
                            // empty list instead of staying unset.
                            setViewPager(materialsBeans);
                        }
                    }
                });
            } else {
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imbBack) {
            finish();
            Util.endAct(Env.currentActivity);
        }
    }
}
