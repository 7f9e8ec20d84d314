/*
 * Shows the signed-in student's profile in read-only fields and opens the matching editing screen
 * for each section. When the view is created, inIt binds the fields and edit buttons, then
 * callServer checks connectivity and fetchStudentProfileFromServer sends a JWT-authorised request
 * asynchronously. A reply with code 200 and a user copies identity values into Config, keeps the
 * user in the user field, and has setUserData fill the basic, personal and educational sections.
 * The edit buttons read that stored user, so what they pass to the editors depends on whether a
 * profile has arrived yet.
 */
package com.melderio.example.student.view.fragment.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.student.dao.userProfile.profile.EducationalInfo;
import com.melderio.example.student.dao.userProfile.profile.PersonalInfo;
import com.melderio.example.student.dao.userProfile.profile.StudentProfileResponse;
import com.melderio.example.student.dao.userProfile.profile.User;
import com.melderio.example.student.view.activity.editProfile.StudentBasicInfoEditingActivity;
import com.melderio.example.student.view.activity.editProfile.StudentEducationalDetailEditingActivity;
import com.melderio.example.student.view.activity.editProfile.StudentPersonalInfoEditingActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentProfileProfileTab extends BaseFragment {

    private MaterialButton basicProfileEditBtn, educationalInfoEditBtn, personalInfoEditBtn;
    private APIInterface apiInterface;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Output pattern passed as the second pattern to Util.changeDateFormatLocal for both dates; in
     * this form the day is unpadded and the month spelled out, as in 5-March-2001.
     */
    private final String TIMEFORMAT = "d-MMMM-yyyy";
    private TextInputEditText tvDateOfBirth, tvJoiningDate, tv10Marks, tv12Marks,
            tvAddress, tvUsername, tvGender, tvEmail, tvFingerPrint, tvFatherName, tvMotherName,
            tvAddressPinCode, tvCollegeName, tvSchoolName, tvStreamInCollege;
    /**
     * Last profile received from the server; it stays null until a reply passes the checks in
     * onResponse, which is why onClick tests it before adding extras.
     */
    private User user;

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.student_profile_profile_tab_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: the response handler writes into the fields that inIt binds, so they
        // must be bound before the request goes out.
        try {
            inIt(view);
            callServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no connectivity it only shows a toast and sends nothing, leaving the fields and the
     * user field as they were.
     */
    public void callServer() {
        if (Util.hasInternet(Env.currentActivity)){
            fetchStudentProfileFromServer();
        }else
        {
            Util.showToast(getResources().getString(R.string.no_internet));
        }
    }

    private void fetchStudentProfileFromServer() {
            try {
                // Builds a fresh interface for every request, replacing the one created in inIt.
                apiInterface = APIClient.getClient().create(APIInterface.class);
                Call<StudentProfileResponse> testListCall = apiInterface.userProfileResponseStudent(Config.getJwtToken());
                testListCall.enqueue(new Callback<StudentProfileResponse>() {
                    @Override
                    public void onResponse(Call<StudentProfileResponse> call, Response<StudentProfileResponse> response) {
                        try {
                            // The progress dialog is dismissed on every outcome: here, in
                            // onFailure, and when building or enqueuing the call throws.
                            Util.dismissProDialog();
                            StudentProfileResponse studentProfileResponse = response.body();
                            // getCode is a field of the response body, separate from the HTTP
                            // status; Retrofit gives a null body for non-2xx replies, so those
                            // fall through to the else branch as well.
                            if (studentProfileResponse != null && studentProfileResponse.getCode() == 200 && studentProfileResponse.getUser() != null) {
                                Config.setUserName(studentProfileResponse.getUser().getName());
                                Config.setUserId(studentProfileResponse.getUser().get_id());
                                Config.setUserNo(studentProfileResponse.getUser().getPhone_number());
                                // A null institute object throws here; the catch below ends the
                                // handler, so the Config values set above stay updated while the
                                // screen is left unfilled.
                                Config.setInstituteName(studentProfileResponse.getUser().getInstitute_id().getName());
                                Config.setUserImage(studentProfileResponse.getUser().getProfileimage());
                                Config.setInstitudeId(studentProfileResponse.getUser().getInstitute_id().get_id());
                                Config.setFpEnroll(studentProfileResponse.getUser().isEnrolled());
                                Config.setMobile(studentProfileResponse.getUser().getPhone_number());
                                // Email is only overwritten when the server sends one, so a
                                // missing email keeps the value stored earlier.
                                if (studentProfileResponse.getUser().getEmail() != null)
                                    Config.setEmail(studentProfileResponse.getUser().getEmail());

                                user = studentProfileResponse.getUser();
                                setUserData();
                            } else if (TextUtils.isEmpty(Config.getUserName())) {
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                            }

                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }

                    @Override
                    public void onFailure(Call<StudentProfileResponse> call, Throwable t) {
                        Util.dismissProDialog();
                        // Same rule as for a bad reply: a network failure is reported only when no
                        // user name has been stored yet.
                        if (TextUtils.isEmpty(Config.getUserName()))
                            Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                });
            } catch (Exception e) {
                Util.dismissProDialog();
                e.printStackTrace();
            }
    }

    /**
     * Basic info is filled whenever a user exists, while the personal and educational sections are
     * filled only when their objects came back, so each section can be present or absent on its
     * own.
     */
    private void setUserData() {
        try {
            if (user != null){
                setBasicInfoData();
                if (user.getPersonal_info() != null)
                    setProfessionalInfoData(user.getPersonal_info());
                if (user.getEducational_info() != null)
                    setEducationalDetailData(user.getEducational_info());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each field is set only for a non-empty text or a positive mark, so missing values leave
     * whatever text the layout or an earlier load placed there.
     */
    private void setEducationalDetailData(EducationalInfo educationalInfo) {
        try {
            if (!TextUtils.isEmpty(educationalInfo.getCollege_name()))
                tvCollegeName.setText(educationalInfo.getCollege_name());
            if (!TextUtils.isEmpty(educationalInfo.getCollege_stream()))
                tvStreamInCollege.setText(educationalInfo.getCollege_stream());
            if (!TextUtils.isEmpty(educationalInfo.getSchool_name()))
                tvSchoolName.setText(educationalInfo.getSchool_name());
            // A mark of 0 or below counts as not given; a float joined with an empty string prints
            // as Float.toString, so 85.5 shows as 85.5 and 90 shows as 90.0.
            if (educationalInfo.getMarks_12() > 0.0F)
                tv12Marks.setText(educationalInfo.getMarks_12()+"");
            if (educationalInfo.getMarks_10() > 0.0F)
                tv10Marks.setText(educationalInfo.getMarks_10()+"");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills the personal-info fields; the date of birth arrives as an ISO-8601 UTC timestamp with
     * milliseconds and is reformatted with TIMEFORMAT.
     */
    private void setProfessionalInfoData(PersonalInfo personalInfo) {
        try {
            if (! TextUtils.isEmpty(personalInfo.getDob()))
                tvDateOfBirth.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",TIMEFORMAT, personalInfo.getDob()));
            if (! TextUtils.isEmpty(personalInfo.getFather_name()))
                tvFatherName.setText(personalInfo.getFather_name());
            if (! TextUtils.isEmpty(personalInfo.getMother_name()))
                tvMotherName.setText(personalInfo.getMother_name());
            if (!TextUtils.isEmpty(personalInfo.getAddress()))
                tvAddress.setText(personalInfo.getAddress());
            if (!TextUtils.isEmpty(personalInfo.getAddress_pin_code()))
                tvAddressPinCode.setText(personalInfo.getAddress_pin_code());

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void setBasicInfoData() {
        try {
            if (!TextUtils.isEmpty(user.getName()))
                tvUsername.setText(user.getName());
            if (!TextUtils.isEmpty(user.getGender()))
                tvGender.setText(user.getGender());
            if (!TextUtils.isEmpty(user.getEmail()))
                tvEmail.setText(user.getEmail());
            // The joining date uses the same timestamp pattern as the date of birth.
            if (!TextUtils.isEmpty(user.getJoining_date()))
                tvJoiningDate.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",TIMEFORMAT, user.getJoining_date()));
            // Unlike the other fields, the fingerprint field is always written, showing Yes or No
            // from the enrolment flag.
            if (user.isEnrolled())
                tvFingerPrint.setText(getResources().getString(R.string.Yes));
            else
                tvFingerPrint.setText(getResources().getString(R.string.No));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds every field and button from the inflated layout; the fragment itself is registered as
     * the buttons' click listener, so clicks arrive in onClick below.
     */
    private void inIt(View view) {
        try {
            apiInterface = APIClient.getClient().create(APIInterface.class);
            tvUsername = (TextInputEditText) view.findViewById(R.id.tvUsername);
            coordinatorLayout = (CoordinatorLayout)view.findViewById(R.id.coordinatorLayout);
            tvGender = (TextInputEditText) view.findViewById(R.id.tvGender);
            tvEmail = (TextInputEditText) view.findViewById(R.id.tvEmail);
            tvJoiningDate = (TextInputEditText) view.findViewById(R.id.tvJoiningDate);
            tvFingerPrint = (TextInputEditText) view.findViewById(R.id.tvFingerPrint);
            tvDateOfBirth = (TextInputEditText) view.findViewById(R.id.tvDateOfBirth);
            tvFatherName = (TextInputEditText) view.findViewById(R.id.tvFatherName);
            tvMotherName = (TextInputEditText) view.findViewById(R.id.tvMotherName);
            tvAddressPinCode = (TextInputEditText) view.findViewById(R.id.tvAddressPinCode);
            tvAddress = (TextInputEditText) view.findViewById(R.id.tvAddress);
            tvCollegeName = (TextInputEditText) view.findViewById(R.id.tvCollegeName);
            tvStreamInCollege = (TextInputEditText) view.findViewById(R.id.tvStreamInCollege);
            tvSchoolName = (TextInputEditText) view.findViewById(R.id.tvSchoolName);
            tv12Marks = (TextInputEditText) view.findViewById(R.id.tv12Marks);
            tv10Marks = (TextInputEditText) view.findViewById(R.id.tv10Marks);
            basicProfileEditBtn = (MaterialButton) view.findViewById(R.id.basicProfileEditBtn);
            personalInfoEditBtn = (MaterialButton) view.findViewById(R.id.personalInfoEditBtn);
            educationalInfoEditBtn = (MaterialButton) view.findViewById(R.id.educationalInfoEditBtn);

            basicProfileEditBtn.setOnClickListener(this);
            personalInfoEditBtn.setOnClickListener(this);
            educationalInfoEditBtn.setOnClickListener(this);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Each case opens one editor with its own request code: 1001 for basic info, 1002 for
        // personal info and 1003 for educational info.
        switch (view.getId()) {
            case R.id.basicProfileEditBtn:
                Intent p = new Intent(Env.currentActivity, StudentBasicInfoEditingActivity.class);
                // Without a loaded user the editor still opens, only without the extra.
                if (user != null)
                    p.putExtra("basicInfo", user);
                // Started through the host activity, so the result for this request code is
                // delivered to that activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(p, 1001);
                Util.startAct(Env.currentActivity);
                break;

            case R.id.personalInfoEditBtn:
                p = new Intent(Env.currentActivity, StudentPersonalInfoEditingActivity.class);
                // Personal info is attached only when both the user and its personal section
                // exist.
                if (user != null && user.getPersonal_info() != null)
                    p.putExtra("PersonalInfo", user.getPersonal_info());
                getActivity().startActivityForResult(p, 1002);
                Util.startAct(Env.currentActivity);
                break;

            case R.id.educationalInfoEditBtn:
                p = new Intent(Env.currentActivity, StudentEducationalDetailEditingActivity.class);
                // Educational info is attached under the same two conditions, using its own
                // section.
                if (user != null && user.getEducational_info() != null)
                    p.putExtra("EducationalInfo", user.getEducational_info());
                getActivity().startActivityForResult(p, 1003);
                Util.startAct(Env.currentActivity);
                break;
        }
    }
}
