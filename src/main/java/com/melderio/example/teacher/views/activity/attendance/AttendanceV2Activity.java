/*
 * Shows one batch's attendance month by month on a calendar and lists the students recorded for a
 * chosen day. onCreate reads the batch from the launching intent, and init wires the views and
 * asks for the current month; each calendar page change and each return from the take screen asks
 * for the month again through syncUpWithServer. A good response is kept in attendanceListV2Data
 * and drawn by setDataOnUI, which marks every day through setupCalenderEvent and fills the list
 * for currentDate. Day clicks reuse the stored response without a new request. The edit control's
 * label and the permission flags in Config decide whether the take or the retake path opens
 * TakeAttendanceActivity.
 */
package com.melderio.example.teacher.views.activity.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.dao.attendence.AttendanceListV2Data;
import com.melderio.example.teacher.adapter.AttendanceV2ListAdapter;
import com.melderio.example.teacher.model.AttendanceViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AttendanceV2Activity extends BaseActivity {
    private CoordinatorLayout coordinatorLayout;
    private View.OnClickListener onClickListener;
    private Toolbar toolbar;
    private ImageButton imbBack;
    private TextView txtAttendance;
    private RelativeLayout rlViewStudent;
    private TextView txtBatchName;
    private TextView txtnoStudent;
    private ImageButton imbEdit;
    private TextView txtEdit;
    private TextView txtTakenBy;
    private TextView txtDate;
    private RecyclerView recycler_view;
    private LinearLayoutManager layoutManager;
    private AttendanceV2ListAdapter attendanceV2ListAdapter;
    private SkeletonScreen skeletonScreen;
    private CalendarView calendarView;

    /**
     * Each value defaults to an empty string when the intent lacks its extra. date only feeds the
     * header's first text; later lookups use currentDate.
     */
    private String batchId = "", date = "", jwtPass, attendance_id = "",batchName="";

    /**
     * The selected day in "yyyy-MM-dd'T'HH:mm'Z'" form; records are matched against its part
     * before "T" by prefix.
     */
    private String currentDate = "";
    /**
     * Last response with code 200, null until one arrives; day clicks read it instead of asking
     * the server again.
     */
    private AttendanceListV2Data attendanceListV2Data = null;
    /**
     * Reused for every page: setupCalenderEvent clears it before adding that page's markers.
     */
    private List<EventDay> events = new ArrayList<>();
    /**
     * The record handed to TakeAttendanceActivity; only setupStudentAdapter assigns it, so it
     * holds the last record stored there, or null if none has been.
     */
    private AttendanceListV2Data.AttendanceBean attendanceBean=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        batchId = getIntent().hasExtra("batchId") ? getIntent().getStringExtra("batchId") : "";
        date = getIntent().hasExtra("date") ? getIntent().getStringExtra("date") : "";
        batchName = getIntent().hasExtra("batchName") ? getIntent().getStringExtra("batchName") : "";
        // The layout must be set before init, because init looks up every view by id.
        setContentView(R.layout.activity_attendance_v2);
        // Activity.runOnUiThread runs the task at once when called on the UI thread, as onCreate
        // is, so init finishes before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            // Passed to each new list adapter, so clicks inside the list also reach this
            // activity's onClick.
            onClickListener = this;
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.attendance));

            imbBack = (ImageButton) findViewById(R.id.imbBack);
            txtAttendance = (TextView) findViewById(R.id.txtAttendance);
            rlViewStudent = (RelativeLayout) findViewById(R.id.rlViewStudent);
            txtBatchName = (TextView) findViewById(R.id.txtBatchName);
            txtBatchName.setText(batchName);
            txtnoStudent = (TextView) findViewById(R.id.txtnoStudent);
            imbEdit = (ImageButton) findViewById(R.id.imbEdit);
            txtEdit = (TextView) findViewById(R.id.txtEdit);
            txtTakenBy = (TextView) findViewById(R.id.txtTakenBy);
            txtDate = (TextView) findViewById(R.id.txtDate);
            txtDate.setText(Util.parseDateFormat(date, "yyyy-MM-dd'T'HH:mm'Z'", "dd MMM"));

            recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
            recycler_view.setHasFixedSize(false);

            layoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(layoutManager);

            imbBack.setOnClickListener(this);
            imbEdit.setOnClickListener(this);
            rlViewStudent.setOnClickListener(this);

            calendarView = (CalendarView) findViewById(R.id.calendarView);
            calendarView.setSwipeEnabled(true);

            // Before any data arrives, the edit control's visibility depends only on the
            // permission flags.
            showEditToTakers();

            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTimeInMillis(System.currentTimeMillis());
            // The calendar's upper bound is the moment of loading.
            calendarView.setMaximumDate(endCalendar);

            // A month string M becomes the range M-01T06:24Z to M-31T06:24Z; the same form is
            // rebuilt on each page change and after a take.
            String convertDate = Util.getDateFromMiliSec(System.currentTimeMillis() / 1000L, "YYYY-MM");
            String fromDate = convertDate + "-01T06:24Z";
            String endDate = convertDate + "-31T06:24Z";

            syncUpWithServer(batchId, fromDate, endDate);

            // Records are matched against today until the user picks another day.
            currentDate = Util.getTodayDate();

            calendarView.setOnForwardPageChangeListener(new OnCalendarPageChangeListener() {
                @Override
                public void onChange() {
                    // The new page's date, cut to seconds as getDateFromMiliSec is given
                    // everywhere in this class, gives the month to load.
                    Calendar mCalendar = calendarView.getCurrentPageDate();
                    long time = (mCalendar.getTimeInMillis() / 1000L);
                    String convertDate = Util.getDateFromMiliSec(time, "YYYY-MM");

                    String fromDate = convertDate + "-01T06:24Z";
                    String endDate = convertDate + "-31T06:24Z";
                    syncUpWithServer(batchId, fromDate, endDate);
                }
            });
            calendarView.setOnPreviousPageChangeListener(new OnCalendarPageChangeListener() {
                @Override
                public void onChange() {
                    Calendar mCalendar = calendarView.getCurrentPageDate();
                    long time = (mCalendar.getTimeInMillis() / 1000L);
                    String convertDate = Util.getDateFromMiliSec(time, "YYYY-MM");
                    String fromDate = convertDate + "-01T06:24Z";
                    String endDate = convertDate + "-31T06:24Z";
                    syncUpWithServer(batchId, fromDate, endDate);
                }
            });

            calendarView.setOnDayClickListener(new OnDayClickListener() {
                @Override
                public void onDayClick(EventDay eventDay) {
                    Date d = null;
                    Calendar mCalendar = null;
                    d = eventDay.getCalendar().getTime();
                    mCalendar = Calendar.getInstance();
                    mCalendar = eventDay.getCalendar();

                    List<Calendar> calendars = new ArrayList<>();
                    // Passing an empty list clears any selected dates.
                    calendarView.setSelectedDates(calendars);

                    // Days that start after now are ignored, so the header and list keep showing
                    // the previous day.
                    if (d.getTime() < System.currentTimeMillis()) {
                        currentDate = Util.dateToString(d, "yyyy-MM-dd'T'HH:mm'Z'");

                        txtDate.setText(Util.parseDateFormat(currentDate, "yyyy-MM-dd'T'HH:mm'Z'", "dd MMM"));
                        String cDate = currentDate;
                        if (currentDate.contains("T")) {
                            cDate = currentDate.split("T")[0];
                        }

                        // Each record before the match puts the view in the take state; a match
                        // then replaces that, so the last state is the match's, or the take state
                        // if none matches.
                        if (attendanceListV2Data!=null&&attendanceListV2Data.getAttendance()!=null&&attendanceListV2Data.getAttendance().size()>0){
                            for (AttendanceListV2Data.AttendanceBean attendanceBean: attendanceListV2Data.getAttendance()){
                                if (attendanceBean.getDate().startsWith(cDate)){
                                    setupStudentAdapter(attendanceBean);
                                    break;
                                }else {
                                    showTakeForNoRecord();
                                }
                            }
                        }else {
                            showTakeForNoRecord();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks from the list adapter land here too; any id not listed falls through with no
        // effect.
        switch (view.getId()) {
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.imbEdit:
                String txt = txtEdit.getText().toString().trim();
                // The label is the mode: "Take" needs the take permission, any other label the
                // retake permission; admins pass both checks.
                if (txt.equalsIgnoreCase("Take")){
                    if (!Config.getIsAttendanceTake()&&!Config.getIsAdmin()){
                        Util.showOKDialog(getResources().getString(R.string.no_permission));
                    }else {
                        Intent intent = new Intent(Env.currentActivity, TakeAttendanceActivity.class);
                        intent.putExtra("type",txt);
                        intent.putExtra("batch_id", batchId);
                        intent.putExtra("batch_name", batchName);
                        intent.putExtra("date",currentDate);
                        intent.putExtra("attendanceBean",attendanceBean);
                        // Request code 111 is not checked on return; onActivityResult reacts to
                        // the result code alone.
                        startActivityForResult(intent,111);
                        Util.startAct(Env.currentActivity);
                    }
                }else {
                    if (!Config.getIsAttendanceReTake()&&!Config.getIsAdmin()){
                        Util.showOKDialog(getResources().getString(R.string.no_permission));
                    }else {
                        Intent intent = new Intent(Env.currentActivity, TakeAttendanceActivity.class);
                        intent.putExtra("type",txt);
                        intent.putExtra("batch_id", batchId);
                        intent.putExtra("batch_name", batchName);
                        intent.putExtra("date",currentDate);
                        intent.putExtra("attendanceBean",attendanceBean);
                        startActivityForResult(intent,111);
                        Util.startAct(Env.currentActivity);
                    }
                }
                break;
            case R.id.rlViewStudent:
                Intent intent = new Intent(Env.currentActivity, SearchAttendanceActivity.class);
                intent.putExtra("batchId", batchId);
                intent.putExtra("batchName", batchName);
                // Started without a result, so returning from the search screen does not reload
                // the month.
                startActivity(intent);
                Util.startAct(Env.currentActivity);
                break;
        }
    }

    private void syncUpWithServer(String batchId, String fromDate, String endDate) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                // The loading placeholder covers the list until the observer runs; without
                // internet none is shown and only a toast appears.
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(attendanceV2ListAdapter)
                        .load(R.layout.item_skeleton)
                        .show();

                // ViewModelProviders.of(activity) returns the same AttendanceViewModel for this
                // activity on each call, so each page change asks the one model again with a new
                // range.
                AttendanceViewModel attendanceViewModel = ViewModelProviders.of(AttendanceV2Activity.this).get(AttendanceViewModel.class);
                attendanceViewModel.init();

                attendanceViewModel.getAttendance(batchId, fromDate, endDate).observe(AttendanceV2Activity.this, response -> {
                    // Hidden before checking the response, so a failed or null response still
                    // removes the placeholder.
                    skeletonScreen.hide();
                    // Only code 200 replaces the stored response; on failure the previous month's
                    // data stays in attendanceListV2Data and on screen.
                    if (response != null && response.getCode() == 200) {
                        attendanceListV2Data = response;
                        setDataOnUI(attendanceListV2Data);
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

    private void setDataOnUI(AttendanceListV2Data attendanceListV2Data) {
        try {
            // A zero percentage is written as "0 %"; any other value is the float followed by "%",
            // so 87.5f shows "87.5%".
            if (attendanceListV2Data.getPercentage()==0.0f){
                txtAttendance.setText("0 %");
            }else {
                txtAttendance.setText(attendanceListV2Data.getPercentage() + "%");
            }
            setupCalenderEvent(attendanceListV2Data.getAttendance());

            String crntDate = currentDate;
            if (currentDate.contains("T")) {
                crntDate = currentDate.split("T")[0];
            }

            // When records exist but none matches currentDate, the list and labels keep whatever
            // the previous day or page left there.
            if (attendanceListV2Data.getAttendance() != null && attendanceListV2Data.getAttendance().size() > 0) {
                for (AttendanceListV2Data.AttendanceBean attendanceBean : attendanceListV2Data.getAttendance()) {
                    String date = attendanceBean.getDate();
                    if (date.startsWith(crntDate)) {
                        setupStudentAdapter(attendanceBean);
                        break;
                    }
                }
            }else {
                txtnoStudent.setVisibility(View.VISIBLE);
                recycler_view.setVisibility(View.GONE);
                txtTakenBy.setVisibility(View.GONE);
                // Unlike showTakeForNoRecord, this branch leaves the label text unchanged, and it
                // only ever shows the control, never hides it.
                if (Config.getIsAdmin()||Config.getIsAttendanceTake()){
                    txtEdit.setVisibility(View.VISIBLE);
                    imbEdit.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one marker per day for 31 days from the shown page's date, so in a 30-day month the
     * last marker falls on the next month's first day.
     */
    private void setupCalenderEvent(List<AttendanceListV2Data.AttendanceBean> attendanceBeans) {
        try {
            // The page date sets both the start of the loop and the month whose records were
            // loaded.
            Calendar mCalendar = calendarView.getCurrentPageDate();
            events.clear();
            long currentTimeMillis = mCalendar.getTimeInMillis();

            String eventDate;
            for (int i = 0; i < 31; i++) {
                // The yyyy-MM-dd key is prefix-matched against each record's date, like the
                // day-click lookup.
                eventDate = Util.getDateFromMiliSec(currentTimeMillis / 1000L, "YYYY-MM-dd");

                // A fresh Calendar per day, because each EventDay keeps the instance it is given.
                Calendar calendar = Calendar.getInstance();
                boolean isTaken = false;
                for (AttendanceListV2Data.AttendanceBean attendanceBean : attendanceBeans) {
                    // Every matching record adds its own "taken" marker, so two records on one day
                    // give two markers.
                    if (attendanceBean.getDate().startsWith(eventDate)) {
                        calendar.setTimeInMillis(currentTimeMillis);
                        events.add(new EventDay(calendar, R.drawable.ic_taken));
                        isTaken = true;
                    }
                }
                if (!isTaken) {
                    calendar.setTimeInMillis(currentTimeMillis);
                    events.add(new EventDay(calendar, R.drawable.ic_not_taken));
                }
                // advance one day
                currentTimeMillis += 86400000L;
            }
            // Replaces all markers on the calendar with this page's list.
            calendarView.setEvents(events);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupStudentAdapter(AttendanceListV2Data.AttendanceBean attendanceBean) {
        try {
            // A record with a null or empty student list is drawn as a day with no record.
            if (attendanceBean.getStudents() != null && attendanceBean.getStudents().size() > 0) {

                // taken_at is read with milliseconds, a different pattern from the one used for
                // currentDate.
                String taken = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM", attendanceBean.getTaken_at());
                txtTakenBy.setText("Taken by " + attendanceBean.getTaken_by().getName() + " Sir" + " on " + taken);
                txtnoStudent.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                txtTakenBy.setVisibility(View.VISIBLE);
                // A new adapter is built for each shown day rather than updating the old one.
                attendanceV2ListAdapter = new AttendanceV2ListAdapter(Env.currentActivity, onClickListener, attendanceBean.getStudents());
                recycler_view.setAdapter(attendanceV2ListAdapter);
                // Only users who may retake see "Edit" and get the record stored for
                // TakeAttendanceActivity; others lose the control entirely on days that have a
                // record.
                if (Config.getIsAdmin()||Config.getIsAttendanceReTake()){
                    txtEdit.setVisibility(View.VISIBLE);
                    txtEdit.setText("Edit");
                    imbEdit.setVisibility(View.VISIBLE);
                    this.attendanceBean=attendanceBean;
                } else {
                    txtEdit.setVisibility(View.GONE);
                    imbEdit.setVisibility(View.GONE);
                }
            }else {
                showTakeForNoRecord();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A day without a record: the no-student text replaces the list, and the control offers to
     * take attendance, shown only to users who may take it. The button label doubles as the mode
     * flag: onClick reads "Take" to choose the take path, anything else the retake path.
     */
    private void showTakeForNoRecord() {
        txtnoStudent.setVisibility(View.VISIBLE);
        recycler_view.setVisibility(View.GONE);
        txtTakenBy.setVisibility(View.GONE);
        txtEdit.setText("Take");
        showEditToTakers();
    }

    /** The edit control is shown to admins and to users who may take attendance only. */
    private void showEditToTakers() {
        if (Config.getIsAdmin()||Config.getIsAttendanceTake()){
            txtEdit.setVisibility(View.VISIBLE);
            imbEdit.setVisibility(View.VISIBLE);
        }else {
            txtEdit.setVisibility(View.GONE);
            imbEdit.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int rCode, Intent data) {
        super.onActivityResult(requestCode, rCode, data);
        // Result code 105 reloads the month on the current calendar page, whatever the request
        // code, so the markers and list show the new record.
        if (rCode==105){
            Calendar mCalendar = calendarView.getCurrentPageDate();
            long time = (mCalendar.getTimeInMillis() / 1000L);
            String convertDate = Util.getDateFromMiliSec(time, "YYYY-MM");

            String fromDate = convertDate + "-01T06:24Z";
            String endDate = convertDate + "-31T06:24Z";
            syncUpWithServer(batchId, fromDate, endDate);
        }
    }
}
