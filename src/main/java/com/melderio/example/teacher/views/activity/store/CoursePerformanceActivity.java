/*
 * Shows a course's sale amounts over the last 31 days as a cubic line chart, and lets the teacher
 * open the course editor. onCreate reads the course passed as the serialized "courseData" extra.
 * init then binds the views and, when online, requests that course's performance records with the
 * stored JWT. The response callback adds up the record amounts per calendar day and plots one
 * point per day, using zero for days with no records. It hides the chart when there are no
 * records. A result code of 105 coming back from the editor is passed on to this screen's caller
 * before the screen closes.
 */
package com.melderio.example.teacher.views.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.dao.CoursePerformanceData;
import com.melderio.example.teacher.dao.StoreData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eazegraph.lib.charts.ValueLineChart;
import org.eazegraph.lib.models.ValueLinePoint;
import org.eazegraph.lib.models.ValueLineSeries;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CoursePerformanceActivity extends BaseActivity {
    private CoordinatorLayout coordinatorLayout;
    private ValueLineChart mCubicValueLineChart;
    private LinearLayoutCompat llEditCourse,llLineChart;
    /**
     * Stays null when the launching intent has no "courseData" extra; onClick checks it before
     * opening the editor.
     */
    private StoreData.CoursesBean coursesBean=null;
    private ImageView ic_cross;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_performance);
        coursesBean=getIntent().hasExtra("courseData")?
                (StoreData.CoursesBean)getIntent().getSerializableExtra("courseData"):null;
        // onCreate already runs on the main thread, so runOnUiThread runs init at once instead of
        // posting it.
        runOnUiThread(CoursePerformanceActivity.this::init);
    }

    private void init() {
        // An exception from any step, including the request setup, is only printed and leaves the
        // screen without a chart.
        try {
            ic_cross=findViewById(R.id.ic_cross);
            mCubicValueLineChart =findViewById(R.id.cubiclinechart);
            llEditCourse=findViewById(R.id.llEditCourse);
            llLineChart=findViewById(R.id.llLineChart);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            ic_cross.setOnClickListener(this);
            llEditCourse.setOnClickListener(this);
            if (Util.hasInternet(Env.currentActivity)){
                getStoreDetail(coursesBean.get_id());
            }else {
                Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * One listener serves both the close icon and the edit row, told apart by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.llEditCourse:
                if (coursesBean!= null) {
                    Intent i = new Intent(Env.currentActivity, CourseEditActivity.class);
                    i.putExtra("courseData", coursesBean);
                    // Request code 103 marks the editor launch, but onActivityResult below checks
                    // only the result code.
                    startActivityForResult(i,103);
                    Util.startAct(Env.currentActivity);
                }
            break;
            case R.id.ic_cross:
                finish();
                Util.endAct(Env.currentActivity);
            break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 105 is set before finish so that the screen that opened this one receives the
        // same code.
        if (resultCode==105){
            setResult(105);
            finish();
            Util.endAct(Env.currentActivity);
        }
    }
    private void getStoreDetail(String courseId) {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        // The JWT from Config authorizes the call, and the course id selects which course's
        // records come back.
        Call<CoursePerformanceData> loginCall = apiInterface.getStoreDetail(Config.getJwtToken(), courseId);
        loginCall.enqueue(new Callback<CoursePerformanceData>() {
            @Override
            public void onResponse(Call<CoursePerformanceData> call, Response<CoursePerformanceData> response) {
                Util.dismissProDialog();
                // Retrofit gives a null body for an unsuccessful HTTP status, which leads to the
                // error snackbar below.
                CoursePerformanceData coursePerformanceData = response.body();
                if (coursePerformanceData!= null) {
                    // Any status other than "success" leaves the chart as it is and shows no
                    // message.
                    if (coursePerformanceData.getStatus().equals("success")) {
                        if (coursePerformanceData.getData().size()>0) {
                            ValueLineSeries series = new ValueLineSeries();
                            series.setColor(0xFF56B7F1);
                            // Reverses the response list in place, so records are walked in the
                            // opposite order from how the server sent them. The grouping below
                            // only needs all records of one day to sit next to each other.
                            Collections.reverse(coursePerformanceData.getData());
                            // labels for the last 31 days, newest first
                            List<String> dateList = new ArrayList();
                            HashMap<String, Double> hashMap = new HashMap<String, Double>();
                            int diffDay = 0;
                            for (int i = 0; i < 31; i++) {
                                // Each step subtracts 86400 seconds from the current epoch-seconds
                                // value: i = 0 formats now and i = 30 formats thirty days earlier.
                                // The "dd MMM" labels carry no year.
                                dateList.add(Util.getDateFromMiliSec(System.currentTimeMillis() / 1000L - diffDay, "dd MMM"));
                                diffDay += 86400;
                            }
                            // sum the amounts of consecutive entries sharing the same day
                            double total = 0D;
                            // A day's total is written to the map when the next record's label
                            // differs, or at the last record, and is then reset. Example: 05 Mar
                            // records of 500 and 300, then one 06 Mar record of 200, store 5 + 3 =
                            // 8 under "05 Mar" and 2 under "06 Mar", since each amount is divided
                            // by 100.
                            for (int i = 0; i < coursePerformanceData.getData().size(); i++) {
                                String crateDateTime = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM", coursePerformanceData.getData().get(i).getCreated_at());
                                total += coursePerformanceData.getData().get(i).getAmount() /100;
                                if (i < (coursePerformanceData.getData().size() - 1)) {
                                    String nextCrateDateTime = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM", coursePerformanceData.getData().get(i + 1).getCreated_at());
                                    if (!crateDateTime.equalsIgnoreCase(nextCrateDateTime)) {
                                        // put replaces any earlier value, so a day whose records
                                        // appear in two separate runs keeps only the later run's
                                        // sum.
                                        hashMap.put(crateDateTime, total);
                                        total = 0;
                                    }
                                } else {
                                    hashMap.put(crateDateTime, total);
                                }
                            }

                            // Walks the 31 labels newest first, so the chart's first point is
                            // today. Records older than this window are summed above but never
                            // plotted.
                            for (int i = 0; i < dateList.size(); i++) {
                                if (hashMap.containsKey(dateList.get(i))) {

                                    double value = hashMap.get(dateList.get(i));
                                    series.addPoint(new ValueLinePoint(dateList.get(i), (float) value));
                                } else {
                                    // Days with no records still get a point at 0, so the x axis
                                    // always shows all 31 labels.
                                    series.addPoint(new ValueLinePoint(dateList.get(i), 0F));

                                }
                            }
                            mCubicValueLineChart.addSeries(series);
                            mCubicValueLineChart.setUseCubic(true);
                            mCubicValueLineChart.startAnimation();
                            // The container and the chart become visible only after the series is
                            // attached.
                            llLineChart.setVisibility(View.VISIBLE);
                            mCubicValueLineChart.setVisibility(View.VISIBLE);
                        }else {
                            // An empty record list hides the whole chart area.
                            llLineChart.setVisibility(View.GONE);
                            mCubicValueLineChart.setVisibility(View.GONE);
                        }

                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout,
                            getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<CoursePerformanceData> call, Throwable t) {
                // Only the cause is printed to stdout; the user sees no message.
                System.out.println(t.getCause());
                Util.dismissProDialog();
            }
        });
    }
}
