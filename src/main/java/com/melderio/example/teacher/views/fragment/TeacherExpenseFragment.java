/*
 * Shows a teacher's expenses in a list, with the expense total and the combined due, paid and
 * upcoming fee totals, and lets the user add an expense through a full-screen popup. onCreateView
 * binds the views through init and then requests the expense list with the stored JWT. The add
 * button opens the popup, whose OK handler checks the input and calls addExpense. A successful add
 * closes the popup and fetches the list again. The view fields set in init are shared with the
 * asynchronous Retrofit callbacks, which read them to show totals, the list and error snackbars.
 */
package com.melderio.example.teacher.views.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.adapters.ExpenseListAdapter;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.dao.AddExpenseData;
import com.melderio.example.teacher.dao.ExpenseListData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener, both for the add button and for the adapter's rows, through the
 * onClickListener field.
 */
public class TeacherExpenseFragment extends BaseFragment implements View.OnClickListener {

    private ExtendedFloatingActionButton btnAddExpense;
    private MaterialButton btnCancel,btnOk;
    /**
     * Holds this fragment once init runs, and is handed to ExpenseListAdapter so row clicks come
     * back to onClick.
     */
    private View.OnClickListener onClickListener;
    private RecyclerView rvExpense;
    private ExpenseListAdapter expenseListAdapter;
    private CoordinatorLayout coordinatorLayout;
    /**
     * txtTotal shows the expense total; total_payment_collected shows the sum of the three fee
     * totals.
     */
    private TextView txtTotal,total_payment_collected;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container only supplies layout parameters.
        View view = inflater.inflate(R.layout.fragment_total_student_payment, container, false);
        // onCreateView runs on the UI thread, so runOnUiThread runs init at once, and the fields
        // are bound before the request below is queued and its callback reads them.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });
        if (Util.hasInternet(Env.currentActivity)){
            // This progress dialog is dismissed in both the response and the failure callback of
            // getExpenseList.
            Util.showProDialog(Env.currentActivity);
            getExpenseList();
        }
        else {
            Toast.makeText(getActivity(),getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    private void init(View view) {
        // Any exception is printed and swallowed, so views after the failing lookup stay null.
        try {
            onClickListener = this;
            btnAddExpense = (ExtendedFloatingActionButton) view.findViewById(R.id.btnAddExpense);
            txtTotal = (TextView) view.findViewById(R.id.txtTotal);
            total_payment_collected = (TextView) view.findViewById(R.id.total_payment_collected);
            rvExpense = (RecyclerView) view.findViewById(R.id.rvExpense);

            rvExpense.setHasFixedSize(false);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Env.currentActivity);
            rvExpense.setLayoutManager(linearLayoutManager);
            coordinatorLayout = (CoordinatorLayout)view.findViewById(R.id.coordinatorLayout);

            // Only the add button is wired here; the popup's buttons are wired in showPopup.
            btnAddExpense.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        // Only the add button's id leads to an action; any other id, including clicks passed on
        // from list rows, does nothing.
        switch (view.getId()) {
            case R.id.btnAddExpense:
                showPopup();
                break;
        }
    }

    private void showPopup() {
        try {
            CoordinatorLayout main_coordinatorLayout;
            LayoutInflater layoutInflater
                    = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View customView = layoutInflater.inflate(R.layout.pop_up_add_new_expanse, null, false);

            // The last argument makes the popup focusable, so it takes keyboard input for the two
            // text fields.
            final PopupWindow popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            // styling windows

            int animationStyle;
            // rvExpense only supplies the window token; the popup is centred with no offset.
            popupWindow.showAtLocation(rvExpense, Gravity.CENTER, 0, 0);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // These fields are replaced each time the popup opens, so they always refer to the
            // latest popup.
            btnCancel = (MaterialButton) customView.findViewById(R.id.btnCancel);
            btnOk = (MaterialButton) customView.findViewById(R.id.btnOk);
            final TextInputEditText edtAmount = (TextInputEditText) customView.findViewById(R.id.edtAmount);
            final TextInputEditText edtDescription = (TextInputEditText) customView.findViewById(R.id.edtDescription);
            main_coordinatorLayout = customView.findViewById(R.id.coordinatorLayout);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (Util.hasInternet(Env.currentActivity)){
                        String amount = edtAmount.getText().toString().trim();
                        String description = edtDescription.getText().toString().trim();

                        // Empty input and input with a leading point, such as ".5", are rejected
                        // before parsing.
                        if (TextUtils.isEmpty(amount)||amount.startsWith(".")){
                            Util.showErrorSnackBar(main_coordinatorLayout,getResources().getString(R.string.Please_enter_amount),Env.currentActivity);
                            return;
                        }

                        float totalAmount = Float.parseFloat(amount);
                        // Input such as "0" or "0.00" parses to 0 and is rejected; the error
                        // snackbar appears inside the popup's own layout.
                        if (totalAmount == 0){
                            Util.showErrorSnackBar(main_coordinatorLayout,getResources().getString(R.string.Please_enter_correct_amount),Env.currentActivity);
                            return;
                        }

                        if (TextUtils.isEmpty(description)){
                            Util.showErrorSnackBar(main_coordinatorLayout,getResources().getString(R.string.Please_enter_description),Env.currentActivity);
                            return;
                        }

                        // The popup is passed along so it is closed only after a successful server
                        // response.
                        addExpense(totalAmount,description,popupWindow);

                    }
                    else
                        {
                            Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }

                }
            });
            animationStyle = popupWindow.getAnimationStyle();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the stored JWT and handles the reply asynchronously on Retrofit's callback thread.
     */
    private void getExpenseList() {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);

        Call<ExpenseListData> getExpenseListCall = apiInterface.getExpense(Config.getJwtToken());

        getExpenseListCall.enqueue(new Callback<ExpenseListData>() {
            @Override
            public void onResponse(Call<ExpenseListData> call, Response<ExpenseListData> response) {
                // The dialog is dismissed first, so it closes whatever the body holds.
                Util.dismissProDialog();
                ExpenseListData expenseListData = response.body();
                if (expenseListData != null) {
                    if (expenseListData.getStatus().equals("success")){
                        // A total whose text has a decimal point, such as 1250.5, is shown raw
                        // after a space and the rupee symbol; one without, such as 1250, is
                        // formatted by Util.showInCurrency.
                        if (String.valueOf(expenseListData.getExpenses().getTotal()).contains(".")){
                            txtTotal.setText(" "+Env.currentActivity.getResources().getString(R.string.rupee_symbol)+" "+expenseListData.getExpenses().getTotal());
                        }
                        else {
                            txtTotal.setText(Util.showInCurrency(String.valueOf(expenseListData.getExpenses().getTotal())));
                        }

                        // Due, paid and upcoming totals are added into one float.
                        float due_paid_upcoming = expenseListData.getFee_details().getDuetotal()+
                                expenseListData.getFee_details().getPaidtotal()+
                                expenseListData.getFee_details().getUpcomingtotal();
                        // For example, 500 + 700 + 300 gives 1500.0f, whose text "1500.0" contains
                        // a point, so it is shown after the rupee symbol as 1500.0.
                        if (String.valueOf(due_paid_upcoming).contains(".")){
                            total_payment_collected.setText(" "+Env.currentActivity.getResources().getString(R.string.rupee_symbol)+" "+due_paid_upcoming);
                        }
                        else {
                            total_payment_collected.setText(Util.showInCurrency(String.valueOf(due_paid_upcoming)));
                        }
                        // An adapter is set only for a non-empty list, so an empty reply leaves
                        // any earlier adapter and rows in place.
                        if (expenseListData.getExpenses().getList().size() > 0) {
                            expenseListAdapter = new ExpenseListAdapter(Env.currentActivity, onClickListener, expenseListData.getExpenses().getList());
                            rvExpense.setAdapter(expenseListAdapter);
                        }

                    }
                } else {
                    // A missing body, as with an error status, gives a generic server error on the
                    // fragment's layout.
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<ExpenseListData> call, Throwable t) {
                // Only the dialog is closed here; the user sees no message.
                System.out.println(t.getCause());
                Util.dismissProDialog();
            }
        });
    }

    /**
     * Checks connectivity again before showing its own dialog and posting the amount and
     * description with the JWT.
     */
    private void addExpense(float amount, String description, final PopupWindow popupWindow) {

        if (Util.hasInternet(Env.currentActivity)){
            Util.showProDialog(Env.currentActivity);
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<AddExpenseData> addExpenseDataCall = apiInterface.addNewExpense(Config.getJwtToken(),amount,description);
            addExpenseDataCall.enqueue(new Callback<AddExpenseData>() {
                @Override
                public void onResponse(Call<AddExpenseData> call, Response<AddExpenseData> response) {
                    // On a success status the popup and dialog close before the body is read.
                    if (response.isSuccessful()){
                        popupWindow.dismiss();
                        Util.dismissProDialog();
                        AddExpenseData addExpenseData = response.body();
                        // The list is fetched again only when the body reports code 200; that
                        // fetch shows no progress dialog of its own.
                        if (addExpenseData.getCode() == 200){
                            getExpenseList();
                        }
                    }
                    else {
                        // On an error status the popup stays open, so the user can retry with the
                        // same input.
                        Util.dismissProDialog();

                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<AddExpenseData> call, Throwable t) {
                    Log.e("FILE","error");
                    Util.dismissProDialog();
                    // A network failure also leaves the popup open and shows the server error on
                    // the fragment's layout.
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            });
        }
        else {
            Util.showToast(getResources().getString(R.string.no_internet));
        }

    }

    /**
     * Returns null; this fragment builds its view in onCreateView.
     */
    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }


}
