/*
 * Shows the teacher's upcoming fee entries and a details popup for each student. On each resume it
 * restores the saved scroll position, covers the list with skeleton rows and observes fee data
 * from FeeViewModel. The upcoming entries are totalled into txtAmount and shown by
 * UpcomingFeeAdapter in the order the server returned them. Tapping a row (llMain) shows a
 * progress dialog and fetches that student's installments and payments, which showPopup pairs up
 * and shows in a full-screen dialog with call and SMS buttons. init must run first, because the
 * later steps use the views and layout manager it binds.
 */
package com.melderio.example.teacher.views.fragment.fee;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.teacher.adapter.fee.FeeDetailAdapter;
import com.melderio.example.teacher.adapter.fee.UpcomingFeeAdapter;
import com.melderio.example.teacher.dao.FeePayDetailsData;
import com.melderio.example.teacher.dao.FeeTeacherData;
import com.melderio.example.teacher.model.FeeViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UpcomingFeeFragment extends BaseFragment {
    private View.OnClickListener onClickListener;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Saved scroll position of layoutManager. It is kept in this field only, not in outState, so
     * it survives only while this fragment instance exists.
     */
    private Parcelable state = null;
    private RecyclerView recycler_view;
    private DisplayImageOptions options;
    private TextView txtNoLiveClass, txtAmount, txeFee;
    private SkeletonScreen skeletonScreen;
    /**
     * Stays null until a non-empty list arrives. The skeleton wraps it, so hiding the skeleton
     * puts back the previous list.
     */
    private UpcomingFeeAdapter upcomingFeeAdapter;

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_due_fee, container, false);
        // Because onCreateView runs on the main thread, runOnUiThread runs init immediately,
        // before the view is returned.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                init(view);
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        state = layoutManager.onSaveInstanceState();
    }

    private void init(View view) {
        try {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            // The fragment is the click listener for both UpcomingFeeAdapter and FeeDetailAdapter,
            // so their taps all reach onClick.
            onClickListener = this;
            recycler_view = view.findViewById(R.id.recycler_view);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            txtNoLiveClass = view.findViewById(R.id.txtNoLiveClass);
            txeFee = view.findViewById(R.id.txeFee);
            txtAmount = view.findViewById(R.id.txtAmount);
            txeFee.setText("Total payment upcoming");
            txtNoLiveClass.setText("No Upcoming Fee");
            // Initialize the recycler view with a linear layout manager
            layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty list hides the RecyclerView and shows "No Upcoming Fee". Otherwise the total
     * is shown, the list is passed on unsorted, and the scroll position is restored. Every entry
     * needs an installment, or the exception is caught and the screen stays as it was.
     */
    private void setupAdapter(List<FeeTeacherData.UpcomingBean> upcomingBeans) {
        try {
            if (upcomingBeans != null && upcomingBeans.size() > 0) {
                float amount = 0;
                for (FeeTeacherData.UpcomingBean upcomingBean : upcomingBeans) {
                    amount += upcomingBean.getInstallment().getAmount();
                }
                // The float is joined to the text directly. Installments of 800 and 1200 give
                // "₹2000.0", and 99.5 and 100 give "₹199.5".
                txtAmount.setText("\u20B9" + amount);
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                upcomingFeeAdapter = new UpcomingFeeAdapter(Env.currentActivity, onClickListener, upcomingBeans);
                recycler_view.setAdapter(upcomingFeeAdapter);
                // Runs after setAdapter so the saved position applies to the newly loaded rows.
                setLayout();
            } else {
                recycler_view.setVisibility(View.GONE);
                txtNoLiveClass.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the position now, and setupAdapter restores it again when the fresh list
        // arrives.
        setLayout();
        syncWithServer();
    }

    private void setLayout() {
        try {
            if (state != null) {
                layoutManager.onRestoreInstanceState(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMain:
                // The tag must hold the row's UpcomingBean, because it is cast without a check.
                FeeTeacherData.UpcomingBean upcomingBean = (FeeTeacherData.UpcomingBean) v.getTag();
                // Every path in syncFeeWithServer dismisses this dialog: the callback, the offline
                // branch and the catch block.
                Util.showProDialog(Env.currentActivity);
                syncFeeWithServer(upcomingBean.getStudent().get_id(), upcomingBean.getFee_group().get_id(), upcomingBean);
                break;
        }
    }

    /**
     * Called from onResume. When offline only a toast appears and the old list stays. When online,
     * skeleton rows cover the list until the observed LiveData delivers a result. The callback is
     * tied to this fragment's lifecycle, and a null result shows the empty message.
     */
    private void syncWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(upcomingFeeAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                FeeViewModel getFeePayData = ViewModelProviders.of(this).get(FeeViewModel.class);
                getFeePayData.init();
                getFeePayData.getFeeFromServer().observe(this, incomeSummary -> {
                    skeletonScreen.hide();
                    if (incomeSummary != null) {
                        setupAdapter(incomeSummary.getUpcoming());
                    } else {
                        setupAdapter(null);
                    }
                });
            } else {
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the popup only for a non-null response whose code is 200. Any other result shows the
     * server-error snackbar on coordinatorLayout.
     */
    private void syncFeeWithServer(String StudentID, String feeId, FeeTeacherData.UpcomingBean upcomingBean) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                FeeViewModel feeViewModel = ViewModelProviders.of(this).get(FeeViewModel.class);
                feeViewModel.init();
                feeViewModel.getFeePayFromServer(StudentID, feeId).observe(this, incomeSummary -> {
                    Util.dismissProDialog();
                    if (incomeSummary != null && incomeSummary.getCode() == 200) {
                        showPopup(incomeSummary, upcomingBean);
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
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

    /**
     * Builds the details dialog for one upcoming entry: profile picture, name, fee group, an
     * installment list with matched payments, and call and SMS buttons.
     */
    private void showPopup(FeePayDetailsData incomeSummary, FeeTeacherData.UpcomingBean upcomingBean) {
        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(Env.currentActivity);
            builder1.setTitle("");
            View findSihnup;
            LayoutInflater inflater = getLayoutInflater();
            findSihnup = inflater.inflate(R.layout.pop_up_fee_details, null);
            builder1.setView(findSihnup);
            AlertDialog helpDialog = builder1.create();
            // The dialog is set to fill the screen before show(), so it opens at full size.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(helpDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(lp);
            helpDialog.show();
            MaterialButton mbClose = findSihnup.findViewById(R.id.mbClose);
            ImageButton civCall = findSihnup.findViewById(R.id.civCall);
            ImageButton civSms = findSihnup.findViewById(R.id.civSms);
            CircleImageView civProfileImage = findSihnup.findViewById(R.id.civProfileImage);
            TextView txtName = findSihnup.findViewById(R.id.txtName);
            TextView txtGroupName = findSihnup.findViewById(R.id.txtGroupName);
            RecyclerView recycler_viewFee = findSihnup.findViewById(R.id.recycler_viewFee);
            // The profile image path is appended to the API base URL as it stands.
            String url = APIClient.getBaseUrl() + upcomingBean.getStudent().getProfileimage();
            ImageLoader.getInstance().displayImage(url, civProfileImage, options);
            txtName.setText(upcomingBean.getStudent().getName());
            txtGroupName.setText(upcomingBean.getFee_group().getName());

            if (incomeSummary.getFeeinstallments() != null && incomeSummary.getFeeinstallments().size() > 0) {
                recycler_viewFee.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                if (incomeSummary.getFeepayments() != null && incomeSummary.getFeepayments().size() > 0) {
                    // Each installment takes the first payment whose feeinstallment_id equals its
                    // _id, ignoring case. For installment "X9" and payments for "x9" and "X9", the
                    // first one ("x9") is attached and the search stops there. Installments with
                    // no match are left without a payment.
                    for (FeePayDetailsData.FeeinstallmentsBean feeinstallmentsBean : incomeSummary.getFeeinstallments()) {
                        for (FeePayDetailsData.FeepaymentsBean feepaymentsBean : incomeSummary.getFeepayments()) {
                            if (feeinstallmentsBean.get_id().equalsIgnoreCase(feepaymentsBean.getFeeinstallment_id())) {
                                feeinstallmentsBean.setFeepaymentsBean(feepaymentsBean);
                                break;
                            }
                        }
                    }
                }
                FeeDetailAdapter feeDetailAdapter = new FeeDetailAdapter(Env.currentActivity, onClickListener, incomeSummary.getFeeinstallments());
                recycler_viewFee.setAdapter(feeDetailAdapter);
                recycler_viewFee.setLayoutManager(layoutManager);
            } else {
                recycler_viewFee.setVisibility(View.GONE);
            }

            mbClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helpDialog.dismiss();
                }
            });
            civCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the dialer with the student's number filled in. The call is not placed
                    // automatically.
                    Intent call = new Intent(Intent.ACTION_DIAL);
                    call.setData(Uri.parse("tel:" + upcomingBean.getStudent().getPhone_number()));
                    startActivity(call);
                }
            });

            civSms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds an encoded "sms:" URI, so the messaging app opens addressed to the
                    // student.
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", upcomingBean.getStudent().getPhone_number(), null));
                    startActivity(smsIntent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
