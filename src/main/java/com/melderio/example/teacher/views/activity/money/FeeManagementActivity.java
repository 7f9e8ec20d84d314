/*
 * Hosts the fee screens in tabs and offers two floating actions: opening fee group management, and
 * creating a new fee entry. Both actions need money or admin rights from Config. A new entry first
 * fetches the fee groups from the server, then opens a full-screen popup where the choices
 * cascade: a group fills the student list, a student fills the installment list, and an
 * installment fills the amount and reveals the create button. The picked student id, installment
 * id and installment amount live in fields shared by these listeners and syncFeeWithServer, which
 * validates them and posts the entry.
 */
package com.melderio.example.teacher.views.activity.money;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.adapter.fee.FeeViewPagerAdapter;
import com.melderio.example.teacher.dao.FeeGroupData;
import com.melderio.example.teacher.model.FeeViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import toan.android.floatingactionmenu.FloatingActionButton;
import toan.android.floatingactionmenu.FloatingActionsMenu;

public class FeeManagementActivity extends BaseActivity {
    private TabLayout tabLiveClass;
    private ViewPager vpLiveClass;
    private CoordinatorLayout coordinatorLayout;
    private FeeViewPagerAdapter feeViewPagerAdapter;
    private FloatingActionsMenu fabs;
    private ImageButton imbBack;
    /**
     * The three dropdowns of the new-entry popup; they are looked up again each time the popup
     * opens.
     */
    private AutoCompleteTextView autoCompleteGroup,autoCompleteStudent, autoCompleteInstallment;
    /**
     * In call order, methodAdapter lists group names, studentAdapter student names and
     * qualityAdapter installment labels.
     */
    private ArrayAdapter<String> methodAdapter, studentAdapter, qualityAdapter;
    private TextInputLayout  txtInputStudent, txtInputInstall;
    private MaterialButton mbCreate;
    private FloatingActionButton fabGroup,fabNewEntry;
    private RelativeLayout rlAmout;
    private TextView  studentChangeIndicatorText, installmentChangeIndicatorText;
    private EditText edtAmount,edtDescription;

