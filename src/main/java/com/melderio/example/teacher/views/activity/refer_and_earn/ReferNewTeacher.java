/*
 * Lists the teacher's earlier referrals and lets them add, follow up or remove entries. inIt
 * fetches the list once when online. The floating button starts AddEntryToReferNewTeacher for a
 * result under REQUESTCODE, and a RESULT_OK reply triggers a fresh fetch. Row action taps reach
 * this activity's onClick, which reads the row's TeacherReferralDataModel from the view tag and
 * then either opens a prefilled message about the referral or, after a yes/no dialog, deletes it
 * on the server and drops it from the list. Each successful non-empty fetch replaces
 * referralDataModelList and its adapter, and each delete edits them in place.
 */
package com.melderio.example.teacher.views.activity.refer_and_earn;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.adapter.refer_and_earn.PreviousReferredTeacherListCardAda;
import com.melderio.example.teacher.dao.refer_and_earn.TeacherReferralDataModel;
import com.melderio.example.teacher.dao.refer_and_earn.TeacherReferralListResponse;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mlsdev.animatedrv.AnimatedRecyclerView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferNewTeacher extends BaseActivity {
    /**
     * Set by each successful fetch that returns items; deletes remove entries from it.
     */
    private List<TeacherReferralDataModel> referralDataModelList;
    private LinearLayout noDataAvailable;
    private PreviousReferredTeacherListCardAda referredTeacherListCardAda;
    private AnimatedRecyclerView arvReferList;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Set to this in inIt and handed to the adapter, so row buttons reach onClick here.
     */
    private View.OnClickListener onClickListener;
    /**
     * Request code that onActivityResult matches to recognise the reply from the add-entry screen.
     */
    private final int REQUESTCODE=104;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_new_teacher);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inIt();
            }
        });
    }

    private void inIt() {
        try {
            noDataAvailable = findViewById(R.id.noDataAvailable);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            FloatingActionButton fab = findViewById(R.id.fab);
            AppCompatImageButton icCross = findViewById(R.id.ic_cross);
            onClickListener = this;
            icCross.setOnClickListener(this);
            fab.setOnClickListener(this);
            arvReferList = findViewById(R.id.referList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(Env.currentActivity);
            arvReferList.setLayoutManager(layoutManager);
            arvReferList.setItemAnimator(new DefaultItemAnimator());
            // Without a connection nothing is fetched, and the list and no-data views keep the
            // visibility set in the layout.
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                apiCallToFetchReferraList();
            } else {
                Util.showNoInternetToast();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Reloads the whole list and is called from inIt and after a successful add. The caller must
     * show the progress dialog first, because every path here dismisses it.
     */
    private void apiCallToFetchReferraList() {
        try {
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<TeacherReferralListResponse> call = apiInterface.teacherPreviousReferListResponse(Config.getJwtToken());
            call.enqueue(new Callback<TeacherReferralListResponse>() {
                @Override
                public void onResponse(Call<TeacherReferralListResponse> call, Response<TeacherReferralListResponse> response) {
                    Util.dismissProDialog();
                    try {
                        if (response.body() != null && response.body().getCode() == 200){
                            // A 200 reply with a null or empty list shows the no-data view; only a
                            // non-empty list builds a new adapter.
                            if (response.body().getTeacherReferralDataModel() != null && response.body().getTeacherReferralDataModel().size()>0){
                                referralDataModelList = response.body().getTeacherReferralDataModel();
                                referredTeacherListCardAda = new PreviousReferredTeacherListCardAda(Env.currentActivity, referralDataModelList, onClickListener);
                                arvReferList.setAdapter(referredTeacherListCardAda);
                                // scheduleLayoutAnimation makes the layout animation run on the
                                // next layout pass, so the new rows animate in.
                                arvReferList.scheduleLayoutAnimation();
                                noDataAvailable.setVisibility(View.GONE);
                                arvReferList.setVisibility(View.VISIBLE);
                            }else{
                                noDataAvailable.setVisibility(View.VISIBLE);
                                arvReferList.setVisibility(View.GONE);
                            }
                        }else{
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                }
                @Override
                public void onFailure(Call<TeacherReferralListResponse> call, Throwable t) {
                    Log.e("fail", t.toString());
                    Util.dismissProDialog();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                }
            });
        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fab:
                // The reply from the add screen arrives in onActivityResult under this request
                // code.
                startActivityForResult(new Intent(this, AddEntryToReferNewTeacher.class),REQUESTCODE);

                Util.startAct(Env.currentActivity);
                break;
            case R.id.ibAction:
                // The row view is expected to carry its model under the R.id.ibAction tag key.
                TeacherReferralDataModel dataModel = (TeacherReferralDataModel) v.getTag(R.id.ibAction);
                // Referrals in the state "Finalised" or "Processing" get a follow-up message; any
                // other state offers deletion instead.
                if (dataModel.getState().equals("Finalised") || dataModel.getState().equals("Processing")){
                    openWhatsApp(dataModel);
                }else {
                    callDeleteAlertBox(dataModel);
                }
                break;
            case R.id.ic_cross:
                finish();
                Util.endAct(Env.currentActivity);
                break;
        }
    }
    /**
     * Builds a view intent whose URL carries, as message text, the institute name and the
     * referral's name, phone number and id, and limits the intent to the package set below.
     */
    private void openWhatsApp(TeacherReferralDataModel dataModel){
        try {
            PackageManager pm = getPackageManager();
            Intent waIntent = new Intent(Intent.ACTION_VIEW);
            String text = "https://api.whatsapp.com/send?phone=910000000000&text=Hello! This is "+ Config.getInstituteName()+". I would like to know the status of my reference for "+dataModel.getName()+" ("+dataModel.getPhoneNumber()+")"+" with reference ID: "+dataModel.getId();
            waIntent.setPackage("com.whatsapp");
            waIntent.setData(Uri.parse(text));
            // resolveActivity returns null when no installed activity can handle the intent, and
            // in that case nothing is started.
            if (waIntent.resolveActivity(pm) != null) {
                startActivity(waIntent);
                Util.startAct(Env.currentActivity);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Confirms before deleting. The same listener serves both buttons and tells them apart by the
     * which argument.
     */
    private void callDeleteAlertBox(TeacherReferralDataModel dataModel) {
        try {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Connectivity is checked only after the user confirms; when offline,
                            // a toast is shown and the entry stays.
                            if (Util.hasInternet(Env.currentActivity)){
                                Util.showProDialog(Env.currentActivity);
                                callDeleteReferralApi(dataModel);
                            }else{
                                Util.showNoInternetToast();
                            }
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.are_you_sure)).setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                    .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Deletes one referral by its id on the server. On success, the model is removed from
     * referralDataModelList and the adapter redraws.
     */
    private void callDeleteReferralApi(TeacherReferralDataModel dataModel) {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<GenericData> call = apiInterface.teacherPreviousReferDeleteResponse(Config.getJwtToken(),dataModel.getId());
        call.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                try {
                    if (response.body() != null && response.body().getCode() == 200){
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.referral_has_been_removed), Env.currentActivity);
                        // remove(Object) drops the first element equal to dataModel, and
                        // notifyDataSetChanged then redraws every row.
                        referralDataModelList.remove(dataModel);
                        referredTeacherListCardAda.notifyDataSetChanged();
                        // Deleting the last entry switches the screen to the no-data view.
                        if (referralDataModelList.size() == 0) {
                            noDataAvailable.setVisibility(View.VISIBLE);
                            arvReferList.setVisibility(View.GONE);
                        }
                    }else{
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                }
            }
            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                Log.e("fail", t.toString());
                Util.dismissProDialog();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply under REQUESTCODE refetches. Closing the add screen with its
        // cross button gives RESULT_CANCELED and leaves the list as it is.
        if (REQUESTCODE == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Util.showProDialog(Env.currentActivity);
                apiCallToFetchReferraList();
            }
        }
    }
}
