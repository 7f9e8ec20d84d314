/*
 * Runs an Android screen that drives a USB fingerprint scanner through the MFS100 SDK, either to
 * mark attendance or to enroll one person's fingerprint. onCreate reads the launching intent: a
 * teacher or student extra puts the screen in enrollment mode, otherwise batches are fetched with
 * Retrofit and shown in two RecyclerViews, one listing batches and one listing each batch's
 * teacher. The scan button starts a background capture thread, and a good capture flows through
 * SetData2 either into template matching plus an attendance API call, or into ISO image extraction
 * plus an enrollment upload. SCREENCASE, selectedList, selectedBatchPosition and Enroll_Template
 * are shared by the UI thread, the capture thread and Retrofit callbacks, so in attendance mode a
 * list row must be picked before capturing. Scanner attach and detach events from MFS100Event
 * initialise or release the device.
 */
package com.melderio.example.views.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.adapters.fingerprint.BioMetricAttendanceBatchesAdapter;
import com.melderio.example.adapters.fingerprint.EnrollTeacherAdapter;
import com.melderio.example.adapters.fingerprint.EnrollstudentsAdapter;
import com.melderio.example.adapters.fingerprint.TeacherAdapter;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.BasicResponseData;
import com.melderio.example.dao.FingerPrint.FingerPrintBatchesResponse;
import com.melderio.example.dao.FingerPrint.Teacher;
import com.melderio.example.dao.UserTeachersResponseData;
import com.melderio.example.dao.enroll.Student;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.melderio.example.views.Fargment.fingerprint.EnrollFingerprint;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mantra.mfs100.FingerData;
import com.mantra.mfs100.MFS100;
import com.mantra.mfs100.MFS100Event;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener and as the MFS100Event sink, so the scanner SDK reports attach,
 * detach and host-check events straight into this activity.
 */
