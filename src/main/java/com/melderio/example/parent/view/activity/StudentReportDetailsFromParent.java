/*
 * Shows a report for the child currently selected in Config. It fetches that child's report
 * details from the server using the stored JWT, then fills in the profile image, the name and a
 * list of batches. onCreate reads the token and the id, binds the views in init(), and then either
 * starts the request or shows the no-data panel. A successful response is kept in
 * userStudentsDetailResponse, which setUpLayout reads. setUpLayout must therefore run only after a
 * body with code 200 has been stored.
 */
package com.melderio.example.parent.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.dao.reports.StudentBatches;
import com.melderio.example.dao.reports.StudentReportDetailResponse;
import com.melderio.example.parent.adapter.StudentBatchesAdapter;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentReportDetailsFromParent extends BaseActivity {

    private TextView studenNameInReports;
    private CircleImageView circleImageView;
    private RecyclerView recyclerView;
    private LinearLayout noDataAvailable, dataLayout;
    private APIInterface apiInterface;
    private DisplayImageOptions options;
    /**
     * Stays null until the first successful response arrives; setUpLayout dereferences it without
     * a check.
     */
    private StudentReportDetailResponse userStudentsDetailResponse;
    /**
     * Replaced by the response's batch list when that list is non-empty, and handed to
     * StudentBatchesAdapter.
     */
    private ArrayList<StudentBatches> studentBatches = new ArrayList<>();
    private String jwtPass, studentId;
    private TextView noBatchAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_report_details);
        // The token and student id are read once, at creation. A different child selected later is
        // not seen until the activity is created again.
        jwtPass = Config.getJwtToken();
        apiInterface = APIClient.getClient().create(APIInterface.class);
        studentId = Config.getCurrentStudentId();
        // init must run before the branch below, because both branches touch dataLayout and
        // noDataAvailable.
        init();

        // An empty id means no child has been chosen yet, so the screen shows the empty panel and
        // a hint instead of calling the server.
        if (!studentId.equals("")) {
            apiCallForStudentDeatilReport();
        } else {
            dataLayout.setVisibility(View.GONE);
            noDataAvailable.setVisibility(View.VISIBLE);
            Toast.makeText(this, getResources().getString(R.string.Child_not_selected_Please_select_one), Toast.LENGTH_SHORT).show();
        }
    }

    private void init() {
        // Any exception here is only printed, so a failed cast or a missing view leaves later
        // fields null.
        try {
            // Images are cached in memory and on disk and rotated according to their EXIF data;
            // setUpLayout uses these options.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();

            circleImageView = (CircleImageView) findViewById(R.id.profile_image);
            studenNameInReports = (TextView) findViewById(R.id.studenNameInReports);
            recyclerView = (RecyclerView) findViewById(R.id.batchRecyclerView);
            noDataAvailable = (LinearLayout) findViewById(R.id.noDataAvailable);
            dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
            noBatchAvailable = (TextView) findViewById(R.id.noBatchAvailable);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUpLayout() {
        // The image URL is the API base URL followed by the profile image path from the response.
        ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + userStudentsDetailResponse.getStudent().getProfileimage(), circleImageView, options);
        studenNameInReports.setText(userStudentsDetailResponse.getStudent().getName());

    }


    private void apiCallForStudentDeatilReport() {
        // Without a connection only a toast appears, and the panels keep the visibility they were
        // inflated with.
        if (Util.hasInternet(StudentReportDetailsFromParent.this)) {
            // The progress dialog shown here is dismissed in both onResponse and onFailure.
            Util.showProDialog(StudentReportDetailsFromParent.this);
            apiInterface.studentReportDetailsResponseFromPraent(jwtPass, studentId).enqueue(new Callback<StudentReportDetailResponse>() {
                @Override
                public void onResponse(Call<StudentReportDetailResponse> call, Response<StudentReportDetailResponse> response) {
                    Util.dismissProDialog();
                    StudentReportDetailResponse studentReportDetailResponse = response.body();
                    // A result counts as success only when the body is non-null and its code is
                    // 200. Retrofit gives a null body for non-2xx HTTP responses, so those also
                    // fall to the server-error branch.
                    if (studentReportDetailResponse != null && studentReportDetailResponse.getCode() == 200) {
                        userStudentsDetailResponse = studentReportDetailResponse;

                        // The batch list is shown only when it is present and non-empty; otherwise
                        // noBatchAvailable and the RecyclerView keep their layout visibility.
                        if (studentReportDetailResponse.getStudent().getBatches() != null && studentReportDetailResponse.getStudent().getBatches().size() > 0) {
                            studentBatches = studentReportDetailResponse.getStudent().getBatches();
                            recyclerView.setAdapter(new StudentBatchesAdapter(studentBatches));
                            noBatchAvailable.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                        }


                        // The data panel is shown even when the child has zero batches; only the
                        // batch section differs.
                        dataLayout.setVisibility(View.VISIBLE);
                        noDataAvailable.setVisibility(View.GONE);
                        setUpLayout();
                    } else {
                        Toast.makeText(StudentReportDetailsFromParent.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        dataLayout.setVisibility(View.GONE);
                        noDataAvailable.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<StudentReportDetailResponse> call, Throwable t) {
                    Util.dismissProDialog();
                    // On a transport failure only a toast appears, and neither panel is toggled.
                    Toast.makeText(StudentReportDetailsFromParent.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
