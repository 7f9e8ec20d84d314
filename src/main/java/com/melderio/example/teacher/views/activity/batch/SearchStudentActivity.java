/*
 * Lists the teacher's students so they can be narrowed by chip and by text, marked, and returned
 * to the caller, and lets a new student be added through a popup. onCreate reads the preselected
 * students and batch name, init wires the views and three fixed chips, and
 * getStudentsListFromServer fills three lists sharing the same Student objects: studentsList holds
 * all, batchList the checked chip's subset, and searchList the text-filtered subset the adapter
 * shows. A chip check rebuilds batchList then searchList; a query change rebuilds only searchList.
 * Batch chips are derived from fetched students on a background thread and added on the UI thread.
 */
package com.melderio.example.teacher.views.activity.batch;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.adapters.SearchStudentAdapter;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.batches.NewAddedUserResponse;
import com.melderio.example.dao.batches.StudentBatchModel;
import com.melderio.example.dao.enroll.EnrollStudentResponseData;
import com.melderio.example.dao.enroll.Student;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchStudentActivity extends BaseActivity {
    private RecyclerView rvStudent;
    private SearchView searchView;
    private SearchStudentAdapter searchStudentAdapter;
    private FloatingActionButton fab;
    /**
     * Id of the most recently checked chip; since every chip id equals its child index plus one,
     * selectedChip - 1 finds that chip in chipGroup.
     */
    private int selectedChip;
    private CoordinatorLayout coordinatorLayout;
    private ChipGroup chipGroup;
    /**
     * Set when the currently selected chip is unchecked; the next check change repaints that chip
     * as unselected and clears the flag.
     */
    private boolean doubleTapOnChip;
    /**
     * Full list from the last fetch; the source for every chip filter and for the done result.
     */
    private ArrayList<Student> studentsList = new ArrayList<>();
    private SkeletonScreen skeletonScreen;
    /**
     * Students already chosen by the caller, whose ids mark matching fetched students; becomes
     * null if the bundle lacks studentData, which the fetch handler checks before use.
     */
    private ArrayList<StudentBatchModel> selectedStudent = new ArrayList<>();
    /**
     * Batch the "this batch" chip filters on, read from the intent and defaulting to
     * NewBatchCreated.
     */
    private String batchName;
    /**
     * Set to the activity in init and handed to each new adapter, so row clicks reach onClick.
     */
    private View.OnClickListener onClickListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = null;
        // The caller's data sits in a nested bundle under the BUNDLE extra, not in the intent's
        // own extras.
        if (getIntent().hasExtra("BUNDLE")) {
            bundle = getIntent().getBundleExtra("BUNDLE");
        }

        if (bundle != null) {
            selectedStudent = (ArrayList<StudentBatchModel>) bundle.getSerializable("studentData");
        }
        batchName = bundle != null ? bundle.getString("batchName", "NewBatchCreated") : "NewBatchCreated";
        setContentView(R.layout.activity_search_student);
        // onCreate runs on the UI thread, so runOnUiThread executes init at once and rvStudent and
        // coordinatorLayout are set before the lines below use them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });

        if (Util.hasInternet(Env.currentActivity)) {
             // Placeholder rows from item_skeleton cover the list until the fetch callback hides
             // them.
             skeletonScreen = Skeleton.bind(rvStudent)
                    .adapter(searchStudentAdapter)
                    .load(R.layout.item_skeleton)
                    .show();

            getStudentsListFromServer();
        } else {
            // Without a connection nothing is fetched; studentsList stays empty, so chip checks
            // never filter.
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
        }

    }

    private void init() {
        try {
            onClickListener = this;
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            chipGroup = findViewById(R.id.chipGroup);
            ImageView icBack = findViewById(R.id.ic_back);
            fab = findViewById(R.id.fab);
            ImageView icDone = findViewById(R.id.ic_done);
            searchView = findViewById(R.id.searchView);
            rvStudent = findViewById(R.id.rvStudent);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            rvStudent.setLayoutManager(mLayoutManager);
            rvStudent.setItemAnimator(new DefaultItemAnimator());

            // Fixed chips take ids 1 to 3 in child order, keeping id equal to index plus one;
            // batch chips continue from 4.
            addBatchChipToChipGroup(getResources().getString(R.string.all), 1);
            addBatchChipToChipGroup(getResources().getString(R.string.this_batch), 2);
            addBatchChipToChipGroup(getResources().getString(R.string.not_in_any_batch), 3);
            // The All chip starts as the active filter; its listener records selectedChip 1 and
            // skips filtering while studentsList is still empty.
            Chip chip = (Chip) chipGroup.getChildAt(0);
            chip.setChecked(true);

            icBack.setOnClickListener(this);
            icDone.setOnClickListener(this);
            fab.setOnClickListener(this);
            searchView.setOnClickListener(this);
            // Expands the search field at once instead of showing only the icon.
            searchView.setIconified(false);
            searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String newText) {
                    searchTextList(newText);
                    Util.hideKeyboard(SearchStudentActivity.this, searchView);
                    // Returning false leaves the SearchView's default submit handling in place
                    // after the list is filtered.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    searchTextList(newText);
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_back:
                finish();
                Util.endAct(Env.currentActivity);
                break;

            case R.id.ic_done:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                ArrayList<Student> studentList = new ArrayList<>();
                // Scans the full list, not the visible one, so students marked under another chip
                // or query are still returned.
                for (Student student : studentsList) {
                    if (student.getSelect()) {
                        studentList.add(student);
                    }
                }
                bundle.putSerializable("studentList", studentList);
                intent.putExtras(bundle);
                // The caller reads the marked students from the studentList key under result code
                // 106.
                setResult(106, intent);
                finish();
                Util.endAct(Env.currentActivity);
                break;

            case R.id.fab:
                showPopup(fab);
                break;

            case R.id.rel_new:
                // The adapter tags each row with its position in searchList, the list it displays;
                // the Student found there is the same object held in studentsList, so the toggle
                // reaches the done result.
                int pos = (int) view.getTag();
                Student student = searchList.get(pos);
                student.setSelect(!student.getSelect());
                searchStudentAdapter.notifyDataSetChanged();
                break;

            case R.id.searchView:
                searchView.setIconified(false);
                break;

        }
    }

    /**
     * Batch names collected across fetches are never cleared. Batch chips are rebuilt from the
     * whole set on every fetch.
     */
    private TreeSet<String> batchSet = new TreeSet<>();
    /**
     * Fetches all students with the stored JWT; on a 200 body code it starts the batch-chip
     * rebuild and refills the three lists, replacing the adapter with a new one over searchList.
     */
    private void getStudentsListFromServer() {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<EnrollStudentResponseData> call = apiInterface.userStudentsResponse(Config.getJwtToken());
        call.enqueue(new Callback<EnrollStudentResponseData>() {
            @Override
            public void onResponse(Call<EnrollStudentResponseData> call, final Response<EnrollStudentResponseData> response) {
                // The skeleton is hidden on any response, successful or not, and on failure.
                if (skeletonScreen != null) {
                    skeletonScreen.hide();
                }
                if (response.isSuccessful()) {
                    final EnrollStudentResponseData studentResponse = response.body();
                    // A null body or any other body code leaves the lists and adapter as they
                    // were.
                    if (studentResponse != null && studentResponse.getCode() == 200) {
                        if (studentResponse.getStudents() != null && studentResponse.getStudents().size() > 0) {
                            // Batch names are collected off the UI thread;
                            // FilterBatchFromStudentList posts its chip changes back to the UI
                            // thread itself.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    FilterBatchFromStudentList(studentResponse.getStudents());
                                }
                            }).start();
                        }
                        // Clearing runs on every 200 reply, so a reply with an empty student list
                        // empties the screen.
                        searchList.clear();
                        batchList.clear();
                        studentsList.clear();
                        // A student is marked when its id equals, ignoring case, any preselected
                        // id; e.g. preselected "A1" marks fetched "a1" and leaves "b2" unmarked.
                        // With no preselection the flags come from the reply as deserialized.
                        if (selectedStudent != null && selectedStudent.size() > 0 && studentResponse.students.size() > 0) {
                            for (Student student : studentResponse.students) {
                                boolean isSelect = false;
                                for (StudentBatchModel studentModel : selectedStudent) {
                                    if (studentModel.getId().equalsIgnoreCase(student.getId())) {
                                        isSelect = true;
                                    }
                                }
                                if (!isSelect) {
                                    student.setSelect(false);
                                } else {
                                    student.setSelect(true);
                                }
                                studentsList.add(student);
                            }
                        } else {
                            studentsList.addAll(studentResponse.students);
                        }

                        searchList.addAll(studentsList);
                        batchList.addAll(studentsList);
                        // Filters later mutate searchList in place and notify this adapter, so
                        // searchList must keep being the same list object the adapter was given.
                        searchStudentAdapter = new SearchStudentAdapter(searchList, Env.currentActivity, onClickListener);
                        rvStudent.setAdapter(searchStudentAdapter);
                    }
                }
            }

            @Override
            public void onFailure(Call<EnrollStudentResponseData> call, Throwable t) {
                if (skeletonScreen != null) {
                    skeletonScreen.hide();
                }
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
            }
        });
    }

    /**
     * Adds each student's batch names into batchSet, which dedupes and sorts them, then swaps the
     * batch chips on the UI thread.
     */
    private void FilterBatchFromStudentList(ArrayList<Student> students) {
        try {
            // Empty input returns before the chip swap, leaving existing batch chips as they are.
            if (students == null || students.size() == 0) return;
            Set<String> sbatchSet;
            for (Student student : students) {
                // A student with no batch list contributes nothing.
                if (student.getBatches() == null) {
                    continue;
                }
                sbatchSet = new HashSet<String>(student.getBatches());
               batchSet.addAll(sbatchSet);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Batch chips get ids after the three fixed chips
                    chipGroup.removeViews(3, chipGroup.getChildCount() - 3);
                    // Index plus one still equals id: with batchSet {Alpha, Beta}, Alpha gets id 4
                    // at index 3 and Beta id 5 at index 4, which lets selectedChip - 1 find either
                    // chip.
                    int chipIndexValue = 4;
                    for (String batchName : batchSet) {
                        addBatchChipToChipGroup(batchName, chipIndexValue);
                        chipIndexValue++;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates a chip labelled batchName with the given id and appends it to chipGroup; the label
     * is also the key passed to filterStudentListAccTOBatch.
     */
    private void addBatchChipToChipGroup(String batchName, int chipIndexValue) {
        if (batchName == null) return;
        try {
            LayoutInflater inflater = getLayoutInflater();
            Chip chip = (Chip) inflater.inflate(R.layout.row_chip_view, chipGroup, false);
            chip.setText(batchName);
            chip.setId(chipIndexValue);
            // Labels of three characters or fewer get extra text padding, widening short chips.
            if (batchName.length() <= 3) {
                chip.setTextStartPadding(getResources().getDimensionPixelSize(R.dimen._9sdp));
                chip.setTextEndPadding(getResources().getDimensionPixelSize(R.dimen._4sdp));
            }
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) chip.getLayoutParams();
            int margin = getResources().getDimensionPixelSize(R.dimen._4sdp);
            marginLayoutParams.setMarginStart(margin);
            marginLayoutParams.setMarginEnd(margin);
            chip.setLayoutParams(marginLayoutParams);
            // Selection is shown by colour, so the check icon is hidden.
            chip.setCheckedIconVisible(false);
            chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    try {
                        // Repaints the chip whose uncheck was held back, found by selectedChip -
                        // 1, before this event is handled.
                        if (doubleTapOnChip) {
                            doubleTapOnChip = false;
                            Chip toggledOffChip = (Chip) chipGroup.getChildAt(selectedChip - 1);
                            toggledOffChip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                            toggledOffChip.setTextColor(getResources().getColor(R.color.material_grey800));
                        }

                        if (isChecked) {
                            // chip and batchName are captured from the enclosing call, so each
                            // listener paints and filters by its own chip and label.
                            selectedChip = compoundButton.getId();
                            chip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                            chip.setTextColor(getResources().getColor(R.color.white));
                            // Skipped until a fetch has filled studentsList.
                            if (studentsList.size() > 0) {
                                filterStudentListAccTOBatch(batchName);
                            }
                        } else {
                            // Unchecking any other chip paints it unselected at once; unchecking
                            // the selected chip keeps its colours and defers the repaint through
                            // doubleTapOnChip.
                            if (selectedChip != compoundButton.getId()) {
                                chip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                                chip.setTextColor(getResources().getColor(R.color.material_grey800));
                            } else {
                                doubleTapOnChip = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            chipGroup.addView(chip);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * searchList is the adapter's data; batchList is the checked chip's subset that text search
     * filters.
     */
    private ArrayList<Student> searchList = new ArrayList<>();
    private ArrayList<Student> batchList = new ArrayList<>();

    /**
     * Rebuilds batchList from studentsList for the given chip label, copies it into searchList,
     * and clears the query.
     */
    private void filterStudentListAccTOBatch(String batchName) {
        try {

            if (batchName == null) return;
            batchList.clear();
            // Labels are matched against the fixed chip strings first, so a batch whose name
            // equals one of them is filtered as that fixed chip.
            if (batchName.equals(getResources().getString(R.string.all))) {
                batchList.addAll(studentsList);
            } else if (batchName.equals(getResources().getString(R.string.not_in_any_batch))) {
                for (Student student : studentsList) {
                    // Not in any batch means a null or empty batch list.
                    if (student.getBatches() == null || student.getBatches().size() == 0) {
                        batchList.add(student);
                    }
                }
            }else if(batchName.equals(getResources().getString(R.string.this_batch))) {
                for (Student student : studentsList) {
                    if (student.getBatches() != null && student.getBatches().size() > 0) {
                        for (String batch : student.getBatches()) {
                            // Uses the batchName field from the intent, not the parameter, which
                            // holds the chip label; entries are trimmed and compared ignoring
                            // case, so " alpha " matches "Alpha".
                            if (batch.trim().equalsIgnoreCase(this.batchName)) {
                                batchList.add(student);
                            }
                        }
                    }
                }
            } else {
                for (Student student : studentsList) {
                    if (student.getBatches() != null && student.getBatches().size() > 0) {
                        for (String batch : student.getBatches()) {
                            // A student is added once per matching entry, so a batch list naming
                            // the batch twice adds that student twice.
                            if (batch.trim().equalsIgnoreCase(batchName)) {
                                batchList.add(student);
                            }
                        }
                    }
                }
            }

            searchList.clear();
            searchList.addAll(batchList);
            searchStudentAdapter.notifyDataSetChanged();
            // Submitting the empty query triggers the listener from init, so searchTextList runs
            // with "" and keeps all of batchList, since every string contains the empty string;
            // the keyboard is hidden too.
            searchView.setQuery("", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds searchList from batchList only, so the chip filter always lies under the text
     * filter.
     */
    private void searchTextList(String text) {
        try {
            searchList.clear();
            for (Student student : batchList) {
                // Names match ignoring case, phones as plain substrings; e.g. "ra" matches Rahul
                // and "987" matches 9876543210.
                if (student.getName().toLowerCase().contains(text.toLowerCase())
                        || student.getPhone_number().contains(text)) {
                    searchList.add(student);
                }
            }

            searchStudentAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a full-screen, focusable popup for adding a student; the view only supplies the window
     * it is shown over.
     */
    private void showPopup(View view) {

        LayoutInflater inflater = (LayoutInflater) Env.currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.pop_up_add_new_student, null, false);
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        CoordinatorLayout coordinatorLayout = popupView.findViewById(R.id.coordinatorLayout);
        MaterialButton btnCancel = popupView.findViewById(R.id.btnCancel);
        MaterialButton btnOk = popupView.findViewById(R.id.btnOk);
        TextInputEditText edtName = popupView.findViewById(R.id.edtName);
        TextInputEditText mobileNumber = popupView.findViewById(R.id.edtMobileNumber);
        CoordinatorLayout coordinatorLayout1 = popupView.findViewById(R.id.coordinatorLayout);


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String studentName = edtName.getText().toString().trim();
                String mobileNo = mobileNumber.getText().toString().trim();

                // Checks stop at the first failure: empty name, then empty mobile, then fewer than
                // 10 characters in the mobile field, e.g. "98765" is refused.
                if (TextUtils.isEmpty(studentName)) {
                    Util.showErrorSnackBar(coordinatorLayout1, getResources().getString(R.string.Please_enter_student_name), Env.currentActivity);
                } else if (TextUtils.isEmpty(mobileNo)) {
                    Util.showErrorSnackBar(coordinatorLayout1, getResources().getString(R.string.Please_enter_mobile_number), Env.currentActivity);
                } else if (mobileNumber.length() < 10) {
                    Util.showErrorSnackBar(coordinatorLayout1, getResources().getString(R.string.Please_enter_correct_mobile_number), Env.currentActivity);
                } else {
                    if (Util.hasInternet(Env.currentActivity)) {
                        // The progress dialog shown here is dismissed by addNewStudent on every
                        // outcome.
                        Util.showProDialog(Env.currentActivity);
                        addNewStudent(studentName, mobileNo, coordinatorLayout1, popupWindow);
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout1, getResources().getString(R.string.no_internet), Env.currentActivity);
                    }
                }
            }
        });

        int animgtn = popupWindow.getAnimationStyle();

    }

    /**
     * Posts the name and phone with the JWT; only a body status of success counts as added, and
     * the popup stays open otherwise so entries can be retried.
     */
    public void addNewStudent(String name, String phoneNumber, final CoordinatorLayout coordinatorLayout, final PopupWindow popupWindow) {

        try {
            APIClient.getClient().create(APIInterface.class).userNewStudentResponse(Config.getJwtToken(), name, phoneNumber).enqueue(new Callback<NewAddedUserResponse>() {
                @Override
                public void onResponse(Call<NewAddedUserResponse> call, Response<NewAddedUserResponse> response) {
                    Util.dismissProDialog();
                    if (response.body() != null && "success".equals(response.body().getStatus())) {
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Student_added_successfully), Env.currentActivity);
                        // After 1000 ms the popup closes and the list is fetched again; the
                        // fetched Student objects are new, so marks toggled on this screen are not
                        // carried over and take their state only from selectedStudent or the
                        // reply.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                popupWindow.dismiss();
                                getStudentsListFromServer();
                            }
                        }, 1000);

                    } else {
                        // Any reply without a success status, including an HTTP error with no
                        // body, shows the failure snackbar.
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Student_added_failed), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<NewAddedUserResponse> call, Throwable t) {
                    Util.dismissProDialog();
                    t.printStackTrace();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                }
            });
        } catch (Exception e) {
            // If building or queuing the call throws, the dialog is still closed.
            e.printStackTrace();
            Util.dismissProDialog();
        }


    }
}