public class BiometricAttendance extends BaseActivity implements MFS100Event {
    /**
     * Debounce window in milliseconds, compared against SystemClock.elapsedRealtime(), for both
     * attach and detach events.
     */
    private final long Threshold = 1500;
    /**
     * Passed unchanged as the timeout argument of mfs100.AutoCapture.
     */
    private final int TIME_OUT = 10000;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Last successful batch response; both list adapters and the attendance lookups index into its
     * getBatches() list by selectedBatchPosition.
     */
    public FingerPrintBatchesResponse fingerPrintBatchesResponse;
    private LinearLayout attendanceLL;
    private RecyclerView batchRecyclerView;
    private RecyclerView teacherRecycler;
    private APIInterface apiInterface;
    private String jwtPass;
    private BioMetricAttendanceBatchesAdapter bioMetricAttendanceBatchesAdapter;
    private TeacherAdapter batchTeachListAdapter;
    /**
     * Row index picked in whichever list was tapped last; both adapters are built from the same
     * batches list, so the index always points into getBatches().
     */
    private int selectedBatchPosition;
    /**
     * 0 when the batch list was tapped last (match against that batch's students), 1 when the
     * teacher list was (match against mTeacher); read by SetData2 in verify mode.
     */
    private int selectedList;
    private TextView batchesAvailable;
    private TextView bottomBarTitle;
    private MaterialButton scanBtn;
    private FloatingActionButton fab;
    private ImageView fingerPrintIcon;
    private ProgressBar progress_bar;
    private TextView notMatchedFingerIndicatorText;
    private TextView matchedFingerIndicatorText;
    private TextView deviceNotConnectedIndicatorText;
    private FrameLayout frameLayout;
    /**
     * 0 means attendance mode with batch lists, 1 means enrollment mode for the single teacher or
     * student passed in the intent; it drives the capture action, the reset layout and the scan
     * button state.
     */
    private int SCREENCASE = 0;
    private TextView orTv;
    /**
     * Time of the last attach event that was handled; events arriving less than Threshold after it
     * are dropped without updating it.
     */
    private long mLastAttTime = 0;
    private Teacher teacher;
    /**
     * Teacher matched by id from the response's teacher list when a teacher row is tapped; holds
     * the stored fingerprint data used for verification. The separate field teacher is only the
     * enrollment extra.
     */
    private Teacher mTeacher;
    private Student student;
    /**
     * 1 for teacher enrollment, 0 for student enrollment, -1 in attendance mode; only read when
     * SCREENCASE is 1.
     */
    private int userType = -1;
    /**
     * Most recent successful capture; ExtractISOImage reads its raw data and UnInitScanner clears
     * it once the device is released.
     */
    private FingerData lastCapFingerData = null;
    /**
     * Chosen after each capture from SCREENCASE: Verify in attendance mode, Capture in enrollment
     * mode.
     */
    private ScannerAction scannerAction = ScannerAction.Capture;
    /**
     * Copy of the captured ISO template; verifyFingerPrintData always matches against it, so it
     * must be filled before any match call.
     */
    private byte[] Enroll_Template;
    private MFS100 mfs100 = null;
    /**
     * Same debounce timestamp as mLastAttTime, kept separately so a detach right after an attach
     * is not swallowed.
     */
    private long mLastDttTime = 0;
    /**
     * Set inside the capture thread and cleared in its finally block, so onStop and
     * onConfigurationChanged only stop auto-capture while a capture is in flight.
     */
    private boolean isCaptureRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_finger_print);
        // The Retrofit interface is built before inIt so the batch request fired from inIt has a
        // client ready.
        apiInterface = APIClient.getClient().create(APIInterface.class);
        // onCreate already runs on the UI thread, so runOnUiThread executes inIt immediately
        // rather than posting it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inIt();
            }
        });
    }

    /**
     * Creates the scanner object, binds all views and chooses the mode from intent extras: a
     * teacher extra wins over a student extra, and with neither the batch list is loaded from the
     * server. The scanner itself is not initialised here; that happens in onStart through
     * InitScanner or later on device attach.
     */
    private void inIt() {
        try {
            // A failure here leaves mfs100 null, which onStart and onConfigurationChanged check
            // for and retry.
            mfs100 = new MFS100(this);
            mfs100.SetApplicationContext(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        jwtPass = Config.getJwtToken();
        attendanceLL = findViewById(R.id.attendanceLL);
        frameLayout = findViewById(R.id.frameLayout);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        ImageButton backPressBtn = findViewById(R.id.backPressBtn);
        bottomBarTitle = findViewById(R.id.your_title);
        batchRecyclerView = findViewById(R.id.availableBatchesRV);
        teacherRecycler = findViewById(R.id.teacherRecyler);
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(BiometricAttendance.this);
        LinearLayoutManager verticalLayoutManager2 = new LinearLayoutManager(BiometricAttendance.this);
        batchRecyclerView.setLayoutManager(verticalLayoutManager);
        teacherRecycler.setLayoutManager(verticalLayoutManager2);
        fingerPrintIcon = findViewById(R.id.fingerPrintIcon);
        fab = findViewById(R.id.fab);
        orTv = findViewById(R.id.orTv);
        batchesAvailable = findViewById(R.id.batchesAvailable);
        progress_bar = findViewById(R.id.progress_bar);
        notMatchedFingerIndicatorText = findViewById(R.id.notMatchedFingerIndicatorText);
        matchedFingerIndicatorText = findViewById(R.id.matchedFingerIndicatorText);
        deviceNotConnectedIndicatorText = findViewById(R.id.deviceNotConnectedIndicatorText);
        scanBtn = findViewById(R.id.scanBtn);
        scanBtn.setOnClickListener(this);
        backPressBtn.setOnClickListener(this);
        fab.setOnClickListener(this);
        try {
            teacher = (Teacher) getIntent().getSerializableExtra("teacherAda");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            student = (Student) getIntent().getSerializableExtra("studentAda");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Both enrollment branches set SCREENCASE to 1 before onStart runs InitScanner, so the
        // scan button comes up enabled instead of asking for a batch.
        if (teacher != null) {
            SCREENCASE = 1;
            userType = 1;
            setNewTeacherEnrollFingerPrintScreen(teacher);
        } else if (student != null) {
            SCREENCASE = 1;
            userType = 0;
            setNewStudentEnrollFingerPrintScreen(student);
        } else {
            // Without a connection no batches are requested and the lists stay empty, so the scan
            // button never gets enabled in attendance mode.
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                serverCallForBatches();
            } else {
                Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches the three buttons bound in inIt; the same listener serves all of them.
        switch (view.getId()) {
            case R.id.backPressBtn:
                onBackPressed();
                Util.endAct(Env.currentActivity);
                break;

            case R.id.fab:
                // The enrollment fragment is added only once; later taps reuse it and just toggle
                // panel visibility, which onBackPressed reverses.
                if (frameLayout.getChildCount() <= 0) {
                    EnrollFingerprint enrollFingerprintFrag = new EnrollFingerprint();
                    getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, enrollFingerprintFrag).commit();
                }
                fab.setVisibility(View.GONE);
                bottomBarTitle.setText(R.string.fingerPEnroll);
                frameLayout.setVisibility(View.VISIBLE);
                attendanceLL.setVisibility(View.GONE);
                break;

            // The button is hidden during capture and shown again by whichever reset, error or
            // result layout runs afterwards.
            case R.id.scanBtn:
                scanBtn.setVisibility(View.GONE);
                progress_bar.setVisibility(View.VISIBLE);
                StartSyncCapture();
                break;
        }
    }

    /**
     * Shows the single student from the intent in the batch list so the user sees whose finger is
     * being enrolled; fab is hidden because enrollment here is already in progress.
     */
    private void setNewStudentEnrollFingerPrintScreen(Student student) {
        ArrayList<Student> studentList = new ArrayList<>();
        studentList.add(student);
        EnrollstudentsAdapter adapter = new EnrollstudentsAdapter(this, studentList, "activity");
        batchRecyclerView.setAdapter(adapter);
        fab.setVisibility(View.GONE);
        adapter.refreshList(0);
    }

    /**
     * Teacher counterpart of the student screen above; the same RecyclerView is reused with an
     * enrollment adapter holding one row.
     */
    private void setNewTeacherEnrollFingerPrintScreen(Teacher teacher) {
        ArrayList<Teacher> teacherList = new ArrayList<>();
        teacherList.add(teacher);
        EnrollTeacherAdapter adapter = new EnrollTeacherAdapter(this, teacherList, "activity");
        batchRecyclerView.setAdapter(adapter);
        fab.setVisibility(View.GONE);
        adapter.refreshList(0);
    }

    /**
     * Loads the batches asynchronously and dismisses the progress dialog on every outcome; only a
     * body with code 200 and a non-empty batches list reaches setData, everything else shows the
     * no-batch message.
     */
    private void serverCallForBatches() {
        apiInterface.fingerprintAttendanceBatchResponse(jwtPass).enqueue(new Callback<FingerPrintBatchesResponse>() {
            @Override
            public void onResponse(@NotNull Call<FingerPrintBatchesResponse> call, @NotNull Response<FingerPrintBatchesResponse> response) {
                Util.dismissProDialog();
                FingerPrintBatchesResponse fingerPrintBatchesResponse = response.body();
                // A non-200 code or a null body, for example on an HTTP error status, falls to the
                // same no-batch message as an empty list.
                if (fingerPrintBatchesResponse != null && fingerPrintBatchesResponse.getCode() == 200) {
                    BiometricAttendance.this.fingerPrintBatchesResponse = fingerPrintBatchesResponse;
                    if (BiometricAttendance.this.fingerPrintBatchesResponse.getBatches() != null && BiometricAttendance.this.fingerPrintBatchesResponse.getBatches().size() > 0) {
                        setData();
                    } else {
                        batchesAvailable.setText(getResources().getString(R.string.No_Batch_Available_Right_Now));
                    }
                } else {
                    batchesAvailable.setText(getResources().getString(R.string.No_Batch_Available_Right_Now));
                }
            }

            @Override
            public void onFailure(@NotNull Call<FingerPrintBatchesResponse> call, @NotNull Throwable t) {
                Util.dismissProDialog();
                batchesAvailable.setText(getResources().getString(R.string.No_Batch_Available_Right_Now));

            }
        });
    }

    /**
     * Back first closes the enrollment panel opened from fab and restores the attendance view,
     * clearing both list selections; only when the panel is hidden does it leave the activity. The
     * enrollment success callbacks also call this.
     */
    @Override
    public void onBackPressed() {
        if (frameLayout.getVisibility() == View.VISIBLE) {
            bottomBarTitle.setText(R.string.Biometric_Attendance);
            frameLayout.setVisibility(View.GONE);
            attendanceLL.setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);
            // Adapters are null when batches never loaded, so each is guarded.
            if (batchTeachListAdapter != null)
                batchTeachListAdapter.refreshList(-1);
            if (bioMetricAttendanceBatchesAdapter != null)
                bioMetricAttendanceBatchesAdapter.refreshList(-1);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Wires both lists to the same batches list and makes their selections mutually exclusive:
     * tapping a row in one list clears the other via refreshList(-1). Each listener records which
     * list was used in selectedList and the row in selectedBatchPosition, which the capture thread
     * later reads.
     */
    private void setData() {
        try {
            bioMetricAttendanceBatchesAdapter = new BioMetricAttendanceBatchesAdapter(this, fingerPrintBatchesResponse.getBatches());
            batchTeachListAdapter = new TeacherAdapter(this, fingerPrintBatchesResponse.getBatches());
            batchRecyclerView.setAdapter(bioMetricAttendanceBatchesAdapter);
            teacherRecycler.setAdapter(batchTeachListAdapter);

            orTv.setVisibility(View.VISIBLE);

            teacherRecycler.setVisibility(View.VISIBLE);

            // Batch row tapped: attendance will be matched against that batch's students.
            bioMetricAttendanceBatchesAdapter.setbatchobjectlistner((teacherId, selectedPositon) -> {
                try {
                    batchTeachListAdapter.refreshList(-1);
                    bioMetricAttendanceBatchesAdapter.refreshList(selectedPositon);
                    selectedBatchPosition = selectedPositon;
                    selectedList = 0;
                    // The button is disabled by InitScanner in attendance mode; the first
                    // selection turns it into the active scan button, later ones leave it alone.
                    if (!scanBtn.isEnabled()) {
                        scanBtn.setEnabled(true);
                        scanBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        scanBtn.setText(getResources().getString(R.string.Tab_Here_To_Scan));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Teacher row tapped: the teacher id from the adapter is looked up in the response's
            // teacher list to get stored fingerprint data.
            batchTeachListAdapter.setCustomObjectListener((teacherId, selectedPositon) -> {
                try {

                    bioMetricAttendanceBatchesAdapter.refreshList(-1);
                    batchTeachListAdapter.refreshList(selectedPositon);
                    // The teacher list is built from the same batches, so row 2 here means
                    // getBatches().get(2), whose teacher is later used for the attendance call.
                    selectedBatchPosition = selectedPositon;
                    selectedList = 1;

                    // The scan button is enabled only if a teacher with that id exists; otherwise
                    // mTeacher stays null and an error snackbar is shown.
                    if (fingerPrintBatchesResponse.getTeachers() != null) {
                        mTeacher = null;
                        for (Teacher teacher : fingerPrintBatchesResponse.getTeachers()) {
                            if (teacher.getId().equals(teacherId)) {
                                mTeacher = teacher;
                                break;
                            }
                        }
                        if (mTeacher != null) {
                            if (!scanBtn.isEnabled()) {
                                scanBtn.setEnabled(true);
                                scanBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                scanBtn.setText(getResources().getString(R.string.Tab_Here_To_Scan));
                            }
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Unable_To_Fetch_Biometric_Data), Env.currentActivity);
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Taacher_data_unavailable), Env.currentActivity);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
        } catch (Exception e) {
            Log.i("nvfkfd", "error378: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * On first start mfs100 exists from inIt, so InitScanner runs; if construction failed earlier
     * it is retried here without initialising.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            if (mfs100 == null) {
                mfs100 = new MFS100(this);
                mfs100.SetApplicationContext(this);
            } else {
                InitScanner();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops an in-flight auto-capture, then pauses 500 ms on the main thread before the superclass
     * stop, whether or not a capture was running.
     */
    @Override
    public void onStop() {
        try {
            if (isCaptureRunning) mfs100.StopAutoCapture();
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Releases the scanner when the activity is destroyed; exceptions are logged so destruction
     * still completes.
     */
    @Override
    public void onDestroy() {
        try {
            if (mfs100 != null) mfs100.Dispose();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Recreates the scanner if needed and stops any running capture; the capture thread then ends
     * and its finally clears isCaptureRunning.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (mfs100 == null) {
                mfs100 = new MFS100(this);
                mfs100.SetApplicationContext(this);
            }
            if (isCaptureRunning && mfs100 != null) mfs100.StopAutoCapture();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Init returns 0 on success; any other code shows the not-connected text and hides the scan
     * button, so capture cannot start without a working device.
     */
    private void InitScanner() {
        try {
            int ret = mfs100.Init();
            if (ret != 0) {
                deviceNotConnectedIndicatorText.setVisibility(View.VISIBLE);
                if (matchedFingerIndicatorText.getVisibility() == View.VISIBLE)
                    matchedFingerIndicatorText.setVisibility(View.GONE);
                if (scanBtn.getVisibility() == View.VISIBLE)
                    scanBtn.setVisibility(View.GONE);
            } else {
                if (deviceNotConnectedIndicatorText.getVisibility() == View.VISIBLE)
                    deviceNotConnectedIndicatorText.setVisibility(View.GONE);

                matchedFingerIndicatorText.setVisibility(View.VISIBLE);
                matchedFingerIndicatorText.setText(getResources().getString(R.string.Device_Connected));
                scanBtn.setVisibility(View.VISIBLE);
                // In enrollment mode the button is usable at once; in attendance mode it stays
                // disabled and grey until a batch or teacher row is tapped in setData.
                if (SCREENCASE == 1) {
                    scanBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    scanBtn.setText(getResources().getString(R.string.Tab_Here_To_Scan));
                    scanBtn.setEnabled(true);
                } else {
                    scanBtn.setBackgroundColor(getResources().getColor(R.color.iconGrey));
                    scanBtn.setText(getResources().getString(R.string.Select_Your_Batch));
                    scanBtn.setEnabled(false);
                }
            }
        } catch (Exception ex) {
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Init_failed_unhandled_exception), Env.currentActivity);
            ex.printStackTrace();
        }
    }

    /**
     * Runs AutoCapture on a new thread so the blocking capture does not hold the UI thread;
     * everything called from here, SetData2 onward, also runs on that thread and posts view
     * changes with runOnUiThread.
     */
    private void StartSyncCapture() {
        new Thread(() -> {
            isCaptureRunning = true;
            try {
                FingerData fingerData = new FingerData();
                // A nonzero return is an SDK error code, turned into text by GetErrorMsg before
                // the screen is reset.
                int ret = mfs100.AutoCapture(fingerData, TIME_OUT, true);
                if (ret != 0) {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Error) + ": " + mfs100.GetErrorMsg(ret), Env.currentActivity);
                    setReasetScreenOnUIT();
                } else {
                    Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Capture_Success), Env.currentActivity);
                    lastCapFingerData = fingerData;
                    // The action is chosen after capture from the current mode, so SetData2 either
                    // verifies against stored templates or enrolls the new one.
                    if (SCREENCASE == 0)
                        scannerAction = ScannerAction.Verify;
                    else
                        scannerAction = ScannerAction.Capture;
                    SetData2(fingerData);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Error_While_Capturing_Fingerprint), Env.currentActivity);
                setReasetScreenOnUIT();
            } finally {
                // Cleared even when capture throws, so lifecycle methods never try to stop a
                // capture that has ended.
                isCaptureRunning = false;
            }
        }).start();
    }

    /**
     * Lets the capture thread and network callbacks reset the layout; called on the UI thread it
     * runs at once.
     */
    private void setReasetScreenOnUIT() {
        runOnUiThread(() -> {
            setReasetScreen();
        });
    }

    /**
     * Picks the reset layout for the current mode; enrollment keeps the scan button active,
     * attendance also clears the batch selection.
     */
    private void setReasetScreen() {
        if (SCREENCASE == 0) {
            resetScreenToCapture();
        } else {
            resetScreenToRecaptureFingerPrint();
        }
    }

    /**
     * Enrollment reset: hides progress and result texts, restores the plain icon and shows the
     * scan button again for another try.
     */
    private void resetScreenToRecaptureFingerPrint() {
        if (progress_bar.getVisibility() == View.VISIBLE)
            progress_bar.setVisibility(View.GONE);
        if (matchedFingerIndicatorText.getVisibility() == View.VISIBLE)
            matchedFingerIndicatorText.setVisibility(View.GONE);
        if (notMatchedFingerIndicatorText.getVisibility() == View.VISIBLE)
            notMatchedFingerIndicatorText.setVisibility(View.GONE);
        if (fingerPrintIcon.getDrawable() != getResources().getDrawable(R.drawable.ic_fingerprint_))
            fingerPrintIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_fingerprint_));
        scanBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Attendance reset: besides clearing the result views it clears the batch selection and
     * disables the button, so the next person must pick a batch again.
     */
    private void resetScreenToCapture() {
        if (progress_bar.getVisibility() == View.VISIBLE)
            progress_bar.setVisibility(View.GONE);
        if (matchedFingerIndicatorText.getVisibility() == View.VISIBLE)
            matchedFingerIndicatorText.setVisibility(View.GONE);
        if (notMatchedFingerIndicatorText.getVisibility() == View.VISIBLE)
            notMatchedFingerIndicatorText.setVisibility(View.GONE);
        if (fingerPrintIcon.getDrawable() != getResources().getDrawable(R.drawable.ic_fingerprint_))
            fingerPrintIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_fingerprint_));
        // Only the batch adapter is cleared here; a teacher-list selection keeps its highlight.
        if (bioMetricAttendanceBatchesAdapter != null)
            bioMetricAttendanceBatchesAdapter.refreshList(-1);
        scanBtn.setVisibility(View.VISIBLE);
        // Text, enabled state and colour are only rewritten when the button does not already show
        // the select-batch prompt.
        if (!scanBtn.getText().toString().trim().equals(getResources().getString(R.string.select_your_batch_first))) {
            scanBtn.setText(getResources().getString(R.string.select_your_batch_first));
            scanBtn.setEnabled(false);
            scanBtn.setBackgroundColor(getResources().getColor(R.color.iconGrey));
        }
    }

    /**
     * Enrollment path: turns the last raw capture into an ISO image and hands the trimmed bytes to
     * setServerCall. A zero size shows a generic extraction error, a negative size is an SDK error
     * code shown through GetErrorMsg, and both reset the screen.
     */
    private void ExtractISOImage() {
        try {
            // Reached only after a capture, but guarded because UnInitScanner can clear the
            // capture on detach.
            if (lastCapFingerData == null) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Finger_not_capture), Env.currentActivity);
                setReasetScreenOnUIT();
                return;
            }
            // Buffer is sized from the device's width times height plus a fixed 1078 bytes; for
            // example a 300 by 400 device gives 121,078 bytes, and only the first size bytes are
            // used.
            byte[] ISOImage = new byte[((mfs100.GetDeviceInfo().Width()) * (mfs100.GetDeviceInfo().Height()) + 1078)];
            int size = mfs100.ExtractISOImage(lastCapFingerData.RawData(), ISOImage, 2);
            if (size <= 0) {
                if (size == 0) {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Error_Failed_to_extract_ISO_Image), Env.currentActivity);
                    setReasetScreenOnUIT();
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Error) + ": " + mfs100.GetErrorMsg(size), Env.currentActivity);
                    setReasetScreenOnUIT();
                }
            } else {
                // Copies just the bytes the SDK filled, so the upload carries no trailing zero
                // padding from the oversized buffer.
                byte[] bytes = new byte[size];
                System.arraycopy(ISOImage, 0,
                        bytes, 0, size);
                setServerCall(bytes);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("Error", "Extract ISO Image Error", ex);
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Error_While_Capturing_Fingerprint), Env.currentActivity);
            setReasetScreenOnUIT();
        }
    }

    /**
     * Base64-encodes the ISO image without line breaks and uploads it for the intent's student
     * (userType 0) or teacher (any other value); in attendance mode nothing is sent.
     */
    private void setServerCall(byte[] isoTemplate) {
        try {
            // An encoding failure falls to the catch below, which shows the Base64 error and
            // resets the screen.
            String isoTemplateStr = Base64.encodeToString(isoTemplate, Base64.NO_WRAP);
            // Without internet the toast is shown but the progress bar and uploading text stay
            // until the user leaves or retries.
            if (SCREENCASE == 1) {
                if (userType == 0) {
                    if (Util.hasInternet(Env.currentActivity)) {
                        Util.showProDialog(Env.currentActivity);
                        serverCallEnrollStudent(isoTemplateStr);
                    } else {
                        Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (Util.hasInternet(Env.currentActivity)) {
                        Util.showProDialog(Env.currentActivity);
                        serverCallEnrollTeacher(isoTemplateStr);
                    } else {
                        Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Error_Unable_to_convert_Base64), Env.currentActivity);
            setReasetScreenOnUIT();

        }

    }

    /**
     * Returns false when there is no connection, so that the caller does not show the attendance
     * as marked.
     */
    private boolean serverCallForMArkAttendance(String id, String whichList, String batchId) {
        // The reset is queued before the caller posts its welcome layout, so the welcome text and
        // green icon end up on top of the reset screen.
        runOnUiThread(this::setReasetScreenOnUIT);
        // "tech" selects the teacher endpoint; any other value, such as "stu", goes to the student
        // endpoint.
        if (whichList.equals("tech")) {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                callTeacherAttendApi(id, batchId);
            } else {
                runOnUiThread(() -> Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show());
                return false;
            }
        } else {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                callStudentAttendApi(id, batchId);
            } else {
                runOnUiThread(() -> Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show());
                return false;
            }
        }
        return true;
    }

    /**
     * Sends a student's attendance for a batch; the matched layout is already shown by the caller,
     * so success only logs, while a non-200 code, null body or network failure replaces it with
     * the server error layout.
     */
    private void callStudentAttendApi(String studentId, String batchId) {
        apiInterface.fingerprintAttendanceStudentSendResponse(jwtPass, studentId, batchId).enqueue(new Callback<UserTeachersResponseData>() {
            @Override
            public void onResponse(@NotNull Call<UserTeachersResponseData> call, @NotNull Response<UserTeachersResponseData> response) {
                Util.dismissProDialog();
                UserTeachersResponseData basicResponseData = response.body();
                if (basicResponseData != null) {
                    // Only code 200 counts as success; any other code is treated the same as a
                    // missing body.
                    if (basicResponseData.getCode() == 200) {
                        runOnUiThread(() -> Log.i("ndjfbdnjfkn", "Updated SuccessFully"));
                    } else {
                        Log.i("ndjfbdnjfkn", "Updated UNSuccessFully");
                        setServerErrorLayout(getResources().getString(R.string.server_error));
                    }
                } else {
                    Log.i("ndjfbdnjfkn", "Updated UNSuccessFully");
                    setServerErrorLayout(getResources().getString(R.string.server_error));
                }
            }

            @Override
            public void onFailure(@NotNull Call<UserTeachersResponseData> call, @NotNull Throwable t) {
                Util.dismissProDialog();
                Log.i("ndjfbdnjfkn", "Updated UNSuccessFully");
                setServerErrorLayout(getResources().getString(R.string.server_error));
            }
        });
    }

    /**
     * Teacher counterpart of callStudentAttendApi with identical result handling.
     */
    private void callTeacherAttendApi(String teacherId, String batchId) {
        apiInterface.fingerprintAttendanceTeacherSendResponse(jwtPass, teacherId, batchId).enqueue(new Callback<UserTeachersResponseData>() {
            @Override
            public void onResponse(@NotNull Call<UserTeachersResponseData> call, @NotNull Response<UserTeachersResponseData> response) {
                Util.dismissProDialog();
                UserTeachersResponseData basicResponseData = response.body();
                if (basicResponseData != null) {
                    if (basicResponseData.getCode() == 200) {
                        runOnUiThread(() -> Log.i("ndjfbdnjfkn", "Updated SuccessFully"));
                    } else {
                        Log.i("ndjfbdnjfkn", "Updated UNSuccessFully");
                        setServerErrorLayout(getResources().getString(R.string.server_error));
                    }
                } else {
                    Log.i("ndjfbdnjfkn", "Updated UNSuccessFully");
                    setServerErrorLayout(getResources().getString(R.string.server_error));
                }
            }

            @Override
            public void onFailure(@NotNull Call<UserTeachersResponseData> call, @NotNull Throwable t) {
                Util.dismissProDialog();
                Log.i("ndjfbdnjfkn", "Updated UNSuccessFully");
                setServerErrorLayout(getResources().getString(R.string.server_error));
            }
        });

    }

    /**
     * Releases the device on detach; the last capture is dropped only when UnInit reports 0, so a
     * failed release keeps it.
     */
    private void UnInitScanner() {
        try {
            int ret = mfs100.UnInit();
            if (ret == 0) {
                lastCapFingerData = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("UnInitScanner.EX", ex.toString());
        }
    }

    /**
     * Branches on scannerAction set by the capture thread: Capture stores the template, shows the
     * uploading text and starts extraction and upload; Verify matches against students when
     * selectedList is 0 and against the tapped teacher otherwise. Runs on the capture thread.
     */
    public void SetData2(FingerData data) {
        try {
            if (scannerAction.equals(ScannerAction.Capture)) {
                // Copied into Enroll_Template here as well, though the enrollment upload that
                // follows sends the extracted image rather than this template.
                Enroll_Template = new byte[data.ISOTemplate().length];
                System.arraycopy(data.ISOTemplate(), 0, Enroll_Template, 0, data.ISOTemplate().length);
                setIndicatorText();
                ExtractISOImage();
            } else if (scannerAction.equals(ScannerAction.Verify)) {
                if (selectedList == 0) {
                    findStuFinger(data);
                } else {
                    findTeachFInger(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Error_While_Capturing_Fingerprint), Env.currentActivity);
            setReasetScreenOnUIT();
        }

    }

    /**
     * Verifies the capture against mTeacher's stored data, set by the teacher-list listener, and
     * on a match marks attendance for the teacher of the batch at selectedBatchPosition.
     */
    private void findTeachFInger(FingerData data) {
        // Enroll_Template must hold the new capture before verifyFingerPrintData, which always
        // matches against it.
        Enroll_Template = new byte[data.ISOTemplate().length];
        System.arraycopy(data.ISOTemplate(), 0, Enroll_Template, 0,
                data.ISOTemplate().length);
        try {
            // Stored fingerprint data arrives Base64-encoded and is decoded without line-wrap
            // handling, mirroring how enrollment encodes it.
            int counter = verifyFingerPrintData(Base64.decode(mTeacher.getFp_data(), Base64.NO_WRAP));
            if (counter < 0) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Error) + ": " + counter + "(" + mfs100.GetErrorMsg(counter) + ")", Env.currentActivity);
                setReasetScreenOnUIT();
            } else {
                // A negative score is an SDK error; 96 or more counts as a match, anything from 0
                // to 95 shows the not-matched layout. For example a score of 120 marks attendance
                // and a score of 40 shows the red icon.
                if (counter >= 96) {
                    // When there is no connection the method returns before showing the welcome,
                    // leaving the reset screen and the no-internet toast.
                    if (!serverCallForMArkAttendance(fingerPrintBatchesResponse.getBatches().get(selectedBatchPosition).getTeacherId().getId(), "tech", fingerPrintBatchesResponse.getBatches().get(selectedBatchPosition).getId()))
                        return;
                    runOnUiThread(() -> {
                        fingerPrintIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_green_fingerprint));
                        // The name is taken from the batch's teacher, not from mTeacher; a null
                        // name shows as "Student".
                        String userName = fingerPrintBatchesResponse.getBatches().get(selectedBatchPosition).getTeacherId().getName();
                        progress_bar.setVisibility(View.GONE);
                        matchedFingerIndicatorText
                                .setText(String.format("%s\n%s\n%s", getResources().getString(R.string.Welcome), (userName == null ? "Student" : userName), getResources().getString(R.string.Your_attendance_is_marked)));
                        matchedFingerIndicatorText.setVisibility(View.VISIBLE);
                    });
                } else {
                    runOnUiThread(this::fingerNotMatchedLayout);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Error_While_Capturing_Fingerprint), Env.currentActivity);
            setReasetScreenOnUIT();
        }
    }

    /**
     * Verifies the capture against every enrolled student of the selected batch and stops at the
     * first score of 96 or more. With three students scoring 30, skipped as not enrolled, and 120,
     * the first shows a not-matched snackbar, the second is never compared and the third marks
     * attendance and ends the loop.
     */
    private void findStuFinger(FingerData data) {
        Enroll_Template = new byte[data.ISOTemplate().length];
        System.arraycopy(data.ISOTemplate(), 0, Enroll_Template, 0, data.ISOTemplate().length);

        // Match the captured template against every enrolled student of the selected batch
        boolean isStudentFounded = false;
        // The list is read straight from the batch; a null students list would throw out of this
        // method into SetData2's catch.
        List<com.melderio.example.dao.FingerPrint.Student> students = fingerPrintBatchesResponse.getBatches().get(selectedBatchPosition).getStudents();
        for (com.melderio.example.dao.FingerPrint.Student student : students) {
            // Students without an enrolled fingerprint are skipped, so a batch with none enrolled
            // always ends in the not-matched layout.
            if (student.getId().getEnrolled()) {
                try {
                    int counterStudent = verifyFingerPrintData(Base64.decode(student.getId().getFp_data(), Base64.NO_WRAP));
                    // An SDK error on one student resets the screen but the loop continues with
                    // the next student.
                    if (counterStudent < 0) {
                        Util.showErrorSnackBar(coordinatorLayout, "L880 Error: " + counterStudent + "(" + mfs100.GetErrorMsg(counterStudent) + ")", Env.currentActivity);
                        setReasetScreenOnUIT();
                    } else {
                        if (counterStudent >= 96) {
                            isStudentFounded = true;
                            // isStudentFounded is already true when this returns false, so the
                            // loop breaks without showing the not-matched layout; the reset and
                            // no-internet toast remain.
                            if (!serverCallForMArkAttendance(student.getId().getId(), "stu", fingerPrintBatchesResponse.getBatches().get(selectedBatchPosition).getId()))
                                break;

                            String userName = student.getId().getName();

                            runOnUiThread(() -> {
                                fingerPrintIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_green_fingerprint));
                                progress_bar.setVisibility(View.GONE);
                                matchedFingerIndicatorText
                                        .setText(String.format("%s\n%s\n%s", getResources().getString(R.string.Welcome), (userName == null ? "Student" : userName), getResources().getString(R.string.Your_attendance_is_marked)));
                                matchedFingerIndicatorText.setVisibility(View.VISIBLE);
                            });
                            Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Matched), Env.currentActivity);
                            break;
                        }
                        // Shown for every enrolled student whose score is below 96, so one capture
                        // can produce several snackbars before a match or the end of the list.
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Not_Matched), Env.currentActivity);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Util.showErrorSnackBar(coordinatorLayout, "L912: " + ex, Env.currentActivity);
                }
            }
        }
        // Only reached when no enrolled student scored 96 or more.
        if (!isStudentFounded) {
            runOnUiThread(this::fingerNotMatchedLayout);
        }
    }

    /**
     * Matches the template from the current capture in Enroll_Template against a stored template
     * and hides the progress bar. On an exception it returns 1, which callers treat as a non-match
     * because it is non-negative and below 96.
     */
    private int verifyFingerPrintData(byte[] ISOTemplate_INPUT) {
        try {
            int counter = mfs100.MatchISO(Enroll_Template, ISOTemplate_INPUT);
            runOnUiThread(() -> progress_bar.setVisibility(View.GONE));
            return counter;
        } catch (Exception e) {
            e.printStackTrace();
            Util.showErrorSnackBar(coordinatorLayout, "L932: " + e, Env.currentActivity);

            // 1 is chosen by the code as a score that falls in the not-matched range, not as an
            // SDK error code.
            return 1;

        }

    }

    /**
     * Called from the capture thread before extraction, so the text change is posted to the UI
     * thread.
     */
    private void setIndicatorText() {
        runOnUiThread(() -> {
            matchedFingerIndicatorText.setVisibility(View.VISIBLE);
            matchedFingerIndicatorText.setText(getResources().getString(R.string.Uploading_fingerprint));
        });

    }

    /**
     * Uploads the fingerprint for the teacher received in the intent, not mTeacher; success shows
     * a snackbar and calls onBackPressed, any other outcome shows the server error layout.
     */
    private void serverCallEnrollTeacher(String isoTemplateStr) {
        try {
            // A null teacher throws before enqueue and lands in the catch, which dismisses the
            // dialog shown by setServerCall.
            apiInterface.fingerprintEnrollTeacherResponse(jwtPass, teacher.getId(), isoTemplateStr).enqueue(new Callback<BasicResponseData>() {
                @Override
                public void onResponse(@NotNull Call<BasicResponseData> call, @NotNull Response<BasicResponseData> response) {
                    Util.dismissProDialog();
                    BasicResponseData basicResponseData = response.body();
                    if (basicResponseData != null) {
                        if (basicResponseData.getCode() == 200) {
                            Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Fingerprint_Uploaded), Env.currentActivity);
                            // If the enrollment panel is hidden, which is the case in enrollment
                            // mode, this leaves the activity through super.onBackPressed.
                            onBackPressed();
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                            setServerErrorLayout(getResources().getString(R.string.server_error));
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Server_Returns_null), Env.currentActivity);
                        setServerErrorLayout(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(@NotNull Call<BasicResponseData> call, @NotNull Throwable t) {
                    Util.dismissProDialog();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    setServerErrorLayout(getResources().getString(R.string.server_error));
                }
            });

        } catch (Exception ex) {
            Util.dismissProDialog();
            ex.printStackTrace();
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Uploading_Error), Env.currentActivity);

        }

    }

    /**
     * Student counterpart of serverCallEnrollTeacher; a null body skips the snackbar and only
     * shows the server error layout.
     */
    private void serverCallEnrollStudent(String isoTemplateStr) {
        try {
            apiInterface.fingerprintEnrollStudentResponse(jwtPass, student.getId(), isoTemplateStr).enqueue(new Callback<BasicResponseData>() {
                @Override
                public void onResponse(@NotNull Call<BasicResponseData> call, @NotNull Response<BasicResponseData> response) {
                    Util.dismissProDialog();
                    BasicResponseData basicResponseData = response.body();
                    if (basicResponseData != null) {
                        if (basicResponseData.getCode() == 200) {
                            Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Fingerprint_Uploaded), Env.currentActivity);
                            // Same exit as the teacher success path: onBackPressed closes the
                            // panel or the activity.
                            onBackPressed();
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                            setServerErrorLayout(getResources().getString(R.string.server_error));
                        }
                    } else {
                        setServerErrorLayout(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(@NotNull Call<BasicResponseData> call, @NotNull Throwable t) {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    setServerErrorLayout(getResources().getString(R.string.server_error));
                    Util.dismissProDialog();
                }
            });

        } catch (Exception ex) {
            Util.dismissProDialog();
            ex.printStackTrace();
            setServerErrorLayout(getResources().getString(R.string.server_error));
        }

    }

    /**
     * Posts to the UI thread, so Retrofit callbacks and the capture thread can call it; shows the
     * message in the not-matched text and brings back the scan button for a retry.
     */
    private void setServerErrorLayout(String message) {
        runOnUiThread(() -> {
            if (progress_bar.getVisibility() == View.VISIBLE)
                progress_bar.setVisibility(View.GONE);
            if (matchedFingerIndicatorText.getVisibility() == View.VISIBLE)
                matchedFingerIndicatorText.setVisibility(View.GONE);

            if (notMatchedFingerIndicatorText.getVisibility() == View.GONE)
                notMatchedFingerIndicatorText.setVisibility(View.VISIBLE);
            notMatchedFingerIndicatorText.setText(message);
            scanBtn.setVisibility(View.VISIBLE);
        });

    }

    /**
     * Runs on the UI thread via the callers' runOnUiThread; shows the red icon and the
     * not-enrolled message and re-shows the scan button, without clearing the current batch or
     * teacher selection.
     */
    private void fingerNotMatchedLayout() {
        if (matchedFingerIndicatorText.getVisibility() == View.VISIBLE)
            matchedFingerIndicatorText.setVisibility(View.GONE);
        fingerPrintIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_red_fingerprint));
        notMatchedFingerIndicatorText.setVisibility(View.VISIBLE);
        notMatchedFingerIndicatorText.setText(getResources().getString(R.string.Couldnt_recognise_fingerprint_Make_sure_you_are_enrolled_and_in_the_batch_mentioned_below));
        scanBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Handles scanner attach: drops repeats within Threshold, stops on missing USB permission,
     * then acts only for vendor ids 1204 or 11279. Product id 34323 triggers LoadFirmware and 4101
     * triggers Init; any other product id is ignored.
     */
    @Override
    public void OnDeviceAttached(int vid, int pid, boolean hasPermission) {
        // Example: a handled event at 10,000 ms makes one at 11,000 ms (1,000 ms apart) return
        // early; since the timestamp is not updated, one at 11,600 ms (1,600 ms) is handled.
        if (SystemClock.elapsedRealtime() - mLastAttTime < Threshold)
            return;
        mLastAttTime = SystemClock.elapsedRealtime();
        if (!hasPermission) {
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Permissiondenied), Env.currentActivity);
            return;
        }
        // Both vendor ids share the same product-id handling.
        if (vid == 1204 || vid == 11279) {
            if (pid == 34323) {
                try {
                    mfs100.LoadFirmware();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (pid == 4101) {
                try {
                    int ret = mfs100.Init();
                    if (ret == 0) {

                        if (deviceNotConnectedIndicatorText.getVisibility() == View.VISIBLE) {
                            deviceNotConnectedIndicatorText.setVisibility(View.GONE);

                        }

                        matchedFingerIndicatorText.setVisibility(View.VISIBLE);
                        matchedFingerIndicatorText.setText(getResources().getString(R.string.Device_Connected));
                        scanBtn.setVisibility(View.VISIBLE);
                        // In attendance mode the button keeps whatever enabled state and text the
                        // list selection gave it.
                        if (SCREENCASE == 1) {
                            scanBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                            scanBtn.setText(getResources().getString(R.string.Tab_Here_To_Scan));
                            scanBtn.setEnabled(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Debounced like attach, with its own timestamp, then releases the device through
     * UnInitScanner.
     */
    @Override
    public void OnDeviceDetached() {
        try {
            // A second detach within Threshold returns without touching the device.
            if (SystemClock.elapsedRealtime() - mLastDttTime < Threshold)
                return;
            mLastDttTime = SystemClock.elapsedRealtime();
            UnInitScanner();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the SDK's host-check error text to the user; the exception guard keeps the callback
     * from crashing the activity.
     */
    @Override
    public void OnHostCheckFailed(String err) {
        try {
            Util.showErrorSnackBar(coordinatorLayout, err, Env.currentActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Capture means store and upload a new fingerprint, Verify means match it against stored data;
     * set after each capture and read by SetData2.
     */
    private enum ScannerAction {
        Capture, Verify
    }
}
