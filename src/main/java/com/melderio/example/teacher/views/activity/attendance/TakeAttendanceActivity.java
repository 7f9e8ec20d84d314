/*
 * Shows the students of one batch as a list the teacher marks present or absent, then sends those
 * marks to the server. onCreate reads the batch id, mode, date, batch name and an optional earlier
 * attendance record from the launching intent. init then picks one of four loaders by the batch
 * type stored in Config. In "Take" mode a loader fetches enrolled students through a view model
 * and observes the LiveData; in any other mode it rebuilds the list from the passed record,
 * keeping each student's earlier present flag. Every loader fills the shared studentList and hands
 * it to a new adapter, and the Done button reads the selected flags back from that list and
 * submits them.
 */
package com.melderio.example.teacher.views.activity.attendance;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.dao.AttendanceUpdateData;
import com.melderio.example.dao.GenericData;
import com.melderio.example.dao.attendence.AttendanceListV2Data;
import com.melderio.example.dao.attendence.AttendanceV2UpdateData;
import com.melderio.example.dao.attendence.ReAttendanceV2UpdateData;
import com.melderio.example.dao.batches.Id;
import com.melderio.example.dao.batches.Student;
import com.melderio.example.teacher.adapter.TakeAttendanceV2ListAdapter;
import com.melderio.example.teacher.dao.FreeStudentData;
import com.melderio.example.teacher.dao.PaidOTStudentData;
import com.melderio.example.teacher.dao.PaidSubStudentData;
import com.melderio.example.teacher.dao.PrivateStudentsData;
import com.melderio.example.teacher.model.AttendanceViewModel;
import com.melderio.example.teacher.model.BatchViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener. It handles the back and done buttons and is also passed
 * to every list adapter it creates, through onClickListener.
 */
