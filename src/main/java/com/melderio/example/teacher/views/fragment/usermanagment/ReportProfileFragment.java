/*
 * Shows a student's profile on a teacher screen, lets the teacher edit each field in a full-screen
 * popup, and sends the whole profile to the server after each confirmed edit. newInstance stores a
 * Student and an optional report bean in the fragment arguments. onCreateViewPost inflates the
 * layout, and init binds the views, reads both arguments and fills the text views from the report
 * bean. Each edit button goes through onClick to a free-text, gender or number popup, or to a date
 * picker; a confirmed popup writes its value into its text view and calls updateProfile, which
 * rebuilds the request from every text view, not just the edited one. The remove button asks for
 * confirmation, then calls updateProfileImage and hides the image on a 200 reply.
 */
package com.melderio.example.teacher.views.fragment.usermanagment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.dao.GenericData;
import com.melderio.example.dao.enroll.Student;
import com.melderio.example.teacher.dao.ProfileUpdateRequest;
import com.melderio.example.teacher.dao.StudentReportData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The text views act as the form's state: whatever they show when updateProfile runs is what gets
 * sent.
 */
public class ReportProfileFragment extends BaseFragment {

    private CoordinatorLayout coordinatorLayout;
    /**
     * Comes from the "student" argument; its id is the key for both server calls, and it stays
     * null if the fragment has no arguments.
     */
    private Student studentData;
    /**
     * Comes from the "student_report" argument and is the only source of the values first shown on
     * screen.
     */
    private StudentReportData.StudentBean liveClassDataStudent;
    /**
     * Built once in init and passed to every profile image load: it caches in memory and on disk
     * and applies the EXIF orientation.
     */
    private DisplayImageOptions options;
    /**
     * Besides being shown, these views are read back by updateProfile, so a value written into one
     * of them becomes part of the next update request.
     */
    private TextView txtName,txtNumber,txtAddress,txtClgName,txtEmail,txtFName,txtDob,txtJoinDate,txtGender,
            txtMName,txtMarks12,txtMarks10,txtSName, txtPin, txtStream,txtFinger;
    /**
     * All of these except mbRemove open an editor for the text view of the same name; mbRemove
     * starts the image update.
     */
    private MaterialButton mbEditName,mbRemove, mbEditCName,mbEditEmail,mbEditFName,mbEditDob,mbEditJoinDate,mbEditGender,mbEditMarks12,mbEditMarks10,
            mbEditSName,mbEditPin,mbEditStream,mbEditMName,mbEditAddress;
    private CircleImageView civProfileImage;

