/*
 * Edits an existing batch: the batch passed in the intent extra "data" is loaded into a form, the
 * user changes its name, description, start date, teachers and payment scheme, and the edit is
 * sent to the server through BatchViewModel, or the batch is deleted. init binds the views and
 * then loads the teacher list, from the cached "all_teacher" preference or from the server.
 * setDataOnUI fills the form only once that list is non-empty, because the batch's teachers are
 * matched by name against it. The batch-type drop-down sets batchType and installs the
 * subscription-type drop-down, which sets subscriptionType and installs the validity drop-down
 * that sets subMonth; private batches install the validity drop-down directly. createBatch checks
 * these fields in a fixed order, maps the chosen names to ids and posts the edit; a successful
 * save or delete sets result 105 and finishes.
 */
package com.melderio.example.teacher.views.activity.batch;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.dao.FingerPrint.Teacher;
import com.melderio.example.teacher.adapter.batches.MonthPaymentAdapter;
import com.melderio.example.teacher.dao.ClassDetailsData;
import com.melderio.example.teacher.dao.ClassPaymentData;
import com.melderio.example.teacher.dao.CreateBatchRequest;
import com.melderio.example.teacher.dao.MonthData;
import com.melderio.example.teacher.dao.MonthPaymentData;
import com.melderio.example.teacher.model.BatchViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.github.dewinjm.monthyearpicker.MonthYearPickerDialog;
import com.github.dewinjm.monthyearpicker.MonthYearPickerDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves as the click listener for its own buttons and for views inside the month rows, so every
 * click ends up in onClick, which branches on the view id.
 */
