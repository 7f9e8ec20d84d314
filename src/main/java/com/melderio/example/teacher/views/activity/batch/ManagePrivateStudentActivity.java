/*
 * Loads the students for the batch id passed in the intent and lets the user choose who belongs to
 * that batch. Enrolled students arrive preselected and the rest unselected; together they form
 * classList. filterArrayList is the subset shown and is narrowed by the chips or the search text.
 * Each tap on a row's image flips that student's selection and records the id in the added or
 * removed set. The floating button sends both sets to the server and, on success, closes with
 * result code 103. init must run first, because it builds the views, adapter and skeleton that
 * both server calls use.
 */
package com.melderio.example.teacher.views.activity.batch;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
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
import com.melderio.example.teacher.adapter.batches.PrivateStudentsAdapter;
import com.melderio.example.teacher.dao.ManageStudentRequest;
import com.melderio.example.teacher.dao.PrivateStudentsData;
import com.melderio.example.teacher.dao.StudentData;
import com.melderio.example.teacher.dao.StudentIdData;
import com.melderio.example.teacher.model.BatchViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The activity itself is the click listener for the back, search and submit buttons and for each
 * row's image, so every tap arrives in onClick.
 */
public class ManagePrivateStudentActivity extends BaseActivity {

    private RecyclerView recycler_view;
    private ImageButton imbBack, imbSearch;
    private SearchView searchView;
    private LinearLayoutManager layoutManager;
    private Parcelable state = null;
    private FloatingActionButton fbCreateNew;
    private PrivateStudentsAdapter privateStudentsAdapter;
    private Toolbar toolbar;
    /**
     * Master list, rebuilt from each server response: enrolled students first, then those not
     * added. isSelect marks current membership, including the user's pending taps.
     */
    private ArrayList<StudentData.StudentsBean> classList = new ArrayList<>();
    /**
     * The adapter holds this same list object, so it is changed in place and then notified. It
     * holds references to the same beans as classList, so a change to a bean shows in both lists.
     */
    private ArrayList<StudentData.StudentsBean> filterArrayList = new ArrayList<>();
    private TextView txtNoChat;
    private Chip chipAll, chipBatch, chipNotBatch;
    private ChipGroup chipGroup;
    private SkeletonScreen skeletonScreen;
    private View.OnClickListener onClickListener;
    /**
     * Stays empty when the intent has no "batch_id" extra, and is sent unchanged to both server
     * calls.
     */
    private String batch_id = "";
    /**
     * Ids whose selection the user has flipped. The last tap decides the set: an id sits in at
     * most one of added and removed.
     */
    private HashSet<String> added = new HashSet<>();
    private HashSet<String> removed = new HashSet<>();
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        batch_id = getIntent().hasExtra("batch_id") ? getIntent().getStringExtra("batch_id") : "";
        setContentView(R.layout.activity_manage_private_student);
        // Called from onCreate, which already runs on the main thread, so init runs at once,
        // before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            // Passed to the adapter so that taps on row images reach onClick.
            onClickListener = this;
            imbBack = (ImageButton) findViewById(R.id.imbBack);
            imbSearch = (ImageButton) findViewById(R.id.imbSearch);
            txtNoChat = findViewById(R.id.txtNoChat);
            chipGroup = findViewById(R.id.chipGroup);
            chipAll = findViewById(R.id.chipAll);
            chipBatch = findViewById(R.id.chipBatch);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            chipNotBatch = findViewById(R.id.chipNotBatch);

            imbBack.setOnClickListener(this);
            imbSearch.setOnClickListener(this);
            toolbar = findViewById(R.id.toolbar);
            fbCreateNew = findViewById(R.id.fbCreateNew);
            fbCreateNew.setOnClickListener(this);
            toolbar.setTitle("Add/Edit Students");

