/*
 * Builds a new fee group from a name, a list of dated installment rows and a set of students, then
 * submits it through FeeViewModel. Installment rows live in paymentDataArrayList and are shown by
 * MonthInstallmentAdapter, which routes delete taps back to onClick. Students are picked in
 * ManageFeeStudentsActivity, which receives the current addstudentIdData and returns the edited
 * list under result code 105. addNewGroup checks the three inputs, turns them into a
 * NewFeeGroupRequest and, on a 200 reply, finishes with result code 105 after a short delay.
 */
package com.melderio.example.teacher.views.activity.money;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.adapter.fee.MonthInstallmentAdapter;
import com.melderio.example.teacher.dao.FeeInstallments;
import com.melderio.example.teacher.dao.MonthInstallmentData;
import com.melderio.example.teacher.dao.NewFeeGroupRequest;
import com.melderio.example.teacher.dao.StudentIdData;
import com.melderio.example.teacher.model.FeeViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class NewFeeGroupActivity extends BaseActivity {

    private RecyclerView recycler_view;
    private Toolbar toolbar;
    private TextView txtStudentCount;
    private ImageButton imbBack;
    private View.OnClickListener onClickListener;
    private MonthInstallmentAdapter monthInstallmentAdapter;
    private LinearLayoutCompat llStudents;
    /**
     * The chosen students. The list starts empty, is sent to the student picker and is replaced by
     * the list the picker returns.
     */
    ArrayList<StudentIdData> addstudentIdData = new ArrayList<StudentIdData>();
    private EditText txtName;
    private CoordinatorLayout coordinatorLayout;
    private MaterialButton mbAdd;
    private FloatingActionButton fbCreateNew;

    /**
     * Installment rows edited through the adapter. init seeds one row, mbAdd appends one, and
     * imvDelete removes one by position.
     */
    private ArrayList<MonthInstallmentData> paymentDataArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_fee_group);
        // onCreate already runs on the UI thread, so init runs at once, after setContentView has
        // made the views findable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            onClickListener = this;
            toolbar = (Toolbar) this.findViewById(R.id.toolbar);
            toolbar.setTitle("New Fee Group");
            fbCreateNew = (FloatingActionButton) this.findViewById(R.id.fbCreateNew);
            txtStudentCount = (TextView) this.findViewById(R.id.txtStudentCount);
            imbBack = (ImageButton) this.findViewById(R.id.imbBack);
            llStudents = (LinearLayoutCompat) this.findViewById(R.id.llStudents);
            txtName = (EditText) this.findViewById(R.id.txtName);
            coordinatorLayout = this.findViewById(R.id.coordinatorLayout);
            mbAdd = (MaterialButton) this.findViewById(R.id.mbAdd);
            recycler_view = (RecyclerView) this.findViewById(R.id.recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(layoutManager);
            recycler_view.setHasFixedSize(false);
            recycler_view.setNestedScrollingEnabled(false);
            ViewCompat.setNestedScrollingEnabled(recycler_view, false);
            // The seed row has today's date, amount 0 and count 1, so the form opens with one
            // installment.
            MonthInstallmentData monthInstallmentData = new MonthInstallmentData();
            monthInstallmentData.setDate(Util.getCurrentDate("dd/MM/yyyy"));
            monthInstallmentData.setAmount(0);
            monthInstallmentData.setCount(1);
            paymentDataArrayList.add(monthInstallmentData);
            // The adapter gets this activity as its listener, which is how delete taps on a row
            // reach onClick.
            monthInstallmentAdapter = new MonthInstallmentAdapter(Env.currentActivity, paymentDataArrayList, onClickListener);
            recycler_view.setAdapter(monthInstallmentAdapter);

            imbBack.setOnClickListener(this::onClick);
            llStudents.setOnClickListener(this::onClick);
            mbAdd.setOnClickListener(this::onClick);
            fbCreateNew.setOnClickListener(this::onClick);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.fbCreateNew:
                if (Util.hasInternet(Env.currentActivity)) {
                    addNewGroup();
                } else {
                    Util.showNoInternetToast();
                }

                break;

            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;

            case R.id.imvDelete:
                // The tag holds the row's position in paymentDataArrayList. count is set only when
                // a row is created, so the remaining rows keep theirs: deleting the second of rows
                // 1, 2, 3 leaves counts 1 and 3.
                int pos = (Integer) v.getTag();
                paymentDataArrayList.remove(pos);
                monthInstallmentAdapter.notifyDataSetChanged();
                break;

            case R.id.llStudents:
                // The current selection goes out as "data" so the picker can pre-mark those
                // students. The returned list arrives in onActivityResult.
                Intent intent = new Intent(Env.currentActivity, ManageFeeStudentsActivity.class);
                intent.putExtra("batch_id", Config.getSelectedBatchId());
                intent.putExtra("batch_name", Config.getSelectedBatchName());
                intent.putExtra("data", addstudentIdData);
                startActivityForResult(intent, 111);
                Util.startAct(Env.currentActivity);
                break;

            case R.id.mbAdd:
                MonthInstallmentData monthInstallmentData = new MonthInstallmentData();
                monthInstallmentData.setDate(Util.getCurrentDate("dd/MM/yyyy"));
                monthInstallmentData.setAmount(0);
                // count is one more than the current row total, so with two rows the new row gets
                // 3.
                monthInstallmentData.setCount(paymentDataArrayList.size() + 1);
                paymentDataArrayList.add(monthInstallmentData);
                monthInstallmentAdapter.notifyDataSetChanged();
                break;
        }
    }


    private void addNewGroup() {
        try {
            String groupName = txtName.getText().toString().trim();

            // Checks run in order: name, then installments, then students. The first failure shows
            // a snackbar and returns before the progress dialog opens.
            if (TextUtils.isEmpty(groupName)) {
                Util.showErrorSnackBar(coordinatorLayout, "Please enter group name", Env.currentActivity);
                return;
            }

            if (paymentDataArrayList.size() < 1) {
                Util.showErrorSnackBar(coordinatorLayout, "Please select installments", Env.currentActivity);
                return;
            }

            if (addstudentIdData.size() < 1) {
                Util.showErrorSnackBar(coordinatorLayout, "Please add students in this group", Env.currentActivity);

                return;
            }

            // The dialog is dismissed in the observer once the view model reports a result.
            Util.showProDialog(Env.currentActivity);

            NewFeeGroupRequest newFeeGroupRequest = new NewFeeGroupRequest();
            newFeeGroupRequest.setName(groupName);
            List<String> studentList = new ArrayList<>();
            for (StudentIdData studentIdData : addstudentIdData) {
                studentList.add(studentIdData.getId());
            }
            newFeeGroupRequest.setStudents(studentList);
            List<FeeInstallments> feeInstallmentsList = new ArrayList<>();
            for (MonthInstallmentData monthInstallmentData : paymentDataArrayList) {
                FeeInstallments feeInstallments = new FeeInstallments();
                // The amount is sent as text. Dates are edited as dd/MM/yyyy and converted to the
                // UTC pattern given here before sending.
                feeInstallments.setAmount(String.valueOf(monthInstallmentData.getAmount()));
                String changeFormat = Util.changeDateFormatUTC("dd/MM/yyyy", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", monthInstallmentData.getDate());
                feeInstallments.setDue_date(changeFormat);
                feeInstallmentsList.add(feeInstallments);
            }
            newFeeGroupRequest.setInstallments(feeInstallmentsList);
            // ViewModelProviders.of returns the same FeeViewModel for this activity on every call,
            // so a repeated submit reuses it and runs init again.
            FeeViewModel feeViewModel = ViewModelProviders.of(NewFeeGroupActivity.this).get(FeeViewModel.class);
            feeViewModel.init();
            // Observing with the activity as lifecycle owner delivers results only while it is
            // started and stops on destroy.
            feeViewModel.createNewGroup(newFeeGroupRequest).observe(NewFeeGroupActivity.this, new Observer<GenericData>() {
                @Override
                public void onChanged(GenericData genericData) {
                    Util.dismissProDialog();
                    if (genericData != null) {
                        int code = genericData.getCode();
                        // Only code 200 is handled. Any other non-null reply just dismisses the
                        // dialog.
                        switch (code) {
                            case 200:
                                Util.showSuccessSnackBar(coordinatorLayout, "Group Created", Env.currentActivity);
                                // The 1500 ms delay lets the success snackbar show before the
                                // screen closes. The no-argument Handler posts to the current
                                // thread's looper, which is the main one here.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Sets result code 105 with no intent, so the caller
                                        // learns only that a group was created.
                                        setResult(105);
                                        finish();
                                        Util.endAct(Env.currentActivity);

                                    }
                                }, 1500);
                                break;
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked; result code 105 alone marks a returned selection.
        if (resultCode == 105) {
            if (data != null) {
                addstudentIdData = data.hasExtra("data") ? (ArrayList<StudentIdData>) data.getSerializableExtra("data") : null;
                // Shows how many students are chosen, for example "3" after three are picked.
                txtStudentCount.setText(addstudentIdData.size() + "");
            }
        }
    }
}
