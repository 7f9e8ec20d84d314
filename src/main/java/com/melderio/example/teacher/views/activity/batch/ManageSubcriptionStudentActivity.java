/*
 * Shows the students of one batch and lets the teacher give a student access to a single paid
 * month. onCreate reads the batch id, batch name and payment plan from the intent, then init wires
 * the views and starts the first fetch. syncStudentWithServer builds classList: enrolled students
 * come first and are marked selected, followed by the not-added students. filterArrayList is the
 * list handed to the adapter; the chips, the search text and the search close action all clear and
 * refill it from classList, then notify the adapter. Tapping a row opens showAddStudent, and its
 * OK button calls syncManageStudentWithServer, which reloads the list after a successful update.
 */
package com.melderio.example.teacher.views.activity.batch;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.melderio.example.teacher.adapter.batches.PaidSubStudentsAdapter;
import com.melderio.example.teacher.dao.ClassDetailsData;
import com.melderio.example.teacher.dao.ManageStudentRequest;
import com.melderio.example.teacher.dao.PaidSubStudentData;
import com.melderio.example.teacher.dao.StudentData;
import com.melderio.example.teacher.dao.StudentIdData;
import com.melderio.example.teacher.model.BatchViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ManageSubcriptionStudentActivity extends BaseActivity {

    /**
     * Replaced with a new instance after every successful fetch, so the code always reaches the
     * adapter through this field and never through a saved reference.
     */
    private PaidSubStudentsAdapter paidSubStudentsAdapter;
    private LinearLayoutManager layoutManager;
    private Parcelable state = null;
    private TextView txtNoChat;
    private RecyclerView recycler_view;
    /**
     * Master list from the last successful fetch. filterArrayList is the subset currently shown;
     * every filter clears it and rebuilds it from this list.
     */
    private ArrayList<StudentData.StudentsBean> classList = new ArrayList<>();
    private ArrayList<StudentData.StudentsBean> filterArrayList = new ArrayList<>();
    private SearchView searchView;
    private ImageButton imbBack, imbSearch;
    private FloatingActionButton fbCreateNew;
    private Toolbar toolbar;
    private Chip chipAll, chipBatch, chipNotBatch;
    private View.OnClickListener onClickListener;
    private HashSet<String> added = new HashSet<>();
    private HashSet<String> removed = new HashSet<>();
    /**
     * Both default to an empty string when the intent lacks the extra. batch_id is sent with both
     * the fetch and the add request, and batch_name appears only in the dialog title.
     */
    private String batch_id = "", batch_name = "";
    private CoordinatorLayout coordinatorLayout;
    private SkeletonScreen skeletonScreen;
    /**
     * Null when the intent has no paymentsBean extra. showAddStudent builds its month rows from
     * getMonthly() on this object and saves each row's selection in that row's MonthlyBean.
     */
    private ClassDetailsData.BatchBean.PaymentsBean paymentsBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before setContentView because nothing here needs the views yet, and
        // init reads batch_id once the layout exists.
        batch_id = getIntent().hasExtra("batch_id") ? getIntent().getStringExtra("batch_id") : "";
        batch_name = getIntent().hasExtra("batch_name") ? getIntent().getStringExtra("batch_name") : "";
        paymentsBean = getIntent().hasExtra("paymentsBean") ? (ClassDetailsData.BatchBean.PaymentsBean) getIntent().getSerializableExtra("paymentsBean") : null;
        setContentView(R.layout.activity_manage_paid_student);
        // onCreate already runs on the UI thread, so runOnUiThread calls init right away instead
        // of posting it, and this happens after setContentView has inflated the views init looks
        // up.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });

    }

    /**
     * Finds the views, sets the click, chip and search listeners, attaches an adapter over the
     * still-empty filterArrayList, and starts the fetch only when a connection exists. Any
     * exception is printed and the screen stays as far as it got.
     */
    private void init() {
        try {
            onClickListener = this;
            imbBack = findViewById(R.id.imbBack);
            imbSearch = findViewById(R.id.imbSearch);
            txtNoChat = findViewById(R.id.txtNoChat);
            ChipGroup chipGroup = findViewById(R.id.chipGroup);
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
            searchView = findViewById(R.id.searchView);
            recycler_view = findViewById(R.id.recycler_view);
            recycler_view.setHasFixedSize(false);
            layoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(layoutManager);
            // The adapter needs to be attached before the fetch because the skeleton below binds
            // to this same adapter while loading.
            paidSubStudentsAdapter = new PaidSubStudentsAdapter(Env.currentActivity, onClickListener, filterArrayList);
            recycler_view.setAdapter(paidSubStudentsAdapter);
            // Each chip rebuilds filterArrayList from classList. chipAll shows everyone, chipBatch
            // shows students with isSelect true (the enrolled ones), and chipNotBatch shows
            // students with isSelect false.
            chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ChipGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.chipAll:
                            changeChipColour(chipAll, chipBatch, chipNotBatch);
                            // Clearing the query comes first. setQuery with submit true can fire
                            // onQueryTextChange, which refills filterArrayList with every student,
                            // and the clear on the next line throws that result away so the chip
                            // filter decides what is shown.
                            searchView.setQuery("", true);
                            filterArrayList.clear();
                            // When classList is empty, filterArrayList is cleared but setNoData
                            // and notifyDataSetChanged are not called, so the visible rows and the
                            // empty message keep their previous state.
                            if (null != classList && classList.size() > 0) {
                                filterArrayList.addAll(classList);
                                setNoData(filterArrayList);
                                paidSubStudentsAdapter.notifyDataSetChanged();
                            }

                            break;
                        case R.id.chipBatch:
                            searchView.setQuery("", true);
                            filterArrayList.clear();
                            changeChipColour(chipBatch, chipAll, chipNotBatch);
                            if (null != classList && classList.size() > 0) {

                                for (StudentData.StudentsBean item : classList) {
                                    if (item.isSelect()) {
                                        filterArrayList.add(item);
                                    }
                                }
                                setNoData(filterArrayList);
                                paidSubStudentsAdapter.notifyDataSetChanged();
                            }
                            break;
                        case R.id.chipNotBatch:
                            searchView.setQuery("", true);
                            filterArrayList.clear();
                            changeChipColour(chipNotBatch, chipAll, chipBatch);
                            if (null != classList && classList.size() > 0) {
                                for (StudentData.StudentsBean item : classList) {
                                    if (!item.isSelect()) {
                                        filterArrayList.add(item);
                                    }
                                }
                                setNoData(filterArrayList);
                                paidSubStudentsAdapter.notifyDataSetChanged();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });

            // Closing the search shows the full classList and brings back the back and search
            // buttons. Whatever chip was selected is not reapplied. Returning false lets
            // SearchView carry out its default close handling.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    imbBack.setVisibility(View.VISIBLE);
                    imbSearch.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    filterArrayList.clear();
                    filterArrayList.addAll(classList);
                    paidSubStudentsAdapter.notifyDataSetChanged();
                    recycler_view.scheduleLayoutAnimation();
                    return false;
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting only hides the keyboard, because the list is already filtered on
                    // every keystroke.
                    Util.hideKeyboard(ManageSubcriptionStudentActivity.this, searchView);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filters over all of classList, not over the chip subset. A student matches
                    // when the lower-cased, trimmed name, or the phone number when one exists,
                    // contains the lower-cased query. For example, "ra" matches "Rahul". The query
                    // itself is not trimmed, so "ra " with a trailing space does not match
                    // "rahul".
                    filterArrayList.clear();
                    for (StudentData.StudentsBean item : classList) {
                        if (!TextUtils.isEmpty(item.getPhone_number())) {
                            if (item.getName().toLowerCase().trim().contains(newText.toLowerCase()) || item.getPhone_number().toLowerCase().trim().contains(newText.toLowerCase())) {
                                filterArrayList.add(item);
                            }
                        } else {
                            if (item.getName().toLowerCase().trim().contains(newText.toLowerCase())) {
                                filterArrayList.add(item);
                            }
                        }

                    }

                    paidSubStudentsAdapter.notifyDataSetChanged();
                    return false;
                }
            });
            // The skeleton appears only when online, so skeletonScreen is set only on this path.
            // When offline, the screen stays empty apart from a toast.
            if (Util.hasInternet(Env.currentActivity)) {
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(paidSubStudentsAdapter)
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
     * Shows the list when it has items and the "no data" text when it does not. The chip filters
     * call this helper. The search and the fetch set these visibilities on their own.
     */
    private void setNoData(List<StudentData.StudentsBean> list) {
        try {
            if (list.size() > 0) {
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
    public void onClick(final View v) {
        // Row clicks use the id rel_new. Each row's tag carries its StudentData.StudentsBean,
        // which becomes the student for the access dialog.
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
                // Un-iconifying expands the SearchView so it can take typing right away, after the
                // back and search buttons are hidden to make room.
                searchView.setIconified(false);
                break;
            case R.id.rel_new:
                showAddStudent((StudentData.StudentsBean) v.getTag());
                break;

        }
    }

    /**
     * Fetches the batch's enrolled and not-added students through BatchViewModel and rebuilds the
     * list from the response. It runs once from init and again after each successful add. The
     * observer hides the skeleton before checking the result, so the placeholder goes away on
     * success and on error alike.
     */
    private void syncStudentWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                BatchViewModel batchViewModel = ViewModelProviders.of(this).get(BatchViewModel.class);
                batchViewModel.init();
                batchViewModel.getPaidSubStudents(batch_id).observe(ManageSubcriptionStudentActivity.this, response -> {
                    skeletonScreen.hide();
                    // Only code 200 is treated as success. A null response or any other code shows
                    // the generic server error and leaves the current list unchanged.
                    if (response != null && response.getCode() == 200) {
                        // The list is rebuilt when the batch or the not_added list has students;
                        // otherwise the no-students message is shown.
                        if ((response.getEnrollments() != null && response.getEnrollments().size() > 0) || (response.getNot_added() != null && response.getNot_added().size() > 0)) {
                            imbSearch.setVisibility(View.VISIBLE);
                            recycler_view.setVisibility(View.VISIBLE);
                            txtNoChat.setVisibility(View.GONE);
                            filterArrayList.clear();
                            // Both lists are rebuilt from scratch. For example, 2 enrollments and
                            // 3 not_added give 5 entries in classList: the first 2 have select
                            // true and carry their sub months, and the last 3 have select false
                            // and no sub.
                            classList.clear();
                            if (response.getEnrollments() != null && response.getEnrollments().size() > 0) {
                                for (PaidSubStudentData.EnrollmentsBean paidSubTag : response.getEnrollments()) {
                                    StudentData.StudentsBean studentsBean = new StudentData.StudentsBean();
                                    // Enrollment records nest the student under getStudent_id(),
                                    // so the fields are copied out into a flat StudentsBean.
                                    // getSub() holds the months that student already has.
                                    studentsBean.set_id(paidSubTag.getStudent_id().get_id());
                                    studentsBean.setName(paidSubTag.getStudent_id().getName());
                                    studentsBean.setProfileimage(paidSubTag.getStudent_id().getProfileimage());
                                    studentsBean.setPhone_number(paidSubTag.getStudent_id().getPhone_number());
                                    studentsBean.setSelect(true);
                                    studentsBean.setSub(paidSubTag.getSub());
                                    classList.add(studentsBean);
                                }
                            }
                            if (response.getNot_added() != null && response.getNot_added().size() > 0) {
                                for (PaidSubStudentData.NotAddedBean notAddedTag : response.getNot_added()) {
                                    StudentData.StudentsBean studentsBean = new StudentData.StudentsBean();
                                    studentsBean.set_id(notAddedTag.get_id());
                                    studentsBean.setName(notAddedTag.getName());
                                    studentsBean.setProfileimage(notAddedTag.getProfileimage());
                                    studentsBean.setPhone_number(notAddedTag.getPhone_number());
                                    studentsBean.setSelect(false);
                                    classList.add(studentsBean);
                                }
                            }

                            filterArrayList.addAll(classList);
                            // A new adapter is attached instead of notifying the old one, which
                            // puts the real rows back on the RecyclerView after the skeleton. The
                            // full list is shown whatever chip or search text is currently set.
                            paidSubStudentsAdapter = new PaidSubStudentsAdapter(Env.currentActivity, onClickListener, filterArrayList);
                            recycler_view.setAdapter(paidSubStudentsAdapter);
                        } else {
                            // Shown when both lists are empty. The search button is hidden because
                            // there is nothing to search.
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
     * background with grey text. The chip listener passes the chip that was just checked first.
     */
    private void changeChipColour(Chip selectorChipId, Chip id1, Chip id2) {

        try {
            selectorChipId.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            selectorChipId.setTextColor(getResources().getColor(R.color.white));

            id1.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            id1.setTextColor(getResources().getColor(R.color.material_grey800));

            id2.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            id2.setTextColor(getResources().getColor(R.color.material_grey800));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends one add entry for this student, carrying the batch id and the chosen month and year.
     * On success it shows the server's status text and calls syncStudentWithServer to reload the
     * list. The caller has already shown the progress dialog, and every path here dismisses it:
     * response, offline, and exception.
     */
    private void syncManageStudentWithServer(StudentData.StudentsBean studentsBean, int month, int year) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                BatchViewModel batchViewModel = ViewModelProviders.of(this).get(BatchViewModel.class);
                batchViewModel.init();
                ManageStudentRequest manageStudentRequest = new ManageStudentRequest();
                manageStudentRequest.setBatch_id(batch_id);
                // The request takes a list, but this method always puts exactly one StudentIdData
                // in it, so each OK grants a single month.
                ArrayList<StudentIdData> addEnrollment = new ArrayList<>();
                StudentIdData studentIdData = new StudentIdData();
                studentIdData.setId(studentsBean.get_id());
                studentIdData.setMonth(month);
                studentIdData.setYear(year);
                addEnrollment.add(studentIdData);
                manageStudentRequest.setAdd(addEnrollment);
                batchViewModel.manageStudentServer(manageStudentRequest).observe(ManageSubcriptionStudentActivity.this, response -> {
                    Util.dismissProDialog();
                    if (response != null && response.getCode() == 200) {
                        Util.showSuccessSnackBar(coordinatorLayout, response.getStatus(), Env.currentActivity);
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
     * Opens a full-screen dialog with one row for each monthly plan in paymentsBean. Months the
     * student already holds show who gave access or that the month was purchased, and their
     * checkbox is hidden. Checking a box marks that month's MonthlyBean as enabled, and OK sends
     * the enabled month.
     */
    private void showAddStudent(final StudentData.StudentsBean studentsBean) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.pop_up_student_sub, null);
            builder.setView(dialogLayout);
            final AlertDialog helpDialog = builder.create();
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            // The window attributes are set to fill the screen before show so the dialog opens at
            // full size.
            wmlp.copyFrom(helpDialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(wmlp);
            helpDialog.show();
            MaterialButton btnCancel = dialogLayout.findViewById(R.id.btnCancel);
            MaterialButton btnOk = dialogLayout.findViewById(R.id.btnOk);
            TextView txtWarning = dialogLayout.findViewById(R.id.txtWarning);
            TextView txtTitle = dialogLayout.findViewById(R.id.txtTitle);
            LinearLayout llMonthPayment = dialogLayout.findViewById(R.id.llMonthPayment);
            txtTitle.setText("Please select the months that you want to\ngive access to " + studentsBean.getName() + " in " + batch_name);
            btnOk.setVisibility(View.VISIBLE);
            if (paymentsBean.getMonthly() != null && paymentsBean.getMonthly().size() > 0) {
                for (ClassDetailsData.BatchBean.PaymentsBean.MonthlyBean teachersBean : paymentsBean.getMonthly()) {
                    // The MonthlyBean objects belong to paymentsBean and outlive the dialog, so
                    // each flag is reset here. Without this, a choice made in an earlier dialog,
                    // even a cancelled one, would still be enabled when OK is pressed.
                    teachersBean.setEnable(false);
                    View view = getLayoutInflater().inflate(R.layout.item_monthly_payment_list, null);
                    MaterialCheckBox chBox = view.findViewById(R.id.chBox);
                    TextView txtName = view.findViewById(R.id.txtName);
                    TextView txtDetails = view.findViewById(R.id.txtDetails);
                    if (studentsBean.getSub() != null) {
                        for (PaidSubStudentData.EnrollmentsBean.SubBean subBean : studentsBean.getSub()) {
                            // A held month is one whose sub entry has the same month and year as
                            // this plan. If the entry was added by someone, the row shows that
                            // person's name and the date converted from the server's UTC timestamp
                            // pattern into day, short month and year. If it was purchased, the row
                            // shows a label. For any match the checkbox is made invisible, so the
                            // month cannot be picked.
                            if (subBean.getMonth() == teachersBean.getMonth() && subBean.getYear() == teachersBean.getYear()) {
                                if (subBean.isAdded()) {
                                    SpannableString content = new SpannableString("Mr. " + subBean.getAdded_by().getName() + " gave access on " + Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM yyyy", subBean.getAdded_at()));
                                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                    txtDetails.setText(content);
                                } else if (subBean.isPurchased()) {
                                    SpannableString content = new SpannableString("Purchased on");
                                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                    txtDetails.setText(content);
                                }
                                chBox.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    txtName.setText(Util.getMonthYear(teachersBean.getMonth()) + " " + teachersBean.getYear());
                    // The tag lets the checkbox listener below map each row back to its
                    // MonthlyBean by _id.
                    view.setTag(teachersBean);
                    chBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Walks every month row. The row whose bean _id equals this listener's
                            // bean gets the new checked state and a matching enable flag. Every
                            // other row is unchecked and its enable flag cleared. The warning text
                            // is shown in every branch once any box changes.
                            int count = llMonthPayment.getChildCount();
                            for (int i = 0; i < count; ++i) {
                                View view = llMonthPayment.getChildAt(i);
                                MaterialCheckBox chBox = view.findViewById(R.id.chBox);
                                ClassDetailsData.BatchBean.PaymentsBean.MonthlyBean monthlyBean = (ClassDetailsData.BatchBean.PaymentsBean.MonthlyBean) view.getTag();
                                if (teachersBean.get_id().equalsIgnoreCase(monthlyBean.get_id())) {
                                    chBox.setChecked(isChecked);
                                    if (isChecked) {
                                        monthlyBean.setEnable(true);
                                        txtWarning.setVisibility(View.VISIBLE);
                                    } else {
                                        monthlyBean.setEnable(false);
                                        txtWarning.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    chBox.setChecked(false);
                                    monthlyBean.setEnable(false);
                                    txtWarning.setVisibility(View.VISIBLE);
                                }
                            }

                        }
                    });
                    LinearLayout.LayoutParams linearParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    linearParms.setMargins(1, 40, 0, 0);
                    llMonthPayment.addView(view, linearParms);
                }
                llMonthPayment.setVisibility(View.VISIBLE);
            }
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpDialog.dismiss();
                    Util.showProDialog(Env.currentActivity);
                    // Uses the month and year of the last enabled bean in getMonthly() order. For
                    // example, if only the bean with month 4 is enabled, month becomes 4 and year
                    // becomes that bean's year. Both start at 0, and the pair 0 and 0 is treated
                    // as no selection.
                    int month = 0;
                    int year = 0;
                    for (ClassDetailsData.BatchBean.PaymentsBean.MonthlyBean monthlyBean : paymentsBean.getMonthly()) {
                        if (monthlyBean.isEnable()) {
                            month = monthlyBean.getMonth();
                            year = monthlyBean.getYear();
                        }
                    }
                    // The dialog has already closed and the progress dialog is up, so the
                    // no-selection path has to dismiss the progress itself before showing the
                    // error.
                    if (month == 0 && year == 0) {
                        Util.dismissProDialog();
                        Util.showErrorSnackBar(coordinatorLayout, "Please select month do you want to add", Env.currentActivity);
                    } else {
                        syncManageStudentWithServer(studentsBean, month, year);
                    }
                }
            });
            // Cancel only closes the dialog. Any enable flags set while it was open are cleared
            // again the next time showAddStudent builds the rows.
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
