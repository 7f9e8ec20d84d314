/*
 * Lets the user choose which students belong to a selection that the launching screen passes in as
 * a serializable "data" list and gets back as the result. init wires the views and, when a
 * connection exists, getStudentList fetches every student, marks those whose id is in the incoming
 * list, and shows them through filterArrayList, a subset of classList picked by the chips or the
 * search text. A tap on a row's image flips its select flag and records the id in added or
 * removed. The floating button runs syncManageStudentWithServer, which applies those two sets to
 * the incoming list and returns it with result code 105. Chips, search and row taps only have rows
 * to act on once a fetch has succeeded.
 */
package com.melderio.example.teacher.views.activity.money;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.enroll.EnrollStudentResponseData;
import com.melderio.example.dao.enroll.Student;
import com.melderio.example.teacher.adapter.fee.FeeStudentsAdapter;
import com.melderio.example.teacher.dao.StudentData;
import com.melderio.example.teacher.dao.StudentIdData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ManageFeeStudentsActivity extends BaseActivity {

    /**
     * Selection passed in and handed back. It is empty when the launching intent carries no "data"
     * extra, so the fetch loop and the sync can iterate it without a null check.
     */
    ArrayList<StudentIdData> addstudentIdData = new ArrayList<StudentIdData>();

    private LinearLayoutManager layoutManager;
    private Parcelable state = null;
    /**
     * Placeholder rows shown over recycler_view while the fetch runs. It is set only when init
     * finds a connection, and both fetch callbacks hide it.
     */
    private SkeletonScreen skeletonScreen;

    /**
     * Holds this activity as the click listener, so the adapter built in the fetch callback can
     * route row taps to onClick.
     */
    private View.OnClickListener onClickListener;

    private TextView txtNoChat;
    private RecyclerView recycler_view;
    private CoordinatorLayout coordinatorLayout;

    private ImageButton imbSearch;
    private SearchView searchView;

    private Chip chipAll, chipBatch, chipNotBatch;

    private FeeStudentsAdapter feeStudentsAdapter;
    private ImageButton imbBack;
    private Toolbar toolbar;
    private FloatingActionButton fbCreateNew;

    /**
     * Every student from the last successful fetch, each carrying its select flag. Each filter
     * copies its rows from this list.
     */
    private ArrayList<StudentData.StudentsBean> classList = new ArrayList<>();
    /**
     * Rows currently given to the adapter. Filters clear and refill this same list in place rather
     * than assigning a new one, and onClick indexes into it by row position.
     */
    private ArrayList<StudentData.StudentsBean> filterArrayList = new ArrayList<>();

    private String batch_id = "";


    /**
     * Ids toggled on and off since launch. A toggle adds the id to one set and removes it from the
     * other, so no id is ever in both. An id toggled back to its starting state stays in the set
     * it last entered, and the sync tolerates this: an added id already in the list is skipped,
     * and a removed id that was never in it removes nothing.
     */
    private HashSet<String> added = new HashSet<>();
    private HashSet<String> removed = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        batch_id = getIntent().hasExtra("batch_id") ? getIntent().getStringExtra("batch_id") : "";
        addstudentIdData = getIntent().hasExtra("data") ? (ArrayList<StudentIdData>) getIntent().getSerializableExtra("data") : new ArrayList<StudentIdData>();

        // setContentView must run before init so that findViewById can find the views. onCreate
        // already runs on the UI thread, so runOnUiThread runs init at once instead of posting it.
        setContentView(R.layout.activity_manage_private_student);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            onClickListener = this;

            imbBack = (ImageButton) this.findViewById(R.id.imbBack);
            imbSearch = (ImageButton) this.findViewById(R.id.imbSearch);
            txtNoChat = (TextView) this.findViewById(R.id.txtNoChat);
            ChipGroup chipGroup = this.findViewById(R.id.chipGroup);
            chipAll = this.findViewById(R.id.chipAll);
            chipBatch = this.findViewById(R.id.chipBatch);
            coordinatorLayout = this.findViewById(R.id.coordinatorLayout);
            chipNotBatch = this.findViewById(R.id.chipNotBatch);
            // onClick handles the back, search and floating buttons and the row images, switching
            // on the view id.
            imbBack.setOnClickListener(this::onClick);
            imbSearch.setOnClickListener(this::onClick);
            toolbar = (Toolbar) this.findViewById(R.id.toolbar);
            fbCreateNew = this.findViewById(R.id.fbCreateNew);
            fbCreateNew.setOnClickListener(this::onClick);
            toolbar.setTitle("Add/Edit Students");
            searchView = (SearchView) this.findViewById(R.id.searchView);


            recycler_view = (RecyclerView) this.findViewById(R.id.recycler_view);
            recycler_view.setHasFixedSize(false);

            layoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(layoutManager);

            // Each chip resets the search and then rebuilds filterArrayList from classList: all
            // rows, only rows whose select flag is set, or only rows whose flag is clear.
            chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ChipGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.chipAll:
                            changeChipColour(chipAll, chipBatch, chipNotBatch);
                            // The query is reset before the clear. If setting it fires
                            // onQueryTextChange, that listener refills the list with every match,
                            // and the clear that follows discards those rows so only this chip's
                            // subset remains.
                            searchView.setQuery("", true);
                            filterArrayList.clear();
                            // Before the fetch returns, classList is empty and
                            // feeStudentsAdapter is still null. This guard is what skips
                            // notifyDataSetChanged in that state.
                            if (classList.size() > 0) {
                                filterArrayList.addAll(classList);
                                setNoData(filterArrayList);
                                feeStudentsAdapter.notifyDataSetChanged();
                            }
                            break;
                        case R.id.chipBatch:
                            searchView.setQuery("", true);
                            filterArrayList.clear();

                            changeChipColour(chipBatch, chipAll, chipNotBatch);

                            // Example: with three loaded students of which one is selected, this
                            // chip shows one row and chipNotBatch shows two. An empty subset swaps
                            // the list for txtNoChat through setNoData.
                            if (classList.size() > 0) {
                                for (StudentData.StudentsBean studentIdData : classList) {
                                    if (studentIdData.isSelect()) {
                                        filterArrayList.add(studentIdData);
                                    }
                                }

                                setNoData(filterArrayList);
                                feeStudentsAdapter.notifyDataSetChanged();
                            }
                            break;
                        case R.id.chipNotBatch:
                            searchView.setQuery("", true);
                            filterArrayList.clear();

                            changeChipColour(chipNotBatch, chipAll, chipBatch);
                            if (classList.size() > 0) {
                                for (StudentData.StudentsBean studentIdData : classList) {
                                    if (!studentIdData.isSelect()) {
                                        filterArrayList.add(studentIdData);
                                    }
                                }

                                setNoData(filterArrayList);
                                feeStudentsAdapter.notifyDataSetChanged();
                            }
                            break;

                    }
                }
            });

            // Closing the search restores the toolbar buttons and shows every loaded row,
            // whichever chip is checked. Returning false lets SearchView carry out its own close
            // handling.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    imbBack.setVisibility(View.VISIBLE);
                    imbSearch.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    filterArrayList.clear();

                    filterArrayList.addAll(classList);
                    if (feeStudentsAdapter != null) {
                        feeStudentsAdapter.notifyDataSetChanged();
                    }
                    return false;
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {


                @Override
                public boolean onQueryTextSubmit(String s) {
                    Util.hideKeyboard(ManageFeeStudentsActivity.this, searchView);
                    return false;
                }

                // Matching ignores case and checks both name and phone. Stored values are trimmed
                // but the query is not. Phones carry the "+91 " prefix added by the fetch, so a
                // query such as "+91 9" matches. An empty query matches every row, and the result
                // ignores the checked chip.
                @Override
                public boolean onQueryTextChange(String s2) {
                    // filter recycler view when text is changed
                    filterArrayList.clear();

                    for (StudentData.StudentsBean classListData : classList) {
                        if (classListData.getName().toLowerCase().trim().contains(s2.toLowerCase()) || classListData.getPhone_number().toLowerCase().trim().contains(s2.toLowerCase())) {
                            filterArrayList.add(classListData);
                        }

                    }
                    if (feeStudentsAdapter != null) {
                        feeStudentsAdapter.notifyDataSetChanged();
                    }

                    return false;
                }
            });


            // With no connection there is no fetch and no skeleton, so classList stays empty and
            // the chips and search have nothing to show.
            if (Util.hasInternet(Env.currentActivity)) {
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(feeStudentsAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                getStudentList();
            } else {
                Util.showNoInternetToast();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows recycler_view when the given list has rows and txtNoChat when it is empty. Callers
     * pass filterArrayList after refilling it.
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

            case R.id.fbCreateNew:
                syncManageStudentWithServer();
                break;

            case R.id.imbBack:
                // Leaving without setResult means the launching screen's check for result code 105
                // does not pass, so its selection stays as it was.
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.imbSearch:
                imbBack.setVisibility(View.GONE);
                imbSearch.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);

                searchView.focusSearch(View.FOCUS_RIGHT);
                searchView.isEnabled();
                // setIconified(false) expands the search field so the user can type in it.
                searchView.setIconified(false);
                break;

            case R.id.image:
                // The tag is read as the row's position in filterArrayList. That list holds the
                // same bean objects as classList, so flipping the flag here also changes what
                // later chip filters see.
                int position = (Integer) v.getTag();
                StudentData.StudentsBean batchesBean = filterArrayList.get(position);
                // Example: student S arrives preselected. The first tap puts S in removed and
                // clears its flag. A second tap moves S from removed to added and sets the flag
                // again, which the sync then treats as a no-op.
                if (batchesBean.isSelect()) {
                    removed.add(batchesBean.get_id());
                    added.remove(batchesBean.get_id());
                } else {
                    added.add(batchesBean.get_id());
                    removed.remove(batchesBean.get_id());
                }
                batchesBean.setSelect(!batchesBean.isSelect());
                feeStudentsAdapter.notifyDataSetChanged();

                break;

        }
    }

    /**
     * Loads every student for the stored token asynchronously. On Android, Retrofit delivers
     * onResponse and onFailure on the main thread, so the callbacks can update views directly.
     */
    private void getStudentList() {
        try {
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<EnrollStudentResponseData> call = apiInterface.userStudentsResponse(Config.getJwtToken());
            call.enqueue(new Callback<EnrollStudentResponseData>() {
                @Override
                public void onResponse(Call<EnrollStudentResponseData> call, Response<EnrollStudentResponseData> response) {
                    // The skeleton is hidden first in both callbacks, so it never stays up after
                    // the call ends, whatever the body holds.
                    skeletonScreen.hide();
                    try {
                        EnrollStudentResponseData studentResponseData = response.body();
                        // A null body or a code other than 200 leaves the views untouched and
                        // shows no message.
                        if (studentResponseData != null) {
                            int code = studentResponseData.getCode();
                            if (code == 200) {
                                List<Student> studentList = studentResponseData.getStudents();
                                if (studentList != null && studentList.size() > 0) {
                                    imbSearch.setVisibility(View.VISIBLE);
                                    recycler_view.setVisibility(View.VISIBLE);
                                    txtNoChat.setVisibility(View.GONE);
                                    // Both lists are cleared before rebuilding so that a repeated
                                    // fetch does not duplicate rows.
                                    filterArrayList.clear();
                                    classList.clear();

                                    for (Student studentData : studentList) {
                                        StudentData.StudentsBean studentsBean =new  StudentData.StudentsBean();
                                studentsBean.set_id(studentData.getId());
                                studentsBean.setName(studentData.getName());
                                studentsBean.setProfileimage(studentData.getProfileimage());
                                        // Scans the incoming selection in order and compares ids
                                        // ignoring case. For example, 40 students and 5
                                        // preselected ids take at most 200 comparisons.
                                        boolean match = false;
                                        for (StudentIdData student : addstudentIdData) {
                                            if (studentData.getId().equalsIgnoreCase(student.getId())) {
                                                match = true;
                                                break;
                                            }
                                        }

                                        if (match) {
                                            studentsBean.setSelect(true);
                                        } else {
                                            studentsBean.setSelect(false);
                                        }

                                        // The prefix is stored with the number, so search text and
                                        // the adapter both see it.
                                        studentsBean.setPhone_number("+91 " + studentData.getPhone_number());

                                        classList.add(studentsBean);
                                    }

                                    filterArrayList.addAll(classList);

                                    // The adapter exists only from this point on, so code that can
                                    // run earlier checks it for null. It is built on
                                    // filterArrayList, the list every filter refills.
                                    feeStudentsAdapter = new FeeStudentsAdapter(Env.currentActivity, onClickListener, filterArrayList);
                                    recycler_view.setAdapter(feeStudentsAdapter);

                                } else {
                                    // An empty or missing student list hides search and the list
                                    // and explains why in a snackbar.
                                    imbSearch.setVisibility(View.GONE);
                                    recycler_view.setVisibility(View.GONE);
                                    txtNoChat.setVisibility(View.VISIBLE);
                                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_students_fount_in_your_batch), Env.currentActivity);

                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<EnrollStudentResponseData> call, Throwable t) {
                    skeletonScreen.hide();
                    // Nothing new was loaded, so setNoData picks the list or txtNoChat based on
                    // whatever rows filterArrayList already holds.
                    setNoData(filterArrayList);
                    Util.showNoInternetToast();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Gives the first chip the primary background with white text and resets the other two to
     * white with grey text. Callers pass the chip just checked first.
     */
    private void changeChipColour(Chip selectedChip, Chip notSelectedChip, Chip notSelectedChip2) {
        try {
            selectedChip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            selectedChip.setTextColor(getResources().getColor(R.color.white));

            notSelectedChip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            notSelectedChip.setTextColor(getResources().getColor(R.color.material_grey800));

            notSelectedChip2.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            notSelectedChip2.setTextColor(getResources().getColor(R.color.material_grey800));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Makes no network call. It merges added and removed into addstudentIdData and returns the
     * result to the caller.
     */
    private void syncManageStudentWithServer() {
        try {
            // drop deselected students and remember the ones that stay
            HashSet<String> existing = new HashSet<>();
            // An explicit Iterator lets entries be removed during the loop without a
            // ConcurrentModificationException.
            Iterator<StudentIdData> iterator = addstudentIdData.iterator();
            while (iterator.hasNext()) {
                String existingId = iterator.next().getId();
                if (removed.contains(existingId)) {
                    iterator.remove();
                } else {
                    existing.add(existingId);
                }
            }

            // Example: incoming ids A and B, with B removed and C added, leave A then C. An added
            // id already kept is skipped, so no duplicates appear. New ids are appended in HashSet
            // order, which is unspecified.
            for (String addId : added) {
                if (existing.contains(addId)) {
                    continue;
                }
                StudentIdData studentIdData = new StudentIdData();
                studentIdData.setId(addId);
                addstudentIdData.add(studentIdData);
            }

            // Result code 105 and the "data" extra are what NewFeeGroupActivity.onActivityResult
            // checks and reads back.
            Intent intent = new Intent();
            intent.putExtra("data", addstudentIdData);
            setResult(105, intent);
            finish();
            Util.endAct(Env.currentActivity);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
