/*
 * Shows the enrolled students of one free batch, named by the "batch_id" and "batch_name" intent
 * extras, in a searchable list, and lets a permitted user add students or block one. init wires
 * the views and starts syncStudentWithServer, which observes the BatchViewModel's data for the
 * batch and copies the enrollments into classList (the full set) and filterArrayList (the set the
 * adapter shows). Search text narrows filterArrayList from classList, and closing search restores
 * it. Blocking goes from the row icon to a popup, a confirmation dialog and a Retrofit call, and a
 * successful block reloads the list. Leaving returns result code 103 with a "size" extra, and a
 * 103 result from a child screen reloads the list.
 */
package com.melderio.example.teacher.views.activity.batch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.adapter.batches.StudentFreeAdapter;
import com.melderio.example.teacher.dao.FreeStudentEnrollData;
import com.melderio.example.teacher.model.BatchViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Since onClickListener is assigned this activity, the type must be a View.OnClickListener;
 * onClick serves both the screen's buttons and the row icons passed to the adapter.
 */
public class FreeBatchStudentsActivity extends BaseActivity {

    private LinearLayoutManager layoutManager;
    private RecyclerView recycler_view;
    private SkeletonScreen skeletonScreen;
    private ImageButton imbBack, imbSearch;
    private TextView txtNoChat;
    private SearchView searchView;
    private Parcelable state = null;
    private StudentFreeAdapter studentFreeAdapter;
    /**
     * classList keeps every enrollment from the last load, while filterArrayList is the list
     * handed to the adapter, so search can refill it in place and only needs notifyDataSetChanged.
     */
    private ArrayList<FreeStudentEnrollData.EnrollmentsBean> classList = new ArrayList<>();
    private ArrayList<FreeStudentEnrollData.EnrollmentsBean> filterArrayList = new ArrayList<>();
    private ExtendedFloatingActionButton btnAddNew;
    /**
     * These stay empty strings when the launching intent lacks the extras, and that value is then
     * sent to the server as the batch id.
     */
    private String batch_id = "", batch_name = "";
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private View.OnClickListener onClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before setContentView so batch_name is ready when init sets the toolbar
        // title.
        batch_id = getIntent().hasExtra("batch_id") ? getIntent().getStringExtra("batch_id") : "";
        batch_name = getIntent().hasExtra("batch_name") ? getIntent().getStringExtra("batch_name") : "";
        setContentView(R.layout.activity_private_batch_students);
        // onCreate already runs on the main thread, so runOnUiThread runs init at once rather than
        // posting it.
        runOnUiThread(this::init);
    }

    private void init() {
        try {
            // The adapter receives this listener, which is how taps on a row's imvBlock icon reach
            // onClick.
            onClickListener = FreeBatchStudentsActivity.this;
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(batch_name);
            btnAddNew = findViewById(R.id.btnAddNew);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            imbBack = findViewById(R.id.imbBack);
            imbSearch = findViewById(R.id.imbSearch);
            searchView = findViewById(R.id.searchView);
            imbBack.setOnClickListener(this::onClick);
            btnAddNew.setOnClickListener(this::onClick);
            imbSearch.setOnClickListener(this::onClick);
            txtNoChat = findViewById(R.id.txtNoChat);
            imbBack.setOnClickListener(this::onClick);
            imbSearch.setOnClickListener(this::onClick);
            recycler_view = findViewById(R.id.recycler_view);
            recycler_view.setHasFixedSize(false);
            layoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(layoutManager);

            // Closing search puts the back and search buttons back and refills the shown list from
            // classList; returning false keeps SearchView's own close handling of clearing and
            // collapsing the field.
            searchView.setOnCloseListener(() -> {
                imbBack.setVisibility(View.VISIBLE);
                imbSearch.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.GONE);
                filterArrayList.clear();
                filterArrayList.addAll(classList);
                if (studentFreeAdapter != null)
                    studentFreeAdapter.notifyDataSetChanged();
                recycler_view.scheduleLayoutAnimation();
                return false;
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    Util.hideKeyboard(FreeBatchStudentsActivity.this, searchView);
                    // Returning false leaves the submit action to SearchView after the keyboard is
                    // hidden.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Matching is a case-insensitive substring test on the student name, which is
                    // trimmed while the query is not; name " Anna " becomes "anna" and query "An"
                    // matches, and an empty query matches every entry, so clearing the text shows
                    // all.
                    filterArrayList.clear();
                    for (FreeStudentEnrollData.EnrollmentsBean enrollmentsBean : classList) {
                        if (enrollmentsBean.getStudent_id().getName().toLowerCase().trim().contains(newText.toLowerCase()))
                            filterArrayList.add(enrollmentsBean);
                    }
                    if (studentFreeAdapter != null)
                        studentFreeAdapter.notifyDataSetChanged();
                    return false;
                }
            });

            // A skeleton of item_skeleton rows covers the list until the observer in
            // syncStudentWithServer hides it.
            if (Util.hasInternet(Env.currentActivity)) {
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(studentFreeAdapter)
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

    private void syncStudentWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                // The observer is tied to this activity's lifecycle, so updates arrive only while
                // it is started and stop once it is destroyed.
                BatchViewModel batchViewModel = ViewModelProviders.of(FreeBatchStudentsActivity.this).get(BatchViewModel.class);
                batchViewModel.init();
                batchViewModel.getFreeStudents(batch_id).observe(this, freeStudentEnrollData -> {
                    // The skeleton is hidden on every delivered value, whether the load succeeded
                    // or not.
                    if (skeletonScreen != null)
                        skeletonScreen.hide();
                    if (freeStudentEnrollData != null && freeStudentEnrollData.getCode() == 200) {
                        // A non-empty result rebuilds both lists from the response and attaches a
                        // new adapter over filterArrayList, which also drops any active search
                        // filter.
                        if (freeStudentEnrollData.getEnrollments().size() > 0) {
                            imbSearch.setVisibility(View.VISIBLE);
                            recycler_view.setVisibility(View.VISIBLE);
                            txtNoChat.setVisibility(View.GONE);
                            filterArrayList.clear();
                            classList.clear();
                            classList.addAll(freeStudentEnrollData.getEnrollments());
                            filterArrayList.addAll(classList);
                            studentFreeAdapter = new StudentFreeAdapter(Env.currentActivity, onClickListener, filterArrayList);
                            recycler_view.setAdapter(studentFreeAdapter);
                            recycler_view.scheduleLayoutAnimation();
                        } else {
                            // An empty enrollment list hides the list and the search button and
                            // shows the empty-state text instead.
                            classList.clear();
                            filterArrayList.clear();
                            if (studentFreeAdapter != null)
                                studentFreeAdapter.notifyDataSetChanged();
                            imbSearch.setVisibility(View.GONE);
                            recycler_view.setVisibility(View.GONE);
                            txtNoChat.setVisibility(View.VISIBLE);
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_students_fount_in_your_batch), Env.currentActivity);
                        }
                    } else {
                        // Reached when the data is null or its code is anything but 200.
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAddNew:
                // Adding students needs either the batch edit/create permission or admin rights.
                if (Config.getIsBatchesEditCreate() || Config.getIsAdmin()) {
                    Intent toProfile = new Intent(Env.currentActivity, ManageFreeStudentActivity.class);
                    toProfile.putExtra("batch_id",  batch_id);
                    toProfile.putExtra("batch_name",  batch_name);
                    // The request code 111 is not checked on return; onActivityResult reacts only
                    // to result code 103.
                    startActivityForResult(toProfile, 111);
                    Util.startAct(Env.currentActivity);
                } else {
                    Util.showOKDialog(getResources().getString(R.string.no_permission));
                }
                break;

            case R.id.imbBack:
                // Mirrors onBackPressed: the "size" extra is the full classList count, not the
                // filtered one, so 12 loaded students with 3 shown by a search still report 12.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("size", classList.size());
                setResult(103, returnIntent);
                finish();
                Util.endAct(Env.currentActivity);
                break;

            case R.id.imbSearch:
                // Opening search swaps the back and search buttons for the SearchView, and
                // setIconified(false) expands it ready for typing.
                imbBack.setVisibility(View.GONE);
                imbSearch.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                searchView.focusSearch(View.FOCUS_RIGHT);
                searchView.isEnabled();
                searchView.setIconified(false);
                break;

            case R.id.imvBlock:
                try {
                    // The row's imvBlock view is expected to carry its EnrollmentsBean as its tag;
                    // a bad cast or other failure is caught and only printed.
                    showOptionsPopUpWindow(view, (FreeStudentEnrollData.EnrollmentsBean) view.getTag());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void showOptionsPopUpWindow(View v, FreeStudentEnrollData.EnrollmentsBean bean) {
        try {
            // inflate the layout of the popup window
            LayoutInflater inflater = (LayoutInflater) Env.currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no root because a PopupWindow supplies its own container.
            View popupView = inflater.inflate(R.layout.free_batch_option_menu, null);

            // create the popup window
            int width = LinearLayout.LayoutParams.WRAP_CONTENT;
            int height = LinearLayout.LayoutParams.WRAP_CONTENT;
            final PopupWindow window = new PopupWindow(popupView, width, height);
            // View elevation exists only from API 21, so older devices get a flat popup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setElevation(5.0f);
            }

            MaterialButton mbBlock = popupView.findViewById(R.id.mbBlock);
            mbBlock.setText("Block " + bean.getStudent_id().getName());
            mbBlock.setOnClickListener(view -> {
                // One listener serves both dialog buttons; both dismiss the popup, and only "Yes"
                // blocks the student.
                DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            window.dismiss();
                            // The id sent is the nested student object's _id, not the
                            // enrollment's.
                            blockStudent(bean.getStudent_id().get_id());
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            window.dismiss();
                            break;
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(Env.currentActivity);
                builder.setMessage("Are you sure?")
                        .setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener)
                        .show();
            });

            // show the popup window
            window.setOutsideTouchable(true);
            // Outside taps dismiss the popup, which drops below the tapped icon and is moved 20
            // pixels up.
            window.showAsDropDown(v, 0, -20);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the JWT, the current batch_id and the student id; the progress dialog stays up until
     * the call ends, and a body code of 200 shows the skeleton again and reloads the list.
     */
    final void blockStudent(String studentId) {
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<GenericData> call = apiInterface.blockStudent(Config.getJwtToken(), batch_id, studentId);
            call.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    // An HTTP success whose body code is not 200 only dismisses the progress
                    // dialog, with no message shown.
                    if (response.isSuccessful()) {
                        Util.dismissProDialog();
                        GenericData genericData = response.body();
                        if (genericData.getCode() == 200) {
                            skeletonScreen = Skeleton.bind(recycler_view)
                                    .adapter(studentFreeAdapter)
                                    .load(R.layout.item_skeleton)
                                    .show();
                            syncStudentWithServer();
                        }
                    } else {
                        Util.dismissProDialog();
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    // A network failure is logged and the dialog dismissed, leaving the list as it
                    // was.
                    Log.e("FILE", "error");
                    Util.dismissProDialog();
                }
            });
        } else {
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
        }
    }

    /**
     * System back returns the same 103 result and full-list size as the toolbar back button.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("size", classList.size());
        setResult(103, returnIntent);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child activity finishing with 103 triggers a reload, whatever its request code.
        if (resultCode == 103) {
            syncStudentWithServer();
        }
    }
}
