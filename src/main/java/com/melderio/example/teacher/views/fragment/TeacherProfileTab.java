/*
 * Shows the logged-in teacher's basic, personal and educational details and opens their three
 * editors. onViewCreated binds the views first and then calls callServer, which fetches the
 * profile only when a connection exists. A successful response caches the name, image, fingerprint
 * enrolment, phone number and, when present, the email in Config. It then stores the user bean in
 * the user field and fills the three sections from it. The user field is shared by the response
 * callback, setUserData and the basic-info edit button.
 */
package com.melderio.example.teacher.views.fragment;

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
import com.melderio.example.dao.UserProfileResponseData;
import com.melderio.example.student.dao.userProfile.profile.EducationalInfo;
import com.melderio.example.student.dao.userProfile.profile.PersonalInfo;
import com.melderio.example.teacher.views.activity.editProfile.TeacherBasicInfoEditingActivity;
import com.melderio.example.teacher.views.activity.editProfile.TeacherEducationalDetailEditingActivity;
import com.melderio.example.teacher.views.activity.editProfile.TeacherPersonalInfoEditingActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Profile tab that shows the teacher's own basic details and opens the basic, personal and
 * educational editors.
 */
public class TeacherProfileTab extends BaseFragment {

    private TextInputEditText tvUsername, tvGender, tvEmail, tvJoiningDate,tvFingerPrint,
            tvDateOfBirth, tvAddress, tvAddressPinCode, tvCollegeName, tvStreamInCollege, tvSchoolName, tv12Marks, tv10Marks;

