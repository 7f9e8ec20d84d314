/*
 * Lists the students enrolled in one batch, named by the batch_id and batch_name intent extras, by
 * loading them through BatchViewModel and showing them in a RecyclerView. onCreate reads the
 * extras and sets the layout, then init wires the views and listeners and, when online, shows a
 * skeleton placeholder and calls syncStudentWithServer. Two lists are shared by the loader and the
 * search listeners: classList keeps the full result and filterArrayList keeps what the adapter
 * displays. Leaving returns result code 103 with the student count, and a 103 result from the add
 * screen triggers a reload.
 */
package com.melderio.example.teacher.views.activity.batch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.adapter.batches.StudentPrivateAdapter;
import com.melderio.example.teacher.dao.PrivateStudentsData;
import com.melderio.example.teacher.model.BatchViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;

public class PrivateBatchStudentsActivity extends BaseActivity {
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private StudentPrivateAdapter studentPrivateAdapter;
    private ImageButton imbBack, imbSearch;
    private ExtendedFloatingActionButton btnAddNew;
    private RecyclerView recycler_view;
    /**
     * Default to empty strings so a missing extra still leaves non-null values; batch_id is sent
     * to the server and forwarded to the add screen.
     */
    private String batch_id = "", batch_name = "";
    private LinearLayoutManager layoutManager;
    private View.OnClickListener onClickListener;
    private SkeletonScreen skeletonScreen;
    private SearchView searchView;
    private TextView txtNoChat;
    private Parcelable state = null;
    /**
     * Both lists are cleared and refilled in place, never reassigned, so the adapter built over
     * filterArrayList keeps seeing later changes.
     */
    private ArrayList<PrivateStudentsData.EnrollmentsBean> classList = new ArrayList<>();
    private ArrayList<PrivateStudentsData.EnrollmentsBean> filterArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before init runs because init sets the toolbar title from batch_name.
        batch_id = getIntent().hasExtra("batch_id") ? getIntent().getStringExtra("batch_id") : "";
        batch_name = getIntent().hasExtra("batch_name") ? getIntent().getStringExtra("batch_name") : "";

