/*
 * Screen that shows the institute's picture, name, address and email, and opens its social links
 * or an email composer on tap. init binds the views and click listeners. When a connection is
 * available, it shows a progress dialog and starts getAbout; without one it only shows a toast,
 * and the views keep their layout values. getAbout's callback hands the body to setData, which
 * fills the views and stores the data in a field that onClick reads. Link and email taps therefore
 * do nothing until the response has been applied.
 */
package com.melderio.example.student.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.student.dao.AboutUsData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutUsActivity extends BaseActivity {

    private Toolbar toolbar;
    private ImageButton imbBack;
    private DisplayImageOptions options;
    private CircleImageView civProfileImage;
    private TextView txtInstagram, txtWebsite, txtFacebook, txtYoutube, txtEmailClick, txtCall, txtAddress, txtName, txtEmail, txtMobile;
    /**
     * Null until setData runs; every link and email case in onClick checks it first.
     */
    private AboutUsData aboutUsData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        init();
    }

    private void init() {
        try {

            // Images are cached in memory and on disk, and EXIF orientation is honoured, so a
            // repeated display of the picture can come from cache and appears upright.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();

            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle("About Us");
            imbBack = findViewById(R.id.imbBack);

            civProfileImage = findViewById(R.id.civProfileImage);
            txtInstagram = findViewById(R.id.txtInstagram);
            txtWebsite = findViewById(R.id.txtWebsite);
            txtFacebook = findViewById(R.id.txtFacebook);
            txtYoutube = findViewById(R.id.txtYoutube);
            txtCall = findViewById(R.id.txtCall);
            txtEmailClick = findViewById(R.id.txtEmailClick);
            txtAddress = findViewById(R.id.txtAddress);
            txtName = findViewById(R.id.txtName);
            txtEmail = findViewById(R.id.txtEmail);
            txtMobile = findViewById(R.id.txtMobile);

            // Each listener is this activity, so every click lands in onClick and is told apart by
            // view id.
            imbBack.setOnClickListener(this);
            txtInstagram.setOnClickListener(this);
            txtWebsite.setOnClickListener(this);
            txtFacebook.setOnClickListener(this);
            txtYoutube.setOnClickListener(this);
            txtEmailClick.setOnClickListener(this);
            txtCall.setOnClickListener(this);

            // The request runs only with a connection; the dialog shown here is closed in
            // getAbout's callbacks.
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                getAbout();
            } else {
                Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the institute's about data; it builds its own client rather than using a shared
     * helper.
     */
    public void getAbout() {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<AboutUsData> call = apiInterface.getAbout(Config.getJwtToken());
        call.enqueue(new Callback<AboutUsData>() {
            @Override
            public void onResponse(Call<AboutUsData> call, Response<AboutUsData> response) {
                // Dismissed first, so the dialog closes even when the body is missing and setData
                // is never called.
                Util.dismissProDialog();
                try {
                    // A non-2xx response or an empty body is ignored, leaving the views as the
                    // layout defined them.
                    if (response.isSuccessful() && response.body() != null) {
                        AboutUsData aboutUsData = response.body();
                        setData(aboutUsData);
                    }

                } catch (Exception e) {
                    Util.dismissProDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<AboutUsData> call, Throwable t) {
                t.printStackTrace();
                Util.dismissProDialog();
            }
        });
    }

    private void setData(AboutUsData aboutUsData) {

        try {
            // Stored before any view is touched, so onClick can still use the data if a later step
            // throws and the catch below swallows the exception.
            this.aboutUsData = aboutUsData;
            if (!TextUtils.isEmpty(aboutUsData.getInstitute().getPicture())){
                // The picture value is a path appended to the base URL, for example
                // "logo.png" becomes that base followed by "logo.png".
                ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + aboutUsData.getInstitute().getPicture(), civProfileImage, options);
            }

            // Each text field is set only when its value is non-empty, so a blank or null value
            // keeps whatever text the layout had.
            if (!TextUtils.isEmpty(aboutUsData.getInstitute().getName())){
                txtName.setText(aboutUsData.getInstitute().getName());
            }

            if (!TextUtils.isEmpty(aboutUsData.getInstitute().getAddress())){
                txtAddress.setText(aboutUsData.getInstitute().getAddress());
            }

            // Contact info can be absent, and the null check keeps the email from being read
            // through a null object.
            if (aboutUsData.getInstitute().getContact_info()!=null){
                if (!TextUtils.isEmpty(aboutUsData.getInstitute().getContact_info().getEmail())){
                    txtEmail.setText(aboutUsData.getInstitute().getContact_info().getEmail());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Cases are matched on the clicked view's id; an id with no case falls to default and does
        // nothing.
        switch (view.getId()) {
            case R.id.imbBack: {
                finish();
                Util.endAct(Env.currentActivity);
            }
            break;
            case R.id.txtInstagram: {
                if (aboutUsData != null && aboutUsData.getInstitute().getSocial_media() != null && !TextUtils.isEmpty(aboutUsData.getInstitute().getSocial_media().getInstagram())) {
                    String url = "http://" + aboutUsData.getInstitute().getSocial_media().getInstagram();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
            break;
            case R.id.txtWebsite: {
                // Same checks and http prefix as the Instagram case, applied to the website value.
                if (aboutUsData != null && aboutUsData.getInstitute().getSocial_media() != null && !TextUtils.isEmpty(aboutUsData.getInstitute().getSocial_media().getWebsite())) {
                    String url = "http://" + aboutUsData.getInstitute().getSocial_media().getWebsite();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
            break;

            case R.id.txtFacebook: {
                // Same checks and http prefix as the Instagram case, applied to the Facebook
                // value.
                if (aboutUsData != null && aboutUsData.getInstitute().getSocial_media() != null && !TextUtils.isEmpty(aboutUsData.getInstitute().getSocial_media().getFacebook())) {
                    String url = "http://" + aboutUsData.getInstitute().getSocial_media().getFacebook();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
            break;

            case R.id.txtYoutube: {
                // Same checks and http prefix as the Instagram case, applied to the YouTube value.
                if (aboutUsData != null && aboutUsData.getInstitute().getSocial_media() != null && !TextUtils.isEmpty(aboutUsData.getInstitute().getSocial_media().getYoutube())) {
                    String url = "http://" + aboutUsData.getInstitute().getSocial_media().getYoutube();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
            break;

            case R.id.txtEmailClick: {
                if (aboutUsData != null && aboutUsData.getInstitute().getContact_info()!=null && !TextUtils.isEmpty(aboutUsData.getInstitute().getContact_info().getEmail())){

                    String to = aboutUsData.getInstitute().getContact_info().getEmail();
                    // ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle
                    // email.
                    Intent email = new Intent(Intent.ACTION_SENDTO);
                    email.setData(Uri.parse("mailto:"));
                    // The address is passed as a string array, which is how mail apps read
                    // EXTRA_EMAIL.
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                    // The subject and body are fixed strings; only the recipient comes from the
                    // response.
                    email.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                    email.putExtra(Intent.EXTRA_TEXT, "I'm email body.");
                    startActivity(Intent.createChooser(email, "Send Email"));
                }
            }
            break;

            default:
                break;
        }
    }


}