    private CoordinatorLayout coordinatorLayout;
    /**
     * User bean from the last successful response. It stays null until then, and while it is null
     * the basic-info editor opens with no extra.
     */
    private UserProfileResponseData.UserBean user;
    private MaterialButton basicProfileEditBtn, personalInfoEditBtn, educationalInfoEditBtn;
    /**
     * Display pattern for dates: day without zero padding, full month name, four-digit year.
     */
    private final String TIME_FORMAT = "d-MMMM-yyyy";
    /**
     * Server timestamp pattern: a date, a literal 'T', a time with milliseconds and a literal 'Z'.
     * Util.changeDateFormatLocal turns it into TIME_FORMAT for the date of birth and the joining
     * date.
     */
    private final String SERVER_TIME_FROMATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";


    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teacher__profile__profile_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // On the main thread runOnUiThread runs the Runnable at once, so inIt binds the views
            // before callServer starts the request.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    inIt(view);
                }
            });
            callServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void inIt(View view) {
        try {

            tvUsername          = view.findViewById(R.id.tvUsername);
            coordinatorLayout   = view.findViewById(R.id.coordinatorLayout);
            tvGender            = view.findViewById(R.id.tvGender);
            tvEmail             = view.findViewById(R.id.tvEmail);
            tvJoiningDate       = view.findViewById(R.id.tvJoiningDate);
            tvFingerPrint           = view.findViewById(R.id.tvFingerPrint);

            tvDateOfBirth       = view.findViewById(R.id.tvDateOfBirth);
            tvAddress           = view.findViewById(R.id.tvAddress);
            tvAddressPinCode    = view.findViewById(R.id.tvAddressPinCode);

            tvCollegeName       = view.findViewById(R.id.tvCollegeName);
            tvStreamInCollege   = view.findViewById(R.id.tvStreamInCollege);
            tvSchoolName        = view.findViewById(R.id.tvSchoolName);
            tv12Marks           = view.findViewById(R.id.tv12Marks);
            tv10Marks           = view.findViewById(R.id.tv10Marks);

            basicProfileEditBtn     = view.findViewById(R.id.basicProfileEditBtn);
            personalInfoEditBtn     = view.findViewById(R.id.personalInfoEditBtn);
            educationalInfoEditBtn  = view.findViewById(R.id.educationalInfoEditBtn);

            basicProfileEditBtn.setOnClickListener(this);
            personalInfoEditBtn.setOnClickListener(this);
            educationalInfoEditBtn.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Unlike the institute tab, there is no offline fallback here: without a connection only a
     * toast appears, and the fields keep their layout text.
     */
    public void callServer() {
        if (Util.hasInternet(Env.currentActivity)) {
            fetchTeacherProfileFromServer();
        } else {
            Util.showNoInternetToast();
        }
    }


    private void fetchTeacherProfileFromServer() {
        try {

            Call<UserProfileResponseData> call;
            // The request runs in the background with the stored JWT. Both callbacks come back on
            // the main thread and dismiss the progress dialog first.
            call = APIClient.getClient().create(APIInterface.class).userProfileResponseTeacher(Config.getJwtToken());
            call.enqueue(new Callback<UserProfileResponseData>() {
                @Override public void onResponse(Call<UserProfileResponseData> call, Response<UserProfileResponseData> response) {
                    try {
                        UserProfileResponseData userProfileResponse = response.body();
                        Util.dismissProDialog();
                        if (userProfileResponse != null && userProfileResponse.getCode() == 200) {

                            if (userProfileResponse.getUser() != null) {
                                // Config is updated before any view is filled, so these cached
                                // values survive even if a later view update throws.
                                Config.setUserName(userProfileResponse.getUser().getName());
                                Config.setUserImage(userProfileResponse.getUser().getProfileimage());
                                Config.setFpEnroll(userProfileResponse.getUser().isEnrolled());
                                Config.setUserNo(userProfileResponse.getUser().getPhone_number());

                                // The email is stored only when it is non-null, so a null email
                                // keeps whatever value Config already held.
                                if (userProfileResponse.getUser().getEmail() != null)
                                    Config.setEmail(userProfileResponse.getUser().getEmail());

                                // user must be assigned before setUserData runs, because
                                // setUserData and its helpers read this field.
                                user = userProfileResponse.getUser();

                                setUserData();

                            }

                        } else {
                            // A non-200 reply or a null body shows the server error only when no
                            // user name is cached.
                            if (TextUtils.isEmpty(Config.getUserName())) {
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<UserProfileResponseData> call, Throwable t) {
                    Util.dismissProDialog();
                    // A network failure uses the same cached-name check before showing the
                    // snackbar.
                    if (TextUtils.isEmpty(Config.getUserName())) {
                        Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                }
            });

        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    /**
     * Fills the basic, personal and educational sections.
     */
    private void setUserData() {
        try {

            // Each section helper has its own try, so a failure while filling one section does not
            // stop the others from being filled.
            if (user != null) {
                setBasicInfoData();
                setProfessionalInfoData(user.getPersonal_info());
                setEducationalDetailData(user.getEducational_info());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each text field is set only when non-empty. If educationalInfo is null, the exception is
     * caught and the whole section keeps its layout text.
     */
    private void setEducationalDetailData(EducationalInfo educationalInfo) {
        try {
            if (!TextUtils.isEmpty(educationalInfo.getCollege_name())) {
                tvCollegeName.setText(educationalInfo.getCollege_name());
            }
            if (!TextUtils.isEmpty(educationalInfo.getCollege_stream())) {
                tvStreamInCollege.setText(educationalInfo.getCollege_stream());
            }
            if (!TextUtils.isEmpty(educationalInfo.getSchool_name())) {
                tvSchoolName.setText(educationalInfo.getSchool_name());
            }
            // Marks are shown only when they are greater than zero, so a zero mark leaves the
            // field blank. The empty-string concatenation turns the number into text.
            if (educationalInfo.getMarks_12() > 0) {
                tv12Marks.setText("" + educationalInfo.getMarks_12());
            }
            if (educationalInfo.getMarks_10() > 0) {
                tv10Marks.setText("" + educationalInfo.getMarks_10());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setProfessionalInfoData(PersonalInfo personalInfo) {
        try {
            // The date of birth is converted from the server timestamp pattern to the day, full
            // month name and year pattern before display.
            if (!TextUtils.isEmpty(personalInfo.getDob())) {
                tvDateOfBirth.setText(Util.changeDateFormatLocal(SERVER_TIME_FROMATE, TIME_FORMAT, personalInfo.getDob()));
            }
            if (!TextUtils.isEmpty(personalInfo.getAddress())) {
                tvAddress.setText(personalInfo.getAddress());
            }
            if (!TextUtils.isEmpty(personalInfo.getAddress_pin_code())) {
                tvAddressPinCode.setText(personalInfo.getAddress_pin_code());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setBasicInfoData() {
        try {
            if (!TextUtils.isEmpty(user.getName())) {
                tvUsername.setText(user.getName());
            }
            if (!TextUtils.isEmpty(user.getGender())) {
                tvGender.setText(user.getGender());
            }
            if (!TextUtils.isEmpty(user.getEmail())) {
                tvEmail.setText(user.getEmail());
            }


            if (!TextUtils.isEmpty(user.getJoining_date())) {
                tvJoiningDate.setText(Util.changeDateFormatLocal(SERVER_TIME_FROMATE, TIME_FORMAT, user.getJoining_date()));
            }

            // Unlike the other fields, this one is always written: it shows the Yes string when
            // the user is enrolled and the No string otherwise.
            if(user.isEnrolled()){
                tvFingerPrint.setText(getResources().getString(R.string.Yes));
            }else{
                tvFingerPrint.setText(getResources().getString(R.string.No));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.basicProfileEditBtn:
                Intent intent = new Intent(Env.currentActivity, TeacherBasicInfoEditingActivity.class);
                if (user != null) {
                    // Only the basic-info editor receives data: the whole user bean under
                    // "basicInfo", and only once it has loaded.
                    intent.putExtra("basicInfo", user);
                }
                // The result for request code 1001 reaches the host activity's onActivityResult,
                // because the launch goes through getActivity().
                getActivity().startActivityForResult(intent, 1001);
                Util.startAct(Env.currentActivity);
                break;
            case R.id.personalInfoEditBtn:
                // The personal and educational editors open with no extras and report back to the
                // host activity under request codes 1002 and 1003.
                getActivity().startActivityForResult(new Intent(Env.currentActivity, TeacherPersonalInfoEditingActivity.class), 1002);
                Util.startAct(Env.currentActivity);
                break;
            case R.id.educationalInfoEditBtn:
                getActivity().startActivityForResult(new Intent(Env.currentActivity, TeacherEducationalDetailEditingActivity.class), 1003);
                Util.startAct(Env.currentActivity);
                break;

        }
    }
}
