package com.melderio.example.teacher.views.activity.batch;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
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
import com.melderio.example.teacher.adapter.batches.PrivateStudentsAdapter;
import com.melderio.example.teacher.dao.FreeStudentEnrollData;
import com.melderio.example.teacher.dao.ManageStudentRequest;
import com.melderio.example.teacher.dao.StudentData.StudentsBean;
import com.melderio.example.teacher.dao.StudentIdData;
import com.melderio.example.teacher.model.BatchViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ManageFreeStudentActivity extends BaseActivity {

    private Parcelable state = null;
    private ImageButton imbBack, imbSearch;
    private TextView txtNoChat;
    private ArrayList<Student> studentArrayList = new ArrayList<>();
    private ArrayList<StudentsBean> classList = new ArrayList<>();
    private ArrayList<StudentsBean> filterArrayList = new ArrayList<>();
    private RecyclerView recycler_view;
    private LinearLayoutManager layoutManager;
    private PrivateStudentsAdapter privateStudentsAdapter;
    private View.OnClickListener onClickListener;
    private Chip chipAll, chipBatch, chipNotBatch;
    private Toolbar toolbar;
    private SearchView searchView;
    private SkeletonScreen skeletonScreen;
    private FloatingActionButton fbCreateNew;
    private String batch_id = "";

    // Pending enrolment changes, sent to the server on save
    private HashSet<String> added = new HashSet<>();
    private HashSet<String> removed = new HashSet<>();
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the batch_id extra is absent, the empty string is sent as the batch id in both
        // requests.
        batch_id = getIntent().hasExtra("batch_id") ? getIntent().getStringExtra("batch_id") : "";
        setContentView(R.layout.activity_manage_private_student);
        // init is posted to the UI thread so that it runs after onCreate returns and the layout is
        // already set.
        runOnUiThread(new Runnable() {
            public void run() {
                init();
            }
        });

    }

    private void init() {
        try {
            onClickListener = this;
            imbBack = findViewById(R.id.imbBack);
            imbSearch = findViewById(R.id.imbSearch);
            txtNoChat = findViewById(R.id.txtNoChat);
            ChipGroup chip_catecory = findViewById(R.id.chipGroup);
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
            // The adapter holds filterArrayList by reference, so filters change that list in place
            // and then notify.
            privateStudentsAdapter = new PrivateStudentsAdapter(Env.currentActivity, onClickListener, filterArrayList);
            recycler_view.setAdapter(privateStudentsAdapter);

            // Each chip filters classList by the selection flag into filterArrayList, which is the
            // list the adapter displays.
            chip_catecory.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ChipGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.chipAll:
                            changeChipColour(chipAll, chipBatch, chipNotBatch);
                            // Passing true submits the cleared query, which also goes through
                            // onQueryTextChange and refills the list, so it is cleared after.
                            searchView.setQuery("", true);
                            filterArrayList.clear();
                            // When classList is empty, the empty-state view is left as it was.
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
                                for (StudentsBean enrollmentsBean : classList) {
                                    if (enrollmentsBean.isSelect()) {
                                        filterArrayList.add(enrollmentsBean);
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
                                for (StudentsBean enrollmentsBean : classList) {
                                    if (enrollmentsBean.isSelect() == false) {
                                        filterArrayList.add(enrollmentsBean);
                                    }
                                }
                                setNoData(filterArrayList);
                                privateStudentsAdapter.notifyDataSetChanged();
                            }
                            break;

                    }
                }
            });

            // Closing the search restores the full list, whichever chip is checked. Returning
            // false lets SearchView carry out its default close behaviour.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    imbBack.setVisibility(View.VISIBLE);
                    imbSearch.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    filterArrayList.clear();
                    filterArrayList.addAll(classList);
                    privateStudentsAdapter.notifyDataSetChanged();
                    recycler_view.scheduleLayoutAnimation();
                    return false;
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    Util.hideKeyboard(ManageFreeStudentActivity.this, searchView);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // The query is lowercased but not trimmed, while stored values are lowercased
                    // and trimmed. An empty query matches every student.
                    filterArrayList.clear();
                    for (StudentsBean userChatList : classList) {
                        // The phone is matched only when present. The name is always matched and
                        // is assumed non-null.
                        if (!TextUtils.isEmpty(userChatList.getPhone_number())) {
                            if (userChatList.getName().toLowerCase().trim().contains(newText.toLowerCase()) ||
                                    userChatList.getPhone_number().toLowerCase().trim().contains(newText.toLowerCase())) {
                                filterArrayList.add(userChatList);
                            }
                        } else {
                            if (userChatList.getName().toLowerCase().trim().contains(newText.toLowerCase())) {
                                filterArrayList.add(userChatList);
                            }
                        }
                    }
                    privateStudentsAdapter.notifyDataSetChanged();
                    return false;
                }
            });

            // The cached list decides the path. With no cache, the full list is fetched first and
            // then synced; with a cache, only the batch's enrollments are fetched.
            String studentResponse = Config.preferences.getString("all_student", "");
            if (TextUtils.isEmpty(studentResponse)) {
                if (Util.hasInternet(Env.currentActivity)) {
                    skeletonScreen = Skeleton.bind(recycler_view)
                            .adapter(privateStudentsAdapter)
                            .load(R.layout.item_skeleton)
                            .show();
                    getStudentList();
                } else {
                    Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            } else {
                try {
                    Gson gson = new Gson();
                    // If the cached JSON does not parse, the inner catch skips the sync, and the
                    // list stays empty with no message.
                    List<Student> studentList = gson.fromJson(Config.preferences.getString("all_student", ""), new TypeToken<List<Student>>() {
                    }.getType());
                    studentArrayList.clear();
                    studentArrayList.addAll(studentList);
                    if (Util.hasInternet(Env.currentActivity)) {
                        skeletonScreen = Skeleton.bind(recycler_view)
                                .adapter(privateStudentsAdapter)
                                .load(R.layout.item_skeleton)
                                .show();
                        syncStudentWithServer();
                    } else {
                        Util.showNoInternetToast();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches all of the teacher's students and caches them as JSON under "all_student". Later
     * launches read that cache in init instead of calling this again.
     */
    private void getStudentList() {
        try {
            final APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            apiInterface.userStudentsResponse(Config.getJwtToken())
                    .enqueue(new Callback<EnrollStudentResponseData>() {
                        public void onResponse(Call<EnrollStudentResponseData> call, Response<EnrollStudentResponseData> response) {
                            // The skeleton shown in init is hidden on any response, before the
                            // body is checked. onFailure hides it too.
                            skeletonScreen.hide();
                            try {
                                EnrollStudentResponseData studentResponseData = response.body();
                                if (studentResponseData != null && studentResponseData.getCode() == 200) {
                                    // An empty student list is neither cached nor synced. The next
                                    // launch will then take the fetch path again.
                                    if (studentResponseData.getStudents().size() > 0) {
                                        // The results are appended to studentArrayList without
                                        // clearing it first. In this flow the list is still empty
                                        // when this runs.
                                        studentArrayList.addAll(studentResponseData.getStudents());
                                        Gson gson = new Gson();
                                        String userInfo = gson.toJson(studentArrayList);
                                        Config.editor.putString("all_student", userInfo);
                                        Config.editor.commit();
                                        // The skeleton is shown a second time, because
                                        // syncStudentWithServer hides it when its result arrives.
                                        if (Util.hasInternet(Env.currentActivity)) {
                                            skeletonScreen = Skeleton.bind(recycler_view)
                                                    .adapter(privateStudentsAdapter)
                                                    .load(R.layout.item_skeleton)
                                                    .show();
                                            syncStudentWithServer();
                                        } else {
                                            Util.showNoInternetToast();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        public void onFailure(Call<EnrollStudentResponseData> call, Throwable t) {
                            t.printStackTrace();
                            skeletonScreen.hide();
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                        }


                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The recycler view and the "no data" text are shown in turn: exactly one of them is visible.
     */
    private void setNoData(List<StudentsBean> list) {
        try {
            if (list.size() > 0) {
                recycler_view.setVisibility(View.VISIBLE);
                txtNoChat.setVisibility(View.GONE);
            } else {
                recycler_view.setVisibility(View.GONE);
                txtNoChat.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // One shared listener serves the list rows and the toolbar and FAB buttons, told apart by
        // view id.
        switch (view.getId()) {
            case R.id.image:
                // The adapter stores the row position as the view tag. It indexes filterArrayList,
                // the currently shown (filtered) list, not classList. Since both lists hold the
                // same StudentsBean objects, flipping the bean here also updates classList.
                int position = (int) view.getTag();
                StudentsBean listData = filterArrayList.get(position);
                // The selection state is read before it is flipped. Adding an id to one pending
                // set always removes it from the other, so an id is never in both added and
                // removed at once.
                if (listData.isSelect()) {
                    removed.add(listData.get_id());
                    added.remove(listData.get_id());
                } else {
                    added.add(listData.get_id());
                    removed.remove(listData.get_id());
                }
                // The selection flag is flipped only after the pending sets are updated, because
                // they are decided from the old value.
                listData.setSelect(!listData.isSelect());
                privateStudentsAdapter.notifyDataSetChanged();
                break;
            case R.id.fbCreateNew:
                Util.showProDialog(Env.currentActivity);
                syncManageStudentWithServer();
                break;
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
                searchView.setIconified(false);
                break;

        }
    }

    /**
     * Rebuilds classList from the batch's current enrollments plus the cached student list.
     * Enrolled students come first and are marked selected; every other cached student follows
     * and is marked unselected.
     */
    private void syncStudentWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                BatchViewModel batchViewModel = ViewModelProviders.of(this).get(BatchViewModel.class);
                batchViewModel.init();
                // The observer is tied to this activity's lifecycle, so it is not delivered after
                // the activity is destroyed.
                batchViewModel.getFreeStudents(batch_id).observe(this, freeStudentEnrollData -> {
                    // skeletonScreen must have been shown before this call, because it is hidden
                    // unconditionally here.
                    skeletonScreen.hide();
                    if (freeStudentEnrollData != null && freeStudentEnrollData.getCode() == 200) {
                        if (freeStudentEnrollData.getEnrollments().size() > 0) {
                            imbSearch.setVisibility(View.VISIBLE);
                            recycler_view.setVisibility(View.VISIBLE);
                            txtNoChat.setVisibility(View.GONE);
                            filterArrayList.clear();
                            classList.clear();
                            HashSet<String> enrolledIds = new HashSet<>();
                            // This repeats the size check from the enclosing branch and guards the
                            // loop on its own.
                            if (freeStudentEnrollData.getEnrollments() != null && freeStudentEnrollData.getEnrollments().size() > 0) {
                                for (FreeStudentEnrollData.EnrollmentsBean list : freeStudentEnrollData.getEnrollments()) {
                                    StudentsBean enrollmentsBean = new StudentsBean();
                                    // Only id, name, image and phone are copied from the nested
                                    // student object. Any other fields stay at their StudentsBean
                                    // defaults.
                                    enrollmentsBean.set_id(list.getStudent_id().get_id());
                                    enrollmentsBean.setName(list.getStudent_id().getName());
                                    enrollmentsBean.setProfileimage(list.getStudent_id().getProfileimage());
                                    enrollmentsBean.setPhone_number(list.getStudent_id().getPhone_number());
                                    enrollmentsBean.setSelect(true);
                                    enrolledIds.add(enrollmentsBean.get_id());
                                    classList.add(enrollmentsBean);
                                }
                            }

                            if (studentArrayList != null && studentArrayList.size() > 0) {
                                for (Student list : studentArrayList) {
                                    if (enrolledIds.contains(list.getId())) {
                                        continue;
                                    }
                                    StudentsBean enrollmentsBean = new StudentsBean();
                                    enrollmentsBean.set_id(list.getId());
                                    enrollmentsBean.setName(list.getName());
                                    enrollmentsBean.setPhone_number(list.getPhone_number());
                                    enrollmentsBean.setProfileimage(list.getProfileimage());
                                    enrollmentsBean.setSelect(false);
                                    classList.add(enrollmentsBean);
                                }
                            }
                            filterArrayList.addAll(classList);
                            // A new adapter is created over the same filterArrayList instance.
                            // Later notifyDataSetChanged calls reach it because
                            // privateStudentsAdapter is reassigned here.
                            privateStudentsAdapter = new PrivateStudentsAdapter(Env.currentActivity, onClickListener, filterArrayList);
                            recycler_view.setAdapter(privateStudentsAdapter);

                        } else {
                            imbSearch.setVisibility(View.VISIBLE);
                            recycler_view.setVisibility(View.VISIBLE);
                            txtNoChat.setVisibility(View.GONE);
                            filterArrayList.clear();
                            classList.clear();
                            if (studentArrayList != null && studentArrayList.size() > 0) {
                                for (Student list : studentArrayList) {
                                    StudentsBean enrollmentsBean = new StudentsBean();
                                    enrollmentsBean.set_id(list.getId());
                                    enrollmentsBean.setName(list.getName());
                                    enrollmentsBean.setPhone_number(list.getPhone_number());
                                    enrollmentsBean.setProfileimage(list.getProfileimage());
                                    enrollmentsBean.setSelect(false);
                                    classList.add(enrollmentsBean);
                                }
                            }
                            filterArrayList.addAll(classList);
                            privateStudentsAdapter = new PrivateStudentsAdapter(Env.currentActivity, onClickListener, filterArrayList);
                            recycler_view.setAdapter(privateStudentsAdapter);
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
     * The first chip gets the primary colour; the other two are reset to white with grey text.
     */
    private void changeChipColour(Chip selectedChip, Chip unChip1, Chip unChip2) {
        try {
            selectedChip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            selectedChip.setTextColor(getResources().getColor(R.color.white));
            unChip1.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            unChip1.setTextColor(getResources().getColor(R.color.material_grey800));
            unChip2.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            unChip2.setTextColor(getResources().getColor(R.color.material_grey800));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds one request from the pending sets and sends it for batch_id. It is the only place
     * those sets leave the activity, and they are never cleared here: on success the activity
     * finishes.
     */
    private void syncManageStudentWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                BatchViewModel batchViewModel = ViewModelProviders.of(this).get(BatchViewModel.class);
                batchViewModel.init();
                ManageStudentRequest manageStudentRequest = new ManageStudentRequest();
                manageStudentRequest.setBatch_id(batch_id);
                ArrayList<StudentIdData> studentIdAdd = new ArrayList<>();
                ArrayList<StudentIdData> studentIdRemove = new ArrayList<>();

                // Each pending id is wrapped in its own StudentIdData. Iteration order of a
                // HashSet is unspecified, so the order in the request carries no meaning.
                for (String id : added) {
                    StudentIdData studentIdData = new StudentIdData();
                    studentIdData.setId(id);
                    studentIdAdd.add(studentIdData);
                }

                for (String id : removed) {
                    StudentIdData studentIdData = new StudentIdData();
                    studentIdData.setId(id);
                    studentIdRemove.add(studentIdData);
                }

                manageStudentRequest.setAdd(studentIdAdd);
                manageStudentRequest.setRemove(studentIdRemove);
                batchViewModel.manageStudentServer(manageStudentRequest).observe(this, genericData -> {
                    Util.dismissProDialog();
                    // Only code 200 counts as success. Any other code, or null, keeps the activity
                    // open with its pending selections intact, so the user can press save again.
                    if (genericData != null && genericData.getCode() == 200) {
                        Util.showSuccessSnackBar(coordinatorLayout, genericData.getStatus(), Env.currentActivity);
                        // Result code 103 tells the launching screen that enrolment changed.
                        setResult(103);
                        finish();
                        Util.endAct(Env.currentActivity);
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                });
            } else {
                // The progress dialog opened in onClick must be dismissed on every path that does
                // not reach the observer, including the exception path below.
                Util.dismissProDialog();
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }
}