    /**
     * Arguments are kept in the fragment's arguments, so a fragment the system recreates gets
     * them back.
     */
    public static ReportProfileFragment newInstance(Student student,  StudentReportData.StudentBean studentLiveClassData) {
        ReportProfileFragment fragment = new ReportProfileFragment();
        Bundle args = new Bundle();
        // The keys "student" and "student_report" must match the keys init reads, or the fragment
        // comes up with null data.
        args.putSerializable("student", student);
        args.putSerializable("student_report", studentLiveClassData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_report_profile, container,false);

        // Activity.runOnUiThread runs the action at once when called on the UI thread, so in that
        // case the views are bound before the view is returned; from another thread, init is
        // posted and runs later.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                init(view);

            }
        });

        return view;
    }

    /**
     * Builds the image options, binds every view, and routes all edit buttons to onClick, then
     * fills the screen from the report bean when one is set. Any exception is only printed, so a
     * missing view id leaves the screen partly bound.
     */
    private void init(View view) {

        try {
            // Built before setDataonUI runs, because the profile image load there uses these
            // options.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();

            // Every view is looked up before any listener is set or any text is written; a missing
            // id yields null, and the exception that follows stops init at that point.
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            txtName = view.findViewById(R.id.txtName);
            txtNumber = view.findViewById(R.id.txtNumber);
            civProfileImage = view.findViewById(R.id.civProfileImage);
            txtAddress = view.findViewById(R.id.txtAddress);
            mbEditName = view.findViewById(R.id.mbEditName);
            txtClgName = view.findViewById(R.id.txtClgName);
            txtEmail = view.findViewById(R.id.txtEmail);
            txtFName = view.findViewById(R.id.txtFName);
            mbRemove = view.findViewById(R.id.mbRemove);
            txtDob = view.findViewById(R.id.txtDob);
            mbEditDob = view.findViewById(R.id.mbEditDob);
            mbEditCName = view.findViewById(R.id.mbEditCName);
            txtMarks10 = view.findViewById(R.id.txtMarks10);
            txtMarks12 = view.findViewById(R.id.txtMarks12);
            txtJoinDate = view.findViewById(R.id.txtJoinDate);
            txtGender = view.findViewById(R.id.txtGender);
            mbEditEmail  = view.findViewById(R.id.mbEditEmail);
            mbEditPin = view.findViewById(R.id.mbEditPin);
            mbEditFName = view.findViewById(R.id.mbEditFName);
            mbEditMarks10 = view.findViewById(R.id.mbEditMarks10);
            txtSName = view.findViewById(R.id.txtSName);
            mbEditSName  = view.findViewById(R.id.mbEditSName);
            txtPin = view.findViewById(R.id.txtPin);
            txtStream = view.findViewById(R.id.txtStream);
            txtFinger = view.findViewById(R.id.txtFinger);
            mbEditGender = view.findViewById(R.id.mbEditGender);
            mbEditJoinDate = view.findViewById(R.id.mbEditJoinDate);
            mbEditMName = view.findViewById(R.id.mbEditMName);
            mbEditAddress = view.findViewById(R.id.mbEditAddress);
            txtMName = view.findViewById(R.id.txtMName);
            mbEditStream = view.findViewById(R.id.mbEditStream);
            mbEditMarks12 = view.findViewById(R.id.mbEditMarks12);
            // Each button passes this fragment as its listener, so every click ends up in onClick,
            // which tells the buttons apart by view id.
            mbEditMarks12.setOnClickListener(this);
            mbEditName.setOnClickListener(this);
            mbRemove.setOnClickListener(this);
            mbEditCName.setOnClickListener(this);
            mbEditMarks10.setOnClickListener(this);
            mbEditEmail.setOnClickListener(this);
            mbEditGender.setOnClickListener(this);
            mbEditJoinDate.setOnClickListener(this);
            mbEditFName.setOnClickListener(this);
            mbEditDob.setOnClickListener(this);
            mbEditMName.setOnClickListener(this);
            mbEditAddress.setOnClickListener(this);
            mbEditPin.setOnClickListener(this);
            mbEditStream.setOnClickListener(this);
            mbEditSName.setOnClickListener(this);

            // Read after binding, so setDataonUI can write straight into the views that already
            // exist.
            if (getArguments() != null) {
                studentData = (Student) getArguments().getSerializable("student");
                liveClassDataStudent = (StudentReportData.StudentBean) getArguments().getSerializable("student_report");
            }
            // With no report bean, the text views keep the text the layout gives them, and that
            // text is what a later updateProfile sends.
            if(liveClassDataStudent!=null)
                setDataonUI(liveClassDataStudent);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Fills each view from the bean, but only where the value is non-empty; empty values keep the
     * layout text rather than blanking the view. Personal and educational info are null-checked
     * before each use, and any other exception is only printed.
     */
    private void setDataonUI(StudentReportData.StudentBean student) {

        try {
            // For example, a bean whose name is "" or null leaves txtName unchanged; the same rule
            // holds for email, gender and phone below.
            if(!TextUtils.isEmpty(student.getName()))
                txtName.setText(student.getName());

            if(!TextUtils.isEmpty(student.getEmail()))
                txtEmail.setText(student.getEmail());

            if(!TextUtils.isEmpty(student.getGender()))
                txtGender.setText(student.getGender());

            if(!TextUtils.isEmpty(student.getPhone_number()))
                txtNumber.setText(student.getPhone_number());

            if(student.getPersonal_info()!=null && !TextUtils.isEmpty(student.getPersonal_info().getFather_name()))
                txtFName.setText(student.getPersonal_info().getFather_name());

            if(student.getPersonal_info()!=null && !TextUtils.isEmpty(student.getPersonal_info().getMother_name()))
                txtMName.setText(student.getPersonal_info().getMother_name());

            if(student.getPersonal_info()!=null && !TextUtils.isEmpty(student.getPersonal_info().getAddress()))
                txtAddress.setText(student.getPersonal_info().getAddress());

            if(student.getPersonal_info()!=null && !TextUtils.isEmpty(student.getPersonal_info().getAddress_pin_code()))
                txtPin.setText(student.getPersonal_info().getAddress_pin_code());

            if(student.getEducational_info()!=null && !TextUtils.isEmpty(student.getEducational_info().getCollege_name()))
                txtClgName.setText(student.getEducational_info().getCollege_name());

            if(student.getEducational_info()!=null && !TextUtils.isEmpty(student.getEducational_info().getCollege_stream()))
                txtStream.setText(student.getEducational_info().getCollege_stream());

            if(student.getEducational_info()!=null && !TextUtils.isEmpty(student.getEducational_info().getSchool_name()))
                txtSName.setText(student.getEducational_info().getSchool_name());

            // Marks are set without the non-empty check used above, so a numeric value such as 0
            // is still shown; without educational info they are left as they are.
            if(student.getEducational_info()!=null) {
                // Unlike numberPinPopup, no "%" is appended here; updateProfile strips a trailing
                // "%" only when one is present, so marks in either form reach the request as the
                // bare number.
                txtMarks12.setText(""+student.getEducational_info().getMarks_12());
                txtMarks10.setText(""+student.getEducational_info().getMarks_10());
            }

            if(!TextUtils.isEmpty(student.getProfileimage())){
                // The relative path from the bean is appended directly to the API base URL with no
                // separator added, so the path must already fit that base.
                String strUrl = APIClient.getBaseUrl() + student.getProfileimage();
                ImageLoader.getInstance().displayImage(strUrl, civProfileImage, options);
            }

            if(!TextUtils.isEmpty(student.getJoining_date())){
                // Turns the ISO-style timestamp into a dd/MM/yyyy display string through Util's
                // local-time variant; updateProfile later converts that display form back.
                String isoDate = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy",student.getJoining_date());

                txtJoinDate.setText(isoDate);
            }

            // The birth date is converted the same way, but only when personal info exists and
            // holds a non-empty value.
            if(student.getPersonal_info()!=null && !TextUtils.isEmpty(student.getPersonal_info().getDob())){
                String isoDate = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy",student.getPersonal_info().getDob());

                txtDob.setText(isoDate);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each button id to an editor and to the text view that receives the result. The titles
     * are not only labels: namePopup validates input only when its title contains "Email", and
     * numberPinPopup adds "%" only when its title contains "Marks".
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.mbEditAddress :
                namePopup("Student Address",txtAddress);

                break;
            case R.id.mbEditCName :
                namePopup("Student College Name",txtClgName);
                break;

            case R.id.mbEditDob :
                // Only the date picker in Util writes into txtDob; nothing here sends it, so the
                // new date reaches the server with the next updateProfile call made by a popup.
                Util.showDatePickerMaxToday(txtDob);
                break;

            case R.id.mbEditEmail  :
                namePopup("Student Email",txtEmail);
                break;

            case R.id.mbEditFName  :
                namePopup("Student Father's Name",txtFName);
                break;

            case R.id.mbEditGender  :
                // The gender popup replaces the whole gender text with the label of the chosen
                // radio button.
                genderPopup("Gender", txtGender);
                break;

            case R.id.mbEditJoinDate:
                Util.showDatePickerMaxToday(txtJoinDate);
                break;

            case R.id.mbEditMName  :
                namePopup("Student Mother's Name",txtMName);
                break;

            case R.id.mbEditMarks10  :
                // The title contains "Marks", so a typed 85 is stored as "85%".
                numberPinPopup("Marks in X", txtMarks10);
                break;

            case R.id.mbEditMarks12:
                numberPinPopup("Marks in XII", txtMarks12);
                break;

            case R.id.mbEditName:
                namePopup("Student Name", txtName);
                break;

            case R.id.mbEditPin  :
                // "Pincode" does not contain "Marks", so the pin code is stored exactly as typed.
                numberPinPopup("Pincode", txtPin);
                break;

            case R.id.mbEditSName  :
                namePopup("Student School Name",txtSName);
                break;

            case R.id.mbEditStream  :
                namePopup("Student Stream",txtStream);
                break;

            case R.id.mbRemove  :
        // A single listener serves both dialog buttons and tells them apart by the button id it
        // receives; only the positive button leads to the server call.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                switch (id) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        // The dialog is dismissed before the call starts, so it does not stay on
                        // screen behind the progress dialog that updateProfileImage shows.
                        updateProfileImage();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

                // Built on getContext(), so this needs the fragment to still be attached when the
                // button is pressed.
                AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
               builder.setMessage("Are you sure?")
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener)
                .show();

                break;
        }
    }

    /**
     * Opens a full-screen editor filled with the view's current text. On OK, an empty entry shows
     * a toast and keeps the dialog open; an email that fails validation does the same; any other
     * entry is written to the view, and then the dialog closes and the profile is sent.
     */
    private void namePopup(final String title,final TextView txtName ){
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("");

            View popupView = getLayoutInflater().inflate(R.layout.pop_up_profile_name, null);

            builder.setView(popupView);
            final AlertDialog helpDialog = builder.create();
            // The dialog's current window attributes are copied first, so only width and height
            // change to MATCH_PARENT and the other window settings are kept.
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.copyFrom(helpDialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(wmlp);

            helpDialog.show();

            TextView course =  popupView.findViewById(R.id.txtTitle);
            course.setText(title);

            MaterialButton btnCancel = popupView.findViewById(R.id.btnCancel);

            MaterialButton btnOk = popupView.findViewById(R.id.btnOk);

            final EditText edtName =  popupView.findViewById(R.id.edtName);

            // The current value is trimmed before the prefill, and the cursor goes to the end: for
            // "abc" the selection is set to 3.
            String currentText = txtName.getText().toString().trim();
            if(!TextUtils.isEmpty(currentText)) {
                edtName.setText(currentText);
                edtName.setSelection(currentText.length());
            }

            btnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    String name = edtName.getText().toString().trim();

                    if (!TextUtils.isEmpty(name)) {
                        // Of the titles onClick passes, only "Student Email" contains "Email", so
                        // only the email field is checked with Util.isValidEmail.
                        if(title.contains("Email")){
                            if(Util.isValidEmail(name)) {
                                // The value is written to the view before updateProfile runs,
                                // because updateProfile reads the views rather than taking the
                                // value as an argument.
                                txtName.setText(name);
                                Util.hideKeyboard(getActivity(), edtName);
                                helpDialog.dismiss();

                                // Without a connection, the new value stays on screen but is not
                                // sent, and only a toast is shown; it goes out with the next
                                // successful update.
                                if (Util.hasInternet(Env.currentActivity))
                                    updateProfile();
                                else
                                    Util.showNoInternetToast();
                            }
                            else
                                Util.showToast("Please enter valid Email");
                        }
                        else{
                            // Non-email fields are accepted as any non-empty trimmed text, with no
                            // format check.
                            txtName.setText(name);
                            Util.hideKeyboard(getActivity(), edtName);
                            helpDialog.dismiss();

                            if (Util.hasInternet(Env.currentActivity))
                                updateProfile();
                            else
                                Util.showNoInternetToast();
                        }
                    } else
                        Util.showToast("Please enter " + title);
                }
            });

            // Cancel leaves the text view as it was and sends nothing.
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Util.hideKeyboard(getActivity(), edtName);
                    helpDialog.dismiss();

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike namePopup, no radio button is preselected from the current gender text, so the user
     * must pick one each time.
     */
    private void genderPopup(final String title, final TextView txtName){

        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("");

            final View popupView = getLayoutInflater().inflate(R.layout.pop_up_profile_gender, null);

            builder.setView(popupView);
            final AlertDialog helpDialog = builder.create();
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.copyFrom(helpDialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(wmlp);

            helpDialog.show();

            TextView course =  popupView.findViewById(R.id.txtTitle);
            course.setText(title);

            MaterialButton btnCancel = popupView.findViewById(R.id.btnCancel);

            MaterialButton btnOk = popupView.findViewById(R.id.btnOk);

            final RadioGroup radioGroup1 =  popupView.findViewById(R.id.radioGroup1);

            btnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // When no button is checked this returns -1 (View.NO_ID), for which
                    // findViewById returns null; the null check below then yields an empty value
                    // and the toast.
                    int selectedId =radioGroup1.getCheckedRadioButtonId();
                    // The radio button lives in the popup layout, not in the clicked button
                    final RadioButton radioButton = (RadioButton) popupView.findViewById(selectedId);

                    String selectedValue = radioButton != null ? radioButton.getText().toString().trim() : "";

                    if (!TextUtils.isEmpty(selectedValue)) {
                            // The text view gets the radio button's visible label, and
                            // updateProfile does not read txtGender, so the gender goes only to
                            // the screen.
                            txtName.setText(selectedValue);
                            helpDialog.dismiss();
                            if (Util.hasInternet(Env.currentActivity))
                                updateProfile();
                            else
                                Util.showNoInternetToast();
                    } else
                        Util.showToast("Please Select gender");
                }
            });

            // The popup has no text field, so cancel only closes it and does not hide a keyboard.
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    helpDialog.dismiss();

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike namePopup, the field starts empty, so an edit always replaces the whole value.
     */
    private void numberPinPopup(final String title, final TextView txtName){
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("");

            View popupView = getLayoutInflater().inflate(R.layout.pop_up_profile_number, null);

            builder.setView(popupView);
            final AlertDialog helpDialog = builder.create();
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.copyFrom(helpDialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(wmlp);

            helpDialog.show();

            TextView course =  popupView.findViewById(R.id.txtTitle);
            course.setText(title);

            MaterialButton btnCancel = popupView.findViewById(R.id.btnCancel);

            MaterialButton btnOk = popupView.findViewById(R.id.btnOk);

            final EditText edtName =  popupView.findViewById(R.id.edtName);

            btnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    String name = edtName.getText().toString().trim();

                    if (!TextUtils.isEmpty(name)) {
                        // For example, "Marks in X" with input 85 stores "85%", while "Pincode"
                        // with input 560001 stores "560001".
                        if(title.contains("Marks"))
                            txtName.setText(name+"%");
                        else
                            txtName.setText(""+name);
                        Util.hideKeyboard(getActivity(), edtName);
                        helpDialog.dismiss();

                        if(Util.hasInternet(Env.currentActivity))
                            updateProfile();
                        else
                            Util.showNoInternetToast();
                    } else
                        Util.showToast("Please enter name");
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Util.hideKeyboard(getActivity(), edtName);
                    helpDialog.dismiss();

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog, reads every text view, builds the request, and sends it
     * asynchronously; each response and failure path dismisses the dialog. It checks the
     * connection itself, so it can be called without a prior check.
     */
    private void updateProfile() {

        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);

            String name = txtName.getText().toString().trim();
            String email = txtEmail.getText().toString().trim();
            String fName = txtFName.getText().toString().trim();
            String mName = txtMName.getText().toString().trim();
            String address = txtAddress.getText().toString().trim();
            String pin = txtPin.getText().toString().trim();
            String clgName = txtClgName.getText().toString().trim();
            String stream = txtStream.getText().toString().trim();
            String sName = txtSName.getText().toString().trim();
            String marks12 = txtMarks12.getText().toString().trim();
            // Removes exactly one trailing "%": "85%" becomes "85", and "85" passes through
            // unchanged.
            if (!TextUtils.isEmpty(marks12) && marks12.endsWith("%"))
                marks12 = marks12.substring(0, marks12.length() - 1);
            String marks10 = txtMarks10.getText().toString().trim();
            if (!TextUtils.isEmpty(marks10) && marks10.endsWith("%"))
                marks10 = marks10.substring(0, marks10.length() - 1);
            String joiningDate = txtJoinDate.getText().toString().trim();
            if (!TextUtils.isEmpty(joiningDate)) {
                // Turns the dd/MM/yyyy display text back into the ISO pattern through Util's UTC
                // variant, so the date is sent in the same shape setDataonUI read it in.
                joiningDate = Util.changeDateFormatUTC("dd/MM/yyyy", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", joiningDate);
            }
            String dob = txtDob.getText().toString().trim();
            if (!TextUtils.isEmpty(dob)) {
                dob = Util.changeDateFormatUTC("dd/MM/yyyy", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", dob);
            }

            ProfileUpdateRequest profileUpdateRequest=new ProfileUpdateRequest();
            // The student id comes from the student in the arguments, which is there with or
            // without a report bean; init only fills the screen when the bean is present.
            profileUpdateRequest.setStudent_id(studentData.getId());
            // A field is set only when its text is non-empty; a view the user has cleared is left
            // unset in the request rather than sent as an empty string.
            if(!TextUtils.isEmpty(name)) profileUpdateRequest.setName(name);
            if(!TextUtils.isEmpty(email)) profileUpdateRequest.setEmail(email);
            if(!TextUtils.isEmpty(fName)) profileUpdateRequest.setFather_name(fName);
            if(!TextUtils.isEmpty(mName)) profileUpdateRequest.setMother_name(mName);
            if(!TextUtils.isEmpty(address)) profileUpdateRequest.setAddress(address);
            if(!TextUtils.isEmpty(pin)) profileUpdateRequest.setAddress_pin_code(pin);
            if(!TextUtils.isEmpty(clgName)) profileUpdateRequest.setCollege_name(clgName);
            if(!TextUtils.isEmpty(stream)) profileUpdateRequest.setCollege_stream(stream);
            if(!TextUtils.isEmpty(sName)) profileUpdateRequest.setSchool_name(sName);
            if(!TextUtils.isEmpty(dob)) profileUpdateRequest.setDob(dob);
            if(!TextUtils.isEmpty(joiningDate)) profileUpdateRequest.setJoining_date(joiningDate);
            if(!TextUtils.isEmpty(marks10)) profileUpdateRequest.setMarks_10(marks10);
            if(!TextUtils.isEmpty(marks12)) profileUpdateRequest.setMarks_12(marks12);

            //Creating an object of our api interface
            APIInterface api = APIClient.getClient().create(APIInterface.class);

            // The token from Config goes with every update, and studentData must be set by this
            // point for the request's student id.
            Call<GenericData> call = api.updateProfileByTeacher(Config.getJwtToken(), profileUpdateRequest);

            // The call runs off the main thread, and Retrofit on Android delivers these callbacks
            // on the main thread, so the snackbars can touch views directly.
            call.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {

                    if (response.isSuccessful()) {
                        Util.dismissProDialog();

                        // An HTTP success whose body code is not 200 only closes the progress
                        // dialog and shows nothing else.
                        if(response.body().getCode() == 200)
                            Util.showSuccessSnackBar(coordinatorLayout, "Success", Env.currentActivity);

                    } else {
                        Util.dismissProDialog();
                        // A non-2xx reply shows the server-error text from resources.
                        Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    // A transport failure is only logged and the progress dialog closed; the user
                    // gets no message, and the edited values stay on screen.
                    Log.e("FILE", "error");
                    Util.dismissProDialog();
                }
            });
        } else
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
    }

    /**
     * Sends the image update for the student from the arguments with the flag set to true, using
     * the same progress, error and failure handling as updateProfile.
     */
    private void updateProfileImage() {

        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);

            //Creating an object of our api interface
            APIInterface api = APIClient.getClient().create(APIInterface.class);

            // Only the student id and the fixed flag are sent; no text view is read here, so
            // pending edits on screen are not included.
            Call<GenericData> call = api.updateProfileImageByTeacher(Config.getJwtToken(), studentData.getId(),true);

            call.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {

                    if (response.isSuccessful()) {
                        Util.dismissProDialog();

                        if(response.body().getCode() == 200) {
                            // GONE removes the image from the layout entirely, and nothing in this
                            // class makes it visible again while the fragment lives.
                            civProfileImage.setVisibility(View.GONE);
                            Util.showSuccessSnackBar(coordinatorLayout, "Success", Env.currentActivity);
                        }

                    } else {
                        Util.dismissProDialog();
                        // A failed reply leaves the image as it is and shows the server-error
                        // snackbar.
                        Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    Log.e("FILE", "error");
                    Util.dismissProDialog();
                }
            });
        } else
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
    }

}
