/*
 * Shows a parent's home screen: a header with profile picture, name and institute, and a grid of
 * feature tiles below it. When the view is created, init builds the grid. If no user name is
 * cached, the profile is fetched behind a progress dialog; otherwise the header is filled from
 * cached Config values first and refreshed from the network when online. A successful fetch
 * updates the header and writes the user and institute fields back to Config, which makes the
 * cached path available next time. init sets the header views and image options, so it must run
 * before either header-filling method.
 */
package com.melderio.example.parent.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.dao.UserProfileResponseData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParentHomeFragment extends BaseFragment {

    private TextView txtTeacherName;
    private MaterialButton txtClassName;

    /**
     * permissionName and permissionImage are parallel lists: the label at index i goes with the
     * drawable at index i. The grid adapter relies on this, so entries must be added in pairs.
     */
    private ArrayList<String> permissionName = new ArrayList<>();
    private ArrayList<Integer> permissionImage = new ArrayList<>();
    private ArrayList<String> TeacherType = new ArrayList<>();
    /**
     * Built in init to cache images in memory and on disk and to honour EXIF orientation. Both
     * header-filling methods share it.
     */
    private DisplayImageOptions options;
    private APIInterface apiInterface;
    private CircleImageView civProfileImage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teacher_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        // Must be created before parentProfile runs, because the request is made through
        // apiInterface.
        apiInterface = APIClient.getClient().create(APIInterface.class);
        // An empty cached name is treated as having no profile yet, so the user waits behind a
        // progress dialog. With no connection, only a toast appears and the header stays empty.
        if (TextUtils.isEmpty(Config.getUserName())) {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                parentProfile();
            } else {
                Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Cached values appear at once, and the refresh runs without a dialog; its result
            // overwrites the header.
            setDataOnUIOffline();
            if (Util.hasInternet(Env.currentActivity)) {
                parentProfile();
            }
        }
    }

    private void parentProfile() {
        try {

            // The stored JWT goes with the request. enqueue sends it asynchronously, and on
            // Android, Retrofit delivers the callbacks on the main thread, so they may touch
            // views.
            Call<UserProfileResponseData> userprofile = apiInterface.parentsideprofile(Config.getJwtToken());
            userprofile.enqueue(new Callback<UserProfileResponseData>() {
                @Override
                public void onResponse(@NonNull Call<UserProfileResponseData> call, @NonNull Response<UserProfileResponseData> response) {
                    try {
                        // Dismissed on every response, including the online refresh, where no
                        // dialog was shown.
                        Util.dismissProDialog();
                        UserProfileResponseData responseData = response.body();
                        // Success means a non-null body with code 200. A null body (for example,
                        // from an HTTP error status) or any other code shows the server-error
                        // toast.
                        if (responseData != null
                                && responseData.getCode() == 200) {
                            // The header is filled before the Config writes. With a null
                            // institute, setDataOnUI catches its own error, name and id are saved,
                            // then the institute-name write throws. The image, address, phone and
                            // institute-id writes are then skipped.
                            setDataOnUI(responseData.getUser());
                            Config.setUserName(responseData.getUser().getName());
                            Config.setUserId(responseData.getUser().get_id());
                            Config.setInstituteName(responseData.getUser().getInstitute_id().getName());
                            Config.setUserImage(responseData.getUser().getProfileimage());
                            Config.setInstituteAddress(responseData.getUser().getInstitute_id().getAddress());
                            Config.setUserNo(responseData.getUser().getPhone_number());
                            Config.setInstitudeId(responseData.getUser().getInstitute_id().get_id());
                        } else {
                            Toast.makeText(Env.currentActivity, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<UserProfileResponseData> call, @NonNull Throwable t) {
                    // Reached on network errors or when the response cannot be converted; the
                    // header keeps whatever it showed before.
                    Util.dismissProDialog();
                    Toast.makeText(Env.currentActivity, Env.currentActivity.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void init(View view) {
        try {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();

            GridView gvPermission = view.findViewById(R.id.grid_view);
            civProfileImage = view.findViewById(R.id.civProfileImage);
            txtTeacherName = view.findViewById(R.id.txtTeacherName);
            txtClassName = view.findViewById(R.id.txtClassName);
            // TeacherType holds a single entry, the text of the owner string resource.
            TeacherType.add(getResources().getString(R.string.owner));

            // The four tiles are added only if that entry equals the literal "owner", so the grid
            // depends on the resource's text.
            if (TeacherType.contains("owner")) {
                permissionName.add(getResources().getString(R.string.Batches));
                permissionImage.add(R.drawable.ic_presentation);

                permissionName.add(getResources().getString(R.string.Announcements));
                permissionImage.add(R.drawable.ic_announcement);

                permissionName.add(getResources().getString(R.string.Reports));
                permissionImage.add(R.drawable.ic_report);
                permissionName.add(getResources().getString(R.string.money));
                permissionImage.add(R.drawable.ic_management);
            }
            // One tile per permission: its name, and the image at the same index.
            gvPermission.setAdapter(new ArrayAdapter<String>(Env.currentActivity, R.layout.stundet_home_gridview_layout, R.id.txtTitle, permissionName) {
                @NonNull
                @Override
                public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    // super.getView inflates or reuses the tile layout and writes permissionName
                    // at this position into txtTitle. The icon then comes from the same position
                    // in permissionImage.
                    View tile = super.getView(position, convertView, parent);
                    ((ImageView) tile.findViewById(R.id.imvIcon)).setImageResource(permissionImage.get(position));
                    return tile;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The image is updated only when a profile image path exists; name and institute are shown
     * either way.
     */
    public void setDataOnUI(UserProfileResponseData.UserBean user) {
        try {
            if (user.getProfileimage() != null) {
                // The stored path is appended to the API base URL, so it is expected to be
                // relative to that URL.
                ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + user.getProfileimage(), civProfileImage, options);
            }
            txtTeacherName.setText(user.getName());
            // A null institute throws here and is caught below. The name set just before stays
            // visible.
            txtClassName.setText(user.getInstitute_id().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDataOnUIOffline() {
        try {
            // The cached name and institute are also set only inside this check, so with no cached
            // image the header stays empty until the network result arrives.
            if (Config.getUserImage() != null) {
                ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + Config.getUserImage(), civProfileImage, options);
                txtTeacherName.setText(Config.getUserName());
                txtClassName.setText(Config.getInstituteName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateViewPost(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onClick(View view) {
    }
}
