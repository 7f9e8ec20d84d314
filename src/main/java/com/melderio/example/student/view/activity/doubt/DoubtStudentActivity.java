/*
 * Shows a student's doubts as tabbed pages and opens the screen for raising a new doubt. It reads
 * the batch id and name from the launching intent and inflates the layout. It then binds the back
 * and add buttons and attaches a DoubtViewPagerAdapterStudent to the pager, with tabs linked to
 * that pager. The add button passes the batch extras on to NewDoubtActivity. When that screen
 * returns result code 105, the result is passed to the fragment on the visible page if it is an
 * open-doubts or solved-doubts fragment.
 */
package com.melderio.example.student.view.activity.doubt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.student.adapter.DoubtViewPagerAdapterStudent;
import com.melderio.example.student.view.fragment.doubt.OpenDoubtStudentFragment;
import com.melderio.example.student.view.fragment.doubt.SolvedDoubtStudentFragment;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class DoubtStudentActivity extends BaseActivity {

    private ImageButton imbBack;
    private Toolbar toolbar;
    private ExtendedFloatingActionButton btnAddNew;
    private ViewPager vpDoubt;
    private TabLayout tabDoubt;
    private DoubtViewPagerAdapterStudent doubtViewPagerAdapter;
    /**
     * Both default to empty strings when the launching intent lacks the extra, and they are only
     * read when forwarded to NewDoubtActivity.
     */
    private String batch_id="",batchName="";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        batch_id= getIntent().hasExtra("batch_id") ? getIntent().getStringExtra("batch_id") : "";
        batchName= getIntent().hasExtra("batchName") ? getIntent().getStringExtra("batchName") : "";

        setContentView(R.layout.activity_doubt_student);

        // onCreate runs on the UI thread, so runOnUiThread calls init at once, after
        // setContentView has made the views findable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            imbBack = (ImageButton) findViewById(R.id.imbBack);
            imbBack.setOnClickListener(this::onClick);
            vpDoubt = findViewById(R.id.vpDoubt);
            tabDoubt = findViewById(R.id.tabDoubt);
            toolbar = (Toolbar)findViewById(R.id.toolbar);
            btnAddNew = findViewById(R.id.btnAddNew);
            btnAddNew.setOnClickListener(this::onClick);
            toolbar.setTitle(getResources().getString(R.string.doubts));
            setViewPager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setViewPager() {
        try {
            doubtViewPagerAdapter = new DoubtViewPagerAdapterStudent(getSupportFragmentManager());
            vpDoubt.setAdapter(doubtViewPagerAdapter);
            // The tabs are built from the adapter's pages, so the adapter has to be set on the
            // pager first.
            tabDoubt.setupWithViewPager(vpDoubt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is tested; the request code (111 for a new doubt) is passed through
        // to the fragment unchecked.
        if (resultCode == 105) {
            // The fragment is looked up by the pager's current index; if it is neither of the two
            // known types, the result is dropped.
            Fragment page = doubtViewPagerAdapter.getCurrentFrag(vpDoubt.getCurrentItem());
            if (page instanceof OpenDoubtStudentFragment) {
                ((OpenDoubtStudentFragment) page).onActivityResult(requestCode, resultCode, data);
            } else if (page instanceof SolvedDoubtStudentFragment) {
                ((SolvedDoubtStudentFragment) page).onActivityResult(requestCode, resultCode, data);

            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.imbBack)
        {
            finish();
            Util.endAct(Env.currentActivity);
        }
        else if(v.getId()==R.id.btnAddNew)
        {
            Intent i =new Intent(Env.currentActivity,NewDoubtActivity.class);
            i.putExtra("batch_id",batch_id);
            i.putExtra("batchName",batchName);
            startActivityForResult(i,111);
            Util.startAct(Env.currentActivity);
        }
    }
}
