/*
 * Drives a screen for editing or deleting one live class, passed in through the intent as either a
 * scheduled or a streamed item. Startup binds the views, opens a Socket.IO connection, and fills
 * the teacher and batch spinners from preference caches or, when a cache is empty, from Retrofit
 * calls; once batches arrive, the item's name, time, teacher, batch and free flag are copied into
 * the form. Spinner listeners write shared fields (teacher_id, batchId, isSubType, isFreeType,
 * month, year) that the save reads when it builds its multipart text parts. A successful edit
 * emits "refresh" on the socket, and a successful edit or delete sets result 104 and closes after
 * 500 ms; the back key sets result 504.
 */
package com.melderio.example.teacher.views.activity.liveclass;

import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melderio.example.R;
import com.melderio.example.adapters.CustomSpinnerAdapter;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.dao.UserTeachersResponseData;
import com.melderio.example.teacher.dao.ClassListData;
import com.melderio.example.teacher.dao.LiveClassData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.engineio.client.transports.WebSocket;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditLiveClassActivity extends BaseActivity {

    /**
     * Created in initSocket, used only by refresh to emit, and disconnected in onDestroy; it stays
     * null if the base URL cannot be parsed.
     */
    private Socket mSocket;
    /**
     * Read from Config in init, then used both as the socket's token query value and as the first
     * argument of the edit and teacher-list calls.
     */
    private String jwtPass = "";
    private String teacherName = "";
    /**
     * Written only by the teacher spinner listener; while empty, the save stops with a snackbar.
     */
    private String teacher_id = "";
    /**
     * Written by the batch spinner listener and sent as batch_id; it stays empty until the batch
     * spinner reports a selection.
     */
    private String batchId = "";
    private ImageButton imbBack, mbDelete;
    private TextInputLayout txtInput;
    private EditText txtName;
    private TextView txtBatchMonth, txtDate, txtTime;
    private FloatingActionButton fbCreateNew;
    private LinearLayout llDate, llTime;
    private Spinner spnTeacherName, spnBatchName, spnBatchMonth;
    private Toolbar toolbar;
    private SwitchMaterial swtFree;
    /**
     * The item being edited. Every branch that needs an item uses scheduledBean when it is
     * non-null and otherwise falls back to streamedBean.
     */
    private LiveClassData.ScheduledBean scheduledBean = null;
    private LiveClassData.streamedBean streamedBean = null;

    private CoordinatorLayout coordinatorLayout;
    private ArrayList<com.melderio.example.dao.FingerPrint.Teacher> userteacherData = new ArrayList<>();
    /**
     * Teacher ids in the same order as the teacher spinner's labels, so a spinner position is also
     * an index here.
     */
    private ArrayList<String> teacherID = new ArrayList<>();

    /**
     * subject_list holds batch names and subject_id_list holds batch ids, both filled in one loop,
     * so position i of the batch spinner indexes both, as well as batchesBeanArrayList.
     */
    private ArrayList<String> subject_list = new ArrayList<>();
    private ArrayList<String> subject_id_list = new ArrayList<>();
    private ArrayList<ClassListData.BatchesBean> batchesBeanArrayList = new ArrayList<>();
    private RelativeLayout rlFreeBatch;
    /**
     * Set from the selected batch's payment type: "sub" turns on isSubType, which requires month
     * and year and switches to the subscription edit call; "free" turns on isFreeType, which hides
     * the switch row and sends "free".
     */
    private boolean isSubType = false, isFreeType = false;
    /**
     * Filled by the month spinner as a month number string and a year string; both start empty.
     */
    private String month = "", year = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_live_class);
        scheduledBean = getIntent().hasExtra("scheduledBean") ? (LiveClassData.ScheduledBean) getIntent().getSerializableExtra("scheduledBean") : null;
        streamedBean = getIntent().hasExtra("streamedBean") ? (LiveClassData.streamedBean) getIntent().getSerializableExtra("streamedBean") : null;

        // Called on the main thread, runOnUiThread runs the action at once, so init has bound
        // every view before rlFreeBatch and the click listeners are touched below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });

        // Initial visibility of the free switch row comes from the globally selected batch type;
        // selecting a batch later overrides it from that batch's own payment type.
        if (Config.getSelectedBatchType().equalsIgnoreCase("free")) {
            rlFreeBatch.setVisibility(View.GONE);
        } else {
            rlFreeBatch.setVisibility(View.VISIBLE);
        }

        setOnClickListener();

        // The teacher list comes from the "all_teacher" preference cache when present; otherwise
        // it is fetched, and getTeacherList writes that cache for later launches.
        if (TextUtils.isEmpty(Config.preferences.getString("all_teacher", ""))) {
            if (Util.hasInternet(Env.currentActivity)) {
                callTeacherAPI();
            } else {
                Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else {
            // A cached JSON string that fails to parse is only printed, which leaves the teacher
            // spinner empty with no network fallback.
            try {
                Gson gson = new Gson();
                String json = Config.preferences.getString("all_teacher", "");
                Type type = new TypeToken<List<com.melderio.example.dao.FingerPrint.Teacher>>() {
                }.getType();
                List<com.melderio.example.dao.FingerPrint.Teacher> teachers = gson.fromJson(json, type);
                initClassNames(teachers);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Batches follow the same pattern with their own cache in Config: cached JSON goes
        // straight to setupAdapter, while an empty cache triggers batchList, which does the same
        // work when the response arrives.
        if (TextUtils.isEmpty(Config.getAllBatchTeacher())) {
            if (Util.hasInternet(Env.currentActivity)) {
                batchList();
            } else {
                Util.showNoInternetToast();
            }
        } else {
            try {
                Gson gson = new Gson();
                String json = Config.getAllBatchTeacher();
                Type type = new TypeToken<List<ClassListData.BatchesBean>>() {
                }.getType();
                List<ClassListData.BatchesBean> teachers = gson.fromJson(json, type);
                setupAdapter(teachers);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors the success branch of batchList for cached data: stores the batches, writes them
     * back to the cache, builds the name and id lists, binds the batch spinner and then fills the
     * form. An empty or null list leaves everything untouched.
     */
    private void setupAdapter(List<ClassListData.BatchesBean> teachers) {
        try {
            if (teachers != null && teachers.size() > 0) {
                batchesBeanArrayList.clear();
                batchesBeanArrayList.addAll(teachers);
                Config.setAllBatchTeacher(new Gson().toJson(batchesBeanArrayList));

                for (ClassListData.BatchesBean batch : teachers) {
                    subject_list.add(batch.getName());
                    subject_id_list.add(batch.get_id());
                }
                if (subject_list.size() > 0) {
                    initBatchNames(subject_list);
                }

                // The form is filled only after the batch spinner has an adapter, since
                // setDataOnUI selects a batch position on it.
                if (scheduledBean != null) {
                    setDataOnUI(scheduledBean);
                } else {
                    setDataOnUI(streamedBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A streamed item only sets the name; the date, time, teacher, batch and free switch keep
     * whatever the spinners and views already hold.
     */
    private void setDataOnUI(LiveClassData.streamedBean streamedBean) {
        try {
            txtName.setText(streamedBean.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the scheduled item into the form. Any exception, such as a missing time or teacher
     * object, is printed and stops the remaining fields from being set.
     */
    private void setDataOnUI(LiveClassData.ScheduledBean scheduledBean) {
        try {
            txtName.setText(scheduledBean.getName());
            String inputPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
            String outputPattern = "dd/MM/yyyy HH:mm";
            // The server time is UTC with milliseconds. It is turned into local "dd/MM/yyyy HH:mm",
            // which gives two space-separated tokens: date and 24-hour time, as the time picker
            // writes it and the save parses it.
            String time = Util.changeDateFormatLocal(inputPattern, outputPattern, scheduledBean.getTime().getScheduled_time());

            // Only a value containing a space is split, so split[0] is the date token and split[1]
            // the time token; an empty conversion result leaves both views unchanged.
            if (!TextUtils.isEmpty(time) && time.contains(" ")) {
                String[] split = time.split("\\s+");
                txtDate.setText(split[0]);
                txtTime.setText(split[1]);
            }

            // teacherID may still be empty here if the teacher request has not returned; then
            // indexOf gives -1, nothing is selected, and initClassNames selects the teacher once
            // the list arrives.
            int index = teacherID.indexOf(scheduledBean.getTeacher_id().get_id());
            if (index >= 0) {
                spnTeacherName.setSelection(index, true);
            }

            // Selecting the batch fires the batch spinner listener, which sets batchId and the sub
            // and free flags from that batch's payments.
            if (!TextUtils.isEmpty(scheduledBean.getBatch_id())) {
                int batchIndex = subject_id_list.indexOf(scheduledBean.getBatch_id());
                spnBatchName.setSelection(batchIndex, true);
            }

            swtFree.setChecked(scheduledBean.isFree());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view and starts the socket. It has to complete before setOnClickListener and any
     * spinner or snackbar code, because those fields are null until assigned here.
     */
    private void init() {
        try {
            imbBack = findViewById(R.id.imbBack);
            txtBatchMonth = findViewById(R.id.txtBatchMonth);
            txtInput = findViewById(R.id.txtInput);
            toolbar = findViewById(R.id.toolbar);
            swtFree = findViewById(R.id.swtFree);
            spnBatchMonth = findViewById(R.id.spnBatchMonth);
            toolbar.setTitle(getResources().getString(R.string.Edit_live_class));
            spnBatchName = findViewById(R.id.spnBatchName);
            mbDelete = findViewById(R.id.mbDelete);
            rlFreeBatch = findViewById(R.id.rlFreeBatch);
            fbCreateNew = findViewById(R.id.fbCreateNew);
            txtName = findViewById(R.id.txtName);
            llDate = findViewById(R.id.llDate);
            llTime = findViewById(R.id.llTime);
            txtDate = findViewById(R.id.txtDate);
            txtTime = findViewById(R.id.txtTime);
            spnTeacherName = findViewById(R.id.spnTeacherName);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            jwtPass = Config.getJwtToken();
            initSocket();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes these five views to this activity's onClick.
     */
    private void setOnClickListener() {
        try {
            imbBack.setOnClickListener(this);
            fbCreateNew.setOnClickListener(this);
            llDate.setOnClickListener(this);
            llTime.setOnClickListener(this);
            mbDelete.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; the spinners and switch are not routed here.
        switch (view.getId()) {
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.llDate:
                // The pickers write straight into txtDate and txtTime, which editNewLiveClass
                // reads back and parses as "dd/MM/yyyy" and "HH:mm".
                Util.showDatePicker(txtDate);
                break;
            case R.id.llTime:
                Util.showTimePicker(txtTime);
                break;
            case R.id.fbCreateNew:
                // The save runs only with a connection; otherwise a toast is shown and nothing is
                // sent.
                if (Util.hasInternet(Env.currentActivity)) {
                    editNewLiveClass();
                } else {
                    Util.showToast(getResources().getString(R.string.no_internet));
                }
                break;

            case R.id.mbDelete:
                // Shared by both dialog buttons: Yes dismisses and deletes, No only dismisses.
                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:

                                dialog.dismiss();
                                // Deletes by the scheduled item's id when present, otherwise by
                                // the streamed item's id.
                                if (scheduledBean != null) {
                                    deleteLiveClass(scheduledBean.get_id());
                                } else {
                                    deleteLiveClass(streamedBean.get_id());
                                }
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(Env.currentActivity);
                builder.setTitle(getResources().getString(R.string.Delete_Live_Class));
                builder.setMessage(getResources().getString(R.string.Are_you_sure)).setPositiveButton(getResources().getString(R.string.Yes), dialogListener)
                        .setNegativeButton(getResources().getString(R.string.No), dialogListener).show();
                break;
        }
    }

    private void initSocket() {
        try {
            // forceNew gives this screen its own connection rather than sharing one, the JWT
            // travels as the "token" query parameter, and transports is limited to WebSocket, so
            // no polling connection is attempted.
            IO.Options opts = new IO.Options();
            opts.forceNew = true;
            opts.query = "token=" + jwtPass;
            opts.transports = new String[]{WebSocket.NAME};
            mSocket = IO.socket(APIClient.getBaseUrl(), opts);
            // These handlers only log state changes; no screen state depends on the connection
            // events.
            mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "Connected Now");
                }
            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "DisConnected Now");
                }
            }).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "EVENT_CONNECT_ERROR Now");
                }
            }).on(Socket.EVENT_RECONNECTING, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "EVENT_RECONNECTING Now");
                }
            }).on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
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

    /**
     * Emits "refresh" only while connected; if the socket is down or null, nothing is sent and the
     * edit still completes.
     */
    private void refresh() {
        try {
            if (mSocket.connected()) {
                mSocket.emit("refresh");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * disconnect closes the connection and off() with no arguments removes every listener
     * registered in initSocket.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket.off();
        }
    }

    @Override
    public void onBackPressed() {
        // Result 504 marks a back-key exit, distinct from the 104 set after an edit or delete.
        setResult(504);
        super.onBackPressed();
    }

    /**
     * Validates in a fixed order (name, teacher, date and time, then month and year for
     * subscription batches), shows the first failure in a snackbar, and otherwise sends every
     * field as a text/plain part. The item's id goes as video_id, so the server edits that
     * existing class.
     */
    private void editNewLiveClass() {
        try {
            String liveClassName = txtName.getText().toString().trim();
            String enterDate = txtDate.getText().toString().trim();
            String enterTime = txtTime.getText().toString().trim();
            // The date string is converted before validation; when the date or time is empty, the
            // converted value is never used because validation stops first.
            String date = Util.changeDateFormatUTC("dd/MM/yyyy HH:mm", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", enterDate + " " + enterTime);
            if (TextUtils.isEmpty(liveClassName)) {
                txtName.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_class_name), Env.currentActivity);
            } else {
                if (TextUtils.isEmpty(teacher_id)) {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_teacher_id), Env.currentActivity);
                } else {
                    // Rejected when either the date or the time is empty.
                    if (TextUtils.isEmpty(enterDate) || TextUtils.isEmpty(enterTime)) {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_select_start_date_time), Env.currentActivity);
                    } else {
                        // For subscription batches the save stops only when month and year are
                        // both empty; a month spinner selection always fills both together.
                        if (isSubType && TextUtils.isEmpty(month) && TextUtils.isEmpty(year)) {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_select_month_year), Env.currentActivity);
                            return;
                        }
                        // The progress dialog shown here is dismissed in both callbacks and in the
                        // catch block, so every exit path closes it.
                        Util.showProDialog(Env.currentActivity);
                        RequestBody class_name = RequestBody.create(MediaType.parse("text/plain"), liveClassName);
                        RequestBody scheduled_time = RequestBody.create(MediaType.parse("text/plain"), date);
                        RequestBody teacherId = RequestBody.create(MediaType.parse("text/plain"), teacher_id);
                        RequestBody videoDesc = RequestBody.create(MediaType.parse("text/plain"), " ");
                        RequestBody batch_id = RequestBody.create(MediaType.parse("text/plain"), batchId);
                        RequestBody rbFree;
                        // A free batch always sends "free"; any other batch sends the switch state
                        // as "true" or "false".
                        if (isFreeType) {
                            rbFree = RequestBody.create(MediaType.parse("text/plain"), "free");
                        } else {
                            rbFree = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(swtFree.isChecked()));
                        }

                        RequestBody video_id = RequestBody.create(MediaType.parse("text/plain"), scheduledBean != null ? scheduledBean.get_id() : streamedBean.get_id());

                        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
                        Call<GenericData> call;
                        // Subscription batches go to editLiveClassSub with year and month as extra
                        // parts; every other batch goes to editLiveClass.
                        if (isSubType) {
                            RequestBody sub_month = RequestBody.create(MediaType.parse("text/plain"), month);
                            RequestBody sub_year = RequestBody.create(MediaType.parse("text/plain"), year);

                            call = apiInterface.editLiveClassSub(jwtPass, class_name, scheduled_time, teacherId, videoDesc, video_id, batch_id, rbFree, sub_year, sub_month);
                        } else {
                            call = apiInterface.editLiveClass(jwtPass, class_name, scheduled_time, teacherId, videoDesc, video_id, batch_id, rbFree);
                        }

                        call.enqueue(new Callback<GenericData>() {
                            @Override
                            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                                Util.dismissProDialog();
                                // Only a successful response with a body and status 200 counts as
                                // success; anything else just closes the dialog and leaves the
                                // screen open without a message.
                                if (response.isSuccessful() && response.body() != null) {
                                    if (response.code() == 200) {
                                        refresh();
                                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Edit_Successfully), Env.currentActivity);
                                        // The 500 ms delay lets the success snackbar appear before
                                        // the activity finishes with result 104.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                setResult(104);
                                                finish();
                                                Util.endAct(Env.currentActivity);
                                            }
                                        }, 500);
                                    }
                                }

                            }

                            @Override
                            public void onFailure(Call<GenericData> call, Throwable t) {
                                Log.e("fail", t.toString());
                                Util.dismissProDialog();
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress dialog before the request; getTeacherList's callbacks dismiss it.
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

    /**
     * Fetches the teacher list. A non-empty list is cached under "all_teacher" and then bound to
     * the spinner; an empty list or a null body leaves both the cache and the spinner untouched,
     * so the next launch asks again.
     */
    private void getTeacherList(String token) {
        try {
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            apiInterface.userTeachersResponse(token).enqueue(new Callback<UserTeachersResponseData>() {
                @Override
                public void onResponse(Call<UserTeachersResponseData> call, Response<UserTeachersResponseData> response) {
                    Util.dismissProDialog();
                    UserTeachersResponseData userTeachersResponseData = response.body();

                    if (userTeachersResponseData != null) {
                        userteacherData = userTeachersResponseData.getTeachers();
                        if (userteacherData.size() > 0) {
                            String jsonTeacher = new Gson().toJson(userteacherData);
                            Config.editor.putString("all_teacher", jsonTeacher);
                            Config.editor.commit();

                            initClassNames(userteacherData);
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
     * Builds the label list and teacherID in one loop, binds them to the teacher spinner, and
     * preselects the scheduled item's teacher. It runs from either the cache path or the network
     * callback.
     */
    private void initClassNames(List<com.melderio.example.dao.FingerPrint.Teacher> teacher_data) {
        try {
            teacherID.clear();
            List<String> classesname = new ArrayList<>();
            // Both lists are filled in the same pass, so label position i, teacherID index i and
            // teacher_data index i refer to the same teacher.
            for (com.melderio.example.dao.FingerPrint.Teacher classData : teacher_data) {
                classesname.add(classData.getName());
                teacherID.add(classData.getId());
            }

            CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(Env.currentActivity, classesname);
            spnTeacherName.setAdapter(customSpinnerAdapter);
            // A spinner reports its initial position to this listener, so teacher_id holds the
            // first teacher's id even if the user never touches the spinner.
            spnTeacherName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                    // Colours the visible selected label black on each selection.
                    TextView tv = (TextView) parent.getChildAt(0);
                    if (tv != null) {
                        tv.setTextColor(Color.BLACK);
                    }
                    teacherName = spnTeacherName.getSelectedItem().toString();
                    // The position maps straight into the list passed in; for example, position 2
                    // gives the third teacher's id.
                    teacher_id = teacher_data.get(i).getId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Preselects without animation. Together with setDataOnUI this covers either load
            // order: whichever of the teacher and batch data arrives last, the teacher still gets
            // selected.
            if (scheduledBean != null && scheduledBean.getTeacher_id() != null) {
                int index = teacherID.indexOf(scheduledBean.getTeacher_id().get_id());
                if (index >= 0) {
                    spnTeacherName.setSelection(index, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the class by id. The progress dialog is closed on success, on an unsuccessful
     * response (with a server-error snackbar) and on transport failure.
     */
    private void deleteLiveClass(String id) {
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            APIInterface userApi = APIClient.getClient().create(APIInterface.class);
            userApi.deleteLiveClass(Config.getJwtToken(), id).enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    if (response.isSuccessful()) {
                        GenericData body = response.body();
                        // Success is judged by the code inside the body, not the HTTP code; any
                        // other body code closes the dialog and keeps the screen open.
                        if (body.getCode() == 200) {
                            Util.showSuccessSnackBar(coordinatorLayout, body.getStatus(), Env.currentActivity);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setResult(104);
                                    finish();
                                    Util.endAct(Env.currentActivity);
                                }
                            }, 500);
                        }
                        Util.dismissProDialog();
                    } else {
                        Util.dismissProDialog();
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    Log.e("FILE", "error");
                    Util.dismissProDialog();
                }
            });
        } else {
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
        }
    }

    /**
     * Fetches batches for the teacher, caches them, fills the batch lists and spinner, then copies
     * the item into the form. An empty or missing list shows a snackbar asking to add a batch
     * first.
     */
    private void batchList() {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<ClassListData> call = apiInterface.getClassList(Config.getJwtToken());

        call.enqueue(new Callback<ClassListData>() {
            @Override
            public void onResponse(Call<ClassListData> call, Response<ClassListData> response) {
                Util.dismissProDialog();

                ClassListData subjectData = response.body();
                if (subjectData != null && subjectData.getBatches() != null && subjectData.getBatches().size() > 0) {
                    batchesBeanArrayList.clear();
                    batchesBeanArrayList.addAll(subjectData.getBatches());
                    Config.setAllBatchTeacher(new Gson().toJson(batchesBeanArrayList));

                    for (ClassListData.BatchesBean batchesBean : subjectData.getBatches()) {
                        subject_list.add(batchesBean.getName());
                        subject_id_list.add(batchesBean.get_id());
                    }

                    if (subject_list.size() > 0) {
                        initBatchNames(subject_list);
                    }

                    if (scheduledBean != null) {
                        setDataOnUI(scheduledBean);
                    } else {
                        setDataOnUI(streamedBean);
                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_add_a_batch_first), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<ClassListData> call, Throwable t) {
                // A transport failure shows a server-error snackbar and leaves the batch spinner
                // without an adapter.
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                Util.dismissProDialog();
            }
        });
    }

    /**
     * Binds batch names to the batch spinner. Its listener keeps batchId and the payment flags in
     * step with the selection, including the initial position the spinner reports.
     */
    private void initBatchNames(ArrayList<String> classes) {
        try {
            CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(Env.currentActivity, classes);
            spnBatchName.setAdapter(customSpinnerAdapter);
            spnBatchName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                    TextView tv = (TextView) parent.getChildAt(0);
                    if (tv != null) {
                        tv.setTextColor(Color.BLACK);
                    }
                    // Position i indexes subject_id_list and batchesBeanArrayList together; for
                    // example, position 1 takes the second batch's id and the second batch's
                    // payment data.
                    batchId = subject_id_list.get(i);

                    ClassListData.BatchesBean batchesBean = batchesBeanArrayList.get(i);

                    // Payment flags change only when the batch at position i has the id just read
                    // from subject_id_list; otherwise the previous flags stay.
                    if (batchesBean.get_id().equalsIgnoreCase(batchId)) {
                        // Only a "sub" payment type shows the month field and fills the month
                        // spinner from that batch's monthly entries.
                        if (batchesBean.getPayments() != null && batchesBean.getPayments().getType() != null && batchesBean.getPayments().getType().equalsIgnoreCase("sub")) {
                            txtBatchMonth.setVisibility(View.VISIBLE);
                            txtInput.setVisibility(View.VISIBLE);
                            isSubType = true;
                            initBatchMonthNames(batchesBean.getPayments().getMonthly());
                        } else {
                            txtBatchMonth.setVisibility(View.GONE);
                            txtInput.setVisibility(View.GONE);
                            isSubType = false;
                        }

                        // Only a "free" payment type hides the free switch row; any other or
                        // missing type shows it and sends the switch state.
                        if (batchesBean.getPayments() != null && batchesBean.getPayments().getType() != null && batchesBean.getPayments().getType().equalsIgnoreCase("free")) {
                            isFreeType = true;
                            rlFreeBatch.setVisibility(View.GONE);
                        } else {
                            isFreeType = false;
                            rlFreeBatch.setVisibility(View.VISIBLE);
                        }
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a batch's monthly entries into labels made of the month name from Util.getMonthYear
     * and the year, and binds them to the month spinner. Its listener converts the chosen label
     * back into the month and year fields that the subscription save sends.
     */
    private void initBatchMonthNames(List<ClassListData.BatchesBean.PaymentsBean.MonthlyBean> monthlyArrayList) {
        try {
            List<String> classesBatchMonthname = new ArrayList<>();
            for (ClassListData.BatchesBean.PaymentsBean.MonthlyBean monthlyBean : monthlyArrayList) {
                classesBatchMonthname.add(Util.getMonthYear(monthlyBean.getMonth()) + " " + monthlyBean.getYear());
            }

            CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(Env.currentActivity, classesBatchMonthname);
            spnBatchMonth.setAdapter(customSpinnerAdapter);
            spnBatchMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                    TextView tv = (TextView) parent.getChildAt(0);
                    if (tv != null) {
                        tv.setTextColor(Color.BLACK);
                    }

                    // Entries have the form "<month name> <year>"
                    String[] splitStr = classesBatchMonthname.get(i).split(" ");
                    // The name token goes back through Util.getMonthNumber, so month holds that
                    // number as a string, while year keeps the label's second token as is.
                    month = String.valueOf(Util.getMonthNumber(splitStr[0]));
                    year = splitStr[1];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
