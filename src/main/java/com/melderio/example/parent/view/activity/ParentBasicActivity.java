/*
 * Hosts one of two parent screens, chosen by an EnumLabel passed in the intent extra "frag".
 * onCreate sets the layout first, because the title view, back button, fab and fragment container
 * are all looked up in it. The same enum value then selects the bottom-bar title and, through
 * selectFragment, which fragment goes into frame_container and how the fab is set up. A fragment
 * the framework restores after recreation is kept rather than added a second time.
 */
package com.melderio.example.parent.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;

import com.melderio.example.EnumLabel;
import com.melderio.example.R;
import com.melderio.example.parent.view.fragment.ManageChildren;
import com.melderio.example.parent.view.fragment.SelectedStudentBatchAttendanceHistory;
import com.melderio.example.views.BaseView.BaseActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ParentBasicActivity extends BaseActivity {

    /**
     * Set once in onCreate, after setContentView, and written only by setBottomAppBarTitle.
     */
    private TextView bottomAppBarTitle;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic);
        Intent intent=getIntent();
        // The extra must be present: a null value makes the switch statements below throw a
        // NullPointerException.
        EnumLabel fragmentNumber=(EnumLabel)intent.getSerializableExtra("frag");
        bottomAppBarTitle = findViewById(R.id.your_title);
        setBottomAppBarTitle(fragmentNumber);
        AppCompatImageButton backBtn = findViewById(R.id.backPressBtn);
        backBtn.setOnClickListener(v -> finish());

        // Runs on every onCreate, including recreation after rotation. A fragment the framework
        // restored into frame_container is reused rather than added again.
        selectFragment(fragmentNumber);

    }

    private void setBottomAppBarTitle(EnumLabel fragmentNumber) {
        // Only these two values set a title; any other value leaves the layout's own text.
        switch (fragmentNumber) {
            case manage_children_parent:       //use for parent manage_children
                bottomAppBarTitle.setText(R.string.manage_children);
                break;
            case attendanceHistory: // parent attendance
                bottomAppBarTitle.setText(getResources().getString(R.string.Attendance));
                break;
        }
    }

    /**
     * Values other than these two add no fragment and leave the fab as the layout defines it.
     */
    void selectFragment(EnumLabel fragmentNumber) {
        switch (fragmentNumber) {
            case manage_children_parent:     //use for parent manage_children
                createManageChildrenLayout();
                break;
            case attendanceHistory:  // parent attendance
                setParentAttendanceLayout();
                break;

        }
    }


    private void setParentAttendanceLayout() {
        try {

            FloatingActionButton fab = findViewById(R.id.fab);
            fab.setVisibility(View.GONE);
            SelectedStudentBatchAttendanceHistory selectedStudentBatchAttendanceHistory = new SelectedStudentBatchAttendanceHistory();
            // A new fragment is built each call, but it is added only when the container is empty;
            // any fragment already there, of any type, blocks the add.
            if (getSupportFragmentManager().findFragmentById(R.id.frame_container) == null) {
                getSupportFragmentManager().beginTransaction().
                        add(R.id.frame_container,selectedStudentBatchAttendanceHistory).
                        commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createManageChildrenLayout() {
        try {
            FloatingActionButton fab = findViewById(R.id.fab);
            fab.setVisibility(View.VISIBLE);
            fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_new_entry));
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.frame_container);
            // Reusing a restored ManageChildren keeps the fab wired to the fragment on screen; a
            // fresh, unattached instance would receive the clicks instead.
            ManageChildren  manageChildren = restored instanceof ManageChildren ? (ManageChildren) restored : new ManageChildren();
            if (manageChildren != restored) {
                getSupportFragmentManager().beginTransaction().
                        add(R.id.frame_container,manageChildren).
                        commit();
            }
            // The lambda captures the instance chosen above, so showpopup always runs on the
            // fragment shown in frame_container.
            fab.setOnClickListener(view -> manageChildren. showpopup());

        } catch (Exception e) {
            // Any failure here is only printed, which can leave the screen without its fragment or
            // fab setup.
            e.printStackTrace();
        }
    }

}