    /**
     * An empty value means nothing is picked; syncFeeWithServer refuses to send while either one
     * is empty.
     */
    private String student_id = "", installmentId = "";
    /**
     * The amount of the installment picked last; the entered amount is compared with it.
     */
    private float installment = 0.0F;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_managment);
        // runOnUiThread runs the Runnable at once when it is called on the UI thread, so init
        // completes inside onCreate.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init(){
        try{
            tabLiveClass      =  findViewById(R.id.tabLiveClass);
            vpLiveClass       =  findViewById(R.id.vpLiveClass);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            fabs              = findViewById(R.id.fabs);
            imbBack = findViewById(R.id.imbBack);
            fabGroup = findViewById(R.id.fabGroup);
            fabNewEntry = findViewById(R.id.fabNewEntry);
            //Adding listener to button
            imbBack.setOnClickListener(this::onClick);
            fabGroup.setOnClickListener(this::onClick);
            fabNewEntry.setOnClickListener(this::onClick);

            // Swaps the menu icon between a cross while open and a plus while closed.
            fabs.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
                @Override
                public void onMenuExpanded() {
                    fabs.setIcon(getResources().getDrawable(R.drawable.ic_cross_black));
                }

                @Override
                public void onMenuCollapsed() {
                    fabs.setIcon(getResources().getDrawable(R.drawable.ic_add_black));
                }
            });
            setViewPager();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * setupWithViewPager links tab selection and page swiping both ways, and the tabs come from
     * the adapter's pages.
     */
    private void setViewPager(){
        try{
            feeViewPagerAdapter = new FeeViewPagerAdapter(getSupportFragmentManager());
            vpLiveClass.setAdapter(feeViewPagerAdapter);
            vpLiveClass.setOffscreenPageLimit(0);
            tabLiveClass.setupWithViewPager(vpLiveClass);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves the back button and both menu buttons, switching on the clicked
        // view's id.
        switch (v.getId()){
            case R.id.imbBack:
                //Close Current Activity
                finish();
                Util.endAct(Env.currentActivity);
                break;

            case R.id.fabGroup:
                // The menu is collapsed before acting, so it is not left open behind the next
                // screen or dialog.
                fabs.collapse();
                if(Config.getIsMoney()||Config.getIsAdmin()){
                    startActivityForResult(new Intent(Env.currentActivity, ManageFeeGroupActivity.class), 111);
                    Util.startAct(Env.currentActivity);
                }else{
                    Util.showOKDialog(getResources().getString(R.string.no_permission));
                }
                break;
            case R.id.fabNewEntry:
                fabs.collapse();
                if(Config.getIsMoney()||Config.getIsAdmin()){
                    // syncWithServer closes this progress dialog on each of its paths: when the
                    // response arrives, when there is no connection, or when an exception is
                    // caught.
                    Util.showProDialog(Env.currentActivity);
                    syncWithServer();
                }else{
                    Util.showOKDialog(getResources().getString(R.string.no_permission));
                }
                break;
        }
    }

    private void syncWithServer(){
        try{
            if(Util.hasInternet(Env.currentActivity)){
                FeeViewModel feeViewModel;
                // ViewModelProviders.of scopes the view model to this activity, so repeated clicks
                // reuse the same instance.
                feeViewModel = ViewModelProviders.of(FeeManagementActivity.this).get(FeeViewModel.class);
                feeViewModel.init();
                feeViewModel.getFeeGroupFromServer().observe(FeeManagementActivity.this, (FeeGroupData feeGroupData)->{
                    Util.dismissProDialog();
                    // A null response, or any code other than 200, just closes the progress dialog
                    // without opening the popup.
                    if(feeGroupData!=null && feeGroupData.getCode()==200){
                        showPopup(feeGroupData.getFee_groups());
                    }
                });
            }else{
                Util.dismissProDialog();
                Util.showNoInternetToast();
            }
        }catch (Exception e){
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }
    /* Method to open new entry popup */
    private void showPopup(List<FeeGroupData.FeeGroupsBean> feeGroupsBeans){
        // Builds the dialog from pop_up_fee_new_enrtry and sizes its window to fill the screen. It
        // then looks up the popup views into fields, so the dropdown listeners and
        // syncFeeWithServer can reach them. The window attributes are copied from the created
        // dialog and then overridden, so only the width and height change.
        try{
            AlertDialog.Builder alert_dialog_builder = new AlertDialog.Builder(Env.currentActivity);
            alert_dialog_builder.setTitle("");
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.pop_up_fee_new_enrtry, null);
            alert_dialog_builder.setView(dialogView);
            final AlertDialog helpDialog = alert_dialog_builder.create();


            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(helpDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(lp);
            helpDialog.show();

            //Popup UI elements
            MaterialButton mbClose = (MaterialButton)dialogView.findViewById(R.id.mbClose);
            mbCreate = dialogView.findViewById(R.id.mbCreate);
            autoCompleteGroup = dialogView.findViewById(R.id.autoCompleteGroup);
            autoCompleteStudent = dialogView.findViewById(R.id.autoCompleteStudent);
            autoCompleteInstallment = dialogView.findViewById(R.id.autoCompleteInstallment);
            txtInputStudent = dialogView.findViewById(R.id.txtInputStudent);
            txtInputInstall = dialogView.findViewById(R.id.txtInputInstall);
            studentChangeIndicatorText = dialogView.findViewById(R.id.studentChangeIndicatorText);
            installmentChangeIndicatorText = dialogView.findViewById(R.id.installmentChangeIndicatorText);
            rlAmout = dialogView.findViewById(R.id.rlAmout);
            edtAmount = dialogView.findViewById(R.id.edtAmount);
            edtDescription = dialogView.findViewById(R.id.edtDescription);

            // Init groups
            student_id = "";
            // Clearing both picks on every open keeps ids from an earlier popup from being sent
            // with this one's amount. The stored installment amount is not cleared, but it is read
            // only after a new installment pick has set installmentId, and that pick also resets
            // the amount.
            installmentId = "";
            initGroupNames(feeGroupsBeans);
            mbClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // Closing throws away all picks, and the next open clears the ids again.
                   helpDialog.dismiss();
                }
            });
            //Adding listener to create button
            mbCreate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validation runs on click, and the dialog stays open unless the server
                    // accepts the entry.
                    syncFeeWithServer(helpDialog);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void syncFeeWithServer(AlertDialog helpDialog){
        try{
            // The checks run in the order amount, student, installment; each shows its own
            // snackbar and stops at the first failure.
            String amount = edtAmount.getText().toString().trim();
            if(TextUtils.isEmpty(amount)){
                Util.showErrorSnackBar(coordinatorLayout,"Please enter amount",Env.currentActivity);
                return;
            }

            // student_id and installmentId are cleared when the popup opens and when the group
            // changes, so only picks made for the current group pass this check.
            if(TextUtils.isEmpty(student_id)){
                Util.showErrorSnackBar(coordinatorLayout,"Please select student",Env.currentActivity);
                return;
            }

            if(TextUtils.isEmpty(installmentId)){
                Util.showErrorSnackBar(coordinatorLayout,"Please select installment",Env.currentActivity);
                return;
            }
            // Float.parseFloat throws NumberFormatException on text such as "12a"; the catch below
            // closes any progress dialog and prints the exception, and the user gets no message.
            float amt = Float.parseFloat(amount.trim());
            boolean isPenaltyChanged = false;
            // Exact float comparison: an amount other than the picked installment's is sent as a
            // changed penalty.
            if(installment!=amt){
                // For example, with an installment of 500 picked, typing "500" or "500.00" parses
                // to 500.0 and leaves the flag false, while "550" sets it true.
                isPenaltyChanged = true;
            }


            if(Util.hasInternet(Env.currentActivity)){
                Util.showProDialog(Env.currentActivity);
                FeeViewModel feeViewModel;
                feeViewModel = ViewModelProviders.of(FeeManagementActivity.this).get(FeeViewModel.class);
                feeViewModel.init();
                // The trimmed text, not the parsed float, is sent as the amount, so "500.00" goes
                // out exactly as typed.
                feeViewModel.newFeeEntryToServer(installmentId,amount,student_id,isPenaltyChanged).observe(FeeManagementActivity.this, (GenericData feeGroupData)->{
                    Util.dismissProDialog();
                    if(feeGroupData!=null && feeGroupData.getCode()==200){
                        Util.showSuccessSnackBar(coordinatorLayout,"New Entry Created",Env.currentActivity);
                        // Only a 200 response closes the popup; on failure it stays open with the
                        // entered values for another try.
                        helpDialog.dismiss();
                    }else{
                        Util.showErrorSnackBar(coordinatorLayout,getResources().getString(R.string.server_error_try),Env.currentActivity);
                    }
                });
            }else{
                Util.dismissProDialog();
                Util.showNoInternetToast();
            }


        }catch (Exception e){
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    private void initGroupNames(List<FeeGroupData.FeeGroupsBean> feeGroupsBeans){
        try {
            List<String> methodList = new ArrayList<>();
            // Names are listed in the server's order, and the click handler maps a chosen name
            // back to its group.
            for(FeeGroupData.FeeGroupsBean feeGroupsBean1 : feeGroupsBeans){
                  methodList.add(feeGroupsBean1.getName());
            }
            methodAdapter = new ArrayAdapter<>(Env.currentActivity,R.layout.dropdown_menu_popup_item, methodList);
            autoCompleteGroup.setAdapter(methodAdapter);
            autoCompleteGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String value = (String)parent.getItemAtPosition(position);
                    FeeGroupData.FeeGroupsBean feeGroupsBean1 = null;
                    for(FeeGroupData.FeeGroupsBean feeGroupsBean : feeGroupsBeans){
                        // Matching is by name with case ignored, so when two groups share a name
                        // the first one in the list is used.
                        if(value.equalsIgnoreCase(feeGroupsBean.getName())){
                            feeGroupsBean1 = feeGroupsBean;
                            break;
                        }
                    }
                    //Load students of the selected group
                    student_id = "";
                    // Picks tied to the previous group are dropped, and the installment, amount
                    // and description fields are hidden until a student and an installment are
                    // chosen again for this group.
                    installmentId = "";
                    initStudentNames(feeGroupsBean1);
                    txtInputStudent.setVisibility(View.VISIBLE);
                    studentChangeIndicatorText.setVisibility(View.VISIBLE);

                    //Hide Amout details
                    rlAmout.setVisibility(View.GONE);
                    txtInputInstall.setVisibility(View.GONE);
                    installmentChangeIndicatorText.setVisibility(View.GONE);
                    edtDescription.setVisibility(View.GONE);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void initStudentNames(FeeGroupData.FeeGroupsBean feeGroupsBean){
        try {
            List<String> methodList = new ArrayList<>();
            // The listener below captures this group, so later student picks search only its
            // students.
            for(FeeGroupData.FeeGroupsBean.StudentsBean studentsBean : feeGroupsBean.getStudents()){
                methodList.add(studentsBean.getName());
            }
            studentAdapter = new ArrayAdapter<>(Env.currentActivity,R.layout.dropdown_menu_popup_item, methodList);
            autoCompleteStudent.setAdapter(studentAdapter);


            //Spinner listner
            autoCompleteStudent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String value = (String)parent.getItemAtPosition(position);
                    for(FeeGroupData.FeeGroupsBean.StudentsBean studentsBean : feeGroupsBean.getStudents()){
                        // The first student whose name matches with case ignored supplies
                        // student_id; if none match, student_id stays empty and the create check
                        // fails.
                        if(value.equalsIgnoreCase(studentsBean.getName())){
                            student_id =  studentsBean.get_id();
                            break;
                        }
                    }
                    // The installment dropdown is rebuilt on every student pick from the group's
                    // installments, so it is the same list for every student in the group.
                    initInstallmentNames(feeGroupsBean.getInstallments());
                    txtInputInstall.setVisibility(View.VISIBLE);
                    installmentChangeIndicatorText.setVisibility(View.VISIBLE);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void initInstallmentNames(List<FeeGroupData.FeeGroupsBean.InstallmentsBean> installmentsBeans){
        try {
            List<String> methodList = new ArrayList<>();
            int i = 1;
            for(FeeGroupData.FeeGroupsBean.InstallmentsBean installmentsBean : installmentsBeans){
                // Labels number installments from 1 in list order; for example, the second entry
                // reads "Installment 2 ₹" followed by its amount.
                methodList.add("Installment "+i+" ₹"+installmentsBean.getAmount());
                i = i + 1;
            }
            qualityAdapter = new ArrayAdapter<>(Env.currentActivity,R.layout.dropdown_menu_popup_item, methodList);
            autoCompleteInstallment.setAdapter(qualityAdapter);
            autoCompleteInstallment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The installment is taken by position, which works because the labels were
                    // built in the same order as installmentsBeans, so repeated labels do not
                    // confuse the pick.
                    FeeGroupData.FeeGroupsBean.InstallmentsBean installmentsBean = installmentsBeans.get(position);
                    installmentId = installmentsBean.get_id();
                    // Kept so syncFeeWithServer can tell whether the user edited the prefilled
                    // amount.
                    installment = installmentsBean.getAmount();
                    rlAmout.setVisibility(View.VISIBLE);
                    // Leaving this prefilled value untouched sends the entry with isPenaltyChanged
                    // false.
                    edtAmount.setText(installmentsBean.getAmount()+"");
                    edtDescription.setVisibility(View.VISIBLE);
                    // Once shown, mbCreate stays visible even if the group is changed later; the
                    // empty-id checks in syncFeeWithServer cover that case.
                    mbCreate.setVisibility(View.VISIBLE);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