            searchView = findViewById(R.id.searchView);
            recycler_view = findViewById(R.id.recycler_view);
            recycler_view.setHasFixedSize(false);
            layoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(layoutManager);
            // Handing over filterArrayList itself, rather than a copy, is what lets later
            // clear/addAll calls plus notifyDataSetChanged update the rows.
            privateStudentsAdapter = new PrivateStudentsAdapter(Env.currentActivity, onClickListener, filterArrayList);
            recycler_view.setAdapter(privateStudentsAdapter);
            // filter students by chip: all, in batch, not in batch
            chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(ChipGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.chipAll:
                            changeChipColour(chipAll, chipBatch, chipNotBatch);
                            // Passing true clears the query and submits it; the query listener
                            // rebuilds filterArrayList from all of classList, so the list is
                            // cleared after that and the chip filter is applied then.
                            searchView.setQuery("", true);
                            filterArrayList.clear();
                            if (classList != null && classList.size() > 0) {
                                filterArrayList.addAll(classList);
                                setNoData(filterArrayList);
                                privateStudentsAdapter.notifyDataSetChanged();
                            }
                            break;
                        case R.id.chipBatch:
                            searchView.setQuery("", true);
                            filterArrayList.clear();
                            changeChipColour(chipBatch, chipAll, chipNotBatch);
                            if (classList != null && classList.size() > 0) {
                                for (StudentData.StudentsBean model : classList) {
                                    // isSelect is true for enrolled students and for any the user
                                    // has tapped on. Because taps change the shared beans, this
                                    // chip shows the pending state, not just what the server
                                    // returned.
                                    if (model.isSelect()) {
                                        filterArrayList.add(model);
                                    }
                                }
                                setNoData(filterArrayList);
                                privateStudentsAdapter.notifyDataSetChanged();
                            }
                            break;
                        case R.id.chipNotBatch:
                            searchView.setQuery("", true);
                            filterArrayList.clear();
                            changeChipColour(chipNotBatch, chipAll, chipBatch);
                            if (classList != null && classList.size() > 0) {
                                for (StudentData.StudentsBean model : classList) {
                                    if (!model.isSelect()) {
                                        filterArrayList.add(model);
                                    }
                                }
                                setNoData(filterArrayList);
                                privateStudentsAdapter.notifyDataSetChanged();
                            }
                            break;
                    }
                }
            });
            // Closing the search shows the full classList whatever chip is checked. Returning
            // false leaves the SearchView's own close handling in place.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    imbBack.setVisibility(View.VISIBLE);
                    imbSearch.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    filterArrayList.clear();
                    filterArrayList.addAll(classList);
                    // update recyclerview
                    privateStudentsAdapter.notifyDataSetChanged();
                    recycler_view.scheduleLayoutAnimation();
                    return false;
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String newText) {
                    Util.hideKeyboard(ManagePrivateStudentActivity.this, searchView);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    filterArrayList.clear();
                    for (StudentData.StudentsBean model : classList) {
                        // The phone number is matched only when it is not empty; otherwise only
                        // the name is tested.
                        if (!TextUtils.isEmpty(model.getPhone_number())) {
                            if (model.getName().toLowerCase().trim().contains(newText.toLowerCase()) || model.getPhone_number().toLowerCase().trim().contains(newText.toLowerCase())) {
                                filterArrayList.add(model);
                            }
                        } else {
                            if (model.getName().toLowerCase().trim().contains(newText.toLowerCase())) {
                                filterArrayList.add(model);
                            }
                        }
                    }
                    privateStudentsAdapter.notifyDataSetChanged();
                    return false;
                }
            });
            // The skeleton shows placeholder rows from item_skeleton until the response observer
            // hides it. Offline, only a toast appears: the list stays empty and skeletonScreen
            // stays null.
            if (Util.hasInternet(Env.currentActivity)) {
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(privateStudentsAdapter)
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
     * The parameter hides the field of the same name. Whichever list is passed decides whether the
     * RecyclerView or the empty-state text is visible.
     */
    private void setNoData(List<StudentData.StudentsBean> filterArrayList) {
        try {
            if (filterArrayList.size() > 0) {
                recycler_view.setVisibility(View.VISIBLE);
                txtNoChat.setVisibility(View.GONE);
            } else {
                recycler_view.setVisibility(View.GONE);
                txtNoChat.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.imbSearch:
                imbBack.setVisibility(View.GONE);
                imbSearch.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                searchView.focusSearch(View.FOCUS_RIGHT);
                searchView.isEnabled();
                // Expanding the SearchView opens its text field in place of the two hidden
                // buttons.
                searchView.setIconified(false);
                break;
            case R.id.fbCreateNew:
                // The dialog shown here is dismissed inside syncManageStudentWithServer on each
                // path: server response, no internet, or exception.
                Util.showProDialog(Env.currentActivity);
                syncManageStudentWithServer();
                break;
            case R.id.image:
                // The tag is read as an index into filterArrayList, not classList. Because both
                // lists share the bean, flipping it here also updates classList.
                int pos = (int) v.getTag();
                StudentData.StudentsBean data = filterArrayList.get(pos);
                // Example: tapping an enrolled student puts the id in removed. Tapping it again
                // moves the id to added, because isSelect is now false.
                if (data.isSelect()) {
                    removed.add(data.get_id());
                    added.remove(data.get_id());
                } else {
                    added.add(data.get_id());
                    removed.remove(data.get_id());
                }
                data.setSelect(!data.isSelect());
                // The row stays in the current filtered list even if it no longer fits the chip.
                // The list is only refiltered when the checked chip changes.
                privateStudentsAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void syncStudentWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                // ViewModelProviders returns the same BatchViewModel for this activity each time.
                // This call and the submit call therefore share one instance.
                BatchViewModel model = ViewModelProviders.of(ManagePrivateStudentActivity.this).get(BatchViewModel.class);
                model.init();

                model.getPrivateStudents(batch_id).observe(ManagePrivateStudentActivity.this, classModel -> {
                    // The skeleton is hidden before any branch, so it also goes away on errors and
                    // on empty results.
                    skeletonScreen.hide();
                    if (classModel != null && classModel.getCode() == 200) {
                        // The list is built when the batch or not_added has students; if there
                        // are none, the empty state and snackbar show.
                        if ((classModel.getEnrollments() != null && classModel.getEnrollments().size() > 0) || (classModel.getNot_added() != null && classModel.getNot_added().size() > 0)) {
                            imbSearch.setVisibility(View.VISIBLE);
                            recycler_view.setVisibility(View.VISIBLE);
                            txtNoChat.setVisibility(View.GONE);
                            // Both lists are cleared so that each response replaces the content
                            // instead of appending to it.
                            filterArrayList.clear();
                            classList.clear();
                            if (classModel.getEnrollments() != null && classModel.getEnrollments().size() > 0) {
                                StudentData.StudentsBean data;
                                // Enrolled entries take their fields from the nested student
                                // object and start selected.
                                for (PrivateStudentsData.EnrollmentsBean bean : classModel.getEnrollments()) {
                                    data = new StudentData.StudentsBean();
                                    data.set_id(bean.getStudent_id().get_id());
                                    data.setName(bean.getStudent_id().getName());
                                    data.setProfileimage(bean.getStudent_id().getProfileimage());
                                    data.setPhone_number(bean.getStudent_id().getPhone_number());
                                    data.setSelect(true);
                                    classList.add(data);
                                }
                            }
                            if (classModel.getNot_added() != null && classModel.getNot_added().size() > 0) {
                                StudentData.StudentsBean data;
                                // Entries not yet added carry their fields directly and start
                                // unselected.
                                for (PrivateStudentsData.NotAddedBean bean : classModel.getNot_added()) {
                                    data = new StudentData.StudentsBean();
                                    data.set_id(bean.get_id());
                                    data.setName(bean.getName());
                                    data.setPhone_number(bean.getPhone_number());
                                    data.setProfileimage(bean.getProfileimage());
                                    data.setSelect(false);
                                    classList.add(data);
                                }
                            }
                            filterArrayList.addAll(classList);
                            // A new adapter replaces the one bound with the skeleton, and the
                            // field is reassigned so that later notifyDataSetChanged calls reach
                            // the adapter now shown. The checked chip is not reapplied: all
                            // students are listed.
                            privateStudentsAdapter = new PrivateStudentsAdapter(Env.currentActivity, onClickListener, filterArrayList);
                            recycler_view.setAdapter(privateStudentsAdapter);
                        } else {
                            imbSearch.setVisibility(View.GONE);
                            recycler_view.setVisibility(View.GONE);
                            txtNoChat.setVisibility(View.VISIBLE);
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_students_fount_in_your_batch), Env.currentActivity);
                        }
                    } else {
                        // A null response or any code other than 200 only shows the error
                        // snackbar; the list is left as it was.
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

    /**
     * The first chip gets the primary colour with white text, and the other two get white with
     * grey text, marking which filter is active.
     */
    private void changeChipColour(Chip all, Chip todayTime, Chip tomorrowTime) {
        try {
            all.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            all.setTextColor(getResources().getColor(R.color.white));

            todayTime.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            todayTime.setTextColor(getResources().getColor(R.color.material_grey800));

            tomorrowTime.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            tomorrowTime.setTextColor(getResources().getColor(R.color.material_grey800));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request sends only the ids the user flipped, as two lists for the batch, not the full
     * membership.
     */
    private void syncManageStudentWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                BatchViewModel model = ViewModelProviders.of(ManagePrivateStudentActivity.this).get(BatchViewModel.class);
                model.init();
                ManageStudentRequest request = new ManageStudentRequest();
                request.setBatch_id(batch_id);

                ArrayList<StudentIdData> add = new ArrayList<>();
                ArrayList<StudentIdData> remove = new ArrayList<>();
                StudentIdData book;

                // HashSet iteration order is unspecified, so ids are not sent in tap order. If
                // nothing was tapped, both lists are empty and the request is still sent.
                for (String s : added) {
                    book = new StudentIdData();
                    book.setId(s);
                    add.add(book);
                }

                for (String s : removed) {
                    book = new StudentIdData();
                    book.setId(s);
                    remove.add(book);
                }
                request.setAdd(add);
                request.setRemove(remove);
                model.manageStudentServer(request).observe(ManagePrivateStudentActivity.this, classModel -> {
                    Util.dismissProDialog();
                    if (classModel != null && classModel.getCode() == 200) {
                        Util.showSuccessSnackBar(coordinatorLayout, classModel.getStatus(), Env.currentActivity);
                        // Result code 103 tells the calling screen that membership was saved. On
                        // failure the activity stays open with the sets unchanged, so pressing
                        // submit again resends the same changes.
                        setResult(103);
                        finish();
                        Util.endAct(Env.currentActivity);
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                });
            } else {
                // The caller showed the progress dialog before calling, so every exit path must
                // dismiss it.
                Util.dismissProDialog();
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            // An exception while building or sending the request would otherwise leave the dialog
            // showing.
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }
}
