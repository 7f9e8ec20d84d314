/*
 * Shows one teacher's thirteen permission flags as switches and, for admins, lets them be saved or
 * the teacher removed. init reads the teacher id from the arguments and starts the report request,
 * whose callback copies the allow flags into the switches. For non-admins it disables the switches
 * and hides the save and remove controls. Save sends every switch state in one update request.
 * Remove asks for confirmation in a dialog and then calls the delete endpoint. Each request shows
 * a progress dialog that its callbacks close. Failures, and successful saves and deletes, are
 * reported in snackbars on the coordinator layout.
 */
package com.melderio.example.teacher.views.fragment.usermanagment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.dao.batches.ResponceClass;
import com.melderio.example.teacher.dao.PermissionData;
import com.melderio.example.teacher.dao.TeacherReportData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PermissionFragment extends BaseFragment {

    /**
     * The id of the teacher this screen shows.
     */
    private String teacher_ID = "";
    /**
     * Anchor for every snackbar here. init looks it up before starting the report request, so that
     * request's callbacks and its no-connection branch already have it.
     */
    private CoordinatorLayout coordinatorLayout;
    /**
     * Each switch stands for one flag of the teacher's allow block. setDataOnUI, disableCheckBox
     * and serverCallToSavePermission each handle the same thirteen, so a new flag has to be added
     * in all three.
     */
    private SwitchMaterial userSwitch, moneySwitch, adminSwitch, enquirySwitch, attendanceSwitch, reAttendanceSwitch, announcementSwitch,
            chatSwitch, testSwitch, materialSwitch, batchSwitch, storeSwitch, fingerPrintSwitch;

    public static PermissionFragment newInstance(String teacher_ID) {
        // Kept in the fragment's arguments, so a fragment the system recreates gets it back.
        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle();
        args.putString("teacher_id", teacher_ID);
        fragment.setArguments(args);
        return fragment;
    }

    // -------------------------------------------------Initialize methods---------------------------------------------------------//
    @Override
    public View onCreateViewPost(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_permission, container, false);

        // Called on the UI thread, runOnUiThread runs init at once, before the view is returned;
        // from another thread it queues init.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                init(view);
            }
        });
        return view;
    }
    // -------------------------------------------------Initialize methods---------------------------------------------------------//

    // -------------------------------------------------Initialize control methods---------------------------------------------------------//

    private void init(View view) {
        try {
            TextView txtRemoveTeacher = view.findViewById(R.id.txtRemoveTeacher);
            LinearLayoutCompat llRemoveTeacher = view.findViewById(R.id.llRemoveTeacher);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            userSwitch = view.findViewById(R.id.userSwitch);
            enquirySwitch = view.findViewById(R.id.enquirySwitch);
            moneySwitch = view.findViewById(R.id.moneySwitch);
            reAttendanceSwitch = view.findViewById(R.id.reAttendanceSwitch);
            attendanceSwitch = view.findViewById(R.id.attendanceSwitch);
            adminSwitch = view.findViewById(R.id.adminSwitch);
            announcementSwitch = view.findViewById(R.id.announcementSwitch);
            chatSwitch = view.findViewById(R.id.chatSwitch);
            storeSwitch = view.findViewById(R.id.storeSwitch);
            testSwitch = view.findViewById(R.id.testSwitch);
            materialSwitch = view.findViewById(R.id.materialSwitch);
            batchSwitch = view.findViewById(R.id.batchSwitch);
            fingerPrintSwitch = view.findViewById(R.id.fingerPrintSwitch);
            MaterialButton mbSave = view.findViewById(R.id.mbSave);


            // Both controls go to this fragment's onClick, which tells them apart by view id.
            txtRemoveTeacher.setOnClickListener(this);
            mbSave.setOnClickListener(this);

            // If the arguments are missing or lack the key, teacher_ID keeps its empty default,
            // and the report request is made with that value.
            if (getArguments() != null)
                teacher_ID = getArguments().getString("teacher_id", teacher_ID);
            // The request is only enqueued here. The switches get their values later in the
            // callback, so the admin branch below runs first. A disabled switch can still be set
            // from code, so non-admins see the loaded flags read-only.
            getTeacherReport(teacher_ID);

            // Admins keep editable switches and see both save and remove. All other users get
            // disabled switches and neither control.
            if (Config.getIsAdmin()) {
                mbSave.setVisibility(View.VISIBLE);
                llRemoveTeacher.setVisibility(View.VISIBLE);
            } else {
                disableCheckBox();
                mbSave.setVisibility(View.GONE);
                llRemoveTeacher.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------------------------------------------Initialize control methods---------------------------------------------------------//

    // -------------------------------------------------Button click methods---------------------------------------------------------//
    @Override
    public void onClick(View view) {
        // Ids other than save and remove-teacher match no case and are ignored.
        switch (view.getId()) {
            case R.id.mbSave:
                serverCallToSavePermission();
                break;
            case R.id.txtRemoveTeacher:
                showRemoveDialog();
                break;
        }
    }

    private void showRemoveDialog() {
        try {
            // One listener serves both buttons; which tells whether Yes or No was pressed.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // The dialog is passed on to the delete call, which dismisses it once
                            // the server confirms.
                            deleteTeacherAPICall(dialog);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                }
            };
            // The dialog is built on Env.currentActivity, not on this fragment's context.
            AlertDialog.Builder builder = new AlertDialog.Builder(Env.currentActivity);
            // Not cancelable, so back or a touch outside will not close it; only Yes or No do.
            builder.setCancelable(false);
            builder.setCustomTitle(getLayoutInflater().inflate(R.layout.titlebar_alert_dialog, null));
            builder.setTitle(getResources().getString(R.string.remove_this_teacher));
            builder.setMessage(getResources().getString(R.string.Remove_this_teacher_from_the_organisation)).setPositiveButton(getResources().getString(R.string.Yes), dialogClickListener)
                    .setNegativeButton(getResources().getString(R.string.No), dialogClickListener).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------------------------------------------Button click methods---------------------------------------------------------//

    // -------------------------------------------------API calling methods---------------------------------------------------------//
    private void deleteTeacherAPICall(final DialogInterface dialog) {
        // Connectivity is checked first. Without a connection a toast is shown and no request is
        // made. With one, a progress dialog stays up until either callback closes it.
        if (Util.hasInternet(getContext())) {
            Util.showProDialog(getContext());

            Call<ResponceClass> call = APIClient.getClient().create(APIInterface.class).
                    teacherDeleteResponse(Config.getJwtToken(), teacher_ID);

            call.enqueue(new Callback<ResponceClass>() {
                @Override
                public void onResponse(Call<ResponceClass> call, Response<ResponceClass> response) {
                    Util.dismissProDialog();

                    ResponceClass responceClass = response.body();
                    // Success needs a parsed body whose own code field is 200. For an HTTP error
                    // status Retrofit's body() is null, so that case also lands in the error
                    // branch.
                    if (responceClass != null && responceClass.getCode() == 200) {
                        Util.showSuccessSnackBar(coordinatorLayout,
                                Env.currentActivity.getResources().getString(R.string.Deleted_Successfully), Env.currentActivity);
                        dialog.dismiss();
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout,
                                Env.currentActivity.getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<ResponceClass> call, Throwable t) {
                    Util.dismissProDialog();
                    Util.showErrorSnackBar(coordinatorLayout,
                            Env.currentActivity.getResources().getString(R.string.server_error), Env.currentActivity);
                }
            });
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the state of all thirteen switches, changed or not, so each update carries a complete
     * allow block.
     */
    private void serverCallToSavePermission() {
        if (Util.hasInternet(getContext())) {
            Util.showProDialog(getContext());

            PermissionData.Data data = new PermissionData.Data();
            data.setAttendance_take(attendanceSwitch.isChecked());
            data.setAttendance_retake(reAttendanceSwitch.isChecked());
            data.setAdmin(adminSwitch.isChecked());
            data.setAnnouncement_create(announcementSwitch.isChecked());
            data.setBatches_edit_create(batchSwitch.isChecked());
            // fingerPrintSwitch maps to biometric mode and chatSwitch to live-class creation.
            // setDataOnUI pairs them the same way, and the two mappings must stay in step.
            data.setBiometric_mode(fingerPrintSwitch.isChecked());
            data.setLiveclass_create(chatSwitch.isChecked());
            data.setMaterial_upload(materialSwitch.isChecked());
            data.setMoney(moneySwitch.isChecked());
            data.setStore_manage(storeSwitch.isChecked());
            data.setTests_create(testSwitch.isChecked());
            data.setUser_management(userSwitch.isChecked());
            data.setEnquiry_management(enquirySwitch.isChecked());

            // The payload wraps the flags with the teacher id that init read from the arguments.
            PermissionData permissionData = new PermissionData();
            permissionData.setTeacher_id(teacher_ID);
            permissionData.setAllow(data);

            Call<GenericData> call = APIClient.getClient().create(APIInterface.class).
                    update_permission(Config.getJwtToken(), permissionData);

            call.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    Util.dismissProDialog();

                    GenericData responceClass = response.body();
                    // Same success rule as the delete call: a non-null body with code 200.
                    // Anything else, including an HTTP error status, shows the server-error
                    // snackbar.
                    if (responceClass != null && responceClass.getCode() == 200) {
                        Util.showSuccessSnackBar(coordinatorLayout,
                                Env.currentActivity.getResources().getString(R.string.Updated_Successfully), Env.currentActivity);
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout,
                                Env.currentActivity.getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    Util.dismissProDialog();

                    Util.showErrorSnackBar(coordinatorLayout,
                            Env.currentActivity.getResources().getString(R.string.server_error), Env.currentActivity);
                }
            });
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses Env.currentActivity for the connectivity check and the progress dialog, where the save
     * and delete calls use getContext().
     */
    private void getTeacherReport(String teacherId) {
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);

            Call<TeacherReportData> call = APIClient.getClient().create(APIInterface.class).
                    getTeacherReport(Config.getJwtToken(), teacherId);

            call.enqueue(new Callback<TeacherReportData>() {
                @Override
                public void onResponse(Call<TeacherReportData> call, Response<TeacherReportData> response) {
                    // isSuccessful covers HTTP 2xx statuses only; the body's own code is checked
                    // next.
                    if (response.isSuccessful()) {
                        TeacherReportData jointClassData = response.body();
                        // The switches change only when the body code is 200 and an allow block is
                        // present. Otherwise they keep their layout defaults and no message is
                        // shown, though the progress dialog still closes.
                        if (jointClassData.getCode() == 200 && jointClassData.getTeacher().getAllow() != null) {
                            setDataOnUI(jointClassData.getTeacher().getAllow());
                        }
                        Util.dismissProDialog();
                    } else {
                        Util.dismissProDialog();
                        Util.showErrorSnackBar(coordinatorLayout,
                                Env.currentActivity.getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<TeacherReportData> call, Throwable t) {
                    // Network failures close the progress dialog and say so, as an error status does.
                    Log.e("FILE", "error");
                    Util.dismissProDialog();
                    Util.showErrorSnackBar(coordinatorLayout,
                            Env.currentActivity.getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            });
        } else {
            // Without a connection this path shows a snackbar instead of a toast and sends
            // nothing, so the switches keep their layout defaults.
            Util.showErrorSnackBar(coordinatorLayout,
                    getResources().getString(R.string.no_internet), Env.currentActivity);
        }
    }
    // -------------------------------------------------API calling methods---------------------------------------------------------//

    // -------------------------------------------------Setting view data methods---------------------------------------------------------//

    private void disableCheckBox() {
        announcementSwitch.setEnabled(false);
        attendanceSwitch.setEnabled(false);
        reAttendanceSwitch.setEnabled(false);
        adminSwitch.setEnabled(false);
        testSwitch.setEnabled(false);
        materialSwitch.setEnabled(false);
        batchSwitch.setEnabled(false);
        chatSwitch.setEnabled(false);
        fingerPrintSwitch.setEnabled(false);
        userSwitch.setEnabled(false);
        moneySwitch.setEnabled(false);
        storeSwitch.setEnabled(false);
        enquirySwitch.setEnabled(false);
    }

    /**
     * Copies each allow flag into its switch. An exception part way through is printed, and the
     * remaining switches stay as they were.
     */
    private void setDataOnUI(TeacherReportData.TeacherBean.AllowBean allowBean) {
        try {
            announcementSwitch.setChecked(allowBean.isAnnouncement_create());
            attendanceSwitch.setChecked(allowBean.isAttendance_take());
            reAttendanceSwitch.setChecked(allowBean.isAttendance_retake());
            adminSwitch.setChecked(allowBean.isAdmin());
            testSwitch.setChecked(allowBean.isTests_create());
            materialSwitch.setChecked(allowBean.isMaterial_upload());
            batchSwitch.setChecked(allowBean.isBatches_edit_create());
            chatSwitch.setChecked(allowBean.isLiveclass_create());
            fingerPrintSwitch.setChecked(allowBean.isBiometric_mode());
            userSwitch.setChecked(allowBean.isUser_management());
            moneySwitch.setChecked(allowBean.isMoney());
            storeSwitch.setChecked(allowBean.isStore_manage());
            enquirySwitch.setChecked(allowBean.isEnquiry_management());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------------------------------------------Setting view data methods---------------------------------------------------------//
}
