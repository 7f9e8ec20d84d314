/*
 * Shows a student's monthly attendance for one batch as coloured marks on a month calendar. init
 * binds the views, caps the calendar at the current time and requests the current month, and the
 * forward and back page listeners request whichever month is then shown. syncUpWithServer passes
 * each date range to the activity's AttendanceViewModel and observes its data. A reply with code
 * 200 goes to setDataOnUI, which sets the percentage and rebuilds the calendar marks through
 * setupCalenderEvent.
 */
package com.melderio.example.student.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;
import com.melderio.example.R;
import com.melderio.example.student.dao.AttendanceV2Data;
import com.melderio.example.student.model.AttendanceViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AttendanceV2StudentActivity extends BaseActivity {

    private String batchId = "";
    private String date = "";
    private String attendance_id = "";
    private String batchName = "";

    private String jwtPass;

    private TextView txtAttendance;
    private TextView txtDate;
    private TextView txtnoStudent;
    private TextView txtBatchName;

    private CoordinatorLayout coordinatorLayout;
    private ImageButton imbBack;
    private Toolbar toolbar;
    private CalendarView calendarView;
    /**
     * This list is reused for every month; setupCalenderEvent clears it before refilling, so only
     * the shown month's marks reach the calendar.
     */
    private List<EventDay> events = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra becomes "", so the batch-name label and the request get an empty string
        // instead of null.
        batchId = getIntent().hasExtra("batchId") ? getIntent().getStringExtra("batchId") : "";
        date = getIntent().hasExtra("date") ? getIntent().getStringExtra("date") : "";
        batchName = getIntent().hasExtra("batchName") ? getIntent().getStringExtra("batchName") : "";

        setContentView(R.layout.activity_attendance_student_v2);

        // This is posted from onCreate on the main thread, so init runs immediately instead of
        // being queued.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });

    }

    private void init() {
        try {
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.attendance));
            imbBack = (ImageButton) findViewById(R.id.imbBack);
            txtAttendance = (TextView) findViewById(R.id.txtAttendance);
            txtBatchName = (TextView) findViewById(R.id.txtBatchName);
            txtBatchName.setText(batchName);
            txtnoStudent = (TextView) findViewById(R.id.txtnoStudent);
            txtDate = (TextView) findViewById(R.id.txtDate);

            imbBack.setOnClickListener(this::onClick);

            calendarView = findViewById(R.id.calendarView);
            calendarView.setSwipeEnabled(true);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Setting the maximum date to now stops the calendar from going past the current
            // moment.
            calendarView.setMaximumDate(calendar);

            // Util.getDateFromMiliSec is given seconds here and at every other call in this class,
            // which is why each value is divided by 1000.
            long millis = System.currentTimeMillis()/1000;
            String dateString = Util.getDateFromMiliSec(millis, "YYYY-MM");

            Util.showProDialog(Env.currentActivity);
            // The range starts on day 01 and ends on day 31 of the formatted month, both at the
            // same fixed time with a Z suffix; syncUpWithServer closes the dialog shown just
            // before this call.
            syncUpWithServer(batchId, dateString+"-01T06:24Z",dateString+"-31T06:24Z");

            calendarView.setOnForwardPageChangeListener(new OnCalendarPageChangeListener() {
                @Override
                public void onChange() {
                    // This re-fetches the month of the page now shown, using the same day-01 to
                    // day-31 range as the first load.
                    String monthDate = Util.getDateFromMiliSec(calendarView.getCurrentPageDate().getTimeInMillis()/1000, "YYYY-MM");
                    Util.showProDialog(Env.currentActivity);
                    syncUpWithServer(batchId, monthDate+"-01T06:24Z",monthDate+"-31T06:24Z");
                }
            });

            calendarView.setOnPreviousPageChangeListener(new OnCalendarPageChangeListener() {
                @Override
                public void onChange() {
                    // This mirrors the forward listener, so paging in either direction reloads the
                    // newly shown month.
                    String monthDate = Util.getDateFromMiliSec(calendarView.getCurrentPageDate().getTimeInMillis()/1000, "YYYY-MM");
                    Util.showProDialog(Env.currentActivity);
                    syncUpWithServer(batchId, monthDate+"-01T06:24Z",monthDate+"-31T06:24Z");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
        }
    }

    /**
     * Every caller shows the progress dialog first, so each path here dismisses it: success, an
     * error code and no connection.
     */
    private void syncUpWithServer(String batchId, String start, String end) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {

                // ViewModelProviders.of(this) returns the same AttendanceViewModel for this
                // activity on each call, so a page change re-inits that one instance with the new
                // range and observes it again with this activity as the lifecycle owner.
                AttendanceViewModel attendanceViewModel = ViewModelProviders.of(this).get(AttendanceViewModel.class);
                attendanceViewModel.init(batchId,start, end);
                attendanceViewModel.getAttendance().observe(this, new Observer<AttendanceV2Data>() {
                    @Override
                    public void onChanged(@Nullable AttendanceV2Data data) {
                        // A null value or a code other than 200 shows a retry snackbar and leaves
                        // the marks already on the calendar in place.
                        if (data !=null && data.getCode()==200){
                            setDataOnUI(data);
                            Util.dismissProDialog();
                        }else{
                            Util.dismissProDialog();
                            Util.showErrorSnackBar(coordinatorLayout,getResources().getString(R.string.server_error_try),Env.currentActivity);
                        }
                    }
                });
            }else {
                Util.dismissProDialog();
                Util.showNoInternetToast();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setDataOnUI(AttendanceV2Data data) {
        try {
            // A percentage of "nan" in any letter case shows as "0 %"; any other value is shown as
            // sent with "%" added, so "75.0" becomes "75.0%".
            if (data.getPercentage().equalsIgnoreCase("nan")){
                txtAttendance.setText("0 %");
            }else {
                txtAttendance.setText(data.getPercentage()+"%");
            }
            setupCalenderEvent(data.getAttendance());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds day marks from the calendar's current page date: green when a record for that day has
     * the student present, red when it does not, and the not-taken icon when no record matches.
     */
    private void setupCalenderEvent(List<AttendanceV2Data.AttendanceBean> attendanceList) {
        try {
            Calendar cal = calendarView.getCurrentPageDate();
            events.clear();
            long time = cal.getTimeInMillis();
            // The loop makes a fixed 31 passes, each one day later than the one before.
            for (int i = 0; i < 31; i++) {
                String date = Util.getDateFromMiliSec(time/1000, "YYYY-MM-dd");
                boolean present = false;
                // A new Calendar is made for each day, so every EventDay added in this pass holds
                // that day's time rather than a shared, later-changed one.
                Calendar c = Calendar.getInstance();
                for (AttendanceV2Data.AttendanceBean bean : attendanceList) {
                    // Matching is by date prefix, so a record whose date is the day followed by a
                    // time still matches; each matching record adds its own mark for that day.
                    if (bean.getDate().startsWith(date)) {
                        present = true;
                        c.setTimeInMillis(time);
                            if (bean.getStudent().isPresent()) {
                                events.add(new EventDay(c, R.drawable.ic_round_green));
                            } else {
                                events.add(new EventDay(c, R.drawable.ic_round_red));
                            }
                    }
                }
                if (!present){
                    c.setTimeInMillis(time);
                    events.add(new EventDay(c, R.drawable.ic_not_taken));
                }
                // 24*60*60*1000 is 86,400,000 ms, one day, which fits in an int before it is added
                // to the long.
                time += 24*60*60*1000;
            }
            // The calendar's marks are replaced with the list just built.
            calendarView.setEvents(events);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
