/*
 * Shows the student's batch list and drives enrolment and purchase for whichever batch is tapped.
 * The list comes from a JSON cache in Config when one exists, and a timestamp check can trigger a
 * full reload through BatchViewModel; every reload rewrites that cache and then rebuilds the
 * adapter. Row taps reach onClick, which branches on the batch's payment type. Private and free
 * batches call an onboarding endpoint, while one-time and subscription batches go through a detail
 * dialog, a bill dialog, a server order and finally Razorpay Checkout. Successful onboarding and a
 * result code of 104 both reload the list.
 */
package com.melderio.example.student.view.fragment.batch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.dao.RazorPayCourseOrderData;
import com.melderio.example.student.adapter.batch.AllBatchAdapter;
import com.melderio.example.student.dao.ClassStudentsData;
import com.melderio.example.student.model.BatchViewModel;
import com.melderio.example.student.view.activity.batch.BatchMaterialActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.razorpay.Checkout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is also the click listener for its rows: init stores this in onClickListener, and
 * setupAdapter hands that listener to AllBatchAdapter.
 */
public class AllBatchFragment extends BaseFragment {
    private String jwtPass = "";
    private View.OnClickListener onClickListener;
    /**
     * Scroll position of layoutManager, captured in onSaveInstanceState and reapplied by
     * setLayout. It stays null until the first save, so setLayout does nothing before then.
     */
    private Parcelable state = null;
    private RecyclerView recycler_view;
    private LinearLayoutManager layoutManager;
    private CoordinatorLayout coordinatorLayout;
    private TextView txtNoLiveClass;
    /**
     * Replaced by a new instance on each setupAdapter call with a non-empty list.
     */
    private AllBatchAdapter allBatchAdapter;
    private ScrollView scrollView;
    private SkeletonScreen skeletonScreen;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set to this in init; paymentWithRazorPay reads its activity to open the checkout and to show
     * the error toast.
     */
    private AllBatchFragment allBatchFragment = null;
    /**
     * Batch id whose purchase dialog should open as soon as the list is drawn; an empty value
     * means no batch is opened.
     */
    private String fromKey = "";
    /**
     * The server's purchase id of the last order opened in checkout.
     */
    public static String purchaseId = "";

    /**
     * Leaves fromKey empty. Android uses a no-argument constructor when it recreates a fragment,
     * so a fromKey given to the other constructor is not restored then.
     */
    public AllBatchFragment() {
    }

    /**
     * fromKey is later compared case-insensitively against each batch id in setupAdapter.
     */
    public AllBatchFragment(String fromKey) {
        this.fromKey = fromKey;
    }

