/*
 * Shows one student's attendance for the batch and date passed in the launching Intent. onCreate
 * reads the "batchId" and "date" extras. init binds the views and builds the Retrofit service, and
 * apiCallForGetAttendance then starts the request. The response callback sets the percentage label
 * and shows either a RecyclerView of entries or a no-data panel, closing the progress dialog on
 * every outcome. init must finish before the request, because the request reads the apiInterface,
 * jwtPass and view fields that init sets.
 */
package com.melderio.example.student.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.attendence.IndividualStudentAttendeceData;
import com.melderio.example.student.adapter.batch.AttendanceStudentListAdapter;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;

import java.text.DecimalFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttendanceStudentActivity extends BaseActivity {

    /**
     * Both default to "", so a missing extra sends an empty string to the request instead of null.
     */
    private String batchId = "";
    private String date = "";

    private ImageView imvBack;
    private LinearLayout llNoData;
    private String jwtPass;
    private TextView txtCount;
    private CoordinatorLayout coordinatorLayout;
    private RecyclerView attendance_list_recycler_view;
    private APIInterface apiInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_attendanc);

        batchId = getIntent().hasExtra("batchId") ? getIntent().getStringExtra("batchId") : "";
        date = getIntent().hasExtra("date") ? getIntent().getStringExtra("date") : "";

        // onCreate runs on the main thread, where Activity.runOnUiThread runs the Runnable at
        // once, so init has finished before apiCallForGetAttendance reads its fields on the next
        // line.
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
            apiInterface = APIClient.getClient().create(APIInterface.class);
            jwtPass = Config.getJwtToken();

            txtCount=(TextView)findViewById(R.id.txtCount);
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            imvBack = (ImageView) findViewById(R.id.imvBack);
            llNoData = (LinearLayout) findViewById(R.id.llNoData);
            attendance_list_recycler_view = (RecyclerView) findViewById(R.id.attendance_list_recycler_view);
            LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(Env.currentActivity);
            attendance_list_recycler_view.setLayoutManager(mLinearLayoutManager);
            attendance_list_recycler_view.setItemAnimator(new DefaultItemAnimator());

            // The activity itself is the click listener, and onClick below handles only this back
            // image.
            imvBack.setOnClickListener(this);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void apiCallForGetAttendance(){
        try {
            // With no connection, no request is sent and no dialog is shown; the message goes in a
            // snackbar on the coordinator layout bound in init.
            if (Util.hasInternet(Env.currentActivity)) {
                // The dialog opened here is closed inside getAttendanceList's callback, whether
                // the reply is a success, an error code or a failure.
                Util.showProDialog(Env.currentActivity);
                getAttendanceList(jwtPass, batchId, date);
            }else {
                Util.showErrorSnackBar(coordinatorLayout,getResources().getString(R.string.no_internet),Env.currentActivity);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imvBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
        }
    }

    /**
     * The request is enqueued asynchronously, and Retrofit on Android delivers onResponse and
     * onFailure on the main thread, so the callbacks can change views directly.
     */
    private void getAttendanceList(String jwt,String batchId, String date){
        try {
            Call<IndividualStudentAttendeceData> callGetAttendence = apiInterface.getStudentAttendance(jwt,batchId,date);
            callGetAttendence.enqueue(new Callback<IndividualStudentAttendeceData>() {
                @Override
                public void onResponse(Call<IndividualStudentAttendeceData> call, Response<IndividualStudentAttendeceData> response) {
                    Util.dismissProDialog();
                    IndividualStudentAttendeceData data = response.body();
                    // A null body, as Retrofit gives for a non-2xx HTTP status, and a body code
                    // other than 200 both fall through to the server-error toast.
                    if (data != null && data.getCode() == 200){
                        // The "##.##" pattern keeps at most two decimals and drops trailing zeros,
                        // so a total of 92.5 shows as "92.5%" and a total of 100 shows as "100%".
                        txtCount.setText(new DecimalFormat("##.##").format(data.getTotal())+"%");
                        // An empty list hides the RecyclerView and shows the no-data panel, while
                        // the percentage label above is still set.
                        if (data.getAttendance().size() > 0){
                            // Each successful response builds a new adapter over the returned
                            // list, replacing any earlier one.
                            AttendanceStudentListAdapter attendanceStudentListAdapter =
                                    new AttendanceStudentListAdapter(Env.currentActivity, data.getAttendance());
                            attendance_list_recycler_view.setAdapter(attendanceStudentListAdapter);
                            attendance_list_recycler_view.setVisibility(View.VISIBLE);
                            llNoData.setVisibility(View.GONE);
                        }else {
                            attendance_list_recycler_view.setVisibility(View.GONE);
                            llNoData.setVisibility(View.VISIBLE);
                        }
                    }else {
                        Util.dismissProDialog();
                        Toast.makeText(Env.currentActivity,getResources().getString(R.string.server_error),Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(Call<IndividualStudentAttendeceData> call, Throwable t) {
                    // Network and parse failures land here, and the list and label keep whatever
                    // they showed before.
                    Util.dismissProDialog();
                    Toast.makeText(Env.currentActivity,getResources().getString(R.string.server_error),Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
