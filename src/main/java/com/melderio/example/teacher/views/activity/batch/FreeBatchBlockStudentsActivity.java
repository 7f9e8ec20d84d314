/*
 * Shows the students blocked in one batch, lets the teacher filter them by name and unblock one
 * through a popup and a confirmation dialog. onCreate reads the batch id and name from the
 * launching intent, then init wires the views, shows a skeleton placeholder and calls
 * syncStudentWithServer. That method observes the blocked-student data from BatchViewModel and
 * fills classList, the full result, and filterArrayList, the list the adapter is built over.
 * Typing in the search box rebuilds filterArrayList from classList, and closing the search
 * restores it. A confirmed unblock calls the API and, on code 200, reloads the list; leaving
 * returns result code 104 with the blocked count.
 */
package com.melderio.example.teacher.views.activity.batch;

import android.app.AlertDialog;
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
import com.melderio.example.teacher.adapter.batches.StudentBlockAdapter;
import com.melderio.example.teacher.dao.BlockStudentData;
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
 * The activity serves as the click listener for the back and search buttons and is handed to the
 * row adapter, so onClick also receives the row icon clicks whose tag is a BlockedBean.
 */
public class FreeBatchBlockStudentsActivity extends BaseActivity {
    private Toolbar toolbar;
    private ExtendedFloatingActionButton btnAddNew;
    /**
     * Both default to an empty string when the launching intent lacks the extra.
     */
    private String batch_id = "", batch_name = "";
    private RecyclerView recycler_view;
    private View.OnClickListener onClickListener;
    private LinearLayoutManager layoutManager;
    private Parcelable state = null;
    private StudentBlockAdapter studentBlockAdapter;
    private CoordinatorLayout coordinatorLayout;
    private ImageButton imbBack, imbSearch;
    private SkeletonScreen skeletonScreen;
    private TextView txtNoChat;
    private SearchView searchView;
    /**
     * Holds the unfiltered result of the last successful load; its size is what this screen
     * returns as "size".
     */
    private ArrayList<BlockStudentData.BlockedBean> classList = new ArrayList<>();
    /**
     * Rebuilt from classList on every search change or close; the adapter is created over this
     * list and notified after it changes.
     */
    private ArrayList<BlockStudentData.BlockedBean> filterArrayList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        batch_id = getIntent().hasExtra("batch_id") ? getIntent().getStringExtra("batch_id") : "";
        batch_name = getIntent().hasExtra("batch_name") ? getIntent().getStringExtra("batch_name") : "";

