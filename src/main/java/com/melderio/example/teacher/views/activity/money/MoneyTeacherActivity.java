/*
 * Shows a teacher's fee screen with a tabbed pager of payment lists, and a dialog for recording a
 * new payment against a student's installments. list_due_payment fetches the fee list and
 * serializes the whole response to JSON with Gson. It hands that string to createAdapter, which
 * builds the pager and links it to the tabs. The floating button opens showPopup, which resets the
 * shared installment fields and loads students and batches into two autocomplete fields. It then
 * fetches the installments for the picked student and batch. Toggled installment fees add up to
 * totalpayment, the typed amount goes into total, and Fee_payment posts that amount and reloads
 * the lists when the server accepts it.
 */
package com.melderio.example.teacher.views.activity.money;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.adapters.MoneyPageAdapter;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.AllBatchesData;
import com.melderio.example.dao.BatchesResponseData;
import com.melderio.example.dao.FeeListResponseData;
import com.melderio.example.dao.New_PaymentRequestData;
import com.melderio.example.dao.New_PaymentResponseData;
import com.melderio.example.dao.StudentFeeDataResponseData;
import com.melderio.example.dao.enroll.EnrollStudentResponseData;
import com.melderio.example.dao.enroll.Student;
import com.melderio.example.dao.singleton.BatchSingletonClass;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.melderio.example.views.Fargment.DuePaymentFragment;
import com.melderio.example.views.Fargment.PaidPaymentFragment;
import com.melderio.example.views.Fargment.UpcomingPaymentFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the interaction listener of each payment fragment, and handles clicks for the back
 * icon and the fee button through its own onClick.
 */
