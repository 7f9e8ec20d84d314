/*
 * Shows the students of one batch in a single list. Students already enrolled come first, followed
 * by students not yet added, and the teacher can grant complete access to one not-added student at
 * a time. onCreate reads the batch id and name from the intent, then init wires the views and
 * listeners and, when online, shows a skeleton and calls syncStudentWithServer. That method's
 * observer rebuilds classList as the full list and filterArrayList as the list the adapter shows;
 * the chip and search listeners both refill filterArrayList from classList. Tapping a row opens
 * showAddStudent, whose OK button puts that student's id into added and calls
 * syncManageStudentWithServer, which reloads the list on success.
 */
package com.melderio.example.teacher.views.activity.batch;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.teacher.adapter.batches.PaidOtStudentsAdapter;
import com.melderio.example.teacher.dao.ManageStudentRequest;
import com.melderio.example.teacher.dao.PaidOTStudentData;
import com.melderio.example.teacher.dao.StudentData;
import com.melderio.example.teacher.dao.StudentIdData;
import com.melderio.example.teacher.model.BatchViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ManagePaidStudentActivity extends BaseActivity {
    private Parcelable state = null;
    private LinearLayoutManager layoutManager;
    private RecyclerView recycler_view;
    private PaidOtStudentsAdapter paidOtStudentsAdapter;
    /**
     * Full list built from the last server response, with enrolled students (select true) first
     * and not-added students (select false) after them; the chip and search filters always start
     * from this list.
     */
    private ArrayList<StudentData.StudentsBean> classList = new ArrayList<>();
    /**
     * Rows currently shown. The adapter holds this same list object, so it is cleared and refilled
     * in place and then followed by notifyDataSetChanged instead of being replaced.
     */
    private ArrayList<StudentData.StudentsBean> filterArrayList = new ArrayList<>();
    private ImageButton imbBack, imbSearch;
    private SearchView searchView;
    private TextView txtNoChat;
    private View.OnClickListener onClickListener;
    /**
     * Both default to empty when the intent lacks the extra; batch_id goes into both server
     * requests, while batch_name only appears in the dialog title.
     */
    private String batch_id = "",batch_name = "";
    private Toolbar toolbar;
    private Chip chipAll, chipBatch, chipNotBatch;
    private CoordinatorLayout coordinatorLayout;
    private SkeletonScreen skeletonScreen;
    private FloatingActionButton fbCreateNew;
    /**
     * added holds the student ids sent in the next manage request; showAddStudent clears it before
     * adding one id, so each request carries a single student.
     */
    private HashSet<String> added = new HashSet<>(),removed = new HashSet<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("batch_id")) {
            batch_id = getIntent().getStringExtra("batch_id");
        } else {
            batch_id = "";
        }if (getIntent().hasExtra("batch_name")) {
            batch_name = getIntent().getStringExtra("batch_name");
        } else {
            batch_name = "";
        }
        // The layout must be set before init runs, because init finds every view by id.
        setContentView(R.layout.activity_manage_paid_student);
        // onCreate already runs on the UI thread, so runOnUiThread executes init immediately
        // rather than deferring it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            // The activity itself is handed to the adapter as its click listener, so row taps
            // reach onClick below, whose rel_new case expects the tapped view's tag to be a
            // StudentsBean.
            onClickListener = this;
            imbBack = findViewById(R.id.imbBack);
            imbSearch = findViewById(R.id.imbSearch);
            txtNoChat = findViewById(R.id.txtNoChat);
            ChipGroup batchGroup = findViewById(R.id.chipGroup);
            chipAll = findViewById(R.id.chipAll);
            chipBatch = findViewById(R.id.chipBatch);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            chipNotBatch = findViewById(R.id.chipNotBatch);
            imbBack.setOnClickListener(this::onClick);
            imbSearch.setOnClickListener(this::onClick);
            toolbar = findViewById(R.id.toolbar);
            fbCreateNew = findViewById(R.id.fbCreateNew);
            fbCreateNew.setOnClickListener(this::onClick);
            toolbar.setTitle("Add/Edit Students");
            searchView = (SearchView) findViewById(R.id.searchView);
            recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
            recycler_view.setHasFixedSize(false);
            layoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(layoutManager);
            // The adapter starts over the empty filterArrayList so the skeleton below can wrap it;
            // syncStudentWithServer later sets a new adapter over the same list.
            paidOtStudentsAdapter = new PaidOtStudentsAdapter(Env.currentActivity, onClickListener, filterArrayList);
            recycler_view.setAdapter(paidOtStudentsAdapter);
            // In each case the checked chip is passed first to changeChipColour, so it gets the
            // highlighted colours.
            batchGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ChipGroup chipGroup, int i) {
                    // Each case clears the search with submit set to true. That fires
                    // onQueryTextChange with an empty query, which refills filterArrayList with
                    // every student, so the list is cleared after that and the chip's own filter
                    // applies its rule.
                    switch (i) {
                        case R.id.chipAll:
                            changeChipColour(chipAll, chipBatch, chipNotBatch);
                            searchView.setQuery("", true);
                            filterArrayList.clear();
                            // With no students loaded, only the recolour and clear steps run, and
                            // setNoData and the adapter refresh are skipped.
                            if (classList != null && classList.size() > 0) {
                                filterArrayList.addAll(classList);
                                setNoData(filterArrayList);
                                paidOtStudentsAdapter.notifyDataSetChanged();
                            }
                            break;
                        case R.id.chipBatch:
                            searchView.setQuery("", true);
                            filterArrayList.clear();
                            changeChipColour(chipBatch, chipAll, chipNotBatch);
                            if (classList != null && classList.size() > 0) {
                                for (StudentData.StudentsBean studentsBean : classList) {
                                    // isSelect is true only for students built from the
                                    // enrollments part of the response, so this keeps the enrolled
                                    // students.
                                    if (studentsBean.isSelect()){
                                        filterArrayList.add(studentsBean);
                                    }
                                }
                                setNoData(filterArrayList);
                                paidOtStudentsAdapter.notifyDataSetChanged();
                            }
                            break;
                        case R.id.chipNotBatch:
                            searchView.setQuery("", true);
                            filterArrayList.clear();
                            changeChipColour(chipNotBatch, chipAll, chipBatch);
                            if (classList != null && classList.size() > 0) {
                                for (StudentData.StudentsBean studentsBean : classList) {
                                    // The opposite set: students that came from not_added.
                                    if (!studentsBean.isSelect()){
                                        filterArrayList.add(studentsBean);
                                    }
                                }
                                setNoData(filterArrayList);
                                paidOtStudentsAdapter.notifyDataSetChanged();
                            }
                            break;
                    }
                }
            });
            // Closing the search restores the full list whatever chip is checked, and brings back
            // the back and search buttons that the search click in onClick hid.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    imbBack.setVisibility(View.VISIBLE);
                    imbSearch.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    filterArrayList.clear();
                    filterArrayList.addAll(classList);
                    paidOtStudentsAdapter.notifyDataSetChanged();
                    recycler_view.scheduleLayoutAnimation();
                    // Returning false lets SearchView carry out its default close handling as
                    // well.
                    return false;
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Filtering already happens on every keystroke in onQueryTextChange, so submit
                    // only hides the keyboard and returns false to keep the default handling.
                    Util.hideKeyboard(ManagePaidStudentActivity.this, searchView);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // The search always filters the whole classList, not the current chip subset.
                    // For example, the query "Ra" matches the name "Rahul" because both sides are
                    // lowercased, and the query "876" matches the phone number "98765".
                    filterArrayList.clear();
                    for (StudentData.StudentsBean bean : classList) {
                        // The phone number is tested only when it is non-empty; otherwise the name
                        // alone decides.
                        if (!TextUtils.isEmpty(bean.getPhone_number())) {
                            // Only the student's values are trimmed, not the query, so the query
                            // "ra " does not match "rahul".
                            if (bean.getName().toLowerCase().trim().contains(query.toLowerCase()) || bean.getPhone_number().toLowerCase().trim().contains(query.toLowerCase())) {
                                filterArrayList.add(bean);
                            }
                        } else {
                            if (bean.getName().toLowerCase().trim().contains(query.toLowerCase())) {
                                filterArrayList.add(bean);
                            }
                        }
                    }
                    paidOtStudentsAdapter.notifyDataSetChanged();
                    return false;
                }
            });

            // While the data loads, the skeleton shows item_skeleton placeholder rows over the
            // recycler until the observer in syncStudentWithServer hides it. When offline, no
            // skeleton is bound and nothing is fetched.
            if (Util.hasInternet(Env.currentActivity)) {
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(paidOtStudentsAdapter)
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
     * The parameter shadows the classList field and receives whichever filtered list was just
     * built; an empty list hides the recycler and shows the no-data text.
     */
    private void setNoData(List<StudentData.StudentsBean> classList) {
        try {
            if (classList.size() > 0) {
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
        int id = v.getId();
        switch (id) {
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            // These steps hide the toolbar buttons and expand the SearchView, and
            // setIconified(false) opens it for typing; the close listener undoes all of this.
            case R.id.imbSearch:
                imbBack.setVisibility(View.GONE);
                imbSearch.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                searchView.focusSearch(View.FOCUS_RIGHT);
                searchView.isEnabled();
                searchView.setIconified(false);
                break;
            // Row tap: the bean stored in the view's tag decides what the access dialog shows.
            case R.id.rel_new:
                StudentData.StudentsBean studentsBean = (StudentData.StudentsBean) v.getTag();
                showAddStudent(studentsBean);
                break;
        }
    }

    /**
     * Fetches the batch's paid and not-added students for batch_id and rebuilds both lists in the
     * observer, which is tied to this activity's lifecycle.
     */
    private void syncStudentWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                // ViewModelProviders.of(this) returns the same BatchViewModel instance for this
                // activity on every call.
                BatchViewModel batchViewModel = ViewModelProviders.of(this).get(BatchViewModel.class);
                batchViewModel.init();
                batchViewModel.getPaidOtStudents(batch_id).observe(this, classData -> {
                    // The skeleton is hidden on every response, including failures, so the
                    // placeholder never remains on screen.
                    skeletonScreen.hide();
                    // A null response or any code other than 200 only shows the server-error
                    // snackbar and leaves the current lists as they were.
                    if (classData != null&&classData.getCode()==200) {
                       // The list is built when the batch or not_added has students; with none
                       // it falls to the "no students" branch.
                       if ((classData.getEnrollments()!=null&&classData.getEnrollments().size()>0)||(classData.getNot_added()!=null&&classData.getNot_added().size()>0)){
                           imbSearch.setVisibility(View.VISIBLE);
                           recycler_view.setVisibility(View.VISIBLE);
                           txtNoChat.setVisibility(View.GONE);
                           // Both lists are cleared before rebuilding, so a reload after granting
                           // access does not duplicate rows.
                           filterArrayList.clear();
                           classList.clear();
                           if (classData.getEnrollments()!=null&&classData.getEnrollments().size()>0){
                               for (PaidOTStudentData.EnrollmentsBean studentData : classData.getEnrollments()) {
                                   StudentData.StudentsBean studentsBean = new StudentData.StudentsBean();
                                   // Enrolled entries nest the student fields under
                                   // getStudent_id(). Their getOt() record is kept, and
                                   // showAddStudent reads it for the access text.
                                   studentsBean.set_id(studentData.getStudent_id().get_id());
                                   studentsBean.setName(studentData.getStudent_id().getName());
                                   studentsBean.setProfileimage(studentData.getStudent_id().getProfileimage());
                                   studentsBean.setPhone_number(studentData.getStudent_id().getPhone_number());
                                   studentsBean.setSelect(true);
                                   studentsBean.setOt(studentData.getOt());
                                   classList.add(studentsBean);
                               }
                           }if (classData.getNot_added()!=null&&classData.getNot_added().size()>0){
                               // Not-added entries carry the student fields directly and get no ot
                               // record.
                               for (PaidOTStudentData.NotAddedBean studentData : classData.getNot_added()) {
                                   StudentData.StudentsBean studentsBean = new StudentData.StudentsBean();
                                   studentsBean.set_id(studentData.get_id());
                                   studentsBean.setName(studentData.getName());
                                   studentsBean.setProfileimage(studentData.getProfileimage());
                                   studentsBean.setPhone_number(studentData.getPhone_number());
                                   studentsBean.setSelect(false);
                                   classList.add(studentsBean);
                               }
                           }
                           filterArrayList.addAll(classList);
                           // A fresh adapter is set instead of a notify. Because the field is
                           // replaced, later notifyDataSetChanged calls from the chips and search
                           // go to this new adapter. The full list is shown here whatever chip is
                           // checked.
                           paidOtStudentsAdapter = new PaidOtStudentsAdapter(Env.currentActivity, onClickListener, filterArrayList);
                           recycler_view.setAdapter(paidOtStudentsAdapter);
                       }else {
                           // When neither part of the response has students, search is hidden and
                           // only the no-data text and snackbar show.
                           imbSearch.setVisibility(View.GONE);
                           recycler_view.setVisibility(View.GONE);
                           txtNoChat.setVisibility(View.VISIBLE);
                           Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_students_fount_in_your_batch), Env.currentActivity);
                       }

                    } else {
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
     * The first chip gets the primary background with white text, and the other two get a white
     * background with grey text; callers pass the checked chip first.
     */
    private void changeChipColour(Chip chip1, Chip chip2, Chip chip3) {
        try {
            chip1.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            chip1.setTextColor(getResources().getColor(R.color.white));
            chip2.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            chip2.setTextColor(getResources().getColor(R.color.material_grey800));
            chip3.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            chip3.setTextColor(getResources().getColor(R.color.material_grey800));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends the ids in added as the add list of a ManageStudentRequest for batch_id. The progress
     * dialog that the OK button opened is dismissed on the response, offline and exception paths.
     */
    private void syncManageStudentWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                BatchViewModel batchViewModel = ViewModelProviders.of(this).get(BatchViewModel.class);
                batchViewModel.init();
                ManageStudentRequest manageStudentRequest = new ManageStudentRequest();
                manageStudentRequest.setBatch_id(batch_id);
                // Each id is wrapped in a StudentIdData; since added holds one id, this is a
                // one-element list.
                ArrayList<StudentIdData> arrayList = new ArrayList<>();
                for (String selectedId : added) {
                    StudentIdData studentIdData = new StudentIdData();
                    studentIdData.setId(selectedId);
                    arrayList.add(studentIdData);
                }
                manageStudentRequest.setAdd(arrayList);

                batchViewModel.manageStudentServer(manageStudentRequest).observe(this, response -> {
                    Util.dismissProDialog();
                    if (response != null && response.getCode() == 200) {
                        Util.showSuccessSnackBar(coordinatorLayout, response.getStatus(), Env.currentActivity);
                        // Clearing the query text fires onQueryTextChange with an empty query,
                        // which refills filterArrayList with all of classList before the reload.
                        searchView.setQuery("", false);
                        // Reloading rebuilds both lists from the server's answer, so the granted
                        // student's row reflects the change.
                        syncStudentWithServer();
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                });
            } else {
                Util.dismissProDialog();
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }
    /**
     * Builds a full-screen access dialog for one student. For an enrolled student it shows active
     * access and, from the ot record, who granted it and when or when it was purchased, with no
     * checkbox or OK button. For a not-added student it shows a checkbox that reveals OK, and OK
     * grants access.
     */
    private void showAddStudent(StudentData.StudentsBean studentsBean) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(ManagePaidStudentActivity.this);
            alert.setTitle("");
            LayoutInflater inflater = getLayoutInflater();
            View content = inflater.inflate(R.layout.pop_up_student_ot, null);
            alert.setView(content);
            AlertDialog helpDialog = alert.create();
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // The window attributes are copied and widened to match the parent in both directions
            // before the dialog is shown.
            layoutParams.copyFrom(helpDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(layoutParams);
            helpDialog.show();
            MaterialButton btnCancel = content.findViewById(R.id.btnCancel);
            MaterialButton btnOk = content.findViewById(R.id.btnOk);
            TextView txtWarning = content.findViewById(R.id.txtWarning);
            TextView txtTitle = content.findViewById(R.id.txtTitle);
            TextView txtValid = content.findViewById(R.id.txtValid);
            TextView txtBy = content.findViewById(R.id.txtBy);
            ImageView imvCheck = content.findViewById(R.id.imvCheck);
            // The checkbox's ticked state is kept as a Boolean in the image view's tag, starting
            // false; both the checkbox handler and the OK handler read it.
            imvCheck.setTag(false);
            String str = "Please select the months that you want to\ngive access to "+studentsBean.getName()+" in "+batch_name;
            txtTitle.setText(str);
            if (studentsBean.isSelect()){
                txtValid.setText("Complete Access (Active)");
                imvCheck.setVisibility(View.GONE);
                btnOk.setVisibility(View.GONE);
                // getOt() exists only for students built from enrollments, and this branch is
                // reached only when isSelect is true. The added_at timestamp is reformatted to day
                // plus full month name.
                if (studentsBean.getOt().isAdded()){
                    txtBy.setVisibility(View.VISIBLE);
                    txtBy.setText("Mr."+studentsBean.getOt().getAdded_by().getName()+" gave access on "+
                            Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMMM", studentsBean.getOt().getAdded_at()));
                }else if (studentsBean.getOt().isPurchased()){
                    // The purchase date is reformatted to day, short month and year, using the
                    // same input pattern as above.
                    txtBy.setText("Already Purchased on "+ Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM yyyy", studentsBean.getOt().getPurchased_at()));
                    txtBy.setVisibility(View.VISIBLE);
                }
            }else {
                txtValid.setText("Complete Access ");
                txtBy.setVisibility(View.GONE);
                imvCheck.setVisibility(View.VISIBLE);
                // OK stays hidden until the checkbox is ticked.
                btnOk.setVisibility(View.GONE);
            }
            imvCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap toggles the tag: false to true shows the warning and OK with the
                    // selected icon, and true to false hides both and restores the unselected
                    // icon.
                    boolean isSelect = (boolean) imvCheck.getTag();
                    if (!isSelect) {
                        txtWarning.setVisibility(View.VISIBLE);
                        btnOk.setVisibility(View.VISIBLE);
                        imvCheck.setBackground(getResources().getDrawable(R.drawable.ic_round_select));
                        imvCheck.setTag(true);
                    } else {
                        txtWarning.setVisibility(View.GONE);
                        imvCheck.setBackground(getResources().getDrawable(R.drawable.ic_unselect));
                        btnOk.setVisibility(View.GONE);
                        imvCheck.setTag(false);
                    }
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // OK is visible only while the box is ticked, but the tag is checked again
                    // before anything is sent.
                    boolean isSelect = (boolean) imvCheck.getTag();
                    if (isSelect){
                        helpDialog.dismiss();
                        // added is emptied first so the request carries only this student's id.
                        added.clear();
                        added.add(studentsBean.get_id());
                        // The progress dialog opened here is dismissed inside
                        // syncManageStudentWithServer.
                        Util.showProDialog(Env.currentActivity);
                        syncManageStudentWithServer();
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
