/*
 * Lets a teacher start a scheduled live class through one of seven methods picked from a dropdown,
 * once the camera, storage and microphone permissions are granted. The dropdown sets isLiveViaURL,
 * and the Go Live button dispatches on it: the YouTube link mode checks that the video's thumbnail
 * loads, the five meeting-link modes check that the matching app is installed, and both then save
 * the link through updateVideoId and call goLive with a type code. On a 200 reply goLive opens
 * LiveStreamActivity for type 0, or hands the link to an ACTION_VIEW intent for types 2 to 6 and
 * closes with result 104. The camera mode saves only the save flag, asks isSMTPEnable for an
 * ingestion address and stream name, and starts LiveStreamRTMPActivity with the chosen resolution
 * and orientation. The requests chain through Retrofit callbacks that read shared fields, and a
 * callback that starts the next request shows the progress dialog again after dismissing it.
 */
package com.melderio.example.teacher.views.activity.liveclass;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.dao.LiveClassData;
import com.melderio.example.teacher.dao.RTMPData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;

import io.antmedia.android.broadcaster.utils.Resolution;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoLiveActivity extends BaseActivity {


    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult,
     * so results for other requests are ignored there.
     */
    public static final int RequestPermissionCode = 1;
    private CoordinatorLayout coordinatorLayout;
    private ExtendedFloatingActionButton btnGoLive;
    private EditText edtVideoId;
    private AutoCompleteTextView autoCompleteGoLive, autoCompleteQuality;
    private TextInputLayout text_layout, txtInputQuality;
    private TextView txtUrlDescription, txtQualityDesc, txtOreintation, txtGoogleAccount;
    private ImageView ic_cross;
    private ArrayAdapter<String> methodAdapter, qualityAdapter;
    /**
     * Scheduled class read from the launching intent, or null when that extra is absent. Its
     * get_id() is sent with every server request below, and the same object is updated and
     * forwarded to the streaming screens.
     */
    private LiveClassData.ScheduledBean scheduledBean = null;
    /**
     * Selected method, 1 to 7, set by the method dropdown listener: 1 link, 2 camera, 3 to 7 the
     * meeting apps in menu order. It starts at 1, so pressing Go Live before choosing anything
     * follows the link path.
     */
    private int isLiveViaURL = 1;
    /**
     * Stays null until a quality is picked. The camera path refuses to continue while it is null,
     * and it is passed as an extra to the RTMP screen.
     */
    private Resolution resolution = null;
    /**
     * Starts as portrait and is changed only by the orientation radio group. It is passed to the
     * RTMP screen as the "orientation" extra.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private RadioGroup rgOrentation;
    private SwitchMaterial swtSave;
    private RadioButton rbPortrait, rbLandscape;
    private LinearLayoutCompat llSetup;
    /**
     * Holds the full trimmed text of the YouTube field, not just the extracted id. It is set in
     * updateYouTubeId and read later in onPostExecute, so it must be assigned before the
     * background check starts.
     */
    private String videoUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_live);
        // The extra is cast to ScheduledBean, so whatever is stored under "scheduledBean" must be
        // that serializable type.
        scheduledBean = getIntent().hasExtra("scheduledBean") ? (LiveClassData.ScheduledBean) getIntent().getSerializableExtra("scheduledBean") : null;
        // From API 23 the four permissions are checked at run time, and init waits for them: if
        // any is missing the views are not set up here and onRequestPermissionsResult calls init
        // after the user grants them. Below API 23 they are granted at install time, so init runs
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                // onCreate already runs on the main thread, so runOnUiThread executes init
                // immediately rather than posting it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        init();
                    }
                });
            } else {
                requestPermission();
            }

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });
        }
    }

    /**
     * Binds every view field and attaches the listeners. Until this has run the view fields are
     * null, but the Go Live and close buttons get their listener only here, so onClick cannot be
     * reached earlier. If anything throws, the trace is printed and the remaining setup is
     * skipped.
     */
    private void init() {
        try {
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            btnGoLive = findViewById(R.id.btnGoLive);
            ic_cross = findViewById(R.id.ic_cross);
            txtOreintation = findViewById(R.id.txtOreintation);
            txtGoogleAccount = findViewById(R.id.txtGoogleAccount);
            rbPortrait = findViewById(R.id.rbPortrait);
            rbLandscape = findViewById(R.id.rbLandscape);
            rgOrentation = findViewById(R.id.rgOrentation);
            swtSave = findViewById(R.id.swtSave);
            edtVideoId = findViewById(R.id.edtVideoId);
            text_layout = findViewById(R.id.text_layout);
            txtInputQuality = findViewById(R.id.txtInputQuality);
            txtUrlDescription = findViewById(R.id.txtUrlDescription);
            txtQualityDesc = findViewById(R.id.txtQualityDesc);
            autoCompleteGoLive = findViewById(R.id.autoCompleteGoLive);
            llSetup = findViewById(R.id.llSetup);
            autoCompleteQuality = findViewById(R.id.autoCompleteQuality);
            // The activity itself is the click listener, so both buttons arrive in onClick below
            // and are told apart by view id.
            ic_cross.setOnClickListener(this);
            btnGoLive.setOnClickListener(this);
            initMethodsNames();
            initVideoQuality();
            // Any checked id other than the landscape button, including the portrait button, maps
            // to portrait.
            rgOrentation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.rbLandscape) {
                        orientation = Configuration.ORIENTATION_LANDSCAPE;
                    } else {
                        orientation = Configuration.ORIENTATION_PORTRAIT;
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {

        // Only the close and Go Live buttons are registered with this listener, so other ids fall
        // through with no effect.
        switch (view.getId()) {

            case R.id.ic_cross:
                // finish is called first and Util.endAct right after, the same pairing used
                // wherever this screen closes.
                finish();
                Util.endAct(Env.currentActivity);
                break;

            case R.id.btnGoLive:
                // Dispatches on the mode chosen in the dropdown. Each branch validates its input
                // and connectivity before showing the progress dialog, so a failed check leaves no
                // dialog open.
                switch (isLiveViaURL) {
                    case 1:
                        // Validation and the network check for this mode live in updateYouTubeId.
                        updateYouTubeId();
                        break;

                    case 2:
                        // Camera mode needs a stream quality first, because the RTMP screen
                        // receives the resolution as an extra.
                        if (resolution == null) {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.select_stream_quality), Env.currentActivity);
                            return;
                        }
                        if (Util.hasInternet(Env.currentActivity)) {
                            Util.showProDialog(Env.currentActivity);
                            // The save flag is stored on the server before the streaming account
                            // is checked. The dialog shown just above is dismissed by that
                            // request's callback.
                            updateSaveAfterLive(scheduledBean);
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                        }
                        break;

                    // Modes 3 to 7 share one pattern: non-empty trimmed text, then the app with
                    // the given package name must be installed, then internet, then updateURL. The
                    // second argument to updateURL is the server type code, which does not always
                    // equal the mode number: 3 sends 3, 4 sends 4, 5 sends 2, 6 sends 5 and 7
                    // sends 6.
                    case 3:
                        String meetingURL = edtVideoId.getText().toString().trim();
                        if (!TextUtils.isEmpty(meetingURL)) {
                            // The package name is checked before the request, because after saving
                            // goLive opens the link with ACTION_VIEW and then closes this screen.
                            if (Util.checkAppExist("com.google.android.apps.meetings")) {
                                if (Util.hasInternet(Env.currentActivity)) {
                                    Util.showProDialog(Env.currentActivity);
                                    updateURL(meetingURL, 3);
                                } else {
                                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                                }
                            } else {

                                Util.showErrorSnackBar(coordinatorLayout, "This Application is not install in our mobile. Please install and Try again", Env.currentActivity);
                            }

                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_meet_URL_of_video), Env.currentActivity);
                        }
                        break;

                    case 4:
                        String teamsURL = edtVideoId.getText().toString().trim();
                        if (!TextUtils.isEmpty(teamsURL)) {
                            if (Util.checkAppExist("com.microsoft.teams")) {
                                if (Util.hasInternet(Env.currentActivity)) {
                                    Util.showProDialog(Env.currentActivity);
                                    updateURL(teamsURL, 4);
                                } else {
                                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                                }
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, "This Application is not install in our mobile. Please install and Try again", Env.currentActivity);

                            }

                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_teams_URL_of_video), Env.currentActivity);
                        }
                        break;

                    case 5:
                        String zoomURL = edtVideoId.getText().toString().trim();
                        if (!TextUtils.isEmpty(zoomURL)) {
                            if (Util.checkAppExist("us.zoom.videomeetings")) {
                                if (Util.hasInternet(Env.currentActivity)) {
                                    Util.showProDialog(Env.currentActivity);
                                    // This mode is 5 in isLiveViaURL but is sent as type 2. goLive
                                    // treats types 2 to 6 alike, so the number only has to fall in
                                    // that range for the link to open.
                                    updateURL(zoomURL, 2);
                                } else {
                                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);

                                }
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, "This Application is not install in our mobile. Please install and Try again", Env.currentActivity);

                            }

                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_zoom_URL_of_video), Env.currentActivity);

                        }
                        break;

                    case 6:
                        String ciscoURL = edtVideoId.getText().toString().trim();
                        if (!TextUtils.isEmpty(ciscoURL)) {
                            if (Util.checkAppExist("com.cisco.webex.meetings")) {
                                if (Util.hasInternet(Env.currentActivity)) {
                                    Util.showProDialog(Env.currentActivity);
                                    // Mode 6 is sent as type 5.
                                    updateURL(ciscoURL, 5);
                                } else {
                                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                                }
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, "This Application is not install in our mobile. Please install and Try again", Env.currentActivity);

                            }

                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_cisco_URL_of_video), Env.currentActivity);
                        }
                        break;

                    case 7:
                        String facebookURL = edtVideoId.getText().toString().trim();
                        if (!TextUtils.isEmpty(facebookURL)) {
                            if (Util.checkAppExist("com.facebook.katana")) {
                                if (Util.hasInternet(Env.currentActivity)) {
                                    Util.showProDialog(Env.currentActivity);
                                    // Mode 7 is sent as type 6, the top of the range goLive opens.
                                    updateURL(facebookURL, 6);
                                } else {
                                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                                }
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, "This Application is not install in our mobile. Please install and Try again", Env.currentActivity);

                            }

                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.fb_URL_of_video), Env.currentActivity);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Starts the link path: it rejects empty input, checks internet, records the input in
     * videoUrl, then hands an id to isYouTubeVideo, whose background check continues the chain.
     */
    private void updateYouTubeId() {
        try {
            final String youtubeUrl = edtVideoId.getText().toString().trim();
            if (TextUtils.isEmpty(youtubeUrl)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_YouTube_URL_of_video), Env.currentActivity);
                return;
            }
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                // videoUrl must be set before the background task starts, because onPostExecute
                // sends this field as the video id and stores it on scheduledBean.
                videoUrl = youtubeUrl;
                // An 11 character input is taken as a bare video id
                if (youtubeUrl.length() == 11) {
                    isYouTubeVideo(youtubeUrl, youtubeUrl);
                } else {
                    // For any other length the id is pulled from the link by Util.getYouTubeId.
                    // For example, a 43-character watch link goes here, while a bare 11-character
                    // id is used as it is. Both forms are checked, but the original input is what
                    // gets saved.
                    isYouTubeVideo(Util.getYouTubeId(youtubeUrl), youtubeUrl);
                }
            } else {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the method dropdown with seven labels. The listener below chooses by label text, not
     * by position, so a renamed label must also be renamed in its case, or the selection falls to
     * default and changes nothing.
     */
    private void initMethodsNames() {
        try {
            List<String> list = new ArrayList<>();
            list.add("Youtube Live URL");
            list.add("Youtube Live Camera");
            list.add("Google Meet");
            list.add("Microsoft Teams");
            list.add("Zoom");
            list.add("Cisco Webex Meetings");
            list.add("Facebook Live");

            methodAdapter = new ArrayAdapter<>(Env.currentActivity, R.layout.dropdown_menu_popup_item, list);
            autoCompleteGoLive.setAdapter(methodAdapter);
            autoCompleteGoLive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                    // The label is looked up by the clicked position in the local list, which the
                    // anonymous listener captures.
                    String method = list.get(i);
                    switch (method) {
                        // Each URL-style case shows the description and URL field with its own
                        // text and hint, hides the quality, orientation and account setup views,
                        // and sets the mode number that onClick dispatches on.
                        case "Youtube Live URL":
                            txtUrlDescription.setVisibility(View.VISIBLE);
                            txtUrlDescription.setText("Youtube live stream video ID");
                            text_layout.setHint("Enter Youtube Url");
                            text_layout.setVisibility(View.VISIBLE);
                            txtQualityDesc.setVisibility(View.GONE);
                            txtInputQuality.setVisibility(View.GONE);
                            llSetup.setVisibility(View.GONE);
                            rgOrentation.setVisibility(View.GONE);
                            txtOreintation.setVisibility(View.GONE);
                            isLiveViaURL = 1;
                            break;

                        // Camera mode does the reverse: the URL field is hidden, and the quality
                        // and orientation pickers are shown. The setup panel stays hidden until
                        // isAccountSetup reveals it on an error.
                        case "Youtube Live Camera":
                            txtUrlDescription.setVisibility(View.GONE);
                            text_layout.setVisibility(View.GONE);
                            txtQualityDesc.setVisibility(View.VISIBLE);
                            txtInputQuality.setVisibility(View.VISIBLE);
                            llSetup.setVisibility(View.GONE);
                            txtOreintation.setVisibility(View.VISIBLE);
                            rgOrentation.setVisibility(View.VISIBLE);
                            isLiveViaURL = 2;
                            break;

                        case "Google Meet":
                            txtUrlDescription.setVisibility(View.VISIBLE);
                            txtUrlDescription.setText("Google Meet URL");
                            text_layout.setHint("Enter Google Meet video Url");
                            text_layout.setVisibility(View.VISIBLE);
                            txtQualityDesc.setVisibility(View.GONE);
                            txtInputQuality.setVisibility(View.GONE);
                            llSetup.setVisibility(View.GONE);
                            rgOrentation.setVisibility(View.GONE);
                            txtOreintation.setVisibility(View.GONE);
                            isLiveViaURL = 3;
                            break;

                        case "Microsoft Teams":
                            txtUrlDescription.setVisibility(View.VISIBLE);
                            txtUrlDescription.setText("Microsoft Teams URL");
                            text_layout.setHint("Enter Microsoft Teams video Url");
                            text_layout.setVisibility(View.VISIBLE);
                            txtQualityDesc.setVisibility(View.GONE);
                            txtInputQuality.setVisibility(View.GONE);
                            llSetup.setVisibility(View.GONE);
                            rgOrentation.setVisibility(View.GONE);
                            txtOreintation.setVisibility(View.GONE);
                            isLiveViaURL = 4;
                            break;

                        case "Zoom":
                            txtUrlDescription.setVisibility(View.VISIBLE);
                            txtUrlDescription.setText("Zoom URL");
                            text_layout.setHint("Enter Zoom Meeting Url");
                            text_layout.setVisibility(View.VISIBLE);
                            txtQualityDesc.setVisibility(View.GONE);
                            txtInputQuality.setVisibility(View.GONE);
                            llSetup.setVisibility(View.GONE);
                            rgOrentation.setVisibility(View.GONE);
                            txtOreintation.setVisibility(View.GONE);
                            isLiveViaURL = 5;
                            break;
                        case "Cisco Webex Meetings":
                            txtUrlDescription.setVisibility(View.VISIBLE);
                            txtUrlDescription.setText("Cisco Webex Meetings URL");
                            text_layout.setHint("Enter Cisco Webex Meetings Url");
                            text_layout.setVisibility(View.VISIBLE);
                            txtQualityDesc.setVisibility(View.GONE);
                            txtInputQuality.setVisibility(View.GONE);
                            llSetup.setVisibility(View.GONE);
                            rgOrentation.setVisibility(View.GONE);
                            txtOreintation.setVisibility(View.GONE);
                            isLiveViaURL = 6;
                            break;
                        case "Facebook Live":
                            txtUrlDescription.setVisibility(View.VISIBLE);
                            txtUrlDescription.setText("Facebook Live URL");
                            text_layout.setHint("Enter Facebook Live Url");
                            text_layout.setVisibility(View.VISIBLE);
                            txtQualityDesc.setVisibility(View.GONE);
                            txtInputQuality.setVisibility(View.GONE);
                            llSetup.setVisibility(View.GONE);
                            rgOrentation.setVisibility(View.GONE);
                            txtOreintation.setVisibility(View.GONE);
                            isLiveViaURL = 7;
                            break;
                        default:
                            break;
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the quality dropdown. Unlike the method menu, the listener switches on the position,
     * so the list order must match the cases: position 0 gives 1280x720 and position 1 gives
     * 640x360.
     */
    private void initVideoQuality() {
        try {
            List<String> list = new ArrayList<>();
            list.add("Stream in HD");
            list.add("Stream in SD");

            qualityAdapter = new ArrayAdapter<>(Env.currentActivity, R.layout.dropdown_menu_popup_item, list);
            autoCompleteQuality.setAdapter(qualityAdapter);
            autoCompleteQuality.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                    String quality = list.get(i);
                    switch (i) {
                        case 0:
                            resolution = new Resolution(1280, 720);
                            break;

                        case 1:
                            resolution = new Resolution(640, 360);
                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports the class as going live with the given type. Only a non-null body with code 200
     * leads on. Type 0 opens LiveStreamActivity, and types 2 to 6 open the saved link externally
     * and close this screen. Any other type, a non-200 code or a failure only dismisses the
     * dialog.
     */
    private void goLive(String token, String id, final LiveClassData.ScheduledBean scheduledBean, final int type, final String url) {
        try {
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<GenericData> responseCall = apiInterface.goLive(token, id, type);
            responseCall.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    GenericData data = response.body();
                    Util.dismissProDialog();
                    if (data != null && data.getCode() == 200) {
                        switch (type) {
                            case 0:
                                // Type 0 comes only from the link path, after the bean has been
                                // given its video id.
                                Intent intent = new Intent(Env.currentActivity, LiveStreamActivity.class);
                                intent.putExtra("scheduledBean", scheduledBean);
                                // Started with request 111. onActivityResult ignores the request
                                // code and reacts only to result 104 from any child.
                                startActivityForResult(intent, 111);
                                Util.startAct(Env.currentActivity);
                                break;

                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                                intent2.setData(Uri.parse(url));
                                startActivity(intent2);
                                // setResult must come before finish so that the caller receives
                                // 104. The same code arriving from a child is passed up by
                                // onActivityResult.
                                setResult(104);
                                finish();
                                Util.endAct(Env.currentActivity);

                                break;
                            default:
                                break;
                        }
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    // A network failure only closes the dialog, and the user stays on this screen.
                    Util.dismissProDialog();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Util.dismissProDialog();

        }
    }

    // Checks the video exists by loading its YouTube thumbnail
    private void isYouTubeVideo(String videoId, final String url) {
        // The id is placed into the thumbnail path. Only whether something can be read from this
        // URL matters, not the image itself.
        final String imageUrl = "https://img.youtube.com/vi/" + videoId + "/mqdefault.jpg";
        // Two parameters are passed, but doInBackground reads only the first, the thumbnail URL.
        new isYouTubeId().execute(imageUrl, url);
    }


    /**
     * Checks off the main thread that the thumbnail URL answers, then on the main thread either
     * continues the save chain or reports an invalid id. It reads scheduledBean, videoUrl and
     * swtSave from the enclosing activity, so those must be set before execute.
     */
    protected class isYouTubeId extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... parametres) {
            try {
                URL playerURL = new URL(parametres[0]);
                // Only the first line of the image bytes is read, and only its emptiness matters.
                // An exception while opening or reading, such as an error status from the server,
                // returns null and is treated as an invalid video.
                return new BufferedReader(new InputStreamReader(playerURL.openConnection().getInputStream())).readLine();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismisses the dialog shown in updateYouTubeId. It is shown again only if the check
            // passed and the save request starts.
            Util.dismissProDialog();
            if (!TextUtils.isEmpty(result)) {
                Util.showProDialog(Env.currentActivity);
                RequestBody smtp_save;
                // The switch state is sent as the text "true" or "false" in the save part of the
                // multipart request.
                if (swtSave.isChecked()) {
                    smtp_save = RequestBody.create(MediaType.parse("text/plain"), "true");
                } else {
                    smtp_save = RequestBody.create(MediaType.parse("text/plain"), "false");
                }
                RequestBody videoId = RequestBody.create(MediaType.parse("text/plain"), videoUrl);
                // scheduledBean must be non-null here, because its id identifies the class being
                // updated.
                RequestBody scheduledId = RequestBody.create(MediaType.parse("text/plain"), scheduledBean.get_id());

                APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
                Call<GenericData> liveClassDataCall = apiInterface.updateVideoId(Config.getJwtToken(), smtp_save, videoId, scheduledId);

                liveClassDataCall.enqueue(new Callback<GenericData>() {
                    @Override
                    public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                        Util.dismissProDialog();
                        if (response.body() != null) {
                            GenericData dataBean = response.body();
                            // Unlike the other callbacks, this checks the HTTP status, not the
                            // code inside the body. The body must still be non-null to get this
                            // far.
                            if (response.code() == 200) {
                                Util.showProDialog(Env.currentActivity);
                                // The bean gets the link before goLive, so that LiveStreamActivity
                                // receives it inside the "scheduledBean" extra.
                                scheduledBean.setYt_videoid(videoUrl);
                                goLive(Config.getJwtToken(), scheduledBean.get_id(), scheduledBean, 0, videoUrl);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GenericData> call, Throwable t) {
                        Log.e("fail", t.toString());
                        Util.dismissProDialog();
                    }
                });
            } else {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Youtube_video_url_or_video_id_is_Invalid), Env.currentActivity);
            }
        }
    }


    /**
     * Saves a meeting link for the class, then calls goLive with the given type code. The save
     * flag is always sent as "false" on this path, whatever the switch shows.
     */
    private void updateURL(String url, final int value) {
        try {

            RequestBody smtp_save = RequestBody.create(MediaType.parse("text/plain"), "false");
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "https://" + url;
            // url is reassigned above, so it cannot be captured by the callback, and this final
            // copy carries the normalized link into goLive.
            final String videoUrl = url;
            RequestBody videoId = RequestBody.create(MediaType.parse("text/plain"), url);
            RequestBody scheduledId = RequestBody.create(MediaType.parse("text/plain"), scheduledBean.get_id());

            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<GenericData> liveClassDataCall = apiInterface.updateVideoId(Config.getJwtToken(), smtp_save, videoId, scheduledId);

            liveClassDataCall.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    Util.dismissProDialog();
                    // An HTTP error or empty body shows the server error. A successful reply whose
                    // body code is not 200 only closes the dialog.
                    if (response.isSuccessful() && response.body() != null) {
                        GenericData dataBean = response.body();
                        if (dataBean.getCode() == 200) {
                            Util.showProDialog(Env.currentActivity);
                            // The dialog is shown again because goLive's callback dismisses it.
                            goLive(Config.getJwtToken(), scheduledBean.get_id(), scheduledBean, value, videoUrl);
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    Log.e("fail", t.toString());
                    Util.dismissProDialog();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * First step of the camera path: it stores the save flag with an empty video id, and on a 200
     * body code moves on to isAccountSetup for the same class.
     */
    private void updateSaveAfterLive(LiveClassData.ScheduledBean bean) {
        try {
            RequestBody smtp_save;
            if (swtSave.isChecked()) {
                smtp_save = RequestBody.create(MediaType.parse("text/plain"), "true");
            } else {
                smtp_save = RequestBody.create(MediaType.parse("text/plain"), "false");
            }
            // An empty string is sent as the video id, because the camera stream has no link at
            // this point.
            RequestBody videoId = RequestBody.create(MediaType.parse("text/plain"), "");
            RequestBody scheduledId = RequestBody.create(MediaType.parse("text/plain"), bean.get_id());

            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<GenericData> liveClassDataCall = apiInterface.updateVideoId(Config.getJwtToken(), smtp_save, videoId, scheduledId);

            liveClassDataCall.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    Util.dismissProDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        GenericData dataBean = response.body();
                        if (dataBean.getCode() == 200) {
                            Util.showProDialog(Env.currentActivity);
                            // The bean's own id and the bean are passed together, since
                            // isAccountSetup queries by id and forwards the bean.
                            isAccountSetup(bean.get_id(), bean);
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    Log.e("fail", t.toString());
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the server whether live streaming is set up for this class. On code 200 with isSetup
     * true it builds the RTMP target and opens the streaming screen. On every other reply it shows
     * an error and reveals the setup panel marked in red.
     */
    private void isAccountSetup(String id, final LiveClassData.ScheduledBean bean) {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<RTMPData> liveClassDataCall = apiInterface.isSMTPEnable(Config.getJwtToken(), id);

        liveClassDataCall.enqueue(new Callback<RTMPData>() {
            @Override
            public void onResponse(Call<RTMPData> call, Response<RTMPData> response) {
                Util.dismissProDialog();
                try {
                    RTMPData data = response.body();
                    if (data != null) {
                        if (data.getCode() == 200) {
                            if (data.isSetup()) {
                                String rtmp = data.getData().getIngestionAddress() + "/" + data.getData().getStreamName();
                                bean.setSmtp_key(rtmp);
                                Intent intent = new Intent(Env.currentActivity, LiveStreamRTMPActivity.class);
                                intent.putExtra("scheduledBean", bean);
                                // Resolution and orientation come from the two pickers. resolution
                                // is non-null here, because onClick blocks this path until a
                                // quality is chosen.
                                intent.putExtra("resolution", resolution);
                                intent.putExtra("orientation", orientation);
                                startActivityForResult(intent, 113);
                                Util.startAct(Env.currentActivity);
                            } else {
                                // Reached when the code is 200 but the account is not set up. The
                                // server's error text is shown, and the setup panel is revealed
                                // with a red marker.
                                Util.showErrorSnackBar(coordinatorLayout, data.getError(), Env.currentActivity);
                                llSetup.setVisibility(View.VISIBLE);
                                txtGoogleAccount.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_red_check), null, null, null);
                                txtGoogleAccount.setText(getResources().getString(R.string.error_live_stream));
                                txtGoogleAccount.setTextColor(getResources().getColor(R.color.material_red500));
                            }
                        } else {
                            // Reached on a non-200 code. The visible result is the same as the
                            // not-set-up case.
                            Util.showErrorSnackBar(coordinatorLayout, data.getError(), Env.currentActivity);
                            llSetup.setVisibility(View.VISIBLE);
                            txtGoogleAccount.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_red_check), null, null, null);
                            txtGoogleAccount.setText(getResources().getString(R.string.error_live_stream));
                            txtGoogleAccount.setTextColor(getResources().getColor(R.color.material_red500));
                        }
                    } else {
                        // Reached on an empty body. A fixed message replaces the server's error
                        // text, and the panel is revealed the same way.
                        Util.showErrorSnackBar(coordinatorLayout, "Live Streaming not enabled for your account", Env.currentActivity);
                        llSetup.setVisibility(View.VISIBLE);
                        txtGoogleAccount.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_red_check), null, null, null);
                        txtGoogleAccount.setText(getResources().getString(R.string.error_live_stream));
                        txtGoogleAccount.setTextColor(getResources().getColor(R.color.material_red500));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while reading the reply, such as from getData(), is turned
                    // into the generic server error message.
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<RTMPData> call, Throwable t) {
                Log.e("fail", t.toString());
                Util.dismissProDialog();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 104 from a child closes this screen, and the same code is passed to its
        // caller. Any other result leaves the user here to pick again.
        if (resultCode == 104) {
            setResult(resultCode);
            finish();
            Util.endAct(Env.currentActivity);
        }
    }

    /**
     * True only when all four permissions are granted. A single denial sends onCreate to
     * requestPermission.
     */
    private boolean checkPermission() {
        int CAMERA_PERMISSION_RESULT = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(), Manifest.permission.CAMERA);
        int WRITE_EXTERNAL_STORAGE_RESULT = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int READ_EXTERNAL_STORAGE_RESULT = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int RECORD_AUDIO_RESULT = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(), Manifest.permission.RECORD_AUDIO);

        return
                CAMERA_PERMISSION_RESULT == PackageManager.PERMISSION_GRANTED &&
                        WRITE_EXTERNAL_STORAGE_RESULT == PackageManager.PERMISSION_GRANTED &&
                        READ_EXTERNAL_STORAGE_RESULT == PackageManager.PERMISSION_GRANTED &&
                        RECORD_AUDIO_RESULT == PackageManager.PERMISSION_GRANTED;

    }

    private void requestPermission() {
        // The order here matters, because onRequestPermissionsResult reads grantResults by
        // position: camera, write storage, read storage, audio.
        ActivityCompat.requestPermissions(this, new String[]
                {
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO

                }, RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RequestPermissionCode) {
            // An empty result array means the request was interrupted, so nothing happens and the
            // screen stays without its views set up.
            if (grantResults.length > 0) {
                // Indexes 0 to 3 follow the order of the array built in requestPermission.
                boolean CameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean WriteExternalFile = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                boolean readExternalFile = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                boolean recordaudio = grantResults[3] == PackageManager.PERMISSION_GRANTED;

                if (CameraPermission && WriteExternalFile && readExternalFile && recordaudio) {
                    // All four were granted, so the views are set up now. This callback runs on
                    // the main thread, so init is called directly.
                    init();
                } else if (Util.canAskAgain(this, permissions, grantResults)) {
                    requestPermission();
                } else {
                    finish();
                    Util.endAct(Env.currentActivity);
                }
            }
        }
    }
}
