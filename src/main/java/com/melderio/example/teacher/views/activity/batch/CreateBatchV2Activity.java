/*
 * Builds the form teachers use to create a batch. It loads the teacher list from a cached JSON
 * preference or from the server, then lets the user pick teachers, a batch type, payment options
 * and monthly rows. It checks the inputs and posts a CreateBatchRequest through BatchViewModel.
 * Three dropdowns drive the form: batch type sets batchType and reveals its section, the paid
 * choice wires the subscription dropdown that sets subscriptionType, and the month dropdown sets
 * subMonth. Monthly rows live in paymentDataArrayList, are added or edited through a month-year
 * picker and are kept sorted by timestamp. On success it opens the new batch's detail screen and
 * passes result codes back to its own caller.
 */
package com.melderio.example.teacher.views.activity.batch;

import android.content.Intent;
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
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.dao.FingerPrint.Teacher;
import com.melderio.example.teacher.adapter.batches.MonthPaymentAdapter;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * The activity is the click listener for its own buttons and for the rows of MonthPaymentAdapter,
 * so every click arrives in onClick and is routed by view id.
 */
public class CreateBatchV2Activity extends BaseActivity {
    private ImageButton imbBack;
    private RecyclerView recycler_view;
    private RelativeLayout rlPaymentOnce, rlSelectBatchRequest,llMonthPayment,rlTax;
    private TextInputLayout txtILBatchPayment,txtIPaymentMonth;
    private MaterialButton mbAdd;
    private TextView txtMonthlyInstallment;
    private TextView batchPayment, batchPaymentMonth, txtStartDate;
    private EditText batch_name_Text, edtTax, batch_desc, edtAmount;
    private AutoCompleteTextView autoComplete, autoCompleteType,autoCompleteTypeMonth;
    private MultiAutoCompleteTextView autoCompleteTeacher;
    /**
     * 0 means nothing picked yet. The dropdown listeners set batchType to 1 for open, 2 for paid
     * or 3 for private, and subscriptionType to 1 for pay once or 2 for monthly. createBatch reads
     * both.
     */
    private int batchType = 0, subscriptionType = 0;
    private ArrayAdapter<String> teacherAdapter;
    private ArrayAdapter<String> methodAdapter;
    /**
     * Backing list of teacherAdapter; picked names are removed from it, so the dropdown offers
     * only names not yet chosen.
     */
    private ArrayList<String> TeacherNameList = new ArrayList<>();
    /**
     * Full list of teacher names, filled in the same order as TeacherIdList, so an index in one
     * finds the id in the other. It refills TeacherNameList on reset and maps picks to ids.
     */
    private ArrayList<String> nameList = new ArrayList<>();
    private ArrayList<String> TeacherIdList = new ArrayList<>();
    /**
     * Names picked in the teacher field, in pick order; createBatch needs at least one.
     */
    private ArrayList<String> selectTeacherNameList = new ArrayList<>();
    private SwitchMaterial swtText, swtRequest;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Monthly payment rows shown by recycler_view, kept sorted by timestamp; each row's amount is
     * a string that createBatch parses.
     */
    private ArrayList<MonthPaymentData> paymentDataArrayList = new ArrayList<>();
    private MonthPaymentAdapter monthPaymentAdapter;
    private View.OnClickListener onClickListener;
    private FloatingActionButton fbCreateNew;
    /**
     * Mirrors the tax switch for showing the tax field; createBatch reads swtText.isChecked()
     * directly instead.
     */
    private boolean isTax = false;
    /**
     * length holds the trimmed length of the teacher field after the last edit, so a shorter text
     * can be told apart from typing. subMonth is the chosen month count, 1 to 12, or 0 when none
     * was picked.
     */
    private int length = 0,subMonth=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_batch_v2);
        // onCreate runs on the main thread, so runOnUiThread runs init at once rather than queuing
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    /**
     * Binds the views, wires listeners and dropdowns, then fills the teacher field from the cached
     * "all_teacher" JSON when present, or from the server otherwise. Any exception is printed and
     * leaves the form partly set up.
     */
    private void init() {
        try {
            // Holding this in a View.OnClickListener field lets the same listener go to
            // MonthPaymentAdapter, whose row clicks then reach onClick.
            onClickListener = this;
            imbBack = findViewById(R.id.imbBack);
            imbBack.setOnClickListener(this::onClick);
            toolbar = findViewById(R.id.toolbar);
            txtMonthlyInstallment = findViewById(R.id.txtMonthlyInstallment);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            txtILBatchPayment = findViewById(R.id.txtILBatchPayment);
            txtIPaymentMonth = findViewById(R.id.txtIPaymentMonth);
            autoCompleteTypeMonth = findViewById(R.id.autoCompleteTypeMonth);
            batchPaymentMonth = findViewById(R.id.batchPaymentMonth);
            batch_desc = findViewById(R.id.batch_desc);
            toolbar.setTitle(getResources().getString(R.string.add_new_batch));
            fbCreateNew = findViewById(R.id.fbCreateNew);
            rlTax = findViewById(R.id.rlTax);
            fbCreateNew.setOnClickListener(this);

            autoComplete = findViewById(R.id.autoComplete);
            edtTax = findViewById(R.id.edtTax);
            autoCompleteType = findViewById(R.id.autoCompleteType);
            batchPayment = findViewById(R.id.batchPayment);
            rlPaymentOnce = findViewById(R.id.rlPaymentOnce);
            edtAmount = findViewById(R.id.edtAmount);
            mbAdd = findViewById(R.id.mbAdd);
            swtText = findViewById(R.id.swtText);
            swtRequest = findViewById(R.id.swtRequest);
            llMonthPayment = findViewById(R.id.llMonthPayment);
            autoCompleteTeacher = findViewById(R.id.autoCompleteTeacher);
            recycler_view = findViewById(R.id.recycler_view);
            recycler_view.setHasFixedSize(false);
            recycler_view.setNestedScrollingEnabled(false);
            ViewCompat.setNestedScrollingEnabled(recycler_view, false);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(mLayoutManager);
            // The adapter starts on the empty paymentDataArrayList; newFragment attaches a new
            // adapter each time the list changes.
            monthPaymentAdapter = new MonthPaymentAdapter(Env.currentActivity, paymentDataArrayList,onClickListener);
            recycler_view.setAdapter(monthPaymentAdapter);
            rlSelectBatchRequest = findViewById(R.id.rlSelectBatchRequest);
            batch_name_Text = findViewById(R.id.batch_name_Text);
            txtStartDate = findViewById(R.id.txtStartDate);
            // The start date defaults to today in dd/MM/yyyy, the pattern createBatch parses it
            // back from.
            txtStartDate.setText(Util.getCurrentDate("dd/MM/yyyy"));
            mbAdd.setOnClickListener(this::onClick);
            txtStartDate.setOnClickListener(this::onClick);
            autoCompleteTeacher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // createBatch later maps the picked names to ids through nameList and
                    // TeacherIdList.
                    String pickedName = (String) autoCompleteTeacher.getAdapter().getItem(position);
                    selectTeacherNameList.add(pickedName);
                    // Removing the picked name from the adapter's backing list stops the same
                    // teacher from being offered twice; the name is read from the adapter, since
                    // position indexes the currently filtered results.
                    TeacherNameList.remove(pickedName);
                    teacherAdapter.notifyDataSetChanged();
                }
            });
            // Any deletion in the field throws away the whole selection rather than working out
            // which name was removed. For example, with "Ann, Bob," (9 characters) length is 9;
            // one backspace gives "Ann, Bob" of length 8, which is shorter, so the field is
            // cleared, both lists are rebuilt from nameList and a new adapter is attached.
            autoCompleteTeacher.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String str = editable.toString().trim();
                    // An empty text skips the reset and only sets length to 0; this also covers
                    // the nested call caused by setText("") below.
                    if (!TextUtils.isEmpty(str) && str.length() < length) {
                        autoCompleteTeacher.setText("");
                        TeacherNameList.clear();
                        selectTeacherNameList.clear();
                        TeacherNameList.addAll(nameList);
                        // A fresh adapter and tokenizer are set, so the dropdown again lists every
                        // teacher, split on commas.
                        teacherAdapter = new ArrayAdapter<String>(Env.currentActivity, R.layout.dropdown_menu_popup_item, TeacherNameList);
                        autoCompleteTeacher.setAdapter(teacherAdapter);
                        autoCompleteTeacher.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
                        length = 0;
                        return;
                    }
                    length = str.length();
                }
            });
            // Only shows or hides the tax field; the tax value is checked and sent only for paid
            // batches.
            swtText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isTax = isChecked;
                    if (isTax) {
                        rlTax.setVisibility(View.VISIBLE);
                    }else{
                        rlTax.setVisibility(View.GONE);
                    }
                }
            });
            initBatchType();

            // An empty or missing "all_teacher" preference means no cached list. The server is
            // asked only when online; otherwise the field stays empty and a toast says so.
            if (TextUtils.isEmpty(Config.preferences.getString("all_teacher", ""))) {
                if (Util.hasInternet(Env.currentActivity)) {
                    syncTeacherWithServer();
                } else {
                    Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            } else {
                try {
                    // The cache holds the JSON that syncTeacherWithServer writes from the server's
                    // teacher list; a parse failure is printed and leaves the dropdown empty.
                    List<Teacher> teacherList = new Gson().fromJson(Config.preferences.getString("all_teacher", ""), new TypeToken<List<Teacher>>() {
                    }.getType());
                    setupAdapter(teacherList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the name and id lists side by side, so index i of nameList and TeacherIdList refer to
     * the same teacher. It then attaches an adapter over TeacherNameList. nameList is cleared
     * first, while TeacherNameList and TeacherIdList are appended to.
     */
    private void setupAdapter(List<Teacher> teachers) {
        try {
            nameList.clear();
            for (int i = 0; i < teachers.size(); i++) {
                String name = teachers.get(i).getName();
                TeacherNameList.add(name);
                nameList.add(name);
                String teacher_id = teachers.get(i).getId();
                TeacherIdList.add(teacher_id);
            }
            teacherAdapter = new ArrayAdapter<String>(Env.currentActivity, R.layout.dropdown_menu_popup_item, TeacherNameList);
            autoCompleteTeacher.setAdapter(teacherAdapter);
            // CommaTokenizer splits the field at commas, so several names can be picked in one
            // field.
            autoCompleteTeacher.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Routes clicks by view id: back closes the screen, the date text opens a date picker,
        // mbAdd adds a monthly row, imvEdit edits one and the floating button creates the batch.
        // Other ids are ignored.
        switch (view.getId()) {
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.txtStartDate:
                Util.showDatePicker(txtStartDate);
                break;
            case R.id.imvEdit:
                // The tag is cast to Integer and used as the index into paymentDataArrayList of
                // the row whose month is replaced.
                newFragment(true,(Integer)view.getTag());
                break;
            case R.id.mbAdd:
                // The -1 is never used as an index, since isEdit is false.
                newFragment(false,-1);
                break;
            case R.id.fbCreateNew:
                // createBatch checks for internet again; this check only spares the form checks
                // when offline.
                if (Util.hasInternet(Env.currentActivity)) {
                    createBatch();
                } else {
                    Util.showToast(getResources().getString(R.string.no_internet));
                }
                break;
        }
    }

    /*get api result*/
    private void syncTeacherWithServer() {
        // Fetches teachers through BatchViewModel and observes the result for this activity's
        // lifecycle. A reply with code 200 and a non-empty list is cached as JSON under
        // "all_teacher" for later visits. Its names and ids are then appended to the parallel
        // lists and a fresh adapter is attached.
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                // ViewModelProviders.of(this) gives the activity-scoped model, so repeated calls
                // share one instance; init is called before each request.
                BatchViewModel model = ViewModelProviders.of(this).get(BatchViewModel.class);
                model.init();
                model.getTeachers().observe(this, batchesData -> {
                    Util.dismissProDialog();
                    if (batchesData != null && batchesData.getCode() == 200) {
                        if (batchesData.getTeachers().size() > 0) {
                            nameList.clear();
                            String teacherList = new Gson().toJson(batchesData.getTeachers());
                            Config.editor.putString("all_teacher", teacherList);
                            // commit writes synchronously, so the cache is stored before the lists
                            // are filled.
                            Config.editor.commit();
                            for (int i = 0; i < batchesData.getTeachers().size(); i++) {
                                String name = batchesData.getTeachers().get(i).getName();
                                TeacherNameList.add(name);
                                nameList.add(name);
                                String teacher_id = batchesData.getTeachers().get(i).getId();
                                TeacherIdList.add(teacher_id);
                            }
                            teacherAdapter = new ArrayAdapter<String>(Env.currentActivity, R.layout.dropdown_menu_popup_item, TeacherNameList);
                            autoCompleteTeacher.setAdapter(teacherAdapter);
                            autoCompleteTeacher.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_teacher_found_please_add), Env.currentActivity);
                        }
                    } else {
                        // A null result or any code other than 200 counts as a server error.
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try),Env.currentActivity);
                    }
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

    private void createBatch() {
        // Reads the form and checks it step by step, stopping at the first failure with an error
        // snackbar. It then maps picked names to ids, builds the payment block for the chosen
        // batch type and posts the request. The progress dialog shown before the request is
        // dismissed by the response observer or by either catch.
        try {
            String name = batch_name_Text.getText().toString().trim();
            String desc = batch_desc.getText().toString().trim();
            String startDate = txtStartDate.getText().toString().trim();
            String amount = edtAmount.getText().toString().trim();
            String tax = edtTax.getText().toString().trim();

            /*all blank validation*/
            if (TextUtils.isEmpty(name)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_select_batch_name),Env.currentActivity);
                return;
            }
            if (TextUtils.isEmpty(desc)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_select_batch_desc),Env.currentActivity);
                return;
            }
            if (TextUtils.isEmpty(startDate)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_enter_NewBatchClass_Start_Date),Env.currentActivity);
                return;
            }
            // At least one teacher must have been picked from the dropdown; typed text alone does
            // not count.
            if (selectTeacherNameList == null || selectTeacherNameList.size() < 1) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_enter_Teacher_Name_OR_Reload_Page),Env.currentActivity);
                return;
            }
            if (batchType == 0) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.select_batch_type),Env.currentActivity);
                return;
            }
            if (batchType == 2 && subscriptionType == 0) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.select_subscription_type),Env.currentActivity);
                return;
            }

            // The payment checks below apply only to paid batches (batchType 2). Pay once needs a
            // non-empty amount, monthly needs a month count and at least one row, and a checked
            // tax switch needs a tax.
            if (batchType == 2 && subscriptionType == 1 && TextUtils.isEmpty(amount)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_the_amount),Env.currentActivity);
                return;
            }

            // Only the literal "0" is rejected here; text that is not a number is caught later by
            // the NumberFormatException handler.
            if (batchType == 2 && subscriptionType == 1 && amount.equalsIgnoreCase("0")) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_the_valid_amount),Env.currentActivity);
                return;
            }

            if (batchType == 2 && swtText.isChecked() && TextUtils.isEmpty(tax)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_the_tax),Env.currentActivity);
                return;
            }

            if (batchType == 2 && swtText.isChecked() && tax.equalsIgnoreCase("0")) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.tax_not_zero),Env.currentActivity);
                return;
            }

            // subMonth stays 0 until a month count is picked from autoCompleteTypeMonth.
            if (batchType == 2 && subscriptionType == 2 && subMonth == 0) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.select_validity),Env.currentActivity);
                return;
            }
            if (batchType == 2 && subscriptionType == 2 && paymentDataArrayList.size()<1) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.add_months),Env.currentActivity);
                return;
            }
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                // Each case-insensitive match in nameList adds an id. indexOf compares exactly and
                // returns the first match, so two teachers with the same name both give the first
                // one's id. The HashSet drops repeats, for example when the same name was picked
                // twice.
                HashSet<String> teacherIdSet = new HashSet<>();
                for (String selectTeacher : selectTeacherNameList) {
                    for (String teacherName : nameList) {
                        if (teacherName.equalsIgnoreCase(selectTeacher)) {
                            teacherIdSet.add(TeacherIdList.get(nameList.indexOf(teacherName)));
                        }
                    }
                }

                // Turns the dd/MM/yyyy text into the yyyy-MM-dd'T'HH:mm:ss.SSS'Z' pattern sent in
                // the request.
                startDate = Util.parseDateFormat(startDate, "dd/MM/yyyy", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                ClassPaymentData classPaymentData = new ClassPaymentData();
                // batchType picks the payment type string: 1 gives "free", 2 gives "ot" or "sub"
                // by subscriptionType, and 3 gives "priv".
                switch (batchType) {
                    case 1:
                        classPaymentData.setType("free");
                        break;
                    case 2:
                        if (subscriptionType==1) {
                            // A non-numeric amount or tax throws here and is handled by the outer
                            // catch, which dismisses the progress dialog and says so.
                            int amounts = Integer.parseInt(amount);
                            int taxes = swtText.isChecked() ? Integer.parseInt(tax) : 0;
                            classPaymentData.setType("ot");
                            classPaymentData.setOt_amount(amounts);
                            if(swtText.isChecked()){
                                classPaymentData.setTax(taxes);
                            }else{
                                classPaymentData.setTax(0);
                            }
                            // A one-time payment always sends a validity of 1.
                            classPaymentData.setValidity(1);
                        } else {
                            // Taken for subscriptionType 2, the only other value the checks let
                            // through for paid batches.
                            int taxes = swtText.isChecked() ? Integer.parseInt(tax) : 0;
                            classPaymentData.setType("sub");
                            classPaymentData.setValidity(subMonth);
                            if(swtText.isChecked()){
                                classPaymentData.setTax(taxes);
                            }else{
                                classPaymentData.setTax(0);
                            }
                            ArrayList<MonthData> monthDataArrayList = new ArrayList<>();
                            for (MonthPaymentData data:paymentDataArrayList){
                                MonthData monthData = new MonthData();
                                // Each row's amount text is parsed; rows added by the picker start
                                // at "0", so a row left unchanged is sent with amount 0.
                                int amountPayment = Integer.parseInt(data.getAmount());
                                String monthYear = data.getDate();
                                // Row dates are "MonthName year" as newFragment builds them.
                                // Splitting on the space gives the month name, converted by
                                // Util.getMonthNumber, and the year. A date without a space leaves
                                // month and year unset.
                                if(monthYear.contains(" ")) {
                                    String[] arrOfStr = monthYear.split(" ");
                                    String myStringMonth = Util.getMonthNumber(arrOfStr[0]);
                                    int myStringYear = Integer.parseInt(arrOfStr[1]);
                                    monthData.setMonth(myStringMonth);
                                    monthData.setYear(myStringYear);
                                }
                                monthData.setAmount(amountPayment);
                                monthDataArrayList.add(monthData);
                            }
                            classPaymentData.setMonthly(monthDataArrayList);
                        }
                        break;
                    case 3:
                        // Private batches send the request switch and the month count; subMonth is
                        // not checked for this type and is 0 if no month was picked.
                        classPaymentData.setType("priv");
                        classPaymentData.setRequest(swtRequest.isChecked());
                        classPaymentData.setValidity(subMonth);
                        break;
                }
                BatchViewModel model = ViewModelProviders.of(this).get(BatchViewModel.class);
                model.init();
                CreateBatchRequest createClassData = new CreateBatchRequest();
                createClassData.setName(name);
                createClassData.setDescription(desc);
                // The ids are copied out of the HashSet, so their order in the request is not
                // defined.
                List<String> list = new ArrayList<>();
                for (String s : teacherIdSet) {
                    list.add(s);
                }
                createClassData.setTeachers(list);
                createClassData.setStart_date(startDate);
                createClassData.setPayments(classPaymentData);
                // The observer dismisses the dialog; a null response or a code other than 200
                // reports failure.
                model.createBatchToServer(createClassData).observe(this, response -> {
                    Util.dismissProDialog();
                    if (response != null && response.getCode() == 200) {
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Batch_Created_Successfully), Env.currentActivity);
                        // After 500 ms, with the success snackbar shown, opens the detail screen
                        // for the new batch's id with request code 111; its reply lands in
                        // onActivityResult.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(Env.currentActivity, ClassDetailTeacherActivity.class);
                                intent.putExtra("batch_id", response.getNew_batch().get_id());
                                startActivityForResult(intent, 111);
                                Util.startAct(Env.currentActivity);
                            }
                        }, 500);
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Batch_Creation_Unsuccessful), Env.currentActivity);
                    }
                });
            } else {
                Util.dismissProDialog();
                Util.showNoInternetToast();
            }
        } catch (NumberFormatException e) {
            Util.dismissProDialog();
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_the_valid_amount), Env.currentActivity);
        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    /**
     * Fills the batch type dropdown; each choice sets batchType and shows only its own section.
     * Choices are matched by their text, so the strings compared below must stay equal to the ones
     * added to the list.
     */
    private void initBatchType() {
        try {
            List<String> batchTypeList = new ArrayList<>();
            batchTypeList.add("Open (Free for everyone)");
            batchTypeList.add("Paid (Pay to enter)");
            batchTypeList.add("Private (Only admin can manage students)");
            methodAdapter = new ArrayAdapter<String>(Env.currentActivity, R.layout.dropdown_menu_popup_item, batchTypeList);
            autoComplete.setAdapter(methodAdapter);
            autoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String itemName = batchTypeList.get(position);
                    if (itemName.equalsIgnoreCase("Open (Free for everyone)")) {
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
                    } else if (itemName.equalsIgnoreCase("Paid (Pay to enter)")) {
                        // subscriptionType and subMonth keep any value picked before the type
                        // changed.
                        batchType = 2;
                        txtILBatchPayment.setVisibility(View.VISIBLE);
                        batchPayment.setVisibility(View.VISIBLE);
                        rlSelectBatchRequest.setVisibility(View.GONE);
                        llMonthPayment.setVisibility(View.GONE);
                        rlPaymentOnce.setVisibility(View.GONE);
                        txtMonthlyInstallment.setVisibility(View.GONE);
                        batchPaymentMonth.setVisibility(View.GONE);
                        txtIPaymentMonth.setVisibility(View.GONE);
                        mbAdd.setVisibility(View.GONE);
                        // The subscription dropdown is wired again each time Paid is chosen, and
                        // its sections stay hidden until a subscription type is picked.
                        initSubscriptionType();
                    } else if (itemName.equalsIgnoreCase("Private (Only admin can manage students)")) {
                        // Private shows the request switch and the month count dropdown.
                        batchType = 3;
                        txtILBatchPayment.setVisibility(View.GONE);
                        batchPayment.setVisibility(View.GONE);
                        rlSelectBatchRequest.setVisibility(View.VISIBLE);
                        llMonthPayment.setVisibility(View.GONE);
                        rlPaymentOnce.setVisibility(View.GONE);
                        batchPaymentMonth.setVisibility(View.GONE);
                        txtMonthlyInstallment.setVisibility(View.GONE);
                        txtIPaymentMonth.setVisibility(View.VISIBLE);
                        initSubscriptionMonth();
                        mbAdd.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the paid-batch dropdown. "Pay once" shows the single amount field and hides the
     * monthly rows; the subscription choice shows the month count, the rows list and mbAdd.
     * methodAdapter is reused as the field holding each dropdown's adapter.
     */
    private void initSubscriptionType() {
        try {
            List<String> batchTypeList = new ArrayList<>();
            batchTypeList.add("Pay once");
            batchTypeList.add("Pay every month (subscription)");
            methodAdapter = new ArrayAdapter<String>(Env.currentActivity, R.layout.dropdown_menu_popup_item, batchTypeList);
            autoCompleteType.setAdapter(methodAdapter);
            autoCompleteType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String itemName = batchTypeList.get(position);
                    if (itemName.equalsIgnoreCase("Pay once")) {
                        subscriptionType = 1;
                        rlPaymentOnce.setVisibility(View.VISIBLE);
                        llMonthPayment.setVisibility(View.VISIBLE);
                        mbAdd.setVisibility(View.GONE);
                        batchPaymentMonth.setVisibility(View.GONE);
                        txtIPaymentMonth.setVisibility(View.GONE);
                        recycler_view.setVisibility(View.GONE);
                        txtMonthlyInstallment.setVisibility(View.GONE);
                    } else if (itemName.equalsIgnoreCase("Pay every month (subscription)")) {
                        subscriptionType = 2;
                        rlPaymentOnce.setVisibility(View.GONE);
                        llMonthPayment.setVisibility(View.VISIBLE);
                        mbAdd.setVisibility(View.VISIBLE);
                        txtMonthlyInstallment.setVisibility(View.VISIBLE);
                        batchPaymentMonth.setVisibility(View.VISIBLE);
                        txtIPaymentMonth.setVisibility(View.VISIBLE);
                        recycler_view.setVisibility(View.VISIBLE);
                        // The month count dropdown is wired here for monthly subscriptions as well
                        // as for private batches.
                        initSubscriptionMonth();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers month counts of 1 to 12.
     */
    private void initSubscriptionMonth() {
        try {
            List<String> batchTypeList = new ArrayList<>();
            batchTypeList.add("Till 1 month");
            batchTypeList.add("Till 2 months");
            batchTypeList.add("Till 3 months");
            batchTypeList.add("Till 4 months");
            batchTypeList.add("Till 5 months");
            batchTypeList.add("Till 6 months");
            batchTypeList.add("Till 7 months");
            batchTypeList.add("Till 8 months");
            batchTypeList.add("Till 9 months");
            batchTypeList.add("Till 10 months");
            batchTypeList.add("Till 11 months");
            batchTypeList.add("Till 12 months");
            methodAdapter = new ArrayAdapter<String>(Env.currentActivity, R.layout.dropdown_menu_popup_item, batchTypeList);
            autoCompleteTypeMonth.setAdapter(methodAdapter);
            autoCompleteTypeMonth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The picked position plus one, so "Till 3 months" at position 2 gives
                    // subMonth 3.
                    subMonth = position + 1;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void newFragment(boolean isEdit,int pos) {
        // Shows a month-year picker that starts at the current month. A pick becomes a "MonthName
        // year" date and its millis under the "MMMM yyyy" pattern; the millis both reject a month
        // already in the list and sort the rows. Editing replaces the date of row pos and keeps
        // its amount; adding creates a row with amount "0".
        try {
            // Calendar month is zero-indexed
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonthOfYear = calendar.get(Calendar.MONTH);
            MonthYearPickerDialogFragment dialogFragment = createDialog(currentMonthOfYear, currentYear);
            dialogFragment.setOnDateSetListener(new MonthYearPickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(int year, int monthOfYear) {
                    llMonthPayment.setVisibility(View.VISIBLE);
                    // The button label changes once the first month is picked.
                    mbAdd.setText("Add another month");
                    String dateVal = Util.getMonthYear(monthOfYear)+" "+year;
                    long millis = Util.convertDateTimeToMilliSeconds(dateVal, "MMMM yyyy");
                    // The check covers every row, including the one being edited, so picking a
                    // row's own month again reports it as existing.
                    boolean alreadyExits = false;
                    for(MonthPaymentData data:paymentDataArrayList){
                        if(data.getTimestamp()==millis){
                            alreadyExits = true;
                            break;
                        }
                    }
                    if(!alreadyExits) {
                        if(isEdit){
                            paymentDataArrayList.get(pos).setDate(dateVal);
                            paymentDataArrayList.get(pos).setTimestamp(millis);
                        }else {
                            MonthPaymentData data = new MonthPaymentData();
                            data.setDate(dateVal);
                            data.setAmount("0");
                            data.setTimestamp(millis);
                            paymentDataArrayList.add(data);
                        }
                        // Sorting keeps the rows in calendar order, so a row's index can change
                        // after an add or an edit.
                        Collections.sort(paymentDataArrayList, new Comparator<MonthPaymentData>() {
                            @Override
                            public int compare(MonthPaymentData t1, MonthPaymentData t2) {
                                return Long.compare(t1.timestamp, t2.timestamp);
                            }
                        });
                        // A new adapter is attached each time instead of notifying the old one.
                        monthPaymentAdapter = new MonthPaymentAdapter(Env.currentActivity, paymentDataArrayList, onClickListener);
                        recycler_view.setAdapter(monthPaymentAdapter);
                    }else{
                        Util.showErrorSnackBar(coordinatorLayout,"This month is already exists", Env.currentActivity);
                    }
                }
            });

            FragmentManager fragmentManager = getSupportFragmentManager();
            dialogFragment.show(fragmentManager, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the picker on the given month and year with a fixed title.
     */
    private MonthYearPickerDialogFragment createDialog(int currentMonthOfYear, int selectedYear) {
        return MonthYearPickerDialogFragment
                .getInstance(currentMonthOfYear, selectedYear, "Select Month and Year");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes 105 and 110 from a started screen, such as the detail screen opened after
        // creating a batch, are both passed back as 105 to this activity's caller, and this
        // activity closes. Other codes leave it open.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 105 || resultCode == 110) {
            setResult(105);
            finish();
            Util.endAct(Env.currentActivity);
        }
    }
}