        setContentView(R.layout.activity_private_batch_students);
        // onCreate already runs on the main thread, so runOnUiThread calls init at once instead of
        // posting it.
        runOnUiThread(this::init);
    }

    private void init() {
        try {
            // Kept so syncStudentWithServer can pass this listener to each new adapter.
            onClickListener = this;

            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(batch_name);
            btnAddNew = findViewById(R.id.btnAddNew);
            btnAddNew.setVisibility(View.GONE);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);

            imbBack = findViewById(R.id.imbBack);
            imbSearch = findViewById(R.id.imbSearch);
            searchView = findViewById(R.id.searchView);

            imbBack.setOnClickListener(this::onClick);
            btnAddNew.setOnClickListener(this::onClick);
            imbSearch.setOnClickListener(this::onClick);

            txtNoChat = findViewById(R.id.txtNoChat);

            imbBack.setOnClickListener(this);
            imbSearch.setOnClickListener(this);

            recycler_view = findViewById(R.id.recycler_view);
            recycler_view.setHasFixedSize(false);

            // Uses the globally tracked current activity as the context for the layout manager.
            layoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(layoutManager);

            // Closing the search brings back the toolbar buttons and shows the full list again.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    imbBack.setVisibility(View.VISIBLE);
                    imbSearch.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    filterArrayList.clear();
                    filterArrayList.addAll(classList);
                    if (studentBlockAdapter != null) {
                        studentBlockAdapter.notifyDataSetChanged();
                    }
                    recycler_view.scheduleLayoutAnimation();
                    // Returning false lets SearchView still run its default close handling.
                    return false;
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    Util.hideKeyboard(FreeBatchBlockStudentsActivity.this, searchView);
                    // Returning false keeps the SearchView default submit behaviour after hiding
                    // the keyboard.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    filterArrayList.clear();
                    for (BlockStudentData.BlockedBean list : classList) {
                        // The name is lowercased and trimmed but the query is only lowercased, so
                        // "rao" matches " Asha Rao" while "rao " does not; an empty query matches
                        // every student.
                        if (list.getStudent_id().getName().toLowerCase().trim().contains(newText.toLowerCase())) {
                            filterArrayList.add(list);
                        }
                    }
                    // Before the first load finishes no adapter exists yet, so only the list is
                    // updated.
                    if (studentBlockAdapter != null) {
                        studentBlockAdapter.notifyDataSetChanged();
                    }
                    return false;
                }
            });

            if (Util.hasInternet(Env.currentActivity)) {
                // Placeholder rows stay visible until the observer in syncStudentWithServer hides
                // them.
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(studentBlockAdapter)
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
                BatchViewModel model;
                // observe ties the callback to this activity's lifecycle, so results arrive only
                // while it is active.
                model = ViewModelProviders.of(this).get(BatchViewModel.class);
                model.init();
                model.getBlockStudents(batch_id).observe(this, serverData -> {
                    // Hidden before checking the result so the placeholder disappears on success,
                    // empty and error alike.
                    if (skeletonScreen != null) {
                        skeletonScreen.hide();
                    }
                    if (serverData != null && serverData.getCode() == 200) {
                        // A non-empty result replaces both lists and builds a fresh adapter
                        // instead of notifying the old one.
                        if (serverData.getBlocked().size() > 0) {
                            imbSearch.setVisibility(View.VISIBLE);
                            recycler_view.setVisibility(View.VISIBLE);
                            txtNoChat.setVisibility(View.GONE);
                            filterArrayList.clear();
                            classList.clear();
                            classList.addAll(serverData.getBlocked());
                            filterArrayList.addAll(classList);
                            studentBlockAdapter = new StudentBlockAdapter(Env.currentActivity, onClickListener, filterArrayList);
                            recycler_view.setAdapter(studentBlockAdapter);
                            recycler_view.scheduleLayoutAnimation();
                        } else {
                            // Clearing classList makes the returned "size" zero after the last
                            // student is unblocked.
                            classList.clear();
                            imbSearch.setVisibility(View.GONE);
                            recycler_view.setVisibility(View.GONE);
                            txtNoChat.setVisibility(View.VISIBLE);
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_students_fount_in_your_batch), Env.currentActivity);
                        }
                    } else {
                        // A null response or any code other than 200 leaves the previous lists and
                        // views untouched.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbSearch:
                imbBack.setVisibility(View.GONE);
                imbSearch.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                searchView.focusSearch(View.FOCUS_RIGHT);
                searchView.isEnabled();
                // Expanding the field opens it for typing right after the search button hides
                // itself.
                searchView.setIconified(false);
                break;
            case R.id.imbBack:
                Intent intent = new Intent();
                // Passes the number of blocked students from the last load back with result code
                // 104, the same result onBackPressed sets.
                intent.putExtra("size", classList.size());
                setResult(104, intent);
                finish();
                Util.endAct(Env.currentActivity);
                break;

            case R.id.imvBlock:
                try {
                    // The row icon carries its BlockedBean as the view tag; a wrong tag type
                    // throws and is only printed.
                    showOptionsPopUpWindow(v, (BlockStudentData.BlockedBean) v.getTag());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }


    private void showOptionsPopUpWindow(View view, BlockStudentData.BlockedBean bean) {
        try {
            // inflate the layout of the popup window
            LayoutInflater inflater = (LayoutInflater) Env.currentActivity.getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.free_batch_option_menu, null);

            // create the popup window
            int width = LinearLayout.LayoutParams.WRAP_CONTENT;
            int height = LinearLayout.LayoutParams.WRAP_CONTENT;
            // Sized to wrap the inflated menu layout.
            PopupWindow window = new PopupWindow(popupView, width, height);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setElevation(5.0f);
            }

            MaterialButton mbBlock = popupView.findViewById(R.id.mbBlock);
            // The button label is "Unblock " followed by the student's name.
            mbBlock.setText("Unblock " + bean.getStudent_id().getName());
            mbBlock.setOnClickListener(v -> {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                window.dismiss();
                                // Yes dismisses the popup and sends the unblock request with the
                                // student's _id.
                                blockStudent(bean.getStudent_id().get_id());
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                window.dismiss();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(Env.currentActivity);
                builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            });
            // show the popup window
            window.setOutsideTouchable(true);
            // Anchored under the tapped row icon, shifted 20 pixels upward.
            window.showAsDropDown(view, 0, -20);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite its name this sends the unblock request for the JWT, this batch and the given
     * student id, showing a progress dialog during the call. A successful HTTP response with body
     * code 200 shows the skeleton and reloads the list; another body code only dismisses the
     * dialog.
     */
    final void blockStudent(String students) {
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            APIInterface apiService = APIClient.getClient().create(APIInterface.class);
            apiService.unblockStudent(Config.getJwtToken(), batch_id, students).enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    if (response.isSuccessful()) {
                        Util.dismissProDialog();
                        if (response.body().getCode() == 200) {
                            skeletonScreen = Skeleton.bind(recycler_view)
                                    .adapter(studentBlockAdapter)
                                    .load(R.layout.item_skeleton)
                                    .show();
                            syncStudentWithServer();
                        }
                    } else {
                        Util.dismissProDialog();
                        // An unsuccessful HTTP status shows the generic server error.
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    // A network failure is only logged; no message reaches the user.
                    Log.e("FILE", "error");
                    Util.dismissProDialog();
                }
            });
        } else {
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Sets the same result as the back button so the caller gets the count either way.
        intent.putExtra("size", classList.size());
        setResult(104, intent);

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen returning code 103 triggers a reload; the request code is not checked.
        if (resultCode == 103) {
            syncStudentWithServer();
        }
    }
}