public class MoneyTeacherActivity extends BaseActivity implements DuePaymentFragment.OnFragmentInteractionListener, UpcomingPaymentFragment.OnFragmentInteractionListener, PaidPaymentFragment.OnFragmentInteractionListener, View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Token read from Config and passed to every request; list_due_payment reads it again each
     * time it runs.
     */
    private String jwtPass;
    private APIInterface apiInterface;
    private ImageView ic_back;
    /**
     * Reassigned to the views of each newly inflated dialog, so the async callbacks always fill
     * the most recently opened dialog.
     */
    private AutoCompleteTextView add_person_editext, add_person_subject_editext;
    private TextInputLayout text_layout_subject,studentListTextInputL;
    private BottomSheetBehavior mBottomSheetBehaviour;
    /**
     * JSON text of the last accepted fee-list response, handed to the page adapter.
     */
    private String stringdata;
    private FloatingActionButton feeFab;
    private CoordinatorLayout coordinatorLayout;
    private String dateTomorrow;
    private String dateYesterday;
    private String dateToday;
    /**
     * Number of installment buttons currently toggled on; when it drops back to zero the
     * collected-amount row is hidden.
     */
    private int selectedInstallmentCount = 0;
    /**
     * Replaced by the due list of each accepted fee-list response.
     */
    private ArrayList<FeeListResponseData.Duelist> feeDuelistData = new ArrayList<>();
    /**
     * Taken from the batch singleton once in onCreate.
     */
    private BatchesResponseData batch;
    /**
     * studentid and batchId are set by the two autocomplete picks and reset to null each time
     * showPopup opens a dialog; a payment is sent only when both are non-empty.
     */
    private String studentid, selected_student, batchId;

    private TextView first_installment, second_installment, third_installment, four_installment;
    private LinearLayout installment_layout;
    /**
     * Amounts for installment ids 1 to 4, filled by studentPaymentData; an id missing from the
     * response leaves its amount at 0.
     */
    private int first_installment_fee, second_installment_fee, third_installment_fee, forth_installment_fee;
    /**
     * student_list and student_id_list are filled in the same loop, so equal indices refer to the
     * same student; subject_list and subject_id_list pair up in the same way for batches.
     */
    private ArrayList<String> student_id_list = new ArrayList<>();
    private ArrayList<Student> studentData = new ArrayList<>();
    private ArrayList<String> student_list = new ArrayList<>();
    private ArrayList<String> subject_list = new ArrayList<>();
    private ArrayList<String> subject_id_list = new ArrayList<>();
    /**
     * totalpayment is the sum of the toggled installment fees; total is the number typed into the
     * collected field.
     */
    private int totalpayment = 0;
    private int total = 0;
    /**
     * On/off state of each installment button, flipped on every tap.
     */
    private Boolean first_installment_enble = false, second_installment_enable = false, third_installment_enable = false, four_installment_enable = false;
    /**
     * Holds an installment's fee while its button is on and 0 while it is off, so adding the four
     * values gives the sum of the selected installments.
     */
    private int first_installment_click_fee = 0, second_installment_click_fee = 0, third_installment_click_fee = 0, forth_installment_click_fee = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_fee_management);


        batch = BatchSingletonClass.getInstance().getBatchesResponseData();

        // onCreate already runs on the UI thread, so runOnUiThread runs init straight away instead
        // of posting it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });

    }

    /**
     * Binds the screen views, adds the four tabs, wires the back and fee buttons and starts the
     * first fee-list load.
     */
    private void init() {
        try {
            apiInterface = APIClient.getClient().create(APIInterface.class);
            jwtPass = Config.getJwtToken();
            tabLayout = (TabLayout) findViewById(R.id.tablayout);
            feeFab = (FloatingActionButton) findViewById(R.id.feeFab);
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.Due)));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.Upcoming)));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.Paid)));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.Expense)));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            // With four tabs, a limit of 4 keeps every page alive instead of recreating it when
            // the user swipes away.
            viewPager.setOffscreenPageLimit(4);

            ic_back = (ImageView) findViewById(R.id.ic_back);

            ic_back.setOnClickListener(this);
            feeFab.setOnClickListener(this);


            // The progress dialog opened here is closed by the callbacks in list_due_payment;
            // without a connection only a snackbar is shown and no pager is built.
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                list_due_payment();
            } else {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.feeFab) {
            showPopup();
        } else if (id == R.id.ic_back) {
            // Closes the screen, then passes the current activity to Util.endAct.
            finish();
            Util.endAct(Env.currentActivity);
        }
    }

    /**
     * Builds a new full-screen dialog for recording a payment. It wires the installment toggles,
     * the collected-amount watcher and the two pickers, then starts loading students and batches.
     */
    private void showPopup() {
        try {
            // The toggle, fee and total fields belong to the activity, not to the dialog, so they
            // are zeroed here; otherwise a previous dialog's selection would carry into the new
            // sums.
            first_installment_enble = second_installment_enable = third_installment_enable = four_installment_enable = false;
            first_installment_click_fee = second_installment_click_fee = third_installment_click_fee = forth_installment_click_fee = 0;
            first_installment_fee = second_installment_fee = third_installment_fee = forth_installment_fee = 0;
            selectedInstallmentCount = totalpayment = total = 0;
            studentid = null;
            batchId = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            View layout = getLayoutInflater().inflate(R.layout.pop_up_add_new_entry, null);
            builder.setView(layout);
            final AlertDialog helpDialog = builder.create();
            // Copies the dialog window's current attributes and widens only the width and height,
            // so the other window settings are kept.
            final WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.copyFrom(helpDialog.getWindow().getAttributes());
            wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wmlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(wmlp);

            helpDialog.show();


            final MaterialButton btnCancel = (MaterialButton) layout.findViewById(R.id.btnCancel);
            final MaterialButton btnOk = (MaterialButton) layout.findViewById(R.id.btnOk);
            // These fields are replaced with the new dialog's views; studentlist, batchList and
            // studentPaymentData write to them from their callbacks.
            add_person_editext = (AutoCompleteTextView) layout.findViewById(R.id.add_person_editext);
            add_person_subject_editext = (AutoCompleteTextView) layout.findViewById(R.id.add_person_subject_editext);
            text_layout_subject = (TextInputLayout) layout.findViewById(R.id.text_layout_subject);
            studentListTextInputL = (TextInputLayout) layout.findViewById(R.id.studentList);
            first_installment = (TextView) layout.findViewById(R.id.first_installment);
            second_installment = (TextView) layout.findViewById(R.id.second_installment);
            third_installment = (TextView) layout.findViewById(R.id.third_installment);
            four_installment = (TextView) layout.findViewById(R.id.four_installment);
            installment_layout = (LinearLayout) layout.findViewById(R.id.installment_layout);

            LinearLayout fee_collected = (LinearLayout) layout.findViewById(R.id.fee_collected);
            LinearLayout fee_due = (LinearLayout) layout.findViewById(R.id.fee_due);
            EditText editext_fee_collected = (EditText) layout.findViewById(R.id.editext_fee_collected);
            TextView edittext_due_fee = (TextView) layout.findViewById(R.id.edittext_due_fee);


            // Recomputes the due amount on every edit of the collected field, including edits made
            // by the installment buttons through setText.
            editext_fee_collected.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty field counts as 0. Example: with totalpayment 1500, typing 1000
                    // gives a due of 500, and the due row shows it as currency.
                    if (s.length() > 0) {
                        total = Integer.valueOf(s.toString());
                    } else {
                        total = 0;
                    }
                    int due = totalpayment - total;
                    // When the typed amount is at least the selected total, the due row is hidden
                    // instead of showing zero or a negative value.
                    if (due > 0) {
                        fee_due.setVisibility(View.VISIBLE);
                        edittext_due_fee.setText(Util.showInCurrency(String.valueOf(due)));
                    } else {
                        fee_due.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            // Toggles installment 1. Example: fees 1000 and 500 for ids 1 and 2; tapping 1 gives
            // 1000, tapping 2 gives 1500, tapping 1 again gives 500.
            first_installment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!first_installment_enble) {
                        first_installment_enble = true;

                        selectedInstallmentCount = selectedInstallmentCount + 1;
                        first_installment_click_fee = first_installment_fee;
                        fee_collected.setVisibility(View.VISIBLE);
                    } else {
                        first_installment_enble = false;
                        selectedInstallmentCount = selectedInstallmentCount - 1;
                        first_installment_click_fee = 0;
                    }

                    totalpayment = first_installment_click_fee + second_installment_click_fee + third_installment_click_fee + forth_installment_click_fee;
                    // Writing the sum into the field fires the watcher, which sets total to the
                    // same value and hides the due row until the user edits the amount.
                    editext_fee_collected.setText(String.valueOf(totalpayment));
                    // When the last selected button is turned off, the field still reads 0 and
                    // total is 0, and the collected row is hidden.
                    if (selectedInstallmentCount == 0) {

                        if (fee_collected.getVisibility() == View.VISIBLE) {
                            fee_collected.setVisibility(View.GONE);
                        }

                    }

                }
            });


            // Same toggle for installment 2: it adds or removes second_installment_fee, then
            // rewrites the collected field with the new sum.
            second_installment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!second_installment_enable) {
                        second_installment_enable = true;
                        selectedInstallmentCount = selectedInstallmentCount + 1;


                        fee_collected.setVisibility(View.VISIBLE);

                        second_installment_click_fee = second_installment_fee;
                    } else {
                        second_installment_enable = false;
                        selectedInstallmentCount = selectedInstallmentCount - 1;
                        second_installment_click_fee = 0;
                    }

                    totalpayment = first_installment_click_fee + second_installment_click_fee + third_installment_click_fee + forth_installment_click_fee;
                    editext_fee_collected.setText(String.valueOf(totalpayment));


                    if (selectedInstallmentCount == 0) {

                        if (fee_collected.getVisibility() == View.VISIBLE) {
                            fee_collected.setVisibility(View.GONE);
                        }

                    }

                }
            });


            // Same toggle for installment 3, using third_installment_fee.
            third_installment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!third_installment_enable) {
                        third_installment_enable = true;
                        selectedInstallmentCount = selectedInstallmentCount + 1;

                        fee_collected.setVisibility(View.VISIBLE);
                        third_installment_click_fee = third_installment_fee;
                    } else {
                        third_installment_enable = false;
                        selectedInstallmentCount = selectedInstallmentCount - 1;

                        third_installment_click_fee = 0;
                    }

                    totalpayment = first_installment_click_fee + second_installment_click_fee + third_installment_click_fee + forth_installment_click_fee;
                    editext_fee_collected.setText(String.valueOf(totalpayment));


                    if (selectedInstallmentCount == 0) {

                        if (fee_collected.getVisibility() == View.VISIBLE) {
                            fee_collected.setVisibility(View.GONE);
                        }

                    }

                }
            });

            // Same toggle for installment 4, using forth_installment_fee.
            four_installment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!four_installment_enable) {
                        four_installment_enable = true;
                        selectedInstallmentCount = selectedInstallmentCount + 1;

                        fee_collected.setVisibility(View.VISIBLE);
                        forth_installment_click_fee = forth_installment_fee;
                    } else {
                        four_installment_enable = false;
                        selectedInstallmentCount = selectedInstallmentCount - 1;
                        forth_installment_click_fee = 0;
                    }

                    totalpayment = first_installment_click_fee + second_installment_click_fee + third_installment_click_fee + forth_installment_click_fee;
                    editext_fee_collected.setText(String.valueOf(totalpayment));


                    if (selectedInstallmentCount == 0) {

                        if (fee_collected.getVisibility() == View.VISIBLE) {
                            fee_collected.setVisibility(View.GONE);
                        }

                    }

                }
            });

            // Picking a batch fetches the chosen student's installments for that batch. studentid
            // comes from an earlier pick in the student field. If no student has been picked yet,
            // it is still null when this request is sent.
            add_person_subject_editext.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    view.setSelected(true);
                    Util.hideKeyboard(MoneyTeacherActivity.this, view);
                    // subject_id_list runs parallel to subject_list. The picked name's index in
                    // subject_list gives the id, since a filtered position does not index the list.
                    batchId = subject_id_list.get(subject_list.indexOf((String) add_person_subject_editext.getAdapter().getItem(position)));
                    if (Util.hasInternet(Env.currentActivity)) {
                        // The progress dialog is closed in either callback of studentPaymentData.
                        Util.showProDialog(Env.currentActivity);
                        studentPaymentData(jwtPass, studentid, batchId);
                    } else {
                        Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }

                }
            });
            // Focusing the student field hides the batch field. It comes back only when a student
            // is picked from the list, so typing alone never reveals it.
            add_person_editext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        text_layout_subject.setVisibility(View.GONE);
                    }
                }
            });
            add_person_editext.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Util.hideKeyboard(MoneyTeacherActivity.this, view);
                    // student_id_list runs parallel to student_list. Both are filled in the same
                    // loop in studentlist; the picked name is looked up since position indexes the
                    // filtered results.
                    studentid = student_id_list.get(student_list.indexOf((String) add_person_editext.getAdapter().getItem(position)));

                    // Shows the batch field once a student id is known, so a batch pick normally
                    // follows a student pick.
                    if (text_layout_subject.getVisibility() == View.GONE) {
                        text_layout_subject.setVisibility(View.VISIBLE);
                    }
                }
            });


            // Cancel clears the batch lists because batchList only appends; the student lists are
            // cleared by studentlist before it refills them.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helpDialog.dismiss();
                    subject_id_list.clear();
                    subject_list.clear();

                }
            });
            // Builds and sends a payment request from the shared fields. No connection shows a
            // toast; missing data sends nothing.
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (Util.hasInternet(Env.currentActivity)) {
                        // The loop body runs once, and break leaves it without sending a request
                        // or showing a message.
                        do {
                            // Nothing to submit without an amount, a student and a batch
                            if (total == 0 || TextUtils.isEmpty(studentid) || TextUtils.isEmpty(batchId))
                                break;

                            Util.showProDialog(Env.currentActivity);
                            New_PaymentRequestData new_paymentRequestData = new New_PaymentRequestData();

                            // The amount sent is the typed total, which can differ from the sum of
                            // the selected installments.
                            new_paymentRequestData.setAmount(total);
                            new_paymentRequestData.setType(0);
                            new_paymentRequestData.setStudent_id(studentid);

                            New_PaymentRequestData.InstallmentDetailsBean installmentDetailsBean = new New_PaymentRequestData.InstallmentDetailsBean();

                            // The installment id in the request is 1 whichever buttons were
                            // toggled.
                            installmentDetailsBean.setId(1);
                            // The installment counts as complete only when the typed amount equals
                            // the selected sum. Example: 1500 typed against 1500 selected gives
                            // true; 1000 against 1500 gives false.
                            if (totalpayment == total) {

                                installmentDetailsBean.setComplete(true);
                            } else {
                                installmentDetailsBean.setComplete(false);
                            }
                            installmentDetailsBean.setBatch_id(batchId);

                            new_paymentRequestData.setInstallment_details(installmentDetailsBean);


                            // The dialog is passed along so it can be closed only after the server
                            // accepts the payment.
                            Fee_payment(jwtPass, new_paymentRequestData, helpDialog);

                        } while (false);
                    } else {
                        Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // Cleared here as well as on cancel, because batchList adds to whatever the lists
            // already hold.
            subject_id_list.clear();
            subject_list.clear();

            // Both requests start together and share one progress dialog, so whichever answers
            // first closes it.
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                studentlist(jwtPass);
                batchList(jwtPass, Util.getTodayDate());

            } else {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the teacher's students and rebuilds the name and id lists that back the student
     * picker.
     */
    private void studentlist(String jwtToken) {


        Call<EnrollStudentResponseData> userStudentsResponse = apiInterface.userStudentsResponse(jwtToken);
        userStudentsResponse.enqueue(new Callback<EnrollStudentResponseData>() {
            @Override
            public void onResponse(Call<EnrollStudentResponseData> call, Response<EnrollStudentResponseData> response) {
                Util.dismissProDialog();
                EnrollStudentResponseData studentResponseData = response.body();
                // Only a body with code 200 counts as success; a missing body or any other code
                // shows the server error snackbar.
                if (studentResponseData != null && studentResponseData.getCode() == 200) {
                    if (studentResponseData.getStudents() != null && studentResponseData.getStudents().size() > 0) {

                        studentData = studentResponseData.getStudents();

                        // Both lists are cleared and refilled in one loop, so each name keeps the
                        // same index as its id.
                        student_list.clear();
                        student_id_list.clear();
                        for (int j = 0; j < studentData.size(); j++) {
                            student_list.add(studentData.get(j).getName());
                            student_id_list.add(studentData.get(j).getId());

                        }
                        // ArrayAdapter filters by the typed text, so a clicked position refers to
                        // the filtered rows; this is why the pick handler looks the name up again.
                        ArrayAdapter arrayAdapter = new ArrayAdapter(getBaseContext(), R.layout.item_batches_for_list, R.id.batch_name_info, student_list);
                        add_person_editext.setAdapter(arrayAdapter);
                    } else {
                        // A successful response with no students leaves the lists and adapter as
                        // they were and asks for a student first.
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_add_a_student_first), Env.currentActivity);
                    }

                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                }

            }

            @Override
            public void onFailure(Call<EnrollStudentResponseData> call, Throwable t) {
                Util.dismissProDialog();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
            }
        });

    }

    /**
     * Loads all batches into the batch picker. It appends to subject_list and subject_id_list and
     * relies on the caller to clear them first. The date argument is not used by the request.
     */
    private void batchList(String jwtToken, String dateTODAY) {

        apiInterface.allBatchesList(jwtToken).enqueue(new Callback<AllBatchesData>() {
            @Override
            public void onResponse(Call<AllBatchesData> call, Response<AllBatchesData> response) {
                Util.dismissProDialog();
                AllBatchesData allBatchesData = response.body();
                // A missing body or an empty batch list counts as "no batches". The body's status
                // code is not checked here.
                if (allBatchesData != null && allBatchesData.getBatches() != null && allBatchesData.getBatches().size() > 0) {
                    for (AllBatchesData.Batches batches : allBatchesData.getBatches()) {
                        subject_list.add(batches.getName());
                        subject_id_list.add(batches.getId());
                    }
                    // An adapter is attached only when names were added.
                    if (subject_list.size() > 0) {
                        ArrayAdapter arrayAdapter = new ArrayAdapter(getBaseContext(), R.layout.item_batches_for_list, R.id.batch_name_info, subject_list);
                        add_person_subject_editext.setAdapter(arrayAdapter);
                    }

                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_add_a_batch_first), Env.currentActivity);
                }

            }

            @Override
            public void onFailure(Call<AllBatchesData> call, Throwable t) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                Util.dismissProDialog();
            }
        });
    }

    /**
     * Posts a new payment. On code 200 it shows success, closes the dialog and reloads the fee
     * list; otherwise it shows the server error snackbar and leaves the dialog open.
     */
    private void Fee_payment(String jwtToken, New_PaymentRequestData new_paymentRequestData, AlertDialog helpDialog) {

        Call<New_PaymentResponseData> new_payment_reponse = apiInterface.new_payment_Reponse(jwtToken, new_paymentRequestData);
        new_payment_reponse.enqueue(new Callback<New_PaymentResponseData>() {
            @Override
            public void onResponse(Call<New_PaymentResponseData> call, Response<New_PaymentResponseData> response) {
                try {
                    New_PaymentResponseData new_paymentResponseData = response.body();
                    Util.dismissProDialog();

                    if (new_paymentResponseData != null && new_paymentResponseData.getCode() == 200) {
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Successful), Env.currentActivity);
                        helpDialog.dismiss();
                        // Reloading rebuilds the pager adapter from the fresh response, so the
                        // tabs show the new payment.
                        list_due_payment();

                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                    // Hides the keyboard whether or not the server accepted the payment.
                    Util.hideKeyboard(MoneyTeacherActivity.this, coordinatorLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<New_PaymentResponseData> call, Throwable t) {
                Util.dismissProDialog();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
            }
        });
    }


    /**
     * Fetches the paid-installment records for one student and batch. For each record with id 1 to
     * 4 it shows that installment's button and stores its amount for the toggles.
     */
    private void studentPaymentData(String jwtToken, String studentid, String batchId) {


        try {

            final Call<StudentFeeDataResponseData> studentfeedataresponse = apiInterface.studentfeedataresponse(jwtToken, studentid, batchId);
            studentfeedataresponse.enqueue(new Callback<StudentFeeDataResponseData>() {
                @Override
                public void onResponse(Call<StudentFeeDataResponseData> call, Response<StudentFeeDataResponseData> response) {
                    Util.dismissProDialog();
                    StudentFeeDataResponseData studentFeeDataResponseData = response.body();
                    // A missing body, any code other than 200 or a failed call only closes the
                    // progress dialog. The installment row and buttons are left unchanged.
                    if (studentFeeDataResponseData != null && studentFeeDataResponseData.getCode() == 200) {
                        installment_layout.setVisibility(View.VISIBLE);
                        // Records with an id outside 1 to 4 are skipped. If an id appears twice,
                        // the later record's amount replaces the earlier one.
                        for (int i = 0; i < studentFeeDataResponseData.getInsPaid().size(); i++) {
                            // The id is boxed, so it is checked for null before the numeric
                            // comparison unboxes it.
                            if (studentFeeDataResponseData.getInsPaid().get(i).getId()!=null&&studentFeeDataResponseData.getInsPaid().get(i).getId() == 1) {

                                first_installment.setVisibility(View.VISIBLE);
                                first_installment_fee = studentFeeDataResponseData.getInsPaid().get(i).getAmount();
                            }

                            if (studentFeeDataResponseData.getInsPaid().get(i).getId()!=null&&studentFeeDataResponseData.getInsPaid().get(i).getId() == 2) {
                                second_installment.setVisibility(View.VISIBLE);
                                second_installment_fee = studentFeeDataResponseData.getInsPaid().get(i).getAmount();
                            }
                            if (studentFeeDataResponseData.getInsPaid().get(i).getId()!=null&&studentFeeDataResponseData.getInsPaid().get(i).getId() == 3) {
                                third_installment.setVisibility(View.VISIBLE);
                                third_installment_fee = studentFeeDataResponseData.getInsPaid().get(i).getAmount();
                            }

                            if (studentFeeDataResponseData.getInsPaid().get(i).getId()!=null&&studentFeeDataResponseData.getInsPaid().get(i).getId() == 4) {
                                four_installment.setVisibility(View.VISIBLE);
                                forth_installment_fee = studentFeeDataResponseData.getInsPaid().get(i).getAmount();
                            }
                        }

                    }
                }

                @Override
                public void onFailure(Call<StudentFeeDataResponseData> call, Throwable t) {
                    // A failed request only closes the progress dialog, with no message to the
                    // user.
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new page adapter from the serialized fee list and the tab count, and links the
     * pager and the tabs in both directions. Each fee-list reload replaces the previous adapter
     * and tab listener.
     */
    private void createAdapter(String stringdata) {
        Log.i("sending data", stringdata);
        MoneyPageAdapter moneyPageAdapter = new MoneyPageAdapter(stringdata, getSupportFragmentManager(),
                tabLayout.getTabCount());
        viewPager.setAdapter(moneyPageAdapter);
        // Swiping the pager updates the selected tab; the tab listener below moves the pager when
        // a tab is tapped.
        viewPager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                viewPager.callOnClick();

                try {

                    // Position 3 is the fourth tab added in init, the expense tab. The fee button
                    // is hidden there and shown again on any other tab.
                    if (tab.getPosition() == 3) {
                        if (findViewById(R.id.feeFab).getVisibility() == View.VISIBLE) {
                            findViewById(R.id.feeFab).setVisibility(View.GONE);
                        }
                    } else {
                        if (findViewById(R.id.feeFab).getVisibility() == View.GONE) {
                            findViewById(R.id.feeFab).setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception ignored) {
                }
            }


            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    /**
     * Requests the fee list and, on code 200, keeps its due list and rebuilds the pager from the
     * whole response as JSON. Other outcomes show the server error snackbar.
     */
    private void list_due_payment() {
        // The token and client are read again on each call, so reloads after a payment use the
        // current token.
        jwtPass = Config.getJwtToken();
        apiInterface = APIClient.getClient().create(APIInterface.class);

        Call<FeeListResponseData> feeListresponse = apiInterface.feeListresponse(jwtPass);
        feeListresponse.enqueue(new Callback<FeeListResponseData>() {
            @Override
            public void onResponse(Call<FeeListResponseData> call, Response<FeeListResponseData> response) {
                // Closes the progress dialog opened by init or by the payment request; a reload
                // started by Fee_payment opens none of its own.
                Util.dismissProDialog();
                FeeListResponseData feeListResponseData = response.body();
                if (feeListResponseData != null && feeListResponseData.getCode() == 200) {
                    feeDuelistData = feeListResponseData.getFeeDetails().getDuelist();
                    Gson gson = new Gson();
                    // The whole response, not just the due list, is passed to the page adapter as
                    // one JSON string.
                    stringdata = gson.toJson(feeListResponseData);
                    createAdapter(stringdata);

                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                }


            }

            @Override
            public void onFailure(Call<FeeListResponseData> call, Throwable t) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                Util.dismissProDialog();
            }
        });
    }
}
