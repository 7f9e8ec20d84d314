/*
 * Runs the form for scheduling a new live class. The teacher and batch spinners are filled from
 * JSON cached in preferences or, when that cache is empty, from the API. A month spinner appears
 * for subscription batches, and there are date and time pickers and a free switch. The spinner
 * listeners store the chosen teacher id, batch id, payment flags and month/year in fields.
 * createNewLiveClass later checks those fields and sends them as text request parts. A socket
 * opened in init is told to refresh after a successful create, and the screen then closes with
 * result 104 for the calling screen.
 */
package com.melderio.example.teacher.views.activity.liveclass;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melderio.example.R;
import com.melderio.example.adapters.CustomSpinnerAdapter;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.FingerPrint.Teacher;
import com.melderio.example.dao.GenericData;
import com.melderio.example.dao.UserTeachersResponseData;
import com.melderio.example.teacher.dao.ClassListData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewLiveClassActivity extends BaseActivity {

    private Spinner spnBatchName, spnBatchMonth;
    private FloatingActionButton fbCreateNew;
    private LinearLayout llDate, llTime;
    private TextView txtDate, txtTime, txtBatchMonth;
    private EditText txtName;
    private CoordinatorLayout coordinatorLayout;
    private Spinner spnTeacherName;
    private Socket mSocket;
    private RelativeLayout rlFreeBatch;
    private SwitchMaterial swtFree;
    private ImageButton imbBack;
    /**
     * These start as empty strings rather than null, so the TextUtils.isEmpty checks in
     * createNewLiveClass treat an unselected teacher as missing.
     */
    private String jwtPass = "", teacherName = "", teacher_id = "", batchId = "";
    private Toolbar toolbar;
    /**
     * The batch names, batch ids and batch beans are parallel lists that share an index, so one
     * spinner position picks the matching id and bean.
     */
    private ArrayList<String> subject_list = new ArrayList<>();
    private ArrayList<String> subject_id_list = new ArrayList<>();
    private ArrayList<ClassListData.BatchesBean> batchesBeanArrayList = new ArrayList<>();
    /**
     * Set by the batch spinner from the selected batch's payment type: "sub" turns on isSubType
     * and "free" turns on isFreeType. Both then change what createNewLiveClass sends.
     */
    private boolean isSubType = false;
    private boolean isFreeType = false;
    private TextInputLayout txtInput;
    /**
     * Month number and year chosen in the month spinner. They are sent only when isSubType is on.
     */
    private String month = "";
    private String year = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_live_class);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            imbBack = findViewById(R.id.imbBack);
            txtBatchMonth = findViewById(R.id.txtBatchMonth);
            txtInput = findViewById(R.id.txtInput);
            swtFree = findViewById(R.id.swtFree);
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.new_live_class));
            spnBatchName = findViewById(R.id.spnBatchName);
            spnBatchMonth = findViewById(R.id.spnBatchMonth);
            fbCreateNew = findViewById(R.id.fbCreateNew);
            llDate = findViewById(R.id.llDate);
            llTime = findViewById(R.id.llTime);
            txtDate = findViewById(R.id.txtDate);
            txtTime = findViewById(R.id.txtTime);
            txtName = findViewById(R.id.txtName);
            spnTeacherName = findViewById(R.id.spnTeacherName);
            rlFreeBatch = findViewById(R.id.rlFreeBatch);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);

            // Read once here. The same token authenticates every API call and the socket query.
            jwtPass = Config.getJwtToken();

            // Sets the first visibility of the free switch row from the selected batch type.
            // Choosing a batch later overrides it.
            if (Config.getSelectedBatchType().equalsIgnoreCase("free")) {
                rlFreeBatch.setVisibility(View.GONE);
            } else {
                rlFreeBatch.setVisibility(View.VISIBLE);
            }
            setOnClickListener();

            // Teachers come from the "all_teacher" preference cache when it is present. Otherwise
            // they are fetched, and the fetch also fills that cache.
            if (TextUtils.isEmpty(Config.preferences.getString("all_teacher", ""))) {
                if (Util.hasInternet(Env.currentActivity)) {
                    callTeacherAPI();
                } else {
                    Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            } else {
                try {
                    // A cache that fails to parse is caught here, so the batch loading below still
                    // runs.
                    List<Teacher> userteacherData = new Gson().fromJson(Config.preferences.getString("all_teacher", ""), new TypeToken<List<Teacher>>() {
                    }.getType());
                    initClassNames(userteacherData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Batches follow the same cache-or-fetch rule, using the stored batch JSON.
            if (TextUtils.isEmpty(Config.getAllBatchTeacher())) {
                if (Util.hasInternet(Env.currentActivity)) {
                    batchList();
                } else {
                    Util.showNoInternetToast();
                }
            } else {

                try {

                    List<ClassListData.BatchesBean> batchList = new Gson().fromJson(Config.getAllBatchTeacher(),
                            new TypeToken<List<ClassListData.BatchesBean>>() {
                            }.getType());
                    setupAdapter(batchList);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The socket is opened on every init, whether the data came from the cache or not.
            initSocket();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the list into batchesBeanArrayList and adds names and ids in the same order, which
     * keeps the three lists index-aligned. It also writes the list back to the batch cache. A null
     * or empty list leaves the spinner unset.
     */
    private void setupAdapter(List<ClassListData.BatchesBean> batchList) {
        try {

            if (batchList != null && batchList.size() > 0) {
                batchesBeanArrayList.clear();
                batchesBeanArrayList.addAll(batchList);
                Config.setAllBatchTeacher(new Gson().toJson(batchesBeanArrayList));
                for (ClassListData.BatchesBean s : batchList) {
                    subject_list.add(s.getName());
                    subject_id_list.add(s.get_id());
                }
                if (subject_list.size() > 0) {
                    initBatchNames(subject_list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress dialog before the request. Both callbacks in getTeacherList dismiss it.
     */
    private void callTeacherAPI() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                getTeacherList(jwtPass);
            } else {
                Util.showToast(getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setOnClickListener() {
        try {
            imbBack.setOnClickListener(this);
            fbCreateNew.setOnClickListener(this);
            llDate.setOnClickListener(this);
            llTime.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSocket() {
        try {
            IO.Options options = new IO.Options();
            // forceNew gives this screen its own connection, the JWT goes in the query string, and
            // only the websocket transport is used.
            options.forceNew = true;
            options.query = "token=" + jwtPass;
            options.transports = new String[]{"websocket"};
            mSocket = IO.socket(APIClient.getBaseUrl(), options);
            // These listeners only log changes of state; no other code waits on them.
            mSocket.on("connect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "Connected Now");
                }
            }).on("disconnect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "DisConnected Now");
                }
            }).on("connect_error", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "EVENT_CONNECT_ERROR Now");
                }
            }).on("reconnecting", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "EVENT_RECONNECTING Now");
                }
            }).on("connect_timeout", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "EVENT_CONNECT_TIMEOUT Now");
                }
            });


            mSocket.connect();

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private void refresh(){
        try{

            // The refresh event is emitted only while the socket is connected. If the socket is
            // down or was never created, nothing is sent and the exception is printed.
            if(mSocket.connected()){
                mSocket.emit("refresh");
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Offline, the form is not checked at all; only the no-internet toast shows.
            case R.id.fbCreateNew:
                if (Util.hasInternet(Env.currentActivity)) {
                    createNewLiveClass();
                } else {
                    Util.showToast(getResources().getString(R.string.no_internet));
                }

                break;

            case R.id.llDate:
                Util.showDatePicker(txtDate);
                break;

            case R.id.llTime:
                Util.showTimePicker(txtTime);
                break;
            // The toolbar back button finishes without calling setResult, so the caller gets the
            // default cancelled result, unlike onBackPressed.
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mSocket stays null if creating the socket threw, hence the check. off() removes every
        // listener after the disconnect.
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket.off();
        }
    }

    /**
     * Checks the name, then the teacher, then the date and time, then month/year, and shows the
     * first failure in a snackbar. The date is converted before these checks, so the conversion
     * runs even on an incomplete form.
     */
    private void createNewLiveClass() {
        try {
            String strName = txtName.getText().toString().trim();

            String strDate = txtDate.getText().toString().trim();
            String strTime = txtTime.getText().toString().trim();
            // Joins the picked date and time into the "dd/MM/yyyy HH:mm" pattern. It then
            // reformats them as a UTC ISO-8601 string with milliseconds and a trailing Z.
            String stringDate = Util.changeDateFormatUTC("dd/MM/yyyy HH:mm", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", strDate + " " + strTime);
            if (TextUtils.isEmpty(strName)) {
                // Puts the cursor at the start of the empty name field while the snackbar explains
                // the error.
                txtName.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_class_name), Env.currentActivity);
            } else if (TextUtils.isEmpty(teacher_id)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_teacher_id), Env.currentActivity);
            } else if (TextUtils.isEmpty(strDate) || TextUtils.isEmpty(strTime)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_select_start_date_time), Env.currentActivity);
            } else if (isSubType && TextUtils.isEmpty(month) && TextUtils.isEmpty(year)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_select_month_year), Env.currentActivity);
            } else {
                Util.showProDialog(Env.currentActivity);
                RequestBody name = RequestBody.create(MediaType.parse("text/plain"), strName);
                RequestBody datetime = RequestBody.create(MediaType.parse("text/plain"), stringDate);
                RequestBody teacherid = RequestBody.create(MediaType.parse("text/plain"), teacher_id);
                RequestBody batchidd = RequestBody.create(MediaType.parse("text/plain"), batchId);
                // For a free batch the flag is the text "free". Otherwise it is the switch state,
                // as "true" or "false".
                RequestBody isfree = null;
                if (isFreeType) {
                    isfree = RequestBody.create(MediaType.parse("text/plain"), "free");
                } else {
                    isfree = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(swtFree.isChecked()));
                }
                // A text part holding a single space fills the argument slot between the teacher
                // id and the batch id in both endpoint calls.
                RequestBody spacedata = RequestBody.create(MediaType.parse("text/plain"), " ");
                APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
                Call<GenericData> call = null;

                // Subscription batches use the endpoint that also takes the month and year parts.
                // Every other batch uses the shorter call.
                if (isSubType) {
                    RequestBody monthData = RequestBody.create(MediaType.parse("text/plain"), month);
                    RequestBody yearData = RequestBody.create(MediaType.parse("text/plain"), year);
                    call = apiInterface.createNewLiveClassSub(jwtPass, name, datetime, teacherid, spacedata, batchidd, isfree, monthData, yearData);
                } else {
                    call = apiInterface.createNewLiveClass(jwtPass, name, datetime, teacherid, spacedata, batchidd, isfree);
                }

                call.enqueue(new Callback<GenericData>() {
                    @Override
                    public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                        Util.dismissProDialog();
                        // A non-2xx reply or an empty body shows a server error. A 2xx reply other
                        // than 200 with a body shows nothing and leaves the form open.
                        if (response.isSuccessful() && response.body() != null) {
                            GenericData loginData = response.body();

                            if (response.code() == 200) {
                                refresh();
                                Util.showSuccessSnackBar(coordinatorLayout, loginData.getStatus(), Env.currentActivity);
                                // The 500 ms delay lets the success snackbar appear before the
                                // screen closes. Result 104 makes the list screen select its first
                                // tab.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setResult(104);
                                        finish();
                                        Util.endAct(Env.currentActivity);
                                    }
                                }, 500);
                            }
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                        }
                    }

                    @Override
                    public void onFailure(Call<GenericData> call, Throwable t) {
                        // A network failure only logs and dismisses the dialog; no message is
                        // shown to the user.
                        Log.e("fail", t.toString());
                        Util.dismissProDialog();
                    }
                });
            }
        } catch (Exception e) {
            // The dialog is dismissed here too, because it may already be showing when the
            // exception is thrown.
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    private void getTeacherList(String jwtPass) {
        try {
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            // The dialog shown by callTeacherAPI is dismissed first in both callbacks, whatever
            // the reply holds.
            apiInterface.userTeachersResponse(jwtPass).enqueue(new Callback<UserTeachersResponseData>() {
                @Override
                public void onResponse(Call<UserTeachersResponseData> call, Response<UserTeachersResponseData> response) {
                    Util.dismissProDialog();
                    UserTeachersResponseData userteacherData = response.body();
                    if (userteacherData != null) {
                        List<Teacher> profiles = userteacherData.getTeachers();
                        // Only a non-empty list is cached and shown. An empty list leaves both the
                        // cache and the spinner unchanged.
                        if (profiles.size() > 0) {
                            String data = new Gson().toJson(profiles);
                            Config.editor.putString("all_teacher", data);
                            // commit writes the cache synchronously, before the spinner is filled.
                            Config.editor.commit();
                            initClassNames(profiles);
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserTeachersResponseData> call, Throwable t) {
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Spinner labels keep the order of userteacherData, so the selected position indexes straight
     * back into it for the teacher id.
     */
    private void initClassNames(List<Teacher> userteacherData) {
        try {
            List<String> teachers = new ArrayList<>();
            for (Teacher data : userteacherData) {
                teachers.add(data.getName());
            }
            CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(Env.currentActivity, teachers);
            spnTeacherName.setAdapter(customSpinnerAdapter);
            spnTeacherName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                    // show the selected item in black
                    TextView textView = (TextView) parent.getChildAt(0);
                    // The first child can be null before the spinner has laid out, hence the
                    // check.
                    if (textView != null) {
                        textView.setTextColor(Color.BLACK);
                    }
                    teacherName = spnTeacherName.getSelectedItem().toString();
                    // A Spinner also reports its first selection, so the first teacher's id is
                    // normally set with no user action.
                    teacher_id = userteacherData.get(position).getId();

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBatchNames(ArrayList<String> subject_list) {
        try {
            CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(Env.currentActivity, subject_list);
            spnBatchName.setAdapter(customSpinnerAdapter);
            spnBatchName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                    // show the selected item in black
                    TextView textView = (TextView) parent.getChildAt(0);
                    if (textView != null) {
                        textView.setTextColor(Color.BLACK);
                    }

                    // The position indexes the id list and the bean list, which were built in the
                    // same loop. The flags below change only when the bean's id matches the stored
                    // id.
                    batchId = subject_id_list.get(position);
                    ClassListData.BatchesBean data = batchesBeanArrayList.get(position);
                    if (data.get_id().equalsIgnoreCase(batchId)) {
                        // Payment type "sub" shows the month picker and loads that batch's monthly
                        // entries. A missing or different type hides the picker and turns
                        // isSubType off.
                        if (data.getPayments() != null && data.getPayments().getType() != null && data.getPayments().getType().equalsIgnoreCase("sub")) {
                            txtBatchMonth.setVisibility(View.VISIBLE);
                            txtInput.setVisibility(View.VISIBLE);
                            isSubType = true;
                            initBatchMonthNames(data.getPayments().getMonthly());
                        } else {
                            txtBatchMonth.setVisibility(View.GONE);
                            txtInput.setVisibility(View.GONE);
                            isSubType = false;
                        }
                        // Type "free" hides the free switch, because the flag is then sent as the
                        // text "free". Any other type shows the switch again.
                        if (data.getPayments() != null && data.getPayments().getType() != null && data.getPayments().getType().equalsIgnoreCase("free")) {
                            isFreeType = true;
                            rlFreeBatch.setVisibility(View.GONE);
                        } else {
                            isFreeType = false;
                            rlFreeBatch.setVisibility(View.VISIBLE);
                        }
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBatchMonthNames(List<ClassListData.BatchesBean.PaymentsBean.MonthlyBean> monthlyBeans) {
        try {
            List<String> names = new ArrayList<>();
            for (ClassListData.BatchesBean.PaymentsBean.MonthlyBean data : monthlyBeans) {
                // Each label is the text from Util.getMonthYear for the month, then a space, then
                // the year. The listener below splits on that space.
                names.add(Util.getMonthYear(data.getMonth()) + " " + data.getYear());
            }
            CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(Env.currentActivity, names);
            spnBatchMonth.setAdapter(customSpinnerAdapter);
            spnBatchMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                    // show the selected item in black
                    TextView textView = (TextView) parent.getChildAt(0);
                    if (textView != null) {
                        textView.setTextColor(Color.BLACK);
                    }

                    String dataDate = names.get(position);
                    // The label's first word goes back through Util.getMonthNumber to become the
                    // month number, and its second word is the year. This relies on the month text
                    // having no space in it.
                    String[] data = dataDate.split(" ");
                    month = String.valueOf(Util.getMonthNumber(data[0]));
                    year = data[1];

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Result 504 matches no case in LiveClassTeacherActivity.onActivityResult, so the list
        // screen is left as it is.
        setResult(504);
        super.onBackPressed();
    }

    /**
     * Fetches batches for the stored token and fills the same three lists and cache as
     * setupAdapter. A missing or empty batch list shows the add-a-batch prompt instead.
     */
    private void batchList() {
        APIClient.getClient().create(APIInterface.class).getClassList(Config.getJwtToken()).enqueue(new Callback<ClassListData>() {
            @Override
            public void onResponse(Call<ClassListData> call, Response<ClassListData> response) {
                Util.dismissProDialog();
                ClassListData classListData = response.body();
                if (classListData != null && classListData.getBatches() != null && classListData.getBatches().size() > 0) {
                    batchesBeanArrayList.clear();
                    batchesBeanArrayList.addAll(classListData.getBatches());
                    Config.setAllBatchTeacher(new Gson().toJson(batchesBeanArrayList));
                    for (ClassListData.BatchesBean s : classListData.getBatches()) {
                        subject_list.add(s.getName());
                        subject_id_list.add(s.get_id());
                    }
                    if (subject_list.size() > 0) {
                        initBatchNames(subject_list);
                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_add_a_batch_first), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<ClassListData> call, Throwable t) {
                // After a failure the server error snackbar shows and the batch spinner stays
                // empty.
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                Util.dismissProDialog();
            }
        });
    }
}
