/*
 * Signs a parent in or up by mobile number and PIN. The generate button sends the number to the
 * server with the "check" action. The reply then shows one of three things: the registration form
 * with PIN entry and signup, PIN entry with login, or ChangePinActivity so a PIN can be set first.
 * A successful login or registration stores the returned JWT and user type "P" in Config, starts
 * ParentHomeActivity and finishes the current activity. The handlers share two pieces of state:
 * the pin captured from the OtpView, and the newUser flag that check_login sets and resetPinDone
 * reads. Any edit to the mobile number sends the screen back to the generate step.
 */
package com.melderio.example.parent.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.dao.LoginResponseData;
import com.melderio.example.parent.view.activity.ParentHomeActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.melderio.example.views.activities.ChangePinActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParentLoginFragment extends BaseFragment{
    private AutoCompleteTextView gender_edittext;
    private MaterialButton parent_generate_otp, login_button,signup_button;
    private EditText parent_mobile,edtEmail;
    private CoordinatorLayout coordinatorLayout;
    private APIInterface apiInterface;
    /**
     * Holds the last complete entry from the OtpView, trimmed. Only the completion listener
     * reassigns it, and both the login and signup handlers read it.
     */
    private String pin = "";
    private TextView txtForgotPin;
    /**
     * Set to true by check_login when the server reports a new user. resetPinDone reads it to
     * decide whether to keep the registration form or switch to the login button.
     */
    private Boolean newUser=false;
    private TextInputLayout parentMobileTextInputLayout,parentNameTextInputLayout,nameTextInputLayout1;
    /**
     * Filled in onCreateView with three localized labels; the gender drop-down adapter draws its
     * choices from this list.
     */
    private ArrayList<String> gender =new ArrayList<>();
    private LinearLayout llPin,parent_registration_layout;
    public TextInputEditText parentName_edittext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View root =inflater.inflate(R.layout.fragment_parent_fragment, container, false);
        // The API client is created here, so check_login, login and Registration depend on
        // onCreateView having run first.
        apiInterface = APIClient.getClient().create(APIInterface.class);
        coordinatorLayout = root.findViewById(R.id.parents_fragment);
        parent_mobile = root.findViewById(R.id.parent_mobile);
        edtEmail = root.findViewById(R.id.edtEmail);
        txtForgotPin = root.findViewById(R.id.txtForgotPin);
        llPin = root.findViewById(R.id.llPin);
        OtpView otpView = root.findViewById(R.id.pin_view);
        gender_edittext = root.findViewById(R.id.gender_edittext);
        nameTextInputLayout1 = root.findViewById(R.id.nameTextInputLayout1);
        // The labels come from the current activity's resources, so the drop-down shows the user's
        // locale.
        gender.add(Env.currentActivity.getResources().getString(R.string.Male));
        gender.add(Env.currentActivity.getResources().getString(R.string.Female));
        gender.add(Env.currentActivity.getResources().getString(R.string.Other));

        // The adapter puts the gender list into the AutoCompleteTextView using the popup item
        // layout. The chosen label is later read back as plain text in the signup handler.
        ArrayAdapter<String> adapter_user_type = new ArrayAdapter(getContext(), R.layout.dropdown_menu_popup_item ,gender);
        gender_edittext.setAdapter(adapter_user_type);


        parent_generate_otp = root.findViewById(R.id.parent_generate_otp);
        login_button = root.findViewById(R.id.login_button);
        signup_button = root.findViewById(R.id.signup_button);
        parentNameTextInputLayout = root.findViewById(R.id.parentNameTextInputLayout);
        parentMobileTextInputLayout = root.findViewById(R.id.parentMobileTextInputLayout);
        parent_registration_layout = root.findViewById(R.id.parent_registration_layout);
        parentName_edittext = root.findViewById(R.id.parentName_edittext);
        // The fragment itself handles this click in onClick. The link stays hidden until
        // check_login finds an existing user.
        txtForgotPin.setOnClickListener(this);
        txtForgotPin.setVisibility(View.GONE);

        // hasFocus is ignored, so the helper text is switched on whenever focus changes, whether
        // the field gains or loses it.
        parent_mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                parentMobileTextInputLayout.setHelperTextEnabled(true);
                parentMobileTextInputLayout.setHelperText(Env.currentActivity.getResources().getString(R.string.Please_enter_mobile_number));
            }
        });

        parentName_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                parentNameTextInputLayout.setHelperTextEnabled(true);
                parentNameTextInputLayout.setHelperText(Env.currentActivity.getResources().getString(R.string.please_enter_your_name));
            }
        });
        // The pin is updated only when the OtpView reports a full entry; partial typing leaves the
        // previous value in place.
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                pin = otp.trim();
            }
        });
        parent_mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change to the number hides the PIN, login, signup, registration and
                // forgot-PIN controls and shows only the generate button. A new or edited number
                // must therefore be checked again before those controls can return.
                llPin.setVisibility(View.GONE);
                login_button.setVisibility(View.GONE);
                signup_button.setVisibility(View.GONE);
                parent_registration_layout.setVisibility(View.GONE);
                parent_generate_otp.setVisibility(View.VISIBLE);
                txtForgotPin.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String mobile = s.toString();
                // The keyboard hides when the text reaches exactly ten characters. Typing the
                // tenth digit of "9876543210" hides it, while an eleventh character does not
                // trigger this again.
                if (mobile.length() == 10){
                    Util.hideKeyboard(getActivity(),parent_mobile);
                }

            }
        });

        parent_generate_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = parent_mobile.getText().toString().trim();
                // The trimmed number is rejected when it is empty, shorter than ten characters, or
                // fails Util.isValidPhoneNumber. For example, "98765" has length 5, so the error
                // shows and no request is sent.
                if (mobile.isEmpty() || mobile.length() < 10 || !Util.isValidPhoneNumber(mobile)) {
                    parentMobileTextInputLayout.setErrorEnabled(true);
                    parentMobileTextInputLayout.setError(Env.currentActivity.getResources().getString(R.string.Please_enter_mobile_number));
                } else {
                    if (Util.hasInternet(Env.currentActivity)) {
                        // The progress dialog shown here is dismissed by check_login's response or
                        // failure callback.
                        Util.showProDialog(Env.currentActivity);
                        // The institute code defaults to the string resource. When the isBranches
                        // resource equals "1" (ignoring case), Config's branch code replaces it.
                        // The same choice is repeated before signup, login and the forgot-PIN
                        // screen.
                        String instituteCode = getResources().getString(R.string.instituteCode);
                        if (getResources().getString(R.string.isBranches).equalsIgnoreCase("1")) {
                            instituteCode = Config.getBranchCode();
                        }
                        // Sends the number with login type "p" and action "check" so the server
                        // can say whether this parent is new.
                        check_login(mobile, "p", "check", instituteCode);
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), getContext());
                    }
                }
            }
        });
        signup_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks below run in order and stop at the first failure. Each shows its
                // message on the matching field, or in a snackbar for gender and PIN.
                String parentName = parentName_edittext.getText().toString();
                String parentEmail = edtEmail.getText().toString();
                String gender = gender_edittext.getText().toString();
                String mobile = parent_mobile.getText().toString();
                if (TextUtils.isEmpty(mobile) && mobile.length() < 10 || !Util.isValidPhoneNumber(mobile)) {
                    parentMobileTextInputLayout.setErrorEnabled(true);
                    parentMobileTextInputLayout.setError(Env.currentActivity.getResources().getString(R.string.Please_enter_mobile_number));
                }else if (TextUtils.isEmpty(parentName)) {
                    parentNameTextInputLayout.setErrorEnabled(true);
                    parentNameTextInputLayout.setError(Env.currentActivity.getResources().getString(R.string.please_enter_your_name));
                }else if (TextUtils.isEmpty(parentEmail) && !Util.isValidEmail(parentEmail)){
                    nameTextInputLayout1.setErrorEnabled(true);
                    nameTextInputLayout1.setError(Env.currentActivity.getResources().getString(R.string.Please_Enter_Proper_Email_Address));
                } else if (TextUtils.isEmpty(gender)) {
                    Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.Please_select_gender), getContext());
                }else if (TextUtils.isEmpty(pin) && pin.length() <6){
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter__correct_otp), getContext());
                }                else{
                    if (Util.hasInternet(Env.currentActivity)){
                        Util.showProDialog(Env.currentActivity);
                        String instituteCode = getResources().getString(R.string.instituteCode);
                        if (Env.currentActivity.getResources().getString(R.string.isBranches).equalsIgnoreCase("1")) {
                            instituteCode = Config.getBranchCode();
                        }
                        // The PIN entered on this screen becomes the new account's PIN. It is sent
                        // together with email, gender and name under the "signup" action.
                        Registration(mobile, "p", "signup", instituteCode,pin,parentEmail,gender,parentName);
                    }else{
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), getContext());
                    }
                }
            }
        });
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobile = parent_mobile.getText().toString();
                if (TextUtils.isEmpty(mobile) && mobile.length() < 10 || !Util.isValidPhoneNumber(mobile)) {
                    parentMobileTextInputLayout.setErrorEnabled(true);
                    parentMobileTextInputLayout.setError(Env.currentActivity.getResources().getString(R.string.please_enter_proper_10_digit_mobile_number));
                }else if (TextUtils.isEmpty(pin) && pin.length() < 6) {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter__correct_password), getContext());
                }else{
                    if (Util.hasInternet(Env.currentActivity)) {
                        Util.showProDialog(Env.currentActivity);
                        String instituteCode = getResources().getString(R.string.instituteCode);
                        if (getResources().getString(R.string.isBranches).equalsIgnoreCase("1")) {
                            instituteCode = Config.getBranchCode();
                        }
                        // Sends the number and the captured pin with the "login" action; the
                        // result is handled in login's callback.
                        login(mobile,"p","login",instituteCode,pin);
                    }else{
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), getContext());
                    }
                }
            }
        });

        return root;
    }

    @Override
    public void onClick(View v) {
        // Only the forgot-PIN link is routed here; clicks from any other id fall through and do
        // nothing.
        switch (v.getId()){
            case R.id.txtForgotPin:
                String mobile = parent_mobile.getText().toString().trim();
                // The only check is Util.isValidPhoneNumber. No internet check is made because
                // this path opens another screen instead of calling the API.
                if (!Util.isValidPhoneNumber(mobile)) {
                    parentMobileTextInputLayout.setErrorEnabled(true);
                    parentMobileTextInputLayout.setError(Env.currentActivity.getResources().getString(R.string.Please_Enter_Proper_10_Digit_Mobile_Number));
                } else {
                    String instituteCode = getResources().getString(R.string.instituteCode);
                    if (getResources().getString(R.string.isBranches).equalsIgnoreCase("1")) {
                        instituteCode = Config.getBranchCode();
                    }
                    // The extras use the same keys and the same request code 104 as check_login's
                    // existing-user path, so ChangePinActivity receives identical input from both
                    // places.
                    Intent i = new Intent(Env.currentActivity, ChangePinActivity.class);
                    i.putExtra("mobile_number",mobile);
                    i.putExtra("branchCode",instituteCode);
                    i.putExtra("login_type","p");
                    startActivityForResult(i,104);
                    Util.startAct(Env.currentActivity);
                }
                break;
        }
    }

    public void check_login(final String mobile, final String login_type, final String action, final String instituteCode){
        // The generate button is made unclickable while the request runs to block duplicate
        // checks. It is made clickable again at the end of onResponse and in onFailure.
        parent_generate_otp.setClickable(false);
        apiInterface.userCheck(mobile,login_type,action,instituteCode).enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                // The success branch needs both a non-null body and a 2xx status; anything else
                // goes to the error-body path.
                if (response.body() != null && response.isSuccessful()) {
                    // A new user sees the registration form, PIN entry and signup button, and
                    // newUser is set so resetPinDone keeps the form visible later.
                    if (response.body().isNew_user()) {
                        newUser =true;
                        login_button.setVisibility(View.GONE);
                        parent_generate_otp.setVisibility(View.GONE);
                        signup_button.setVisibility(View.VISIBLE);
                        parent_registration_layout.setVisibility(View.VISIBLE);
                        llPin.setVisibility(View.VISIBLE);
                    } else {
                        // The forgot-PIN link is shown for every existing user, whether they go on
                        // to log in here or are sent to set a PIN.
                        txtForgotPin.setVisibility(View.VISIBLE);
                        // isV2 decides whether an existing account can log in with a PIN on this
                        // screen or must set one first in ChangePinActivity.
                        if (response.body().isV2()) {
                            signup_button.setVisibility(View.GONE);
                            login_button.setVisibility(View.VISIBLE);
                            llPin.setVisibility(View.VISIBLE);
                        }else{
                            // Existing user without a PIN yet: set one first
                            Intent i = new Intent(Env.currentActivity, ChangePinActivity.class);
                            i.putExtra("mobile_number",mobile);
                            i.putExtra("branchCode",instituteCode);
                            i.putExtra("login_type",login_type);
                            startActivityForResult(i,104);
                            Util.startAct(Env.currentActivity);
                        }
                    }
                } else {
                    Util.dismissProDialog();
                    try {
                        // The error body is parsed as JSON and its "error" field is shown in a
                        // snackbar. If parsing or reading fails, the exception is only logged and
                        // the user sees no message.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        Util.showErrorSnackBar(coordinatorLayout, jObjError.getString("error"), getContext());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                parent_generate_otp.setClickable(true);
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                parent_generate_otp.setClickable(true);
                Util.dismissProDialog();
            }
        });
    }

    public void login(final String mobile, final String user_type,final String action, final String branchCode,final String pin){
        // The login button stays unclickable until the callback runs, so repeated taps cannot send
        // parallel login requests.
        login_button.setClickable(false);
        apiInterface.userLogin(mobile,user_type,action,branchCode,pin).enqueue(new Callback<LoginResponseData>() {
            @Override
            public void onResponse(Call<LoginResponseData> call, Response<LoginResponseData> response) {
                LoginResponseData body = response.body();
                Util.dismissProDialog();
                if (body != null && response.isSuccessful()) {
                    Util.showSuccessSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.Successful), getContext());
                    // The token from body.getData() and the user type are stored before the home
                    // screen starts, so Config already holds the session when ParentHomeActivity
                    // opens.
                    Config.setJwtToken(body.getData().getJwttoken());
                    Config.setUserType("P");
                    Intent intent = new Intent(Env.currentActivity.getApplication(), ParentHomeActivity.class);
                    Env.currentActivity.startActivity(intent);
                    // Finishing the current activity takes the login screen off the back stack, so
                    // pressing back from the home screen does not return here.
                    Env.currentActivity.finish();
                } else {
                    Util.dismissProDialog();
                    try {
                        // Failure responses are handled the same way as in check_login: the JSON
                        // "error" field is shown, and parse or read errors are only logged.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        Util.showErrorSnackBar(coordinatorLayout, jObjError.getString("error"), getContext());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                login_button.setClickable(true);
            }

            @Override
            public void onFailure(Call<LoginResponseData> call, Throwable t) {
                login_button.setClickable(true);
                Util.dismissProDialog();
            }
        });
    }

    /**
     * Registration follows the same pattern as login but calls parentRegistration with the extra
     * email, gender and name fields. There is no shared trailing statement, so each branch
     * re-enables the signup button itself.
     */
    private void Registration(String mobile, String login_type, String action, String branchCode, String pin, String parentEmail,String gender,String parentName) {
        signup_button.setClickable(false);
        apiInterface.parentRegistration(mobile,login_type,action,branchCode,pin,parentEmail,gender,parentName).enqueue(new Callback<LoginResponseData>() {
            @Override
            public void onResponse(Call<LoginResponseData> call, Response<LoginResponseData> response) {
                Util.dismissProDialog();
                if (response.body() != null && response.isSuccessful()) {
                    Util.showSuccessSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.Successful), getContext());
                    // On success the account is treated as signed in at once: the JWT and user
                    // type "P" are stored, and the home screen replaces this activity.
                    Config.setJwtToken(response.body().getData().getJwttoken());
                    Config.setUserType("P");
                    Intent intent = new Intent(Env.currentActivity.getApplication(), ParentHomeActivity.class);
                    Env.currentActivity.startActivity(intent);
                    Env.currentActivity.finish();
                    signup_button.setClickable(true);
                } else {
                    Util.dismissProDialog();
                    signup_button.setClickable(true);
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        Util.showErrorSnackBar(coordinatorLayout, jObjError.getString("error"), getContext());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginResponseData> call, Throwable t) {
                signup_button.setClickable(true);
                Util.dismissProDialog();
               // Unlike check_login and login, a transport failure here also shows a generic error
               // snackbar.
               Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.Something_Went_Wrong), Env.currentActivity);
            }
        });
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Reveals PIN entry once a PIN has been set. For an existing user it also hides signup and the
     * registration form and shows the login button. When newUser is true, the signup controls are
     * left as check_login set them. Any exception, for example from calling this before the views
     * are bound, is caught and logged.
     */
    public void resetPinDone() {
        try {
            parent_generate_otp.setVisibility(View.GONE);
            if (!newUser) {
                signup_button.setVisibility(View.GONE);
                parent_registration_layout.setVisibility(View.GONE);
                login_button.setVisibility(View.VISIBLE);
            }
            llPin.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface OnFragmentInteractionListener {
    }
}