public class EditBatchV2Activity extends BaseActivity {
    /**
     * Holds this activity. It is handed to MonthPaymentAdapter so that clicks on views inside the
     * rows can reach onClick.
     */
    private View.OnClickListener onClickListener;
    private ImageButton imbBack;
    private ImageView imbDelete;
    private Toolbar toolbar;
    private ImageButton imbDone;
    private CoordinatorLayout coordinatorLayout;
    private EditText edtAmount, edtTax;
    private TextView txtStartDate,txtMonthlyInstallment,batchPayment,batchPaymentMonth;
    /**
     * batchType is 0 when unset, 1 for open, 2 for paid and 3 for private. subscriptionType is 0
     * when unset, 1 for pay once and 2 for monthly; it is only read when batchType is 2.
     * setDataOnUI and the drop-down handlers set them, and createBatch reads them.
     */
    private int batchType = 0, subscriptionType = 0;
    private SwitchMaterial swtText, swtRequest;
    private RelativeLayout llMonthPayment, rlTax, rlSelectBatchRequest, rlPaymentOnce;
    /**
     * autoComplete picks the batch type, autoCompleteType the subscription type and
     * autoCompleteTypeMonth the validity in months.
     */
    private AutoCompleteTextView autoComplete, autoCompleteType, autoCompleteTypeMonth;
    private MultiAutoCompleteTextView autoCompleteTeacher;
    private MaterialButton mbAdd;
    private ArrayAdapter<String> teacherAdapter;
    /**
     * Reassigned by each init* method, so it holds only the adapter built last. Each drop-down
     * keeps its own adapter through setAdapter, so the overwrite does not detach the earlier ones.
     */
    private ArrayAdapter<String> methodAdapter;
    /**
     * nameList is the full teacher list and TeacherIdList holds their ids, filled in the same loop
     * so that position i in one matches position i in the other; createBatch relies on that
     * pairing. TeacherNameList backs the drop-down and loses each name that gets chosen.
     * selectTeacherNameList holds the chosen names.
     */
    private ArrayList<String> TeacherNameList = new ArrayList<>(), nameList = new ArrayList<>(), TeacherIdList = new ArrayList<>(), selectTeacherNameList = new ArrayList<>();
    /**
     * The month rows. The list object is shared with MonthPaymentAdapter, and every insert or edit
     * re-sorts it by timestamp in ascending order.
     */
    private ArrayList<MonthPaymentData> paymentDataArrayList = new ArrayList<>();
    private RecyclerView recycler_view;
    private EditText batch_name_Text,batch_desc;
    private boolean isTax = false;
    /**
     * length is the trimmed length of the teacher text seen on the previous change, used to detect
     * deletions. subMonth is the validity in months: 0 until a value is loaded or picked,
     * otherwise 1 to 12.
     */
    private int length = 0,subMonth =0;
    /**
     * The batch being edited. setDataOnUI, the save path and the delete path all read the batch
     * and its id from here.
     */
    private ClassDetailsData batchBean;
    private MonthPaymentAdapter monthPaymentAdapter;
    private TextInputLayout txtILBatchPayment,txtIPaymentMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null when the intent has no "data" extra. In that case the reads in setDataOnUI
        // throw and are caught, and the form stays unfilled.
        batchBean = getIntent().hasExtra("data") ? (ClassDetailsData)getIntent().getSerializableExtra("data") :null;
        setContentView(R.layout.activity_edit_batch_v2);
        // onCreate already runs on the main thread, so Activity.runOnUiThread runs the Runnable at
        // once, and init finishes before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            // Stored so that the row adapters built here and in the month picker all send their
            // clicks to this activity's onClick.
            onClickListener = this;
            imbBack = findViewById(R.id.imbBack);
            imbDelete = findViewById(R.id.imbDelete);
            batch_desc = findViewById(R.id.batch_desc);
            imbBack.setOnClickListener(this::onClick);
            imbDelete.setOnClickListener(this::onClick);
            toolbar = findViewById(R.id.toolbar);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            txtILBatchPayment = findViewById(R.id.txtILBatchPayment);
            txtIPaymentMonth = findViewById(R.id.txtIPaymentMonth);
            autoCompleteTypeMonth = findViewById(R.id.autoCompleteTypeMonth);
            batchPaymentMonth = findViewById(R.id.batchPaymentMonth);
            txtMonthlyInstallment =  findViewById(R.id.txtMonthlyInstallment);
            toolbar.setTitle(getResources().getString(R.string.edit_batch));
            imbDone = findViewById(R.id.imbDone);
            rlTax =  findViewById(R.id.rlTax);
            imbDone.setOnClickListener(this);
            autoComplete =  findViewById(R.id.autoComplete);
            edtTax =  findViewById(R.id.edtTax);
            autoCompleteType =  findViewById(R.id.autoCompleteType);
            batchPayment =  findViewById(R.id.batchPayment);
            rlPaymentOnce =  findViewById(R.id.rlPaymentOnce);
            edtAmount =  findViewById(R.id.edtAmount);
            mbAdd =  findViewById(R.id.mbAdd);
            swtText =  findViewById(R.id.swtText);
            swtRequest =  findViewById(R.id.swtRequest);
            llMonthPayment =  findViewById(R.id.llMonthPayment);
            autoCompleteTeacher =  findViewById(R.id.autoCompleteTeacher);
            recycler_view =  findViewById(R.id.recycler_view);
            // The list grows as months are added, so its size is not fixed. Nested scrolling is
            // turned off, both directly and through ViewCompat, so the rows scroll with the
            // surrounding layout and not on their own.
            recycler_view.setHasFixedSize(false);
            recycler_view.setNestedScrollingEnabled(false);
            ViewCompat.setNestedScrollingEnabled(recycler_view, false);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(mLayoutManager);
            // Built over the same paymentDataArrayList object, which lets setDataOnUI add rows
            // straight to the list and just call notifyDataSetChanged. The month picker later
            // replaces this adapter with a new one.
            monthPaymentAdapter = new MonthPaymentAdapter(Env.currentActivity, paymentDataArrayList, onClickListener);
            recycler_view.setAdapter(monthPaymentAdapter);
            rlSelectBatchRequest =  findViewById(R.id.rlSelectBatchRequest);
            batch_name_Text =  findViewById(R.id.batch_name_Text);
            txtStartDate =  findViewById(R.id.txtStartDate);
            // Defaults to today. setDataOnUI overwrites it when the loaded batch has a start date.
            txtStartDate.setText(Util.getCurrentDate("dd/MM/yyyy"));
            mbAdd.setOnClickListener(this::onClick);
            txtStartDate.setOnClickListener(this::onClick);
            autoCompleteTeacher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // the position refers to the filtered drop-down, so take the clicked name from it
                    String name = (String) adapterView.getItemAtPosition(i);
                    // createBatch maps each name to an id through nameList and TeacherIdList.
                    selectTeacherNameList.add(name);
                    // Removing the chosen name from the backing list keeps it out of later
                    // suggestions, and the notify refreshes the drop-down.
                    TeacherNameList.remove(name);
                    teacherAdapter.notifyDataSetChanged();
                }
            });
            // Tracks deletions in the teacher field. For example, the trimmed text "Ann, Bob," has
            // length 9; one backspace gives "Ann, Bob" of length 8, and since 8 < 9 the whole
            // selection is reset. A trailing space changes nothing, because the text is trimmed
            // before measuring.
            autoCompleteTeacher.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String userText = editable.toString().trim();
                    // text got shorter: reset the whole teacher selection
                    if (!TextUtils.isEmpty(userText)) {
                        if (userText.length() < length) {
                            // Clearing the text re-enters afterTextChanged with empty text. That
                            // inner call skips the reset and sets length to 0 before control
                            // returns here.
                            autoCompleteTeacher.setText("");
                            TeacherNameList.clear();
                            selectTeacherNameList.clear();
                            // Refilling from nameList puts every teacher back in the suggestions,
                            // including those chosen before.
                            TeacherNameList.addAll(nameList);
                            // A fresh adapter over the refilled list. The comma tokenizer is set
                            // again so that each comma starts a new name to complete.
                            teacherAdapter = new ArrayAdapter<>(Env.currentActivity, R.layout.dropdown_menu_popup_item, TeacherNameList);
                            autoCompleteTeacher.setAdapter(teacherAdapter);
                            autoCompleteTeacher.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
                            length = 0;
                            return;
                        }
                    }
                    // Also runs for empty text, so deleting the last character sets length to 0
                    // without a reset.
                    length = userText.length();
                }
            });
            // The switch only shows or hides the tax row. createBatch reads swtText.isChecked()
            // directly when it decides whether tax is required and sent.
            swtText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    isTax = b;
                    if (isTax)
                        rlTax.setVisibility(View.VISIBLE);
                    else
                        rlTax.setVisibility(View.GONE);

                }
            });
            initBatchType();
            // The cached teacher JSON is preferred over the network. It is written by
            // syncTeacherWithServer, so the server is only asked when nothing is cached yet.
            if (!TextUtils.isEmpty(Config.preferences.getString("all_teacher", ""))) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Teacher>>() {
                    }.getType();
                    // A parse failure is caught and printed. The teacher lists then stay empty,
                    // and setDataOnUI is never reached, so the form stays unfilled.
                    List<Teacher> teacherList = gson.fromJson(Config.preferences.getString("all_teacher", ""), type);
                    setupAdapter(teacherList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without a connection there is no teacher list and no form data, only the toast.
                if (Util.hasInternet(Env.currentActivity))
                    syncTeacherWithServer();
                else
                    Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the teacher lists from a parsed list and then fills the form. An empty list does
     * nothing, so the form stays blank.
     */
    private void setupAdapter(List<Teacher> teacherList) {
        try {
            if (teacherList.size() > 0) {
                // Only nameList is cleared here. Names are appended to TeacherNameList and ids to
                // TeacherIdList on top of whatever they already hold.
                nameList.clear();
                for (int i = 0; i < teacherList.size(); i++) {
                    String name = teacherList.get(i).getName();
                    TeacherNameList.add(name);
                    nameList.add(name);
                    String teacher_id = teacherList.get(i).getId();
                    TeacherIdList.add(teacher_id);
                }
                teacherAdapter = new ArrayAdapter<>(Env.currentActivity, R.layout.dropdown_menu_popup_item, TeacherNameList);
                autoCompleteTeacher.setAdapter(teacherAdapter);
                autoCompleteTeacher.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
                // Runs after the lists are filled, because setDataOnUI matches the batch's teacher
                // names against TeacherNameList.
                setDataOnUI(batchBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // R.id.imvEdit comes from views inside the month rows, which use this activity as their
        // listener. The other ids belong to views bound in init.
        switch (view.getId()) {
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.imbDelete:
                // Deleting needs either the batch edit/create permission or admin rights. Without
                // both, only the dialog is shown.
                if (!Config.getIsBatchesEditCreate()&&!Config.getIsAdmin()) {
                    Util.showOKDialog(getResources().getString(R.string.no_permission));
                    return;
                }
                // One listener serves both dialog buttons. The which value tells the positive and
                // negative buttons apart.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialogInterface.dismiss();
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                dialogInterface.dismiss();
                                if (Util.hasInternet(Env.currentActivity)) {
                                    // The progress dialog is shown here, and
                                    // syncDeleteBatchFromServer dismisses it on each path it
                                    // handles.
                                    Util.showProDialog(Env.currentActivity);
                                    syncDeleteBatchFromServer(batchBean.getBatch().get_id());
                                } else
                                    Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(Env.currentActivity);
                builder.setTitle(getResources().getString(R.string.Delete_Batch));
                builder.setMessage(getResources().getString(R.string.Are_you_sure)).setPositiveButton(getResources().getString(R.string.Yes), listener)
                        .setNegativeButton(getResources().getString(R.string.No), listener).show();
                break;
            case R.id.imbDone:
                // createBatch checks the connection again before it sends anything.
                if (Util.hasInternet(Env.currentActivity))
                    createBatch();
                else
                    Util.showToast(getResources().getString(R.string.no_internet));
                break;
            case R.id.imvEdit:
                // Expects the clicked view's tag to hold an Integer row index. The unboxing throws
                // on a null or non-Integer tag, and nothing in onClick catches it.
                displayMonthYearPickerDialogFragment(true, (int) view.getTag());
                break;
            case R.id.mbAdd:
                // -1 is never read, because with fromEdit false the picker appends a row instead
                // of editing one.
                displayMonthYearPickerDialogFragment(false, -1);
                break;
            case R.id.txtStartDate:
                // Opens a date picker for the start-date field. createBatch reads that field back
                // in dd/MM/yyyy form.
                Util.showDatePicker(txtStartDate);
                break;
        }
    }

    /**
     * Deletes the batch on the server. Every path it handles dismisses the progress dialog that
     * the caller opened.
     */
    private void syncDeleteBatchFromServer(String batchId) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                // ViewModelProviders.of(activity) returns the same BatchViewModel for this
                // activity, so all three server calls share one instance.
                final BatchViewModel batchModel = ViewModelProviders.of(EditBatchV2Activity.this).get(BatchViewModel.class);
                batchModel.init();
                // The observer is tied to this activity's lifecycle, and LiveData calls it on the
                // main thread, so it can touch views directly.
                batchModel.deleteBatch(batchId).observe(EditBatchV2Activity.this, response -> {
                    Util.dismissProDialog();
                    if (response != null && response.getCode() == 200) {
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Batch_delete_Successfully), Env.currentActivity);
                        // The 500 ms delay leaves the success snackbar on screen briefly before
                        // the activity closes.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 105 is the same result code the save path uses, so the caller
                                // sees the same result after either a delete or a save.
                                setResult(105);
                                finish();
                                Util.endAct(Env.currentActivity);
                            }
                        }, 500);
                    } else
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                });
            } else {
                // Reached when the connection dropped between the click and this call. It still
                // closes the dialog the caller opened.
                Util.dismissProDialog();
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    /**
     * Downloads the teachers, caches them as JSON under "all_teacher", fills the same lists as
     * setupAdapter, and then fills the form.
     */
    private void syncTeacherWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                final BatchViewModel batchModel = ViewModelProviders.of(EditBatchV2Activity.this).get(BatchViewModel.class);
                batchModel.init();
                batchModel.getTeachers().observe(EditBatchV2Activity.this, response -> {
                    Util.dismissProDialog();
                    if (response != null && response.getCode() == 200) {
                        if (response.getTeachers().size() > 0) {
                            // Cached only when the list is non-empty, so an empty result is
                            // fetched again the next time the screen opens.
                            String teacherData = new Gson().toJson(response.getTeachers());
                            Config.editor.putString("all_teacher", teacherData);
                            // commit() writes synchronously, so the cache exists before the form
                            // is filled.
                            Config.editor.commit();
                            // The same list filling as setupAdapter: names and ids are appended in
                            // one loop, which keeps them index-aligned.
                            nameList.clear();
                            for (int i = 0; i < response.getTeachers().size(); i++) {
                                String name = response.getTeachers().get(i).getName();
                                TeacherNameList.add(name);
                                nameList.add(name);
                                String teacher_id = response.getTeachers().get(i).getId();
                                TeacherIdList.add(teacher_id);
                            }
                            teacherAdapter = new ArrayAdapter<>(Env.currentActivity, R.layout.dropdown_menu_popup_item, TeacherNameList);
                            autoCompleteTeacher.setAdapter(teacherAdapter);
                            autoCompleteTeacher.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
                            setDataOnUI(batchBean);
                        } else
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_teacher_found_please_add), Env.currentActivity);
                    } else
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                });
            } else {
                Util.dismissProDialog();
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    /**
     * Copies the loaded batch into the form and sets batchType, subscriptionType and subMonth to
     * match. Everything runs inside one try, so an exception partway through leaves the fields
     * after it untouched.
     */
    private void setDataOnUI(ClassDetailsData batch){
        try {
            batch_name_Text.setText(batch.getBatch().getName());
            batch_desc.setText(batch.getBatch().getDescription());
            // Converts the server timestamp format to the dd/MM/yyyy format that createBatch
            // parses back. An empty start date keeps today's default.
            if (!TextUtils.isEmpty(batch.getBatch().getStart_date()))
                txtStartDate.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","dd/MM/yyyy",batch.getBatch().getStart_date()));
            if (batch.getBatch().getPayments() != null) {
                // Maps the server type string to codes: "free" gives batchType 1, "priv" gives 3,
                // "sub" and "ot" give 2 with subscriptionType 2 or 1. Any other string matches no
                // case, leaves batchType at 0, and a save then asks for a batch type.
                switch (batch.getBatch().getPayments().getType()) {
                    case "free":
                        // The false argument sets the text without filtering, so no suggestion
                        // list pops up while loading.
                        autoComplete.setText("Open (Free for everyone)",false);
                        batchType = 1;
                        txtILBatchPayment.setVisibility(View.GONE);
                        batchPayment.setVisibility(View.GONE);
                        rlSelectBatchRequest.setVisibility(View.GONE);
                        llMonthPayment.setVisibility(View.GONE);
                        rlPaymentOnce.setVisibility(View.GONE);
                        batchPaymentMonth.setVisibility(View.GONE);
                        txtIPaymentMonth.setVisibility(View.GONE);
                        txtMonthlyInstallment.setVisibility(View.GONE);
                        mbAdd.setVisibility(View.GONE);
                        break;
                    case "priv":
                        autoComplete.setText("Private (Only admin can manage students)",false);
                        batchType = 3;
                        txtILBatchPayment.setVisibility(View.GONE);
                        batchPayment.setVisibility(View.GONE);
                        rlSelectBatchRequest.setVisibility(View.VISIBLE);
                        llMonthPayment.setVisibility(View.GONE);
                        rlPaymentOnce.setVisibility(View.GONE);
                        batchPaymentMonth.setVisibility(View.GONE);
                        txtIPaymentMonth.setVisibility(View.VISIBLE);
                        mbAdd.setVisibility(View.GONE);
                        txtMonthlyInstallment.setVisibility(View.GONE);
                        // The request switch mirrors the stored flag, and createBatch sends it
                        // back for private batches.
                        swtRequest.setChecked(batch.getBatch().getPayments().isRequest());
                        initSubscriptionMonth();
                        // Taken from the stored validity so that saving without touching the
                        // drop-down sends the same value. For example, validity 3 gives subMonth 3
                        // and the label "Till 3 month".
                        subMonth = batch.getBatch().getPayments().getValidity();
                        autoCompleteTypeMonth.setText("Till " + batch.getBatch().getPayments().getValidity() + " month",false);
                        break;
                    case "sub":
                        autoComplete.setText("Paid (Pay to enter)",false);
                        batchType = 2;
                        // Some rows are hidden first and made visible again a few lines below. The
                        // final state is what counts: month list, add button, validity picker and
                        // installment label are visible.
                        txtILBatchPayment.setVisibility(View.VISIBLE);
                        batchPayment.setVisibility(View.VISIBLE);
                        rlSelectBatchRequest.setVisibility(View.GONE);
                        llMonthPayment.setVisibility(View.GONE);
                        rlPaymentOnce.setVisibility(View.GONE);
                        batchPaymentMonth.setVisibility(View.GONE);
                        mbAdd.setVisibility(View.GONE);
                        initSubscriptionType();
                        autoCompleteType.setText("Pay every month (subscription)",false);
                        subscriptionType = 2;
                        rlPaymentOnce.setVisibility(View.GONE);
                        txtMonthlyInstallment.setVisibility(View.VISIBLE);
                        llMonthPayment.setVisibility(View.VISIBLE);
                        mbAdd.setVisibility(View.VISIBLE);
                        batchPaymentMonth.setVisibility(View.VISIBLE);
                        txtIPaymentMonth.setVisibility(View.VISIBLE);
                        recycler_view.setVisibility(View.VISIBLE);
                        // Installs the validity drop-down, so picking a new entry overwrites the
                        // subMonth loaded below.
                        initSubscriptionMonth();
                        subMonth = batch.getBatch().getPayments().getValidity();
                        autoCompleteTypeMonth.setText("Till " + batch.getBatch().getPayments().getValidity() + " month",false);
                        // A stored tax of 0 counts as no tax. Any other value turns the switch on,
                        // which also shows the tax row through its listener.
                        if (batch.getBatch().getPayments().getTax() != 0) {
                            swtText.setChecked(true);
                            edtTax.setText(batch.getBatch().getPayments().getTax() + "");
                        } else
                            swtText.setChecked(false);

                        // Rows are appended to the list the adapter already holds. The button text
                        // changes because at least one month exists.
                        if (batch.getBatch().getPayments().getMonthly()!=null&& batch.getBatch().getPayments().getMonthly().size() > 0) {
                            mbAdd.setText("Add another month");
                            for (ClassDetailsData.BatchBean.PaymentsBean.MonthlyBean monthlyBean : batch.getBatch().getPayments().getMonthly()) {
                                MonthPaymentData data = new MonthPaymentData();
                                // Builds a "month-name year" text through Util.getMonthYear, the
                                // same helper the month picker uses, so loaded rows and picked
                                // rows have the same format. createBatch splits this text on the
                                // space.
                                String fullDate = Util.getMonthYear(monthlyBean.getMonth()) + " " + monthlyBean.getYear();
                                long timestamp = Util.convertDateTimeToMilliSeconds(fullDate,"MMMM yyyy");
                                data.setDate(fullDate);
                                // Amounts are kept as text in the row, and createBatch parses them
                                // back with Integer.parseInt.
                                data.setAmount(String.valueOf(monthlyBean.getAmount()));
                                data.setTimestamp(timestamp);
                                paymentDataArrayList.add(data);
                            }
                            // Sorts by the parsed timestamp, so rows run from the earliest month
                            // to the latest whatever order the server sent.
                            Collections.sort(paymentDataArrayList, new Comparator<MonthPaymentData>() {
                                @Override
                                public int compare(MonthPaymentData lhs, MonthPaymentData rhs) {
                                    return Long.compare(lhs.timestamp, rhs.timestamp);
                                }
                            });
                            monthPaymentAdapter.notifyDataSetChanged();
                        }
                        break;
                    // autoCompleteType gets its text before initSubscriptionType installs its
                    // adapter. setText with false does not depend on the adapter.
                    case "ot":
                        autoCompleteType.setText("Pay once",false);
                        batchType = 2;
                        txtILBatchPayment.setVisibility(View.VISIBLE);
                        batchPayment.setVisibility(View.VISIBLE);
                        rlSelectBatchRequest.setVisibility(View.GONE);
                        txtMonthlyInstallment.setVisibility(View.GONE);
                        llMonthPayment.setVisibility(View.GONE);
                        rlPaymentOnce.setVisibility(View.GONE);
                        batchPaymentMonth.setVisibility(View.GONE);
                        mbAdd.setVisibility(View.GONE);
                        initSubscriptionType();
                        autoComplete.setText("Paid (Pay to enter)",false);
                        if (batch.getBatch().getPayments().getTax() != 0) {
                            swtText.setChecked(true);
                            edtTax.setText(batch.getBatch().getPayments().getTax() + "");
                        } else
                            swtText.setChecked(false);

                        // Loads the one-time amount into the field that the pay-once checks in
                        // createBatch read.
                        edtAmount.setText(batch.getBatch().getPayments().getOt_amount()+"");
                        initSubscriptionMonth();
                        subMonth = batch.getBatch().getPayments().getValidity();
                        autoCompleteTypeMonth.setText("Till " + batch.getBatch().getPayments().getValidity() + " month",false);
                        subscriptionType = 1;
                        rlPaymentOnce.setVisibility(View.VISIBLE);
                        llMonthPayment.setVisibility(View.VISIBLE);
                        mbAdd.setVisibility(View.GONE);
                        batchPaymentMonth.setVisibility(View.GONE);
                        txtIPaymentMonth.setVisibility(View.VISIBLE);
                        // Pay once has no month rows, so the list is hidden while the validity
                        // picker stays visible.
                        recycler_view.setVisibility(View.GONE);
                        break;
                }
            }
            // Moves each batch teacher whose name is in the drop-down list into the selection.
            // Teachers whose names are not in the loaded list still appear in the text but are not
            // selected, so a save does not send them.
            selectTeacherNameList.clear();
            String teacherName = "";
            for(ClassDetailsData.BatchBean.TeachersBean teachersBean:batch.getBatch().getTeachers()) {
                if (TeacherNameList.contains(teachersBean.getName())) {
                    // get(indexOf(name)) returns the list's own equal string, and removing it
                    // keeps that teacher out of further suggestions.
                    selectTeacherNameList.add(TeacherNameList.get(TeacherNameList.indexOf(teachersBean.getName())));
                    TeacherNameList.remove(teachersBean.getName());
                }
                // Each name is followed by ", ", which matches the comma tokenizer. For example,
                // "Ann" and "Bob" give "Ann, Bob, ".
                teacherName += teachersBean.getName()+", ";
            }
            // Setting the text also fires the TextWatcher, which records the trimmed length, 9 for
            // "Ann, Bob,", so a later backspace is detected as a deletion.
            autoCompleteTeacher.setText(teacherName,false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Checks the form, builds a CreateBatchRequest for the loaded batch id and sends it as an
     * edit. The first failed check shows its snackbar and stops; nothing is sent until all checks
     * pass.
     */
    private void createBatch() {
        try {
            String batchName = batch_name_Text.getText().toString().trim();
            String batchDesc = batch_desc.getText().toString().trim();
            String startDate = txtStartDate.getText().toString().trim();
            String amount = edtAmount.getText().toString().trim();
            String tax = edtTax.getText().toString().trim();

            // Checks run in this order: name, description, start date, teachers, batch type,
            // subscription type, pay-once amount, tax, validity and month rows.
            if (TextUtils.isEmpty(batchName)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_select_batch_name), Env.currentActivity);
                return;
            }
            if (TextUtils.isEmpty(batchDesc)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_select_batch_desc), Env.currentActivity);
                return;
            }

            if (TextUtils.isEmpty(startDate)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_enter_NewBatchClass_Start_Date), Env.currentActivity);
                return;
            }
            // Only names picked from the drop-down or matched in setDataOnUI are in this list.
            // Names typed by hand but not picked do not count.
            if (selectTeacherNameList==null || selectTeacherNameList.size() < 1) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_enter_Teacher_Name_OR_Reload_Page), Env.currentActivity);
                return;
            }
            // batchType stays 0 until setDataOnUI matches a stored type or the user picks one.
            if (batchType == 0) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.select_batch_type), Env.currentActivity);
                return;
            }

            // Only paid batches need a subscription type. Open and private batches skip every
            // check that tests batchType 2.
            if (batchType == 2 && subscriptionType == 0) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.select_subscription_type), Env.currentActivity);
                return;
            }

            if (batchType == 2 && subscriptionType == 1 && TextUtils.isEmpty(amount)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_the_amount), Env.currentActivity);
                return;
            }

            // These checks compare text, so only the exact text "0" is rejected here. Any other
            // text goes on to Integer.parseInt below.
            if (batchType == 2 && subscriptionType == 1 && amount.equalsIgnoreCase("0")) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_the_valid_amount), Env.currentActivity);
                return;
            }

            // Tax is required only when the switch is on, whatever the visibility of the tax row.
            if (batchType == 2 && swtText.isChecked() && TextUtils.isEmpty(tax)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_the_tax), Env.currentActivity);
                return;
            }

            if (batchType == 2 && swtText.isChecked() && tax.equalsIgnoreCase("0")) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.tax_not_zero), Env.currentActivity);
                return;
            }
            // Validity is checked only for monthly subscriptions. Pay-once and private batches
            // send whatever subMonth holds.
            if (batchType == 2 && subscriptionType == 2 && subMonth==0) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.select_validity), Env.currentActivity);
                return;
            }

            if (batchType == 2 && subscriptionType == 2 && paymentDataArrayList.size()<1) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.add_months), Env.currentActivity);
                return;
            }
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                // A set, so a teacher matched more than once still yields a single id.
                Set<String> teacherSet = new HashSet<>();

                // Matches each chosen name to nameList without regard to case and takes the id at
                // the same index. For example, a chosen "ann" matching "Ann" at index 2 sends
                // TeacherIdList.get(2).
                for (String selectTeacher: selectTeacherNameList) {
                    for (String name: nameList) {
                        if (name.equalsIgnoreCase(selectTeacher)) {
                            teacherSet.add(TeacherIdList.get(nameList.indexOf(name)));

                        }
                    }
                }
                // Converts the dd/MM/yyyy display date back to the server timestamp format, the
                // reverse of the conversion in setDataOnUI.
                startDate = Util.parseDateFormat(startDate, "dd/MM/yyyy", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                ClassPaymentData data = new ClassPaymentData();
                // The switch writes back the same type strings that setDataOnUI reads: "free",
                // "ot", "sub" and "priv".
                switch (batchType) {
                    case 1://Open
                        data.setType("free");
                        break;
                    case 2://Paid
                        switch (subscriptionType) {
                            case 1://Pay once
                                // A non-numeric or out-of-range amount throws here. The outer
                                // catch then dismisses the progress dialog, says so, and nothing
                                // is sent.
                                int amountValue = Integer.parseInt(amount);
                                data.setType("ot");
                                // Validity is sent for pay once too, although its check above
                                // applies only to monthly subscriptions.
                                data.setValidity(subMonth);
                                data.setOt_amount(amountValue);
                                // A tax text that does not parse also throws
                                // NumberFormatException, and the catch below shows its amount
                                // message.
                                if (swtText.isChecked())
                                    data.setTax(Integer.parseInt(tax));
                                else
                                    data.setTax(0);
                                break;
                            case 2://Pay every month (subscription)
                                data.setType("sub");
                                data.setValidity(subMonth);
                                if (swtText.isChecked())
                                    data.setTax(Integer.parseInt(tax));
                                else
                                    data.setTax(0);

                                // Rebuilds the month list from the sorted rows, so it goes out in
                                // ascending month order.
                                ArrayList<MonthData> monthlyList = new ArrayList<>();
                                for (MonthPaymentData monthPaymentData : paymentDataArrayList) {
                                    MonthData monthData = new MonthData();
                                    // Row amounts are stored as text, and "0" is the default for
                                    // newly added months. Anything that does not parse aborts the
                                    // whole save through the catch, which says so.
                                    int listAmount = Integer.parseInt(monthPaymentData.getAmount());
                                    String fullDate = monthPaymentData.getDate();
                                    String[] spDate = null;
                                    // Splits "month-name year" into two parts. Util.getMonthNumber
                                    // turns the name back into a number, and the second part is
                                    // parsed as the year. A date with no space leaves month and
                                    // year unset on that entry.
                                    if (fullDate.contains(" "))
                                        spDate = fullDate.split(" ");
                                    if (spDate != null) {
                                        monthData.setMonth(Util.getMonthNumber(spDate[0]));
                                        monthData.setYear(Integer.parseInt(spDate[1]));
                                    }
                                    monthData.setAmount(listAmount);
                                    monthlyList.add(monthData);
                                }
                                data.setMonthly(monthlyList);
                                break;
                        }
                        break;
                    case 3://Private
                        data.setType("priv");
                        // Private batches send only the request flag and the validity, with no
                        // amounts or tax.
                        data.setRequest(swtRequest.isChecked());
                        data.setValidity(subMonth);
                        break;
                }
                final BatchViewModel batchModel = ViewModelProviders.of(EditBatchV2Activity.this).get(BatchViewModel.class);
                batchModel.init();
                CreateBatchRequest batchRequest = new CreateBatchRequest();
                batchRequest.setName(batchName);
                batchRequest.setDescription(batchDesc);
                List<String> teachersList = new ArrayList<>();
                // Copies the set into a list. The order is the HashSet's iteration order, not the
                // order in which teachers were chosen.
                for (String  teacher: teacherSet) {
                    teachersList.add(teacher);
                }
                batchRequest.setTeachers(teachersList);
                batchRequest.setStart_date(startDate);
                batchRequest.setPayments(data);
                // The id of the loaded batch tells the server which batch this edit replaces.
                batchRequest.setBatch_id(batchBean.getBatch().get_id());
                batchModel.editBatchToServer(batchRequest).observe(EditBatchV2Activity.this, response -> {
                    // The progress dialog shown before the request is closed on every response,
                    // including a null one.
                    Util.dismissProDialog();
                    if (response != null && response.getCode() == 200) {
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Batch_Updated_Successfully), Env.currentActivity);
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Same result code and 500 ms snackbar delay as the delete path.
                                setResult(105);
                                finish();
                                Util.endAct(Env.currentActivity);
                            }
                        }, 500);
                    } else
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Batch_Update_Unsuccessful), Env.currentActivity);
                });
            } else {
                Util.dismissProDialog();
                Util.showNoInternetToast();
            }
        } catch (NumberFormatException e) {
            // Reached when the pay-once amount, the tax or a month amount does not parse as an
            // int. The progress dialog is closed, since it may already be showing.
            Util.dismissProDialog();
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_the_valid_amount), Env.currentActivity);
        } catch (Exception e) {
            // Any other failure, such as a missing batch in batchBean, is only printed after the
            // dialog is closed, so the user sees no message.
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    /**
     * Installs the batch-type drop-down. Each pick sets batchType and shows only the rows that
     * type needs.
     */
    private void initBatchType() {
        try {
            List<String> methods = new ArrayList<>();
            // The labels double as keys. The click handler below compares against these literals,
            // and setDataOnUI writes the same texts, so a change to one must be made in all three
            // places.
            methods.add("Open (Free for everyone)");
            methods.add("Paid (Pay to enter)");
            methods.add("Private (Only admin can manage students)");
            methodAdapter = new ArrayAdapter<String>(Env.currentActivity, R.layout.dropdown_menu_popup_item, methods);
            autoComplete.setAdapter(methodAdapter);
            autoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The position is mapped back through the methods list to a label, which then
                    // decides the type.
                    String value = methods.get(i);
                    if (value.equalsIgnoreCase("Open (Free for everyone)")) {
                        batchType = 1;
                        txtILBatchPayment.setVisibility(View.GONE);
                        batchPayment.setVisibility(View.GONE);
                        rlSelectBatchRequest.setVisibility(View.GONE);
                        llMonthPayment.setVisibility(View.GONE);
                        rlPaymentOnce.setVisibility(View.GONE);
                        batchPaymentMonth.setVisibility(View.GONE);
                        txtIPaymentMonth.setVisibility(View.GONE);
                        mbAdd.setVisibility(View.GONE);
                        txtMonthlyInstallment.setVisibility(View.GONE);
                    } else if (value.equalsIgnoreCase("Paid (Pay to enter)")) {
                        // Picking Paid leaves subscriptionType as it was. The checks in
                        // createBatch use whatever was loaded or chosen before, and the payment
                        // rows stay hidden until a subscription type is picked.
                        batchType = 2;
                        txtILBatchPayment.setVisibility(View.VISIBLE);
                        batchPayment.setVisibility(View.VISIBLE);
                        rlSelectBatchRequest.setVisibility(View.GONE);
                        llMonthPayment.setVisibility(View.GONE);
                        rlPaymentOnce.setVisibility(View.GONE);
                        batchPaymentMonth.setVisibility(View.GONE);
                        txtIPaymentMonth.setVisibility(View.GONE);
                        mbAdd.setVisibility(View.GONE);
                        txtMonthlyInstallment.setVisibility(View.GONE);
                        // Installs the subscription-type drop-down only once Paid is chosen.
                        initSubscriptionType();
                    } else if (value.equalsIgnoreCase("Private (Only admin can manage students)")) {
                        batchType = 3;
                        txtILBatchPayment.setVisibility(View.GONE);
                        batchPayment.setVisibility(View.GONE);
                        rlSelectBatchRequest.setVisibility(View.VISIBLE);
                        llMonthPayment.setVisibility(View.GONE);
                        rlPaymentOnce.setVisibility(View.GONE);
                        batchPaymentMonth.setVisibility(View.GONE);
                        txtIPaymentMonth.setVisibility(View.VISIBLE);
                        mbAdd.setVisibility(View.GONE);
                        txtMonthlyInstallment.setVisibility(View.GONE);
                        // Private batches need a validity but no payment type, so the validity
                        // drop-down is installed directly.
                        initSubscriptionMonth();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the two subscription choices. Each pick sets subscriptionType and swaps between the
     * one-time amount row and the monthly list.
     */
    private void initSubscriptionType() {
        try {
            List<String> subType = new ArrayList<>();
            subType.add("Pay once");
            subType.add("Pay every month (subscription)");
            methodAdapter = new ArrayAdapter<String>(Env.currentActivity, R.layout.dropdown_menu_popup_item, subType);
            autoCompleteType.setAdapter(methodAdapter);
            autoCompleteType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String value = subType.get(i);
                    if (value.equalsIgnoreCase("Pay once")) {
                        // Pay once shows the amount row and hides the month list, its add button
                        // and the validity row.
                        subscriptionType = 1;
                        rlPaymentOnce.setVisibility(View.VISIBLE);
                        llMonthPayment.setVisibility(View.VISIBLE);
                        mbAdd.setVisibility(View.GONE);
                        batchPaymentMonth.setVisibility(View.GONE);
                        txtIPaymentMonth.setVisibility(View.GONE);
                        recycler_view.setVisibility(View.GONE);
                        txtMonthlyInstallment.setVisibility(View.GONE);
                    } else if (value.equalsIgnoreCase("Pay every month (subscription)")) {
                        // The monthly choice shows the month list, its add button and the validity
                        // picker. It also installs the validity drop-down, which createBatch needs
                        // for this type.
                        subscriptionType = 2;
                        rlPaymentOnce.setVisibility(View.GONE);
                        llMonthPayment.setVisibility(View.GONE);
                        mbAdd.setVisibility(View.VISIBLE);
                        batchPaymentMonth.setVisibility(View.VISIBLE);
                        txtIPaymentMonth.setVisibility(View.VISIBLE);
                        recycler_view.setVisibility(View.VISIBLE);
                        txtMonthlyInstallment.setVisibility(View.VISIBLE);
                        // Calling this again only replaces the adapter and the listener on the
                        // same view, so repeated picks are harmless.
                        initSubscriptionMonth();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers validities of 1 to 12 months. Calling it again replaces the adapter and listener
     * without touching subMonth.
     */
    private void initSubscriptionMonth() {
        try {
            List<String> subMonthList = new ArrayList<>();
            subMonthList.add("Till 1 month");
            subMonthList.add("Till 2 months");
            subMonthList.add("Till 3 months");
            subMonthList.add("Till 4 months");
            subMonthList.add("Till 5 months");
            subMonthList.add("Till 6 months");
            subMonthList.add("Till 7 months");
            subMonthList.add("Till 8 months");
            subMonthList.add("Till 9 months");
            subMonthList.add("Till 10 months");
            subMonthList.add("Till 11 months");
            subMonthList.add("Till 12 months");
            methodAdapter = new ArrayAdapter<String>(Env.currentActivity, R.layout.dropdown_menu_popup_item, subMonthList);
            autoCompleteTypeMonth.setAdapter(methodAdapter);
            autoCompleteTypeMonth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The position maps to the month count. Position 0, "Till 1 month", gives 1,
                    // and position 11 gives 12.
                    subMonth = i+1;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a month-year picker. The picked month is written into row pos when fromEdit is true;
     * otherwise a new row is appended. The list is then re-sorted and shown again.
     */
    private void displayMonthYearPickerDialogFragment(boolean fromEdit, int pos) {
        try {
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so the picker opens on the current month and year.
            int month = cal.get(Calendar.MONTH);
            MonthYearPickerDialogFragment dialogFragment = createDialog(month, year);
            dialogFragment.setOnDateSetListener(new MonthYearPickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(int year, int monthOfYear) {
                    llMonthPayment.setVisibility(View.VISIBLE);
                    mbAdd.setText("Add another month");
                    // The text format matches the rows loaded in setDataOnUI, so both kinds of row
                    // sort and split the same way.
                    String fullDate = Util.getMonthYear(monthOfYear) + " " + year;
                    long timestamp = Util.convertDateTimeToMilliSeconds(fullDate,"MMMM yyyy");
                    // pos indexes the list as it was before this sort. Editing changes only the
                    // date and timestamp and keeps the row's amount.
                    if (fromEdit) {
                        paymentDataArrayList.get(pos).setDate(fullDate);
                        paymentDataArrayList.get(pos).setTimestamp(timestamp);
                    } else {
                        MonthPaymentData data = new MonthPaymentData();
                        data.setDate(fullDate);
                        // New rows start at "0", which Integer.parseInt accepts in createBatch.
                        data.setAmount("0");
                        data.setTimestamp(timestamp);
                        paymentDataArrayList.add(data);
                    }
                    // Keeps the list in ascending timestamp order after every insert or edit, so
                    // an edited row may move to a new position.
                    Collections.sort(paymentDataArrayList, new Comparator<MonthPaymentData>() {
                        @Override
                        public int compare(MonthPaymentData lhs, MonthPaymentData rhs) {
                            return Long.compare(lhs.timestamp, rhs.timestamp);
                        }
                    });
                    // A new adapter over the same list replaces the old one, so the rows are drawn
                    // again with their new positions.
                    monthPaymentAdapter = new MonthPaymentAdapter(Env.currentActivity, paymentDataArrayList, onClickListener);
                    recycler_view.setAdapter(monthPaymentAdapter);
                }
            });
            dialogFragment.show(getSupportFragmentManager(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the picker set to the given month and year, with a fixed title.
     */
    private MonthYearPickerDialogFragment createDialog(int month, int year) {
        return MonthYearPickerDialogFragment.getInstance(month, year, "Select Month and Year");
    }
}