public class TakeAttendanceActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recycler_view;
    private TextView txtTitle, txtnoStudent;
    private ImageButton imbBack, imbDone;
    private TakeAttendanceV2ListAdapter takeAttendanceV2ListAdapter;
    private View.OnClickListener onClickListener;
    private LinearLayoutManager layoutManager;
    private Parcelable state = null;
    /**
     * Intent values, each defaulting to an empty string when the extra is absent. Only "Take" (any
     * case) in type selects the fetch-and-create path; an empty or other value selects the path
     * that edits an existing record.
     */
    private String type = "", batch_id = "", batch_name = "", date = "";
    private CoordinatorLayout coordinatorLayout;
    /**
     * Shared row model: each loader clears and refills this same list object and gives it to the
     * adapter, and onClick later reads isSelected from it. The submitted marks are therefore
     * whatever state these Student objects hold when Done is tapped.
     */
    private List<Student> studentList = new ArrayList<>();
    /**
     * Placeholder rows bound over the recycler at the start of each load; the data callback hides
     * it again.
     */
    private SkeletonScreen skeletonScreen;
    /**
     * Earlier attendance record used outside "Take" mode: its students seed the list and its _id
     * identifies the record to update. It stays null when the intent carries no such extra.
     */
    private AttendanceListV2Data.AttendanceBean attendanceBean = null;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read after super.onCreate and before any view work, so init and the loaders
        // it starts can rely on these fields.
        super.onCreate(savedInstanceState);

        batch_id = getIntent().hasExtra("batch_id") ? getIntent().getStringExtra("batch_id") : "";
        type = getIntent().hasExtra("type") ? getIntent().getStringExtra("type") : "";
        date = getIntent().hasExtra("date") ? getIntent().getStringExtra("date") : "";
        batch_name = getIntent().hasExtra("batch_name") ? getIntent().getStringExtra("batch_name") : "";
        // The record arrives as a Serializable extra and is cast back to the bean type, so the
        // sender must put exactly that type.
        attendanceBean = getIntent().hasExtra("attendanceBean") ? (AttendanceListV2Data.AttendanceBean) getIntent().getSerializableExtra("attendanceBean") : null;

        // The layout must be set before init, because init looks up every view with findViewById.
        setContentView(R.layout.activity_take_attendance);
        // onCreate already runs on the main thread, so runOnUiThread runs init at once rather than
        // queueing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    /**
     * Binds the views, wires both buttons to onClick, sets up the recycler, then starts the loader
     * matching the batch type.
     */
    private void init() {
        try {
            onClickListener = this;
            recycler_view = findViewById(R.id.recycler_view);     //Recyclerview
            imbDone = findViewById(R.id.imbDone);
            toolbar = findViewById(R.id.toolbar);
            // The date extra is expected in the ISO-like pattern shown, with a literal T and Z. It
            // is reformatted to day and short month name, and " attendance" is appended for the
            // toolbar title.
            toolbar.setTitle(Util.parseDateFormat(date, "yyyy-MM-dd'T'HH:mm'Z'", "dd MMM") + " attendance");
            imbBack = findViewById(R.id.imbBack);     //Image button back
            imbBack.setOnClickListener(this);
            imbDone.setOnClickListener(this);
            txtTitle = findViewById(R.id.txtTitle);  // Textview
            txtnoStudent = findViewById(R.id.txtnoStudent);  // Textview
            coordinatorLayout = findViewById(R.id.coordinatorLayout);

            // The layout manager is created here, but no adapter is set until a loader produces
            // rows.
            recycler_view.setHasFixedSize(false);     //Recyclerview
            layoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(layoutManager);
            // Batch type codes: "priv", "ot" and "sub" each fetch enrollments from their own view
            // model call, and "free" fetches the batch's plain student list. Any other value
            // starts no load, so the list stays empty. A null value makes the string switch throw,
            // and the catch below logs it.
            switch (Config.getSelectedBatchType()) {
                case "priv":
                    syncPrivStudentWithServer();
                    break;
                case "ot":
                    syncOtStudentWithServer();
                    break;
                case "sub":
                    syncSubStudentsWithServer();
                    break;
                case "free":
                    syncUpWithServer();
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loader for the "priv" batch type. All four loaders share the same structure: an internet
     * check, a skeleton, then either a network fetch ("Take") or a rebuild from the passed record.
     * This one fetches through BatchViewModel.getPrivateStudents.
     */
    private void syncPrivStudentWithServer() {
        try {
            // Without a connection only a toast is shown. The skeleton is never bound and the list
            // stays empty, which also applies to the record-based branch below.
            if (Util.hasInternet(Env.currentActivity)) {
                // Shows rows from item_skeleton over the recycler until a branch below calls
                // hide().
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(takeAttendanceV2ListAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                // "Take" means a fresh attendance for batch_id and date, so the student list must
                // come from the server.
                if (type.equalsIgnoreCase("Take")) {
                    // The view model is scoped to this activity and init() is called before the
                    // request, as the other view model calls in this file also do.
                    BatchViewModel batchViewModel = ViewModelProviders.of(this).get(BatchViewModel.class);
                    batchViewModel.init();
                    // The observer is tied to this activity's lifecycle. If the LiveData emits
                    // again, the callback reruns and rebuilds the list from scratch.
                    batchViewModel.getPrivateStudents(batch_id).observe(this, new Observer<PrivateStudentsData>() {
                        @Override
                        public void onChanged(PrivateStudentsData response) {
                            // Hidden first so the placeholder goes away in every outcome: rows,
                            // the empty message, or the error snackbar.
                            skeletonScreen.hide();
                            if (response != null) {
                                // A null or empty enrollment list shows the "no student" text in
                                // place of the recycler. A null response instead leaves both views
                                // as they are and shows an error snackbar.
                                if (response.getEnrollments() != null && response.getEnrollments().size() > 0) {
                                    txtnoStudent.setVisibility(View.GONE);
                                    recycler_view.setVisibility(View.VISIBLE);
                                    // Cleared before refilling so a repeated emission does not
                                    // duplicate rows.
                                    studentList.clear();
                                    for (PrivateStudentsData.EnrollmentsBean allStudentBean : response.getEnrollments()) {
                                        // Each enrollment's nested student is flattened into a
                                        // Student with an Id holding image, name, id and phone.
                                        // The selection is not set here, so every row starts with
                                        // Student's default selection.
                                        Student student = new Student();
                                        Id id = new Id();
                                        id.setProfileimage(allStudentBean.getStudent_id().getProfileimage());
                                        id.setName(allStudentBean.getStudent_id().getName());
                                        id.setId(allStudentBean.getStudent_id().get_id());
                                        id.setPhone_number(allStudentBean.getStudent_id().getPhone_number());
                                        student.setId(id);
                                        studentList.add(student);
                                    }
                                    // A new adapter is built over the shared list on every
                                    // emission, replacing any earlier one.
                                    takeAttendanceV2ListAdapter = new TakeAttendanceV2ListAdapter(Env.currentActivity, onClickListener, studentList);
                                    recycler_view.setAdapter(takeAttendanceV2ListAdapter);
                                } else {
                                    txtnoStudent.setVisibility(View.VISIBLE);
                                    recycler_view.setVisibility(View.GONE);
                                }
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                            }
                        }
                    });
                } else {
                    // Editing path: rows come only from the record passed in the intent, with no
                    // request to the server. The earlier internet check still gates it, though.
                    if (attendanceBean != null && attendanceBean.getStudents().size() > 0) {
                        txtnoStudent.setVisibility(View.GONE);
                        recycler_view.setVisibility(View.VISIBLE);
                        studentList.clear();
                        for (AttendanceListV2Data.AttendanceBean.StudentsBean allStudentBean : attendanceBean.getStudents()) {
                            Student student = new Student();
                            // The stored present flag pre-selects the row. For example, a record
                            // with three students where two were present opens with those two
                            // already marked.
                            student.setSelected(allStudentBean.isPresent());
                            Id id = new Id();
                            // Only id, name and image are copied from the record's entries. The
                            // phone number is left unset on this path.
                            id.setId(allStudentBean.getId().get_id());
                            id.setName(allStudentBean.getId().getName());
                            id.setProfileimage(allStudentBean.getId().getProfileimage());
                            student.setId(id);
                            studentList.add(student);
                        }
                        // Here the skeleton is hidden only once rows are ready, just before the
                        // adapter is attached.
                        skeletonScreen.hide();
                        takeAttendanceV2ListAdapter = new TakeAttendanceV2ListAdapter(Env.currentActivity, onClickListener, studentList);
                        recycler_view.setAdapter(takeAttendanceV2ListAdapter);
                    } else {
                        // With no record or no students in it, the empty-state text is shown and
                        // the recycler is hidden.
                        Util.dismissProDialog();
                        txtnoStudent.setVisibility(View.VISIBLE);
                        recycler_view.setVisibility(View.GONE);
                    }
                }
            } else {
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loader for the "ot" batch type. It matches the "priv" loader except that "Take" mode calls
     * BatchViewModel.getPaidOtStudents and reads PaidOTStudentData enrollments.
     */
    private void syncOtStudentWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(takeAttendanceV2ListAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                if (type.equalsIgnoreCase("Take")) {
                    BatchViewModel batchViewModel = ViewModelProviders.of(this).get(BatchViewModel.class);
                    batchViewModel.init();
                    batchViewModel.getPaidOtStudents(batch_id).observe(this, new Observer<PaidOTStudentData>() {
                        @Override
                        public void onChanged(PaidOTStudentData response) {
                            // Same callback shape as the private loader: hide the placeholder,
                            // then show rows, the empty message, or an error.
                            skeletonScreen.hide();
                            if (response != null) {
                                if (response.getEnrollments() != null && response.getEnrollments().size() > 0) {
                                    txtnoStudent.setVisibility(View.GONE);
                                    recycler_view.setVisibility(View.VISIBLE);
                                    // Cleared before each refill so a re-emitted response does not
                                    // stack duplicate students.
                                    studentList.clear();
                                    for (PaidOTStudentData.EnrollmentsBean allStudentBean : response.getEnrollments()) {
                                        Student student = new Student();
                                        Id id = new Id();
                                        id.setProfileimage(allStudentBean.getStudent_id().getProfileimage());
                                        id.setName(allStudentBean.getStudent_id().getName());
                                        id.setId(allStudentBean.getStudent_id().get_id());
                                        id.setPhone_number(allStudentBean.getStudent_id().getPhone_number());
                                        student.setId(id);
                                        studentList.add(student);
                                    }
                                    takeAttendanceV2ListAdapter = new TakeAttendanceV2ListAdapter(Env.currentActivity, onClickListener, studentList);
                                    recycler_view.setAdapter(takeAttendanceV2ListAdapter);
                                } else {
                                    txtnoStudent.setVisibility(View.VISIBLE);
                                    recycler_view.setVisibility(View.GONE);
                                }
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                            }
                        }
                    });
                } else {
                    // Editing path: identical to the private loader, seeding each row's selection
                    // from the stored present flag.
                    if (attendanceBean != null && attendanceBean.getStudents().size() > 0) {
                        txtnoStudent.setVisibility(View.GONE);
                        recycler_view.setVisibility(View.VISIBLE);
                        studentList.clear();
                        for (AttendanceListV2Data.AttendanceBean.StudentsBean allStudentBean : attendanceBean.getStudents()) {
                            Student student = new Student();
                            student.setSelected(allStudentBean.isPresent());
                            Id id = new Id();
                            id.setId(allStudentBean.getId().get_id());
                            id.setName(allStudentBean.getId().getName());
                            id.setProfileimage(allStudentBean.getId().getProfileimage());
                            student.setId(id);
                            studentList.add(student);
                        }
                        skeletonScreen.hide();
                        takeAttendanceV2ListAdapter = new TakeAttendanceV2ListAdapter(Env.currentActivity, onClickListener, studentList);
                        recycler_view.setAdapter(takeAttendanceV2ListAdapter);
                    } else {
                        Util.dismissProDialog();
                        txtnoStudent.setVisibility(View.VISIBLE);
                        recycler_view.setVisibility(View.GONE);
                    }
                }
            } else {
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loader for the "sub" batch type. Its "Take" mode calls BatchViewModel.getPaidSubStudents and
     * reads PaidSubStudentData enrollments; the rest mirrors the other loaders.
     */
    private void syncSubStudentsWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(takeAttendanceV2ListAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                if (type.equalsIgnoreCase("Take")) {
                    BatchViewModel batchViewModel = ViewModelProviders.of(this).get(BatchViewModel.class);
                    batchViewModel.init();
                    batchViewModel.getPaidSubStudents(batch_id).observe(this, new Observer<PaidSubStudentData>() {
                        @Override
                        public void onChanged(PaidSubStudentData response) {
                            skeletonScreen.hide();
                            if (response != null) {
                                if (response.getEnrollments() != null && response.getEnrollments().size() > 0) {
                                    txtnoStudent.setVisibility(View.GONE);
                                    recycler_view.setVisibility(View.VISIBLE);
                                    // Cleared before each refill so a repeated emission does not
                                    // duplicate rows.
                                    studentList.clear();
                                    for (PaidSubStudentData.EnrollmentsBean allStudentBean : response.getEnrollments()) {
                                        Student student = new Student();
                                        Id id = new Id();
                                        id.setProfileimage(allStudentBean.getStudent_id().getProfileimage());
                                        id.setName(allStudentBean.getStudent_id().getName());
                                        id.setId(allStudentBean.getStudent_id().get_id());
                                        id.setPhone_number(allStudentBean.getStudent_id().getPhone_number());
                                        student.setId(id);
                                        studentList.add(student);
                                    }
                                    takeAttendanceV2ListAdapter = new TakeAttendanceV2ListAdapter(Env.currentActivity, onClickListener, studentList);
                                    recycler_view.setAdapter(takeAttendanceV2ListAdapter);
                                } else {
                                    txtnoStudent.setVisibility(View.VISIBLE);
                                    recycler_view.setVisibility(View.GONE);
                                }
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                            }
                        }
                    });
                } else {
                    // Editing path: same rebuild from the intent record as the other batch types.
                    if (attendanceBean != null && attendanceBean.getStudents().size() > 0) {
                        txtnoStudent.setVisibility(View.GONE);
                        recycler_view.setVisibility(View.VISIBLE);
                        studentList.clear();
                        for (AttendanceListV2Data.AttendanceBean.StudentsBean allStudentBean : attendanceBean.getStudents()) {
                            Student student = new Student();
                            student.setSelected(allStudentBean.isPresent());
                            Id id = new Id();
                            id.setId(allStudentBean.getId().get_id());
                            id.setName(allStudentBean.getId().getName());
                            id.setProfileimage(allStudentBean.getId().getProfileimage());
                            student.setId(id);
                            studentList.add(student);
                        }
                        skeletonScreen.hide();
                        takeAttendanceV2ListAdapter = new TakeAttendanceV2ListAdapter(Env.currentActivity, onClickListener, studentList);
                        recycler_view.setAdapter(takeAttendanceV2ListAdapter);
                    } else {
                        Util.dismissProDialog();
                        txtnoStudent.setVisibility(View.VISIBLE);
                        recycler_view.setVisibility(View.GONE);
                    }
                }
            } else {
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loader for the "free" batch type. It fetches through AttendanceViewModel.getStudentsOfBatch,
     * not BatchViewModel.
     */
    private void syncUpWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(takeAttendanceV2ListAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                if (type.equalsIgnoreCase("Take")) {
                    AttendanceViewModel attendanceViewModel = ViewModelProviders.of(this).get(AttendanceViewModel.class);
                    attendanceViewModel.init();
                    attendanceViewModel.getStudentsOfBatch(batch_id).observe(this, new Observer<FreeStudentData>() {
                        @Override
                        public void onChanged(FreeStudentData response) {
                            skeletonScreen.hide();
                            if (response != null) {
                                // This response lists students directly under getStudents()
                                // instead of wrapping them in enrollments. Null or empty again
                                // shows the "no student" text.
                                if (response.getStudents() != null && response.getStudents().size() > 0) {
                                    txtnoStudent.setVisibility(View.GONE);
                                    recycler_view.setVisibility(View.VISIBLE);
                                    studentList.clear();
                                    // Fields are read straight off each student entry, since there
                                    // is no nested student_id object here.
                                    for (FreeStudentData.StudentsBean allStudentBean : response.getStudents()) {
                                        Student student = new Student();
                                        Id id = new Id();
                                        id.setProfileimage(allStudentBean.getProfileimage());
                                        id.setName(allStudentBean.getName());
                                        id.setId(allStudentBean.get_id());
                                        id.setPhone_number(allStudentBean.getPhone_number());
                                        student.setId(id);
                                        studentList.add(student);
                                    }
                                    takeAttendanceV2ListAdapter = new TakeAttendanceV2ListAdapter(Env.currentActivity, onClickListener, studentList);
                                    recycler_view.setAdapter(takeAttendanceV2ListAdapter);
                                } else {
                                    txtnoStudent.setVisibility(View.VISIBLE);
                                    recycler_view.setVisibility(View.GONE);
                                }
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                            }
                        }
                    });
                } else {
                    // Editing path: the same record-based rebuild as the other three loaders.
                    if (attendanceBean != null && attendanceBean.getStudents().size() > 0) {
                        txtnoStudent.setVisibility(View.GONE);
                        recycler_view.setVisibility(View.VISIBLE);
                        studentList.clear();
                        for (AttendanceListV2Data.AttendanceBean.StudentsBean allStudentBean : attendanceBean.getStudents()) {
                            Student student = new Student();
                            student.setSelected(allStudentBean.isPresent());
                            Id id = new Id();
                            id.setId(allStudentBean.getId().get_id());
                            id.setName(allStudentBean.getId().getName());
                            id.setProfileimage(allStudentBean.getId().getProfileimage());
                            student.setId(id);
                            studentList.add(student);
                        }
                        skeletonScreen.hide();
                        takeAttendanceV2ListAdapter = new TakeAttendanceV2ListAdapter(Env.currentActivity, onClickListener, studentList);
                        recycler_view.setAdapter(takeAttendanceV2ListAdapter);
                    } else {
                        Util.dismissProDialog();
                        txtnoStudent.setVisibility(View.VISIBLE);
                        recycler_view.setVisibility(View.GONE);
                    }
                }
            } else {
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on view id. Only the two toolbar buttons are matched, and any other clicked view
     * falls to default and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbBack:
                // finish() is followed by Util.endAct on the current activity. Because of this
                // order, no result code is set when leaving by the back button.
                finish();
                Util.endAct(Env.currentActivity);
                break;

            case R.id.imbDone:
                // Builds one AttendanceUpdateData per row in list order, pairing the student's id
                // with its selected flag. For example, four rows with one selected give four
                // entries, one true and three false.
                List<AttendanceUpdateData> studentArrayList = new ArrayList<>();
                // An empty list skips the loop, but an empty payload is still passed on to the
                // server call below.
                if (studentList.size() > 0) {
                    for (int i = 0; i < studentList.size(); i++) {
                        studentArrayList.add(new AttendanceUpdateData(studentList.get(i).getId().id, studentList.get(i).isSelected()));
                    }
                }
                // The batch_id and date fields from the intent are passed as arguments, so inside
                // the method they shadow the fields with the same values.
                sendAttendanceToServer(batch_id, date, studentArrayList);
                break;

            default:
                break;
        }
    }

    /**
     * Sends the marks, choosing the create call or the update call by the same "Take" mode check
     * the loaders use. It closes the screen only on a reply with code 200.
     */
    private void sendAttendanceToServer(String batch_id, String date, List<AttendanceUpdateData> studentArrayList) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                // The progress dialog stays up until an observer callback dismisses it, which each
                // callback does first.
                Util.showProDialog(Env.currentActivity);
                // "Take" sends a new record built from the batch id, the date and the marks.
                if (type.equalsIgnoreCase("Take")) {
                    AttendanceViewModel attendanceViewModel = ViewModelProviders.of(this).get(AttendanceViewModel.class);
                    attendanceViewModel.init();
                    AttendanceV2UpdateData attendanceV2UpdateData = new AttendanceV2UpdateData();
                    // The batch id is placed in the attendanceId slot of the create payload.
                    attendanceV2UpdateData.setAttendanceId(batch_id);
                    attendanceV2UpdateData.setDate(date);
                    attendanceV2UpdateData.setStudents(studentArrayList);
                    // A reply coded 200 shows the server's status text, sets result 105 and closes
                    // the screen. Any other code or a null reply shows an error and keeps the
                    // screen open so Done can be tapped again.
                    attendanceViewModel.takeAttendanceServer(attendanceV2UpdateData).observe(this, new Observer<GenericData>() {
                        @Override
                        public void onChanged(GenericData response) {
                            Util.dismissProDialog();
                            if (response != null) {
                                if (response.getCode() == 200) {
                                    Util.showSuccessSnackBar(coordinatorLayout, response.getStatus(), Env.currentActivity);
                                    // The result is set before finish() so the launching screen
                                    // receives 105 as the signal that attendance was saved.
                                    setResult(105);
                                    finish();
                                    Util.endAct(Env.currentActivity);
                                } else {
                                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                                }
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                            }
                        }
                    });
                } else {
                    // The editing path sends no date or batch id. It updates the record passed in
                    // the intent, identified by its own _id.
                    AttendanceViewModel attendanceViewModel = ViewModelProviders.of(this).get(AttendanceViewModel.class);
                    attendanceViewModel.init();
                    ReAttendanceV2UpdateData attendanceV2UpdateData = new ReAttendanceV2UpdateData();
                    // The record is read from the intent here. If that extra was missing, the
                    // resulting exception is caught and logged by the catch below.
                    attendanceV2UpdateData.setAttendanceId(attendanceBean.get_id());
                    attendanceV2UpdateData.setStudents(studentArrayList);
                    attendanceViewModel.treTakeAttendanceServer(attendanceV2UpdateData).observe(this, new Observer<GenericData>() {
                        @Override
                        public void onChanged(GenericData response) {
                            Util.dismissProDialog();
                            if (response != null) {
                                if (response.getCode() == 200) {
                                    Util.showSuccessSnackBar(coordinatorLayout, response.getStatus(), Env.currentActivity);
                                    // The same 105 result as the create path, so the caller cannot
                                    // tell from the code alone whether a record was created or
                                    // updated.
                                    setResult(105);
                                    finish();
                                    Util.endAct(Env.currentActivity);
                                } else {
                                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                                }
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                            }
                        }
                    });
                }
            } else {
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
