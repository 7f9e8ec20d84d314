/*
 * Shows a teacher the attendance sheet for one batch on one date and lets them save it back to the
 * server. On creation it reads the batch id, date and batch name from the launching intent, sets
 * up the views, then requests the attendance record through Retrofit. The response decides whether
 * the sheet is locked, fills the teacher's own present checkbox and photo, and hands the student
 * list to an adapter. Saving sends the record id, the teacher checkbox and every student's present
 * flag, then fetches the record again so the screen matches what was stored.
 */
package com.melderio.example.teacher.views.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.dao.AttendaceListResponseData;
import com.melderio.example.dao.AttendanceSaveResponseData;
import com.melderio.example.dao.AttendanceUpdateData;
import com.melderio.example.dao.AttendanceUpdateRequestData;
import com.melderio.example.teacher.adapter.AttendanceListAdapter;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttendanceTeacherActivity extends BaseActivity {
    /**
     * Read from Config in init and sent as the first argument of both the fetch and the save
     * request.
     */
    private String jwtPass;
    private APIInterface apiInterface;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Each of batchId, date and batchName falls back to an empty string when the intent lacks the
     * extra, so requests still run, just with empty parameters.
     */
    private String batchId = "";
    private String date = "";
    /**
     * Stays empty until a fetch returns a record with an _id; saveAttendance sends whatever value
     * it holds at that moment.
     */
    private String attendance_id = "";
    private String batchName = "";
    private RecyclerView attendance_list_recycler_view;
    /**
     * Starts empty and is replaced by the server's student list; the same list object is handed to
     * the adapter and later read back by saveAttendance to build the save payload.
     */
    private List<AttendaceListResponseData.AttendanceBean.StudentsBean> studentData = new ArrayList<>();
    private LinearLayout llNoData;
    private ImageView imvSave;
    private DisplayImageOptions options;
    private CircleImageView cvTeacherImage;
    private CheckBox chbTeacher;

    private TextView noAuthorityText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_attendance_details);
        // A missing extra yields "", not null, so later string use needs no null check.
        batchId = getIntent().hasExtra("batchId") ? getIntent().getStringExtra("batchId") : "";
        date = getIntent().hasExtra("date") ? getIntent().getStringExtra("date") : "";
        batchName = getIntent().hasExtra("batchName") ? getIntent().getStringExtra("batchName") : "";
        // onCreate runs on the UI thread, and Activity.runOnUiThread runs the action at once in
        // that case, so init finishes before the fetch below that needs apiInterface and jwtPass.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
        apiCallForGetAttendance();
    }

    private void init() {
        try {
             // Image options cache the teacher photo in memory and on disk and respect EXIF
             // orientation; they are used when the record's teacher image is loaded.
             options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .build();

            apiInterface = APIClient.getClient().create(APIInterface.class);
            jwtPass = Config.getJwtToken();

            noAuthorityText = (TextView)findViewById(R.id.noAuthorityText);
            cvTeacherImage = (CircleImageView)findViewById(R.id.cvTeacherImage);
            chbTeacher = (CheckBox) findViewById(R.id.chbTeacher);

            Toolbar toolbar = (Toolbar) findViewById(R.id.txtToolbar);
            // The toolbar title is set to the batch name only on API 21 and above; older devices
            // keep the layout's title.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setTitle(batchName);
            }
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            ImageView imvBack = findViewById(R.id.imvBack);
            imvSave = findViewById(R.id.imvSave);
            llNoData = findViewById(R.id.llNoData);
            attendance_list_recycler_view = findViewById(R.id.attendance_list_recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(Env.currentActivity);
            attendance_list_recycler_view.setLayoutManager(layoutManager);
            attendance_list_recycler_view.setItemAnimator(new DefaultItemAnimator());

            // Both buttons send their clicks to onClick below, which tells them apart by view id.
            imvSave.setOnClickListener(this);
            imvBack.setOnClickListener(this);

            // Swaps the checkbox icon to green when the teacher is marked present and red when
            // absent; setChecked from the fetch result also fires this, so the icon follows loaded
            // data too.
            chbTeacher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (checked){
                        chbTeacher.setButtonDrawable(getResources().getDrawable(R.drawable.ic_green_check));
                    }else {
                        chbTeacher.setButtonDrawable(getResources().getDrawable(R.drawable.ic_red_check));
                    }

                }
            });

        }  catch (Exception e) {
            e.printStackTrace();
            Log.i("fmfbmf"," f kb: "+e.getMessage());
        }
    }

    private void apiCallForGetAttendance() {
        try {
            // The progress dialog opened here is closed by both getAttendanceList callbacks; with
            // no connection only a snackbar appears and no request is made.
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                getAttendanceList(jwtPass, batchId, date);
            } else {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveAttendance() {

        try {
            // Builds one update entry per student holding its id and present flag; three students
            // in studentData give three entries, and an empty list still sends a request with no
            // students.
            ArrayList<AttendanceUpdateData> data = new ArrayList<>();
            if (studentData.size() > 0) {
                for (int i = 0; i < studentData.size(); i++) {
                    data.add(new AttendanceUpdateData(studentData.get(i).getId().get_id(), studentData.get(i).isPresent()));
                }
            }
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                save_attendance(jwtPass, attendance_id, data);
            } else {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.server_error_try), Env.currentActivity);

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back closes this screen before calling Util.endAct with the current activity.
            case R.id.imvBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;

            case R.id.imvSave:
                // Saving needs the attendance-taking permission or the admin flag; anyone else
                // only sees a no-permission dialog.
                if (Config.getIsAttendanceTake() || Config.getIsAdmin()) {
                    saveAttendance();
                }else {
                    Util.showOKDialog(getResources().getString(R.string.no_permission));
                }
                break;
        }
    }


    private void getAttendanceList(String jwt, String batchId, String date) {
        try {

            Call<AttendaceListResponseData> call = apiInterface.attendancelistresponse(jwt, batchId, date);
            call.enqueue(new Callback<AttendaceListResponseData>() {
                @Override
                public void onResponse(@NonNull Call<AttendaceListResponseData> call, @NonNull Response<AttendaceListResponseData> response) {
                    Util.dismissProDialog();
                    try {
                        AttendaceListResponseData responseData = response.body();
                        // A null body or any code other than 200 goes to the error branch at the
                        // end.
                        if (responseData != null && responseData.getCode() == 200) {
                            if (responseData.getAttendance() != null) {
                                // Status 1 means the record is already taken: the teacher checkbox
                                // is disabled, the save icon hidden, and a message names who took
                                // it.
                                if (responseData.getAttendance().getStatus() == 1) {
                                    chbTeacher.setEnabled(false);
                                    noAuthorityText.setVisibility(View.VISIBLE);
                                    noAuthorityText.setText(String.format("%s %s.\n%s", getResources().getString(R.string.Today_attendance_has_already_been_taken_by),
                                            responseData.getAttendance().getTaken_by().getName(),
                                            getString(R.string.Contact_admin_for_any_further_change)));
                                    imvSave.setVisibility(View.GONE);

                                    // An admin sees the same taken-by name with a different
                                    // closing line, and gets the save icon and the checkbox back,
                                    // so admins may still edit a locked record.
                                    if (Config.getIsAdmin()){
                                        noAuthorityText.setText(String.format("%s %s.\n%s", getResources().getString(R.string.Today_attendance_has_already_been_taken_by),
                                                responseData.getAttendance().getTaken_by().getName(),
                                                getResources().getString(R.string.You_can_change_the_attendance)));
                                        imvSave.setVisibility(View.VISIBLE);
                                        chbTeacher.setEnabled(true);
                                    }
                                }else{
                                    // Any other status unlocks the sheet and clears the notice
                                    // left by a previous fetch.
                                    noAuthorityText.setVisibility(View.GONE);
                                    imvSave.setVisibility(View.VISIBLE);
                                    chbTeacher.setEnabled(true);
                                }
                                // Without an _id the record id, teacher row and student list keep
                                // their previous values.
                                if (responseData.getAttendance().get_id() != null) {

                                    if (responseData.getAttendance().getTeacher() != null) {
                                        chbTeacher.setChecked(responseData.getAttendance().getTeacher().isPresent());
                                        chbTeacher.setText(responseData.getAttendance().getTeacher().getId().getName());
                                        // The photo path from the response is appended to the API
                                        // base URL to form the full image address.
                                        ImageLoader.getInstance().displayImage(APIClient.getBaseUrl()+responseData.getAttendance().getTeacher().getId().getProfileimage(), cvTeacherImage, options);
                                    }

                                    attendance_id = responseData.getAttendance().get_id();
                                    // A null student list leaves studentData unchanged, so the
                                    // rows from an earlier fetch stay shown.
                                    if (responseData.getAttendance().getStudents() != null)
                                        studentData = responseData.getAttendance().getStudents();
                                }
                                if (studentData != null && studentData.size() > 0) {
                                    // The adapter also receives the status, so the rows can
                                    // reflect whether the record is locked.
                                    AttendanceListAdapter adapter = new AttendanceListAdapter(Env.currentActivity, studentData, responseData.getAttendance().getStatus());
                                    attendance_list_recycler_view.setAdapter(adapter);
                                    attendance_list_recycler_view.setVisibility(View.VISIBLE);
                                    llNoData.setVisibility(View.GONE);
                                } else {
                                    attendance_list_recycler_view.setVisibility(View.GONE);
                                    llNoData.setVisibility(View.VISIBLE);
                                    // An empty student list shows the empty placeholder plus a
                                    // snackbar saying the class might not have started.
                                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Class_might_not_have_started_yet), Env.currentActivity);
                                }
                            } else {
                                // A 200 reply with no attendance object shows the empty
                                // placeholder without any message.
                                setNoDataAvailableLayout();
                            }
                        } else {
                            Util.dismissProDialog();
                            setNoDataAvailableLayout();
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<AttendaceListResponseData> call, @NonNull Throwable t) {
                    Util.dismissProDialog();
                    Log.i("fvdfbdfb", "fbdfbdfb d: 5");
                    // A network or parsing failure shows a server error and switches to the empty
                    // placeholder.
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    setNoDataAvailableLayout();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the screen into its empty state by hiding the notice text and the list and showing the
     * no-data layout; each view is changed only if it is not already in that state.
     */
    private void setNoDataAvailableLayout() {
        try {
            if (noAuthorityText.getVisibility()==View.VISIBLE)
            noAuthorityText.setVisibility(View.GONE);
            if (attendance_list_recycler_view.getVisibility() == View.VISIBLE)
                attendance_list_recycler_view.setVisibility(View.GONE);
            if (llNoData.getVisibility() == View.GONE)
                llNoData.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * The request carries the record id from the last fetch, the teacher checkbox state at send
     * time and the student list built by saveAttendance; the progress dialog opened there is
     * closed in both callbacks.
     */
    private void save_attendance(String jwtPass, String attendanceId, ArrayList<AttendanceUpdateData> list) {
        try {
            AttendanceUpdateRequestData attendanceUpdateRequestData = new AttendanceUpdateRequestData();
            attendanceUpdateRequestData.setAttendanceId(attendanceId);
            attendanceUpdateRequestData.setTeacher(chbTeacher.isChecked());
            attendanceUpdateRequestData.setStudents(list);

            Call<AttendanceSaveResponseData> call = apiInterface.attendancesaveresponse(jwtPass, attendanceUpdateRequestData);
            call.enqueue(new Callback<AttendanceSaveResponseData>() {
                @Override
                public void onResponse(@NonNull Call<AttendanceSaveResponseData> call, @NonNull Response<AttendanceSaveResponseData> response) {

                    Util.dismissProDialog();
                    AttendanceSaveResponseData attendanceSaveResponse = response.body();
                    // On success, the server status text is shown and the list is fetched again,
                    // so the lock state and rows reflect the saved record. A non-200 or missing
                    // body closes the dialog and shows an error message.
                    if (attendanceSaveResponse != null && attendanceSaveResponse.getCode() == 200) {
                        Util.showSuccessSnackBar(coordinatorLayout, attendanceSaveResponse.getStatus(), Env.currentActivity);
                        // This refetch opens no new progress dialog; it reuses the same batch id
                        // and date from the intent.
                        getAttendanceList(jwtPass, batchId, date);
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<AttendanceSaveResponseData> call, @NonNull Throwable t) {
                    Util.dismissProDialog();
                    // A transport failure leaves the screen as it was, so the user can tap save
                    // again.
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
