/*
 * Shows the teacher list with search and lets an admin add a teacher with chosen permissions. The
 * list comes from JSON cached in preferences under "all_teacher", or from the server when that
 * cache is empty or the user pulls to refresh. Each non-empty load replaces teacherArrayList,
 * copies it into filterArrayList and builds a new UserTeacherAdapter over filterArrayList. Search
 * only rebuilds filterArrayList from teacherArrayList. Adding a teacher opens a popup, validates
 * input, posts it with the switch states, then reloads the list.
 */
package com.melderio.example.teacher.views.activity.usermanagement;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.FingerPrint.Teacher;
import com.melderio.example.dao.UserTeachersResponseData;
import com.melderio.example.dao.batches.ResponceClass;
import com.melderio.example.teacher.adapter.usermanagment.UserTeacherAdapter;
import com.melderio.example.teacher.dao.PermissionData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeacherManagementActivity extends BaseActivity {
    private RecyclerView reports_recycler_view_student;
    private LinearLayoutManager layoutManager;
    private ImageView imvBack;
    private TextView txtTitle,txtNoData;
    private SearchView searchView;
    private ImageButton imbSearch;
    private UserTeacherAdapter userTeacherAdapter;
    /**
     * teacherArrayList holds the full loaded list and is only replaced by a non-empty load.
     * filterArrayList is the list handed to the adapter; search and close rebuild it in place from
     * teacherArrayList and then notify that adapter.
     */
    private ArrayList<Teacher>
            teacherArrayList	=	new ArrayList<>(),
            filterArrayList =   new ArrayList<>();
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Scroll position of the list, kept in this field only; setLayout hands it back to the layout
     * manager each time a new adapter is set.
     */
    private Parcelable state = null;
    private FloatingActionButton fbCreateNew;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Assigned from the popup's views in addNewTeacher and read in serverCallToAddNewTeacher, so
     * the server call only works after the popup has been built.
     */
    private SwitchMaterial attendanceSwitch,moneySwitch,userSwitch,announcementSwitch,chatSwitch,testSwitch,materialSwitch,fingerPrintSwitch,batchSwitch,storeSwitch;

    private SkeletonScreen skeletonScreen;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (layoutManager != null) {
            // Captured here so that a reload in this same instance can put the list back at the
            // same scroll position.
            state = layoutManager.onSaveInstanceState();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
        // onCreate already runs on the UI thread, so runOnUiThread runs init right away, before
        // onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary, R.color.colorAccent);

            fbCreateNew = (FloatingActionButton) findViewById(R.id.fbCreateNew);
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

            imvBack = (ImageView) findViewById(R.id.imvBack);
            txtTitle = (TextView) findViewById(R.id.txtTitle);
            imbSearch = (ImageButton) findViewById(R.id.imbSearch);

            imvBack.setOnClickListener(this);
            imbSearch.setOnClickListener(this);

            reports_recycler_view_student = (RecyclerView) findViewById(R.id.reports_recycler_view_student);
            txtNoData = (TextView) findViewById(R.id.txtNoData);
            searchView = (SearchView) findViewById(R.id.searchView);
            searchView.focusSearch(View.FOCUS_RIGHT);
            searchView.isEnabled();
            searchView.setIconified(false);

            // The layout manager is kept in a field because onSaveInstanceState and setLayout both
            // read and restore its state.
            layoutManager = new LinearLayoutManager(Env.currentActivity);
            reports_recycler_view_student.setLayoutManager(layoutManager);

            fbCreateNew.setOnClickListener(this);

            // The create button is only visible to admins; for other users it is GONE, so
            // addNewTeacher cannot be reached from this screen.
            if (Config.getIsAdmin()) {
                fbCreateNew.setVisibility(View.VISIBLE);
            }
            else{
                fbCreateNew.setVisibility(View.GONE);
            }
            // A pull-to-refresh always goes to the server, even when a cached list exists; without
            // internet it shows a toast and makes no request.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (Util.hasInternet(Env.currentActivity)) {
                        getTeacherList();
                    } else {
                        Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // An empty or missing cache string means nothing has been loaded yet, so the server is
            // asked; any other value is parsed instead, and no request is made in that case.
            if(TextUtils.isEmpty(Config.preferences.getString("all_teacher",""))){
                if (Util.hasInternet(Env.currentActivity)) {
                    getTeacherList();
                } else {
                    Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
            else{
                try
                {
                    // The TypeToken gives Gson the generic List<Teacher> type. If parsing throws,
                    // the trace is printed and the list stays empty. setupAdapter writes the
                    // parsed list back to the same key.
                    List<Teacher> roomList = new Gson().fromJson(Config.preferences.getString("all_teacher",""),
                            new TypeToken<List<Teacher>>() {
                            }.getType());
                    setupAdapter(roomList);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }


            // Closing the search restores the full list and swaps the SearchView back for the
            // search button. Returning false leaves the SearchView's own close handling in place.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    imbSearch.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    filterArrayList.clear();
                    filterArrayList.addAll(teacherArrayList);
                    // userTeacherAdapter is null until a non-empty list has been set, so it is
                    // only notified once a list has loaded.
                    if (userTeacherAdapter != null) {
                        userTeacherAdapter.notifyDataSetChanged();
                    }
                    return false;
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting only hides the keyboard; filtering already happens on every text
                    // change.
                    Util.hideKeyboard(TeacherManagementActivity.this,searchView);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Only the name is trimmed; the query is lowercased but not trimmed. Example:
                    // query "An" matches the name "Anita " because "anita" contains "an". An empty
                    // query matches every name, which restores the full list.
                    filterArrayList.clear();
                    for(Teacher teacher : teacherArrayList){
                        if(teacher.getName().toLowerCase().trim().contains(newText.toLowerCase())){
                            filterArrayList.add(teacher);
                        }
                    }


                    if (userTeacherAdapter != null) {
                        userTeacherAdapter.notifyDataSetChanged();
                    }
                    return false;
                }
            });
            Util.hideKeyboard(this, searchView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Applies a list to the screen. A non-empty list replaces both lists, rewrites the cache and
     * sets a new adapter. An empty list only hides the RecyclerView and shows the no-data text.
     */
    private void setupAdapter(List<Teacher> teachers) {
        try {
            if (teachers.size() > 0) {
                txtNoData.setVisibility(View.GONE);
                reports_recycler_view_student.setVisibility(View.VISIBLE);
                teacherArrayList.clear();
                filterArrayList.clear();
                teacherArrayList.addAll(teachers);
                filterArrayList.addAll(teacherArrayList);
                // The list is serialized back under "all_teacher", so the next init reads it
                // instead of calling the server.
                String gson=new Gson().toJson(teacherArrayList);

                Config.editor.putString("all_teacher",gson);
                Config.editor.commit();

                // With three teachers the title reads "Your Faculty (3)".
                txtTitle.setText("Your Faculty" + " (" + teacherArrayList.size() + ")");

                // A new adapter is built on every load, so the null checks in the search listeners
                // pass only after the first non-empty list.
                userTeacherAdapter = new UserTeacherAdapter(Env.currentActivity, filterArrayList);
                reports_recycler_view_student.setAdapter(userTeacherAdapter);
                setLayout();
            } else {
                // This branch leaves teacherArrayList, filterArrayList and the cache as they were.
                reports_recycler_view_student.setVisibility(View.GONE);
                txtNoData.setVisibility(View.VISIBLE);
                txtTitle.setText("Your Faculty");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Requests the teacher list for the current JWT. It shows skeleton rows while waiting and, on
     * a 200 response, applies the result the same way setupAdapter does.
     */
    public void getTeacherList(){
        try {
            // The skeleton placeholder rows are bound to the RecyclerView with the current
            // adapter, so they can be swapped back when the skeleton is hidden.
            skeletonScreen = Skeleton.bind(reports_recycler_view_student)
                    .adapter(userTeacherAdapter)
                    .load(R.layout.item_skeleton)
                    .show();
            APIInterface apiService = APIClient.getClient().create(APIInterface.class);

            Call<UserTeachersResponseData> call = apiService.userTeachersResponse(Config.getJwtToken());
            call.enqueue(new Callback<UserTeachersResponseData>() {
                @Override
                public void onResponse(Call<UserTeachersResponseData> call, Response<UserTeachersResponseData> response) {


                    // Both callbacks end the loading state first, so the skeleton and the refresh
                    // spinner go away whatever the outcome.
                    if (skeletonScreen != null) {
                        skeletonScreen.hide();
                    }
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }

                    try {
                        UserTeachersResponseData res = response.body();

                        if (res != null) {
                            // Only a non-null body with code 200 changes the screen; a null body
                            // or any other code leaves the list as it was and shows no message.
                            if (res.getCode() == 200) {
                                if (res.getTeachers().size() > 0) {
                                    txtNoData.setVisibility(View.GONE);
                                    reports_recycler_view_student.setVisibility(View.VISIBLE);
                                    teacherArrayList.clear();
                                    filterArrayList.clear();

                                    teacherArrayList.addAll(res.getTeachers());
                                    filterArrayList.addAll(teacherArrayList);
                                    String gson=new Gson().toJson(teacherArrayList);

                                    Config.editor.putString("all_teacher",gson);
                                    Config.editor.commit();

                                    txtTitle.setText("Your Faculty" + " (" + teacherArrayList.size() + ")");
                                    userTeacherAdapter = new UserTeacherAdapter(Env.currentActivity, filterArrayList);
                                    reports_recycler_view_student.setAdapter(userTeacherAdapter);
                                    setLayout();
                                } else {
                                    // An empty server list hides the RecyclerView but keeps the
                                    // previous teacherArrayList and the cached JSON.
                                    reports_recycler_view_student.setVisibility(View.GONE);
                                    txtNoData.setVisibility(View.VISIBLE);
                                    txtTitle.setText("Your Faculty");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<UserTeachersResponseData> call, Throwable t) {
                    if (skeletonScreen != null) {
                        skeletonScreen.hide();
                    }
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Puts back the saved scroll position after a new adapter is set. It does nothing when no
     * state was saved.
     */
    private void setLayout() {
        try {
            if (state != null) {
                layoutManager.onRestoreInstanceState(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the trimmed name is non-empty and the number has at least 10
     * characters. Example: "12345" has length 5, below 10, so the mobile error snackbar shows.
     * Only length is checked, so 11 or more characters also pass.
     */
    private boolean checkData(String teachername,String teacherNo,CoordinatorLayout coordinatorLayout) {
        if (TextUtils.isEmpty(teachername)) {
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Empty_name_field), Env.currentActivity);
            return false;
        } else if (teacherNo.length() < 10) {
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Invalid_mobile_field), Env.currentActivity);
            return false;
        } else {
            return true;
        }
    }


    /**
     * Builds the add-teacher form in a full-screen PopupWindow and wires its Cancel and OK
     * buttons. OK validates the input and, when online, starts the server call.
     */
    private void addNewTeacher() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.add_new_teacher, null, false);

            TextInputEditText teacherName = dialogView.findViewById(R.id.teacherName);
            TextInputEditText teacherNo = dialogView.findViewById(R.id.teacherNo);

            // Returning false from onCreateActionMode stops the text-selection action mode, so the
            // copy and paste menu never appears on the number field.
            teacherNo.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }
            });


            Button btnCancel = dialogView.findViewById(R.id.cancel);
            Button btnOk = dialogView.findViewById(R.id.ok_confirm);

            attendanceSwitch = dialogView.findViewById(R.id.attendanceSwitch);
            moneySwitch = dialogView.findViewById(R.id.moneySwitch);
            storeSwitch = dialogView.findViewById(R.id.storeSwitch);
            userSwitch = dialogView.findViewById(R.id.userSwitch);
            announcementSwitch = dialogView.findViewById(R.id.announcementSwitch);
            // This local coordinatorLayout belongs to the popup, so validation snackbars appear
            // inside the form. The field of the same name, used for anchoring, is the activity's
            // layout.
            CoordinatorLayout coordinatorLayout = dialogView.findViewById(R.id.coordinatorLayout);
            chatSwitch = dialogView.findViewById(R.id.chatSwitch);
            testSwitch = dialogView.findViewById(R.id.testSwitch);
            materialSwitch = dialogView.findViewById(R.id.materialSwitch);
            batchSwitch = dialogView.findViewById(R.id.batchSwitch);
            fingerPrintSwitch = dialogView.findViewById(R.id.fingerPrintSwitch);


            // The fourth argument makes the popup focusable, so the form's text fields can get the
            // keyboard.
            final PopupWindow pw = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            pw.showAtLocation(this.coordinatorLayout, Gravity.CENTER, 0, 0);
            pw.setOutsideTouchable(false);
            pw.setBackgroundDrawable(new ColorDrawable(0));


            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pw.dismiss();
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The progress dialog is shown before the call; serverCallToAddNewTeacher
                    // dismisses it in both of its callbacks.
                    if (checkData(teacherName.getText().toString().trim(), teacherNo.getText().toString().trim(), coordinatorLayout)) {
                        if (Util.hasInternet(Env.currentActivity)) {
                            Util.showProDialog(Env.currentActivity);
                            serverCallToAddNewTeacher(teacherName.getText().toString().trim(), teacherNo.getText().toString().trim(), pw);
                        } else {
                            Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends name, phone and the ten switch states as PermissionData. On any response it closes the
     * progress dialog and the popup. On code 200 it shows the server's message and reloads the
     * list.
     */
    private void serverCallToAddNewTeacher(String name, String phoneNo,PopupWindow pw){
        try {
            PermissionData.Data data = new PermissionData.Data();
            data.setAnnouncement_create(announcementSwitch.isChecked());
            data.setAttendance_take(attendanceSwitch.isChecked());
            data.setBatches_edit_create(batchSwitch.isChecked());
            data.setBiometric_mode(fingerPrintSwitch.isChecked());
            data.setLiveclass_create(chatSwitch.isChecked());
            data.setMaterial_upload(materialSwitch.isChecked());
            data.setMoney(moneySwitch.isChecked());
            data.setStore_manage(storeSwitch.isChecked());
            data.setTests_create(testSwitch.isChecked());
            data.setUser_management(userSwitch.isChecked());

            PermissionData param=new PermissionData();
            param.setName(name);
            param.setPhone_number(phoneNo);
            param.setAllow(data);

            APIInterface apiService = APIClient.getClient().create(APIInterface.class);
            Call<ResponceClass> call = apiService.userNewTeacherResponse(Config.getJwtToken(),param);

            call.enqueue(new Callback<ResponceClass>() {
                @Override
                public void onResponse(Call<ResponceClass> call, Response<ResponceClass> response) {
                    // Here coordinatorLayout is the activity's field, so result snackbars show on
                    // the list screen behind the popup.
                    ResponceClass res = response.body();
                    Util.dismissProDialog();
                    pw.dismiss();
                    if (res != null) {
                        if (res.getCode() == 200) {
                            try {
                                Util.showSuccessSnackBar(coordinatorLayout, res.getMessage(), Env.currentActivity);
                                getTeacherList();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                            }
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                        }

                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);

                    }
                }

                @Override
                public void onFailure(Call<ResponceClass> call, Throwable t) {
                    // On a network failure the popup is not dismissed, so the entered data stays
                    // and OK can be pressed again.
                    Util.dismissProDialog();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks for the back image, the search button and the create button, which
        // init registered with this activity as listener.
        switch (v.getId()) {
            case R.id.imvBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.imbSearch:
                // Hides the search button and opens the SearchView expanded; the SearchView's
                // close listener does the reverse.
                imbSearch.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                searchView.focusSearch(View.FOCUS_RIGHT);
                searchView.isEnabled();
                searchView.setIconified(false);
                break;
            case R.id.fbCreateNew:
                addNewTeacher();
                break;
            default:

                break;

        }
    }
}