    /**
     * Inflates the layout and wires the views. It then fills the list from the server when the
     * cache is empty, or draws the cache at once while asking the server in the background whether
     * that cache is stale.
     */
    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_batch, container, false);
        // Activity.runOnUiThread runs the task immediately when called on the UI thread, where
        // views are created, so init has already set swipeRefresh and the other fields before the
        // statements below use them.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });

        // Pull-to-refresh always goes to the server; the spinner is stopped inside
        // syncWithServer's observer once data arrives.
        swipeRefresh.setOnRefreshListener(() -> {
            syncWithServer();
        });

        // The cache string is set to empty whenever the last reload returned no batches or no
        // data, so an empty value means there is nothing to draw and the list must be fetched.
        if (TextUtils.isEmpty(Config.getAllBatchStudent())) {
            syncWithServer();
        } else {
            try {
                // The staleness check runs only when online and is asynchronous. The cached list
                // below is drawn first, and a later reload replaces it if checkRefresh reports a
                // change.
                if (Util.hasInternet(Env.currentActivity)) {
                    checkRefresh();
                }
                Gson gson = new Gson();
                // The cache holds the batches array exactly as syncWithServer serialised it with
                // Gson, so it parses back into the same bean list. A parse failure is caught and
                // leaves the list undrawn.
                List<ClassStudentsData.BatchesBean> listData = gson.fromJson(Config.getAllBatchStudent(), new TypeToken<List<ClassStudentsData.BatchesBean>>() {
                }.getType());
                setupAdapter(listData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return view;
    }

    /**
     * Shows either the list or the "No Batch Found" text, hiding the recycler when the list is
     * empty. After drawing, it restores the saved scroll position and, when fromKey names a batch
     * in the list, opens that batch's purchase flow.
     */
    private void setupAdapter(List<ClassStudentsData.BatchesBean> listData) {
        try {
            // listData must be non-null; a null list throws inside the try, and the exception is
            // only printed.
            if (listData.size() > 0) {
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                allBatchAdapter = new AllBatchAdapter(Env.currentActivity, onClickListener, listData);
                recycler_view.setAdapter(allBatchAdapter);
                recycler_view.scheduleLayoutAnimation();
                setLayout();

                // fromKey stays on the fragment, so this block runs on every rebuild, including
                // rebuilds after a refresh or after onboarding, and it opens the dialog again each
                // time.
                if (!TextUtils.isEmpty(fromKey)) {
                    for (ClassStudentsData.BatchesBean m : listData) {
                        if (m.get_id().equalsIgnoreCase(fromKey)) {
                            // Uses the same type dispatch as onClick, with two differences:
                            // enrolled batches are not skipped, and private batches only get a
                            // message here, with no request sent.
                            if (m.getPayments().getType().equalsIgnoreCase("ot")) {
                                showOtBatch(m);
                            } else if (m.getPayments().getType().equalsIgnoreCase("sub")) {
                                showSubBatch(m);
                            } else if (m.getPayments().getType().equalsIgnoreCase("priv")) {
                                Util.showOKDialog("You are not enrolled in this batch, Please send a batch request for this batch or ask teacher to add to you in this batch.");
                            }
                        }
                    }
                }

            } else {
                recycler_view.setVisibility(View.GONE);
                txtNoLiveClass.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the stored timestamp for the batches_alt/list2 listing, and the server answers with a
     * refresh flag. A full reload starts only on a 200 code with that flag set. Other codes show
     * the server's status text, a missing body shows the retry message, and a network failure is
     * only logged.
     */
    private void checkRefresh() {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<GenericData> userCall = apiInterface.checkRefresh(Config.getJwtToken(), "batches_alt/list2", Config.getAllBatchStudentTs(), "");
        userCall.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(@NonNull Call<GenericData> call, @NonNull Response<GenericData> response) {
                // Closes any progress dialog already open; this method never opens one itself.
                Util.dismissProDialog();
                final GenericData data = response.body();

                if (data != null && response.isSuccessful()) {
                    if (data.getCode() == 200) {
                        if (data.isRefresh()) {
                            syncWithServer();
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, data.getStatus(), Env.currentActivity);
                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(@NonNull Call<GenericData> call, @NonNull Throwable t) {
                System.out.println(t.getCause());
                Util.dismissProDialog();
            }
        });
    }

    /**
     * Keeps the scroll state in a field rather than in the bundle. It therefore survives view
     * recreation within this fragment instance, but not the destruction of the fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // layoutManager is created in init, so this relies on the view having been created before
        // any save.
        state = layoutManager.onSaveInstanceState();
    }

    /**
     * Runs once per view creation. Any exception is only printed, which leaves the later fields
     * null.
     */
    private void init(View view) {
        try {
            allBatchFragment = this;
            jwtPass = Config.getJwtToken();
            onClickListener = this;
            recycler_view = view.findViewById(R.id.recycler_view);
            txtNoLiveClass = view.findViewById(R.id.txtNoLiveClass);
            txtNoLiveClass.setText("No Batch Found");
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            // Kept in a field so that onSaveInstanceState and setLayout can save and restore its
            // scroll position.
            layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);
            swipeRefresh = view.findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent,
                    R.color.colorPrimary, R.color.colorAccent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a skeleton over the list, then observes BatchViewModel's class list. When data
     * arrives, the observer hides the skeleton, stops pull-to-refresh, rewrites the JSON cache and
     * its timestamp, and redraws the list. When offline, it only shows a toast and changes
     * nothing.
     */
    private void syncWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(allBatchAdapter)
                        .load(R.layout.item_skeleton)
                        .show();

                // Created per call and filled inside the observer. With null data it stays empty,
                // so setupAdapter shows the "No Batch Found" text.
                List<ClassStudentsData.BatchesBean> listData = new ArrayList<>();
                // ViewModelProviders.of(this) returns the same BatchViewModel for this fragment on
                // every call; init is called on it each time before the list is read.
                BatchViewModel courseViewModel = ViewModelProviders.of(this).get(BatchViewModel.class);
                courseViewModel.init();
                courseViewModel.getClassList().observe(this, userList -> {
                    skeletonScreen.hide();
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }

                    // An empty batches list clears the cache, so the next view creation goes to
                    // the server, but its timestamp is still stored. A null response or null
                    // batches also clears the cache but keeps the old timestamp.
                    if (userList != null && userList.getBatches() != null) {
                        if (userList.getBatches().size() > 0) {
                            Gson gson = new Gson();
                            String json = gson.toJson(userList.getBatches());
                            Config.setAllBatchStudent(json);
                        } else {
                            Config.setAllBatchStudent("");
                        }

                        Config.setAllBatchStudentTs(userList.getTs());
                        listData.addAll(userList.getBatches());
                    } else {
                        Config.setAllBatchStudent("");
                    }

                    // Runs even when the response had no data, so a failed load draws the empty
                    // state.
                    setupAdapter(listData);
                });
            } else {
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles taps on a row's mbView, whose tag holds that row's batch; enrolled batches are
     * ignored. One-time and subscription batches open their detail dialog, private batches send a
     * join request, and free batches enrol at once. Any other payment type does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mbView) {
            final ClassStudentsData.BatchesBean m = (ClassStudentsData.BatchesBean) v.getTag();
            if (!m.isEnrolled()) {
                if (m.getPayments().getType().equalsIgnoreCase("ot")) {
                    showOtBatch(m);
                } else if (m.getPayments().getType().equalsIgnoreCase("sub")) {
                    showSubBatch(m);
                } else if (m.getPayments().getType().equalsIgnoreCase("priv")) {
                    // A request is sent only when the batch's payments allow requests and
                    // isRequested is false. Sending shows the progress dialog, which
                    // onBoardOldStudent's callback closes.
                    if (m.getPayments() != null && m.getPayments().isRequest()) {
                        if (!m.isRequested()) {
                            if (Util.hasInternet(Env.currentActivity)) {
                                Util.showProDialog(Env.currentActivity);
                                onBoardOldStudent(m.get_id());
                            } else {
                                Util.showToast(getResources().getString(R.string.no_internet));
                            }
                        } else {
                            Util.showOKDialog("You have already sent a request for this batch.");
                        }
                    } else {
                        Util.showOKDialog("You are not enrolled in this batch, Please ask teacher to add to you in this batch.");
                    }
                } else if (m.getPayments().getType().equalsIgnoreCase("free")) {
                    if (!m.isEnrolled()) {
                        if (Util.hasInternet(Env.currentActivity)) {
                            Util.showProDialog(Env.currentActivity);
                            onBoardFreeStudent(m.get_id());
                        } else {
                            Util.showToast(getResources().getString(R.string.no_internet));
                        }
                    } else {
                        Util.showOKDialog("You are already enrolled in this batch.");
                    }
                }

            }
        }
    }

    /**
     * Sends a join request for the given batch id. On a 200 code it shows success, sets the
     * boarding flag, clears the boarding id in Config and reloads the list from the server; other
     * codes show the server's status text.
     */
    private void onBoardOldStudent(String boardID) {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<GenericData> userCall = apiInterface.onBoardOldStudent(Config.getJwtToken(), boardID);
        userCall.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(@NonNull Call<GenericData> call, @NonNull Response<GenericData> response) {
                Util.dismissProDialog();
                final GenericData data = response.body();

                if (data != null && response.isSuccessful()) {
                    if (data.getCode() == 200) {
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.success), Env.currentActivity);
                        Config.setIsBoarding(true);
                        Config.setBoardingId("");

                        syncWithServer();
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, data.getStatus(), Env.currentActivity);
                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(@NonNull Call<GenericData> call, @NonNull Throwable t) {
                // A network failure only closes the progress dialog and logs the cause; nothing is
                // shown to the student.
                System.out.println(t.getCause());
                Util.dismissProDialog();
            }
        });
    }

    /**
     * Enrols the student in a free batch by id, with the same success handling as
     * onBoardOldStudent. An unsuccessful or bodiless response shows a fixed message in place of
     * the server-error string.
     */
    private void onBoardFreeStudent(String boardID) {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<GenericData> userCall = apiInterface.onBoardFreeStudent(Config.getJwtToken(), boardID);
        userCall.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(@NonNull Call<GenericData> call, @NonNull Response<GenericData> response) {
                Util.dismissProDialog();
                final GenericData data = response.body();

                if (data != null && response.isSuccessful()) {
                    if (data.getCode() == 200) {
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.success), Env.currentActivity);
                        Config.setIsBoarding(true);
                        Config.setBoardingId("");

                        syncWithServer();
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, data.getStatus(), Env.currentActivity);
                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, "You are blocked", Env.currentActivity);
                }
            }

            @Override
            public void onFailure(@NonNull Call<GenericData> call, @NonNull Throwable t) {
                System.out.println(t.getCause());
                Util.dismissProDialog();
            }
        });
    }

    /**
     * Reapplies the saved scroll position each time the fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        setLayout();
    }

    /**
     * A result code of 104 from an activity started by this fragment triggers a full reload; the
     * request code and the returned data are not read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 104) {
            syncWithServer();
        }
    }

    /**
     * Applies state only when one has been saved. It is called after each adapter rebuild so that
     * the new list opens at the old position.
     */
    private void setLayout() {
        try {
            if (state != null) {
                layoutManager.onRestoreInstanceState(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full-screen detail dialog for a one-time batch, showing the name, an optional description
     * and the one-time amount. OK closes it and opens the bill dialog. The txtBy text opens
     * BatchMaterialActivity for this batch with month and year both set to 0.
     */
    private void showOtBatch(ClassStudentsData.BatchesBean m) {
        try {
            final AlertDialog.Builder helpBuilder = new AlertDialog.Builder(getActivity());
            helpBuilder.setTitle("");
            View dialog = getLayoutInflater().inflate(R.layout.pop_up_batch_ot, null);
            helpBuilder.setView(dialog);
            final AlertDialog helpDialog = helpBuilder.create();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // The window attributes are copied first so that only the width and height differ from
            // the dialog's defaults.
            lp.copyFrom(helpDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(lp);
            helpDialog.show();

            MaterialButton btnCancel = dialog.findViewById(R.id.btnCancel);
            MaterialButton btnOk = dialog.findViewById(R.id.btnOk);

            TextView txtBatchName = dialog.findViewById(R.id.txtBatchName);
            TextView txtBatchDesc = dialog.findViewById(R.id.txtBatchDesc);
            TextView txtAmount = dialog.findViewById(R.id.txtAmount);
            TextView txtBy = dialog.findViewById(R.id.txtBy);

            txtBatchName.setText(m.getName());
            // A null or empty description hides its view instead of leaving a blank gap.
            if (!TextUtils.isEmpty(m.getDescription())) {
                txtBatchDesc.setVisibility(View.VISIBLE);
                txtBatchDesc.setText(m.getDescription());
            } else {
                txtBatchDesc.setVisibility(View.GONE);
            }

            txtAmount.setText("₹ " + m.getPayments().getOt_amount());

            txtBy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Env.currentActivity, BatchMaterialActivity.class);
                    i.putExtra("batch_id", m.get_id());
                    i.putExtra("month", 0);
                    i.putExtra("year", 0);
                    startActivity(i);
                    Util.startAct(Env.currentActivity);
                }
            });

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpDialog.dismiss();
                    showOtBillBatch(m);
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpDialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full-screen detail dialog for a subscription batch, with one checkable row per monthly plan.
     * OK moves on to the bill dialog only when some plan's enable flag is set. The flags live on
     * the batch's own beans, so showSubBillBatch reads the same choice.
     */
    private void showSubBatch(ClassStudentsData.BatchesBean m) {
        try {
            final AlertDialog.Builder helpBuilder = new AlertDialog.Builder(getActivity());
            helpBuilder.setTitle("");
            View dialog = getLayoutInflater().inflate(R.layout.pop_up_batch_sub, null);
            helpBuilder.setView(dialog);
            final AlertDialog helpDialog = helpBuilder.create();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(helpDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(lp);
            helpDialog.show();

            MaterialButton btnCancel = dialog.findViewById(R.id.btnCancel);
            MaterialButton btnOk = dialog.findViewById(R.id.btnOk);

            TextView txtBatchName = dialog.findViewById(R.id.txtBatchName);
            LinearLayout llMonthPayment = dialog.findViewById(R.id.llMonthPayment);
            TextView txtBatchDesc = dialog.findViewById(R.id.txtBatchDesc);

            txtBatchName.setText(m.getName());
            if (!TextUtils.isEmpty(m.getDescription())) {
                txtBatchDesc.setVisibility(View.VISIBLE);
                txtBatchDesc.setText(m.getDescription());
            } else {
                txtBatchDesc.setVisibility(View.GONE);
            }

            // A null or empty monthly list leaves llMonthPayment hidden and no plan can be
            // enabled, so OK only shows the toast.
            if (m.getPayments().getMonthly() != null && m.getPayments().getMonthly().size() > 0) {
                for (ClassStudentsData.BatchesBean.PaymentsBean.MonthlyBean monthlyBean : m.getPayments().getMonthly()) {
                    View itemView = getLayoutInflater().inflate(R.layout.item_monthly_payment_list_student, null);
                    MaterialCheckBox cbSelectAll = itemView.findViewById(R.id.chBox);
                    TextView txtName = itemView.findViewById(R.id.txtName);
                    TextView txtAmount = itemView.findViewById(R.id.txtAmount);
                    TextView txtDetails = itemView.findViewById(R.id.txtDetails);

                    // Each row is tagged with its bean so that the checkbox handler can find every
                    // row's plan by walking llMonthPayment's children.
                    txtName.setText(Util.getMonthYear(monthlyBean.getMonth()));
                    txtAmount.setText("₹ " + monthlyBean.getAmount());
                    itemView.setTag(monthlyBean);

                    // Only one month can be selected at a time; all other rows are unchecked.
                    cbSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Rows are matched to the tapped plan by id, ignoring case. A matching
                            // row takes the new check state and enable flag; every other row is
                            // unchecked and its flag cleared.
                            int childCount = llMonthPayment.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                View v = llMonthPayment.getChildAt(i);
                                MaterialCheckBox materialCheckBox = v.findViewById(R.id.chBox);
                                ClassStudentsData.BatchesBean.PaymentsBean.MonthlyBean monthlyBeanMain = (ClassStudentsData.BatchesBean.PaymentsBean.MonthlyBean) v.getTag();
                                if (monthlyBean.get_id().equalsIgnoreCase(monthlyBeanMain.get_id())) {
                                    materialCheckBox.setChecked(isChecked);
                                    if (isChecked) {
                                        monthlyBeanMain.setEnable(true);
                                    } else {
                                        monthlyBeanMain.setEnable(false);
                                    }
                                } else {
                                    materialCheckBox.setChecked(false);
                                    monthlyBeanMain.setEnable(false);
                                }
                            }
                        }
                    });

                    txtDetails.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Takes the month and year of the last enabled plan in the batch, not
                            // necessarily this row's plan. With no plan enabled both stay 0 and
                            // nothing opens.
                            int year = 0;
                            int month = 0;
                            for (ClassStudentsData.BatchesBean.PaymentsBean.MonthlyBean bean : m.getPayments().getMonthly()) {
                                if (bean.isEnable()) {
                                    month = bean.getMonth();
                                    year = bean.getYear();
                                }
                            }

                            if (month > 0 || year > 0) {
                                Intent i = new Intent(Env.currentActivity, BatchMaterialActivity.class);
                                i.putExtra("batch_id", m.get_id());
                                i.putExtra("month", month);
                                i.putExtra("year", year);
                                startActivity(i);
                                Util.startAct(Env.currentActivity);
                            }
                        }
                    });
                    // The margins are raw pixels: 1 on the left and 40 on top.
                    LinearLayout.LayoutParams buttonLy = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    buttonLy.setMargins(1, 40, 0, 0);
                    llMonthPayment.addView(itemView, buttonLy);
                }
                llMonthPayment.setVisibility(View.VISIBLE);
            }

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Valid as soon as any plan in the batch has its enable flag set.
                    boolean valid = false;
                    if (m.getPayments().getMonthly() != null && m.getPayments().getMonthly().size() > 0) {
                        for (ClassStudentsData.BatchesBean.PaymentsBean.MonthlyBean bean : m.getPayments().getMonthly()) {
                            if (bean.isEnable()) {
                                valid = true;
                            }
                        }
                    }

                    if (valid) {
                        helpDialog.dismiss();
                        showSubBillBatch(m);
                    } else {
                        Util.showToast("Please select month and year");
                    }

                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpDialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bill dialog listing each enabled subscription plan at its price net of tax, followed by the
     * tax line and the total. OK starts a subscription order for the month and year of the last
     * enabled plan.
     */
    private void showSubBillBatch(ClassStudentsData.BatchesBean m) {
        try {
            final AlertDialog.Builder helpBuilder = new AlertDialog.Builder(getActivity());
            helpBuilder.setTitle("");
            View dialog = getLayoutInflater().inflate(R.layout.pop_up_batch_sub_bill, null);
            helpBuilder.setView(dialog);
            final AlertDialog helpDialog = helpBuilder.create();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(helpDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(lp);
            helpDialog.show();

            MaterialButton btnCancel = dialog.findViewById(R.id.btnCancel);
            MaterialButton btnOk = dialog.findViewById(R.id.btnOk);

            TextView txtBatchName = dialog.findViewById(R.id.txtBatchName);
            LinearLayout llMonthPayment = dialog.findViewById(R.id.llMonthPayment);
            TextView txtTax = dialog.findViewById(R.id.txtTax);
            RelativeLayout rlTax = dialog.findViewById(R.id.rlTax);
            TextView txtAmountTax = dialog.findViewById(R.id.txtAmountTax);
            TextView txtAmountTotal = dialog.findViewById(R.id.txtAmountTotal);
            TextView txtValid = dialog.findViewById(R.id.txtValid);

            txtBatchName.setText(m.getName());

            float totalAmount = 0.0f;
            float taxAmount = 0.0f;
            int month = 0;
            int year = 0;
            if (m.getPayments().getMonthly() != null && m.getPayments().getMonthly().size() > 0) {
                for (ClassStudentsData.BatchesBean.PaymentsBean.MonthlyBean monthlyBean : m.getPayments().getMonthly()) {
                    if (monthlyBean.isEnable()) {
                        View itemView = getLayoutInflater().inflate(R.layout.item_monthly_payment_bill_list, null);
                        TextView txtName = itemView.findViewById(R.id.txtName);
                        TextView txtAmount = itemView.findViewById(R.id.txtAmount);

                        txtName.setText(Util.getMonthYear(monthlyBean.getMonth()));
                        // totalAmount sums the enabled plans' amounts, and taxAmount is recomputed
                        // from that running sum at each enabled plan. For example, one plan of
                        // 1000 at 18 percent gives a tax of 180.0, a row showing ₹ 820.0 and a
                        // total of ₹ 1000.0.
                        totalAmount = totalAmount + monthlyBean.getAmount();
                        // The tax row appears when the batch is marked tax-inclusive or has a
                        // positive rate; a tax-inclusive batch with a rate of 0 shows a tax of 0.
                        if (m.getPayments().isTax_incl() || m.getPayments().getTax() > 0) {
                            rlTax.setVisibility(View.VISIBLE);
                            txtTax.setText("Taxes (GST@" + m.getPayments().getTax() + "%)");

                            taxAmount = (m.getPayments().getTax() / 100.0f) * totalAmount;
                            txtAmountTax.setText("₹ " + taxAmount);
                        } else {
                            rlTax.setVisibility(View.GONE);
                        }

                        txtAmount.setText("₹ " + (monthlyBean.getAmount() - taxAmount));
                        month = monthlyBean.getMonth();
                        year = monthlyBean.getYear();
                        llMonthPayment.addView(itemView);
                    }
                }

                llMonthPayment.setVisibility(View.VISIBLE);
            }

            // The total is the plain sum of the plan amounts, with no tax added on top.
            txtAmountTotal.setText("₹ " + totalAmount);
            txtValid.setText("You purchase validity is " + m.getPayments().getValidity() + " months");

            // Copied into effectively final locals because the anonymous click listener can only
            // capture those. They hold the last enabled plan's month and year, or 0 if no plan is
            // enabled.
            int finalMonth = month;
            int finalYear = year;
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes before the internet check, so when offline the toast
                    // appears with no dialog left open.
                    helpDialog.dismiss();
                    if (Util.hasInternet(Env.currentActivity)) {
                        Util.showProDialog(Env.currentActivity);
                        generateOrderSub(m.get_id(), m.getName(), finalMonth, finalYear);
                    } else {
                        Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpDialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bill dialog for a one-time batch, showing the amount net of tax, the tax line, the full
     * one-time amount as the total, and the validity in months. OK creates the order.
     */
    private void showOtBillBatch(ClassStudentsData.BatchesBean m) {
        try {
            final AlertDialog.Builder helpBuilder = new AlertDialog.Builder(getActivity());
            helpBuilder.setTitle("");
            View dialog = getLayoutInflater().inflate(R.layout.pop_up_batch_ot_bill, null);
            helpBuilder.setView(dialog);
            final AlertDialog helpDialog = helpBuilder.create();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(helpDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(lp);
            helpDialog.show();

            MaterialButton btnCancel = dialog.findViewById(R.id.btnCancel);
            MaterialButton btnOk = dialog.findViewById(R.id.btnOk);

            TextView txtBatchName = dialog.findViewById(R.id.txtBatchName);
            TextView txtAmount = dialog.findViewById(R.id.txtAmount);
            TextView txtTax = dialog.findViewById(R.id.txtTax);
            RelativeLayout rlTax = dialog.findViewById(R.id.rlTax);
            TextView txtAmountTax = dialog.findViewById(R.id.txtAmountTax);
            TextView txtAmountTotal = dialog.findViewById(R.id.txtAmountTotal);
            TextView txtValid = dialog.findViewById(R.id.txtValid);

            txtBatchName.setText(m.getName());

            float taxAmount = 0.0f;
            if (m.getPayments().isTax_incl() || m.getPayments().getTax() > 0) {
                rlTax.setVisibility(View.VISIBLE);
                txtTax.setText("Taxes (GST@" + m.getPayments().getTax() + "%)");

                // For example, a one-time amount of 500 at a 10 percent rate gives a tax of ₹
                // 50.0, a net amount of ₹ 450.0 and a total of ₹ 500.0.
                taxAmount = (m.getPayments().getTax() / 100.0f) * m.getPayments().getOt_amount();
                txtAmountTax.setText("₹ " + taxAmount);
            } else {
                rlTax.setVisibility(View.GONE);
            }

            txtAmount.setText("₹ " + (m.getPayments().getOt_amount() - taxAmount));

            txtAmountTotal.setText("₹ " + (float) m.getPayments().getOt_amount());
            txtValid.setText("You purchase validity is " + m.getPayments().getValidity() + " months");

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the subscription bill, this dialog stays open when offline, so the
                    // student can try again.
                    if (Util.hasInternet(Env.currentActivity)) {
                        helpDialog.dismiss();
                        Util.showProDialog(Env.currentActivity);
                        generateOrder(m.get_id(), m.getName());
                    } else {
                        Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpDialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for a one-time payment order for the batch id. A response body is passed to
     * paymentWithRazorPay along with the batch name, which becomes the checkout description. A
     * missing body or error status shows the retry message, and a network failure shows the plain
     * server-error message.
     */
    private void generateOrder(String id, String name) {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<RazorPayCourseOrderData> userCall = apiInterface.doPaymentBatch(Config.getJwtToken(), id);
        userCall.enqueue(new Callback<RazorPayCourseOrderData>() {
            @Override
            public void onResponse(@NonNull final Call<RazorPayCourseOrderData> call, @NonNull final Response<RazorPayCourseOrderData> response) {
                Util.dismissProDialog();
                if (response.body() != null && response.isSuccessful()) {
                    RazorPayCourseOrderData data = response.body();
                    if (data != null) {
                        paymentWithRazorPay(data, name);
                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(@NonNull Call<RazorPayCourseOrderData> call, @NonNull Throwable t) {
                System.out.println(t.getCause());
                Util.dismissProDialog();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
            }
        });
    }

    /**
     * Follows the same flow as generateOrder, but for a subscription, sending the chosen month and
     * year along with the batch id.
     */
    private void generateOrderSub(String id, String name, int fm, int fy) {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<RazorPayCourseOrderData> userCall = apiInterface.doPaymentSubBatch(Config.getJwtToken(), id, fm, fy);
        userCall.enqueue(new Callback<RazorPayCourseOrderData>() {
            @Override
            public void onResponse(@NonNull final Call<RazorPayCourseOrderData> call, @NonNull final Response<RazorPayCourseOrderData> response) {
                Util.dismissProDialog();
                if (response.body() != null && response.isSuccessful()) {
                    RazorPayCourseOrderData data = response.body();
                    if (data != null) {
                        paymentWithRazorPay(data, name);
                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(@NonNull Call<RazorPayCourseOrderData> call, @NonNull Throwable t) {
                System.out.println(t.getCause());
                Util.dismissProDialog();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
            }
        });
    }

    /**
     * Builds the Razorpay Checkout options from the server's order, which supplies the currency,
     * amount and order id, and prefills the student's email and phone from the order's user. The
     * order's purchase id is stored in purchaseId and sent as a note, and then the checkout opens
     * over this fragment's activity.
     */
    private void paymentWithRazorPay(RazorPayCourseOrderData data, String batchName) {
        try {
            final Checkout co = new Checkout();
            try {
                co.setImage(R.mipmap.ic_launcher);
                JSONObject options = new JSONObject();
                options.put("name", Env.currentActivity.getResources().getString(R.string.CoachingName));
                options.put("description", "Batch Name: " + batchName);
                options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
                options.put("currency", data.getOrder().getCurrency());
                // The amount is taken from the server order as is; it is not recomputed from the
                // figures shown in the bill dialog.
                options.put("amount", data.getOrder().getAmount());
                options.put("order_id", data.getOrder().getId());

                JSONObject preFill = new JSONObject();
                preFill.put("email", data.getUser().getEmail());
                preFill.put("contact", data.getUser().getPhone_number());

                options.put("prefill", preFill);

                JSONObject notes = new JSONObject();
                // purchase_id travels as a Razorpay note so the server can match the payment to
                // its purchase; the dashboard's payment callback verifies it from purchaseId.
                purchaseId = data.getOrder().getNotes().getPurchase_id();
                notes.put("purchase_id", purchaseId);

                options.put("notes", notes);

                JSONObject modal = new JSONObject();
                // With backdropclose set to false, a tap outside the checkout does not close it.
                modal.put("backdropclose", false);
                options.put("modal", modal);

                co.setFullScreenDisable(true);
                co.open(allBatchFragment.getActivity(), options);
            } catch (Exception e) {
                // Errors while building the options or opening the checkout show their message in
                // a toast. The outer catch covers a failure in creating Checkout and a failure of
                // this toast itself.
                Toast.makeText(allBatchFragment.getActivity(), "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
