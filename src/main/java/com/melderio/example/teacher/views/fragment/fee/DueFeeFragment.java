/*
 * Shows a teacher the list of due fee installments with their summed amount, and opens a detail
 * dialog for one student's fee group. onCreateViewPost runs init through runOnUiThread to bind the
 * views and the layout manager. onResume reapplies the saved scroll position and fetches dues
 * through FeeViewModel, whose observer hides the loading skeleton and hands the due list to
 * setupAdapter. A click on a row's rel_new view fetches that student's payment details, and a
 * response code of 200 opens showPopup, which pairs installments with their payments and offers
 * dial and SMS actions. onSaveInstanceState and setLayout share the scroll state field.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.teacher.adapter.fee.DueFeeAdapter;
import com.melderio.example.teacher.adapter.fee.FeeDetailAdapter;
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

public class DueFeeFragment extends BaseFragment {

    private RecyclerView recycler_view;
    private LinearLayoutManager layoutManager;
    private CoordinatorLayout coordinatorLayout;
    private DueFeeAdapter dueFeeAdapter;
    /**
     * Set to this fragment in init, so clicks from both the due list adapter and the popup's fee
     * adapter reach onClick.
     */
    private View.OnClickListener onClickListener;
    /**
     * The list's scroll state, captured in onSaveInstanceState and reapplied by setLayout. It
     * stays null until the first save, so no restore happens before then.
     */
    private Parcelable state = null;
    private TextView txtNoLiveClass, txtAmount, txeFee;
    private SkeletonScreen skeletonScreen;
    /**
     * Built in init and reused when the student's profile picture loads in showPopup.
     */
    private DisplayImageOptions options;

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_due_fee, container, false);

        // The view binding in init must finish before onResume and setupAdapter touch
        // recycler_view, txtAmount or layoutManager.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                init(view);
            }
        });
        return view;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is kept in a field and not written to outState, so it only lasts as long as
        // this fragment instance.
        state = layoutManager.onSaveInstanceState();
    }

    private void init(View view) {
        try {
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
            onClickListener = this;
            recycler_view = view.findViewById(R.id.recycler_view);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            txtNoLiveClass = view.findViewById(R.id.txtNoLiveClass);
            txtAmount = view.findViewById(R.id.txtAmount);
            txeFee = view.findViewById(R.id.txeFee);
            txeFee.setText("Total payment due");
            txtNoLiveClass.setText("No Due Fee");

            layoutManager = new LinearLayoutManager(getContext());

            recycler_view.setLayoutManager(layoutManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds each due's installment amount into a float and shows the sum after a rupee sign. For
     * example, dues of 1500.0 and 2500.5 give "₹4000.5". A null or empty list hides the list and
     * shows "No Due Fee". Each call builds a new adapter.
     */
    private void setupAdapter(List<FeeTeacherData.DueBean> dues) {
        try {
            if (dues != null && dues.size() > 0) {
                float total = 0;
                for (FeeTeacherData.DueBean dueBean:dues){
                    total = total+dueBean.getInstallment().getAmount();
                }

                txtAmount.setText("₹"+total);
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);

                dueFeeAdapter = new DueFeeAdapter(Env.currentActivity, onClickListener, dues);
                recycler_view.setAdapter(dueFeeAdapter);
                // The restore runs after the adapter is attached, so the saved position applies to
                // the rows just loaded.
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
        // The saved scroll is applied now, and again in setupAdapter once the fresh data from the
        // fetch below arrives; a fetch runs on every resume.
        setLayout();
        syncWithServer();
    }

    private void  setLayout(){
        try {
            if(state != null) {
                layoutManager.onRestoreInstanceState(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Only rel_new is handled. The clicked view's tag is cast to DueBean, so that view must
        // carry one, and its student and fee group ids choose which payment details to fetch.
        switch (view.getId()) {
            case R.id.rel_new:
                FeeTeacherData.DueBean dueBean = (FeeTeacherData.DueBean) view.getTag();
                Util.showProDialog(Env.currentActivity);
                syncFeeWithServer(dueBean.getStudent().get_id(),dueBean.getFee_group().get_id(),dueBean);
                break;
        }
    }

    private void syncWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                // dueFeeAdapter is only assigned in setupAdapter, so on the first resume it is
                // still null when the skeleton binds.
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(dueFeeAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                // The view model is scoped to this fragment, so later resumes get the same
                // instance and call init on it again.
                FeeViewModel feeViewModel = ViewModelProviders.of(this).get(FeeViewModel.class);
                feeViewModel.init();
                feeViewModel.getFeeFromServer().observe(this, new Observer<FeeTeacherData>() {
                    @Override
                    public void onChanged(@Nullable FeeTeacherData data) {
                        // The skeleton is hidden before the null check, so a null response also
                        // clears the loading rows and leads to the "No Due Fee" state.
                        skeletonScreen.hide();
                        if (data != null) {
                            setupAdapter(data.getDue());
                        }else{
                            setupAdapter(null);
                        }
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
     * The progress dialog shown in onClick is dismissed on every path here: when the observer
     * fires, when there is no internet, and when an exception is caught.
     */
    private void syncFeeWithServer(String student_id, String group_id, FeeTeacherData.DueBean dueBean) {
        try {
            if (Util.hasInternet(Env.currentActivity)){
                FeeViewModel feeViewModel = ViewModelProviders.of(this).get(FeeViewModel.class);
                feeViewModel.init();
                feeViewModel.getFeePayFromServer(student_id,group_id).observe(this, new Observer<FeePayDetailsData>() {
                    @Override
                    public void onChanged(@Nullable FeePayDetailsData data) {
                        Util.dismissProDialog();

                        if (data != null) {
                            // Only code 200 opens the dialog. Any other code, or null data, shows
                            // the same server error snackbar.
                            if (data.getCode() == 200) {
                                showPopup(data,dueBean);
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                            }
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                        }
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
     * Builds a full-screen dialog from pop_up_fee_details with the student's picture, name and fee
     * group, the installments list, and close, call and SMS buttons. The buttons capture dueBean
     * and the created dialog.
     */
    private void showPopup(FeePayDetailsData feePayDetailsData, FeeTeacherData.DueBean dueBean) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Env.currentActivity);
            dialogBuilder.setTitle("");
            View itemView = getLayoutInflater().inflate(R.layout.pop_up_fee_details, null);
            dialogBuilder.setView(itemView);
            AlertDialog alertDialog = dialogBuilder.create();

            // The dialog's current window attributes are copied and then widened to match the
            // parent in both directions.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(alertDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            alertDialog.getWindow().setAttributes(lp);

            alertDialog.show();

            MaterialButton mbClose = itemView.findViewById(R.id.mbClose);
            ImageButton civCall = itemView.findViewById(R.id.civCall);
            ImageButton civSms = itemView.findViewById(R.id.civSms);
            CircleImageView civProfileImage = itemView.findViewById(R.id.civProfileImage);
            TextView txtName = itemView.findViewById(R.id.txtName);
            TextView txtGroupName = itemView.findViewById(R.id.txtGroupName);
            RecyclerView recycler_viewFee = itemView.findViewById(R.id.recycler_viewFee);

            // The profile image path is joined to the base URL. The options set in init cache the
            // image in memory and on disk.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + dueBean.getStudent().getProfileimage(), civProfileImage, options);

            txtName.setText(dueBean.getStudent().getName());
            txtGroupName.setText(dueBean.getFee_group().getName());

            // When both lists are present, each installment is linked to the first payment whose
            // feeinstallment_id equals its _id, ignoring case. For example, installment "A1" with
            // payments for "a1" and "B2" gets the "a1" payment. An installment with no match is
            // left unchanged.
            if (feePayDetailsData.getFeeinstallments() != null && feePayDetailsData.getFeeinstallments().size() > 0) {
                recycler_viewFee.setVisibility(View.VISIBLE);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                if (feePayDetailsData.getFeepayments() != null && feePayDetailsData.getFeepayments().size() > 0) {
                    for (FeePayDetailsData.FeeinstallmentsBean feeinstallmentsBean:feePayDetailsData.getFeeinstallments()){
                        for (FeePayDetailsData.FeepaymentsBean feepaymentsBean:feePayDetailsData.getFeepayments()){
                            if (feeinstallmentsBean.get_id().equalsIgnoreCase(feepaymentsBean.getFeeinstallment_id())){
                                feeinstallmentsBean.setFeepaymentsBean(feepaymentsBean);
                                break;
                            }
                        }
                    }
                }
                recycler_viewFee.setAdapter(new FeeDetailAdapter(Env.currentActivity, onClickListener, feePayDetailsData.getFeeinstallments()));
                recycler_viewFee.setLayoutManager(linearLayoutManager);
            } else {
                // With no installments only the list is hidden; the name, group and picture still
                // show.
                recycler_viewFee.setVisibility(View.GONE);
            }

            mbClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            civCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the student's number filled in but does
                    // not place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + dueBean.getStudent().getPhone_number()));
                    startActivity(intent);
                }
            });

            civSms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An sms: URI built from the phone number opens a messaging app addressed to
                    // the student.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms",dueBean.getStudent().getPhone_number(), null)));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
