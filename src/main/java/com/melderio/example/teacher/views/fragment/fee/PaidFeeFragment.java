/*
 * Shows the teacher's paid fee entries and a details popup for each student. On each resume it
 * restores the saved scroll position, covers the list with skeleton rows and observes fee data
 * from FeeViewModel. The paid entries are totalled into txtAmount, given timestamps parsed from
 * their payment dates, sorted newest first and handed to PaidFeeAdapter. Tapping a row (llMain)
 * shows a progress dialog and fetches that student's installments and payments, which showPopup
 * pairs up and shows in a full-screen dialog with call and SMS buttons. init must run first, since
 * every later step uses the views and layout manager it sets.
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
import com.melderio.example.teacher.adapter.fee.PaidFeeAdapter;
import com.melderio.example.teacher.dao.FeePayDetailsData;
import com.melderio.example.teacher.dao.FeeTeacherData;
import com.melderio.example.teacher.model.FeeViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PaidFeeFragment extends BaseFragment {
    private View.OnClickListener onClickListener;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Scroll position of layoutManager, taken in onSaveInstanceState and reapplied by setLayout.
     * It is held in this field and not written to outState, so it lasts only as long as this
     * fragment object.
     */
    private Parcelable state = null;
    private RecyclerView recycler_view;
    private DisplayImageOptions options;
    private TextView txtNoLiveClass, txtAmount, txeFee;
    private SkeletonScreen skeletonScreen;
    /**
     * Null until setupAdapter receives a non-empty list. syncWithServer hands it to the skeleton,
     * so hiding the skeleton puts back the last list shown.
     */
    private PaidFeeAdapter paidFeeAdapter;

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_due_fee, container, false);
        // onCreateView runs on the main thread, where runOnUiThread runs the action at once, so
        // the views are bound before the root view is returned.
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
            // Shared with showPopup for the student's profile picture. It caches in memory and on
            // disk and follows the image's EXIF orientation.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            // The fragment handles its own clicks. The same listener goes to PaidFeeAdapter and
            // FeeDetailAdapter, so taps from the list and from the popup's list both reach
            // onClick.
            onClickListener = this;
            recycler_view = view.findViewById(R.id.recycler_view);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            txtNoLiveClass = view.findViewById(R.id.txtNoLiveClass);
            txtAmount = view.findViewById(R.id.txtAmount);
            txeFee = view.findViewById(R.id.txeFee);
            txeFee.setText("Total payment paid");
            // Initialize the recycler view with a linear layout manager
            layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);
            txtNoLiveClass.setText("NO Paid Fee");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every onResume. When offline it only shows a toast and leaves the current list on
     * screen. When online it observes the fee LiveData with this fragment as lifecycle owner, so
     * the callback runs on the main thread while the fragment is started. Each result hides the
     * skeleton and goes to setupAdapter, and a null result shows the empty message.
     */
    private void syncWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                // On the first load paidFeeAdapter is still null. The skeleton then wraps a
                // null adapter, and hide() puts that adapter back until setupAdapter sets the real
                // one.
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(paidFeeAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                FeeViewModel getFeePayData = ViewModelProviders.of(this).get(FeeViewModel.class);
                getFeePayData.init();
                getFeePayData.getFeeFromServer().observe(this, incomeSummary -> {
                    skeletonScreen.hide();
                    if (incomeSummary != null) {
                        setupAdapter(incomeSummary.getPaid());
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
     * A null or empty list hides the RecyclerView and shows "NO Paid Fee". Otherwise the list is
     * totalled, time-stamped, sorted in place and shown. Every entry must have an installment and
     * a fee_payment, or the exception is caught here and the screen keeps its earlier state.
     */
    private void setupAdapter(List<FeeTeacherData.PaidBean> paidBeans) {
        try {
            if (paidBeans != null && paidBeans.size() > 0) {
                float amount = 0;
                for (FeeTeacherData.PaidBean paidBean : paidBeans) {
                    amount += paidBean.getInstallment().getAmount();
                }
                // The float is joined to the text as it stands. Installments of 1500 and 2500.5
                // give "₹4000.5", and whole totals keep a trailing ".0", for example "₹4000.0".
                txtAmount.setText("\u20B9" + amount);
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                // Parses each marked_at value, an ISO-8601 UTC time with milliseconds, into epoch
                // milliseconds and stores it on the details. The comparator below reads that
                // value. Entries without details are skipped here.
                for (FeeTeacherData.PaidBean paidBean : paidBeans) {
                    if (paidBean.getFee_payment().getDetails() != null)
                        paidBean.getFee_payment().getDetails().setTimeStamp(Util.convertDateTimeToMilliSeconds(paidBean.getFee_payment().getDetails().getMarked_at(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
                    else
                        continue;
                }
                // Sorts newest first because the arguments are compared in reverse order. For
                // example, timeStamps 1000, 3000 and 2000 end up as 3000, 2000, 1000. Entries with
                // no details count as 0, so they sort after every dated entry.
                Collections.sort(paidBeans, new Comparator<FeeTeacherData.PaidBean>() {
                    public int compare(FeeTeacherData.PaidBean one, FeeTeacherData.PaidBean other) {
                        long oneTime = one.getFee_payment().getDetails() != null ? one.getFee_payment().getDetails().timeStamp : 0;
                        long otherTime = other.getFee_payment().getDetails() != null ? other.getFee_payment().getDetails().timeStamp : 0;
                        return Long.compare(otherTime, oneTime);
                    }
                });
                paidFeeAdapter = new PaidFeeAdapter(Env.currentActivity, onClickListener, paidBeans);
                recycler_view.setAdapter(paidFeeAdapter);
                // Restores the scroll position only after the new adapter is set, so the saved
                // position applies to the rows that are now loaded.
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
        // Restores the scroll position before fetching. setupAdapter restores it again once fresh
        // rows arrive.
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
                // The row's tag is cast directly to PaidBean, so whatever sets up llMain must
                // store the row's PaidBean in its tag.
                FeeTeacherData.PaidBean paidBean = (FeeTeacherData.PaidBean) v.getTag();
                // syncFeeWithServer dismisses this dialog on every path: in the callback, when
                // offline, and in its catch block.
                Util.showProDialog(Env.currentActivity);
                syncFeeWithServer(paidBean.getStudent().get_id(), paidBean.getFee_group().get_id(), paidBean);
                break;
        }
    }

    /**
     * Observes the details for one student and fee group. Only a non-null response with code 200
     * opens the popup. Any other result shows the server-error snackbar on coordinatorLayout.
     */
    private void syncFeeWithServer(String StudentID, String feeId, FeeTeacherData.PaidBean paidBean) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                FeeViewModel feeViewModel = ViewModelProviders.of(this).get(FeeViewModel.class);
                feeViewModel.init();
                feeViewModel.getFeePayFromServer(StudentID, feeId).observe(this, incomeSummary -> {
                    Util.dismissProDialog();
                    if (incomeSummary != null && incomeSummary.getCode() == 200) {
                        showPopup(incomeSummary, paidBean);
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
     * Builds the details dialog for one paid entry. Before the installments are listed, each one
     * is linked to its matching payment. The call and SMS buttons use the student's phone number.
     */
    private void showPopup(FeePayDetailsData incomeSummary, FeeTeacherData.PaidBean paidBean) {
        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(Env.currentActivity);
            builder1.setTitle("");
            View findSihnup;
            LayoutInflater inflater = getLayoutInflater();
            findSihnup = inflater.inflate(R.layout.pop_up_fee_details, null);
            builder1.setView(findSihnup);
            AlertDialog helpDialog = builder1.create();
            // The window attributes are copied, changed to fill the screen and applied before
            // show(), so the dialog opens full size.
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
            // The profile image path is appended directly to the API base URL.
            String url = APIClient.getBaseUrl() + paidBean.getStudent().getProfileimage();
            ImageLoader.getInstance().displayImage(url, civProfileImage, options);
            txtName.setText(paidBean.getStudent().getName());
            txtGroupName.setText(paidBean.getFee_group().getName());

            if (incomeSummary.getFeeinstallments() != null && incomeSummary.getFeeinstallments().size() > 0) {
                recycler_viewFee.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                if (incomeSummary.getFeepayments() != null && incomeSummary.getFeepayments().size() > 0) {
                    // Links each installment to the first payment whose feeinstallment_id matches
                    // its _id, ignoring case. For example, installment "A1" with payments for "b2"
                    // and "a1" gets the "a1" payment, and the break stops the search there. An
                    // installment with no match keeps no payment.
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
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call.
                    Intent call = new Intent(Intent.ACTION_DIAL);
                    call.setData(Uri.parse("tel:" + paidBean.getStudent().getPhone_number()));
                    startActivity(call);
                }
            });

            civSms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uri.fromParts encodes the phone number into an "sms:" URI, so the messaging
                    // app opens addressed to the student.
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", paidBean.getStudent().getPhone_number(), null));
                    startActivity(smsIntent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