        setContentView(R.layout.activity_private_batch_students);
        // onCreate already runs on the main thread, so init runs at once, after setContentView has
        // made the views findable.
        runOnUiThread(this::init);
    }


    private void init() {
        try {
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(batch_name);

            btnAddNew = findViewById(R.id.btnAddNew);
            imbBack = findViewById(R.id.imbBack);

            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            imbSearch = findViewById(R.id.imbSearch);
            searchView = findViewById(R.id.searchView);
            imbBack.setOnClickListener(this::onClick);
            btnAddNew.setOnClickListener(this::onClick);
            imbSearch.setOnClickListener(this::onClick);

            txtNoChat = (TextView) findViewById(R.id.txtNoChat);
            imbBack.setOnClickListener(this::onClick);
            imbSearch.setOnClickListener(this::onClick);
            recycler_view = findViewById(R.id.recycler_view);
            recycler_view.setHasFixedSize(false);
            layoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(layoutManager);

            // Closing search restores the back and search buttons and copies all of classList back
            // into filterArrayList; returning false keeps the SearchView's default close handling.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {

                @Override
                public boolean onClose() {

                    imbBack.setVisibility(View.VISIBLE);
                    imbSearch.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);

                    filterArrayList.clear();
                    filterArrayList.addAll(classList);

                    if (studentPrivateAdapter != null) {
                        studentPrivateAdapter.notifyDataSetChanged();
                    }
                    recycler_view.scheduleLayoutAnimation();


                    return false;
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submit only hides the keyboard, since the list is already filtered on every
                    // text change.
                    Util.hideKeyboard(PrivateBatchStudentsActivity.this, searchView);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {

                    // Case-insensitive substring match on the student name: the query "An" keeps
                    // "Diana" because "diana" contains "an". An empty query keeps every student,
                    // since any string contains "". Only the stored name is trimmed, so the query
                    // "an " would not match "diana".
                    filterArrayList.clear();

                    for (int r = 0; r < classList.size(); r++) {
                        if (classList.get(r).getStudent_id().getName().toLowerCase().trim().contains(newText.toLowerCase())) {
                            filterArrayList.add(classList.get(r));
                        }
                    }

                    // The adapter is null until the first non-empty load, so before that filtering
                    // only changes the list.
                    if (studentPrivateAdapter != null) {
                        studentPrivateAdapter.notifyDataSetChanged();
                    }
                    return false;
                }
            });


            // The skeleton covers the list while loading and is hidden when the observer first
            // receives a response.
            if (Util.hasInternet(Env.currentActivity)) {
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(studentPrivateAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                syncStudentWithServer();

            } else {
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each call registers an observer on the LiveData returned for batch_id, tied to this
     * activity's lifecycle; ViewModelProviders.of(this) returns the same BatchViewModel for this
     * activity on later calls.
     */
    private void syncStudentWithServer() {

        try {
            if (Util.hasInternet(Env.currentActivity)) {
                BatchViewModel batchViewModel = ViewModelProviders.of(this).get(BatchViewModel.class);
                batchViewModel.init();
                batchViewModel.getPrivateStudents(batch_id).observe(this, PrivateStudentsData -> {

                    if (skeletonScreen != null) {
                        skeletonScreen.hide();
                    }
                    // On a null response or any code other than 200, an error snackbar is shown
                    // and the lists and views are left as they were.
                    if (PrivateStudentsData == null || PrivateStudentsData.getCode() != 200) {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                        return;
                    }

                    // A non-empty result replaces both lists with the new enrollments, shows the
                    // list and hides the empty-state text.
                    if (PrivateStudentsData.getEnrollments().size() > 0) {
                        imbSearch.setVisibility(View.VISIBLE);

                        recycler_view.setVisibility(View.VISIBLE);
                        txtNoChat.setVisibility(View.GONE);
                        filterArrayList.clear();
                        classList.clear();
                        classList.addAll(PrivateStudentsData.getEnrollments());
                        filterArrayList.addAll(classList);
                        // A new adapter is built each time data arrives, so the search listeners
                        // always notify the adapter that wraps the current filterArrayList; before
                        // the first successful load studentPrivateAdapter is null.
                        studentPrivateAdapter = new StudentPrivateAdapter(Env.currentActivity, onClickListener, filterArrayList);
                        recycler_view.setAdapter(studentPrivateAdapter);
                        recycler_view.scheduleLayoutAnimation();

                    } else {
                        // An empty result clears both lists, refreshes any existing adapter, hides
                        // the search button and list, and shows the empty-state text with a
                        // snackbar.
                        filterArrayList.clear();
                        classList.clear();
                        if (studentPrivateAdapter != null) {
                            studentPrivateAdapter.notifyDataSetChanged();
                        }
                        imbSearch.setVisibility(View.GONE);
                        recycler_view.setVisibility(View.GONE);
                        txtNoChat.setVisibility(View.VISIBLE);
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_students_fount_in_your_batch), Env.currentActivity);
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
        switch (v.getId()) {

            case R.id.imbBack:
                Intent intent = new Intent();
                // The caller receives result code 103 and, under "size", the number of students
                // loaded now, matching onBackPressed.
                intent.putExtra("size", classList.size());
                setResult(103, intent);
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.btnAddNew:

                // Adding is allowed only when one of the two Config flags is true; otherwise a
                // no-permission dialog is shown.
                if (Config.getIsBatchesEditCreate() || Config.getIsAdmin()) {
                    Intent intentAdd = new Intent(Env.currentActivity, ManagePrivateStudentActivity.class);
                    intentAdd.putExtra("batch_id", batch_id);
                    intentAdd.putExtra("batch_name", batch_name);
                    // onActivityResult ignores this request code 111 and reacts only to a result
                    // code of 103.
                    startActivityForResult(intentAdd, 111);
                    Util.startAct(Env.currentActivity);

                } else {
                    Util.showOKDialog(getResources().getString(R.string.no_permission));
                }


                break;
            case R.id.imbSearch:
                // Search mode hides the back and search buttons and shows the SearchView expanded
                // through setIconified(false); the close listener reverses this.
                imbBack.setVisibility(View.GONE);
                imbSearch.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                searchView.focusSearch(View.FOCUS_RIGHT);
                searchView.isEnabled();
                searchView.setIconified(false);

                break;


        }
    }

    /**
     * System back returns the same 103 result and student count as the toolbar back button.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("size", classList.size());
        setResult(103, intent);
        super.onBackPressed();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 103 is returned when the student list changed and must be reloaded
        if (resultCode == 103) {
            syncStudentWithServer();
        }
    }
}
