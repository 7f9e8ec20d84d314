/*
 * Shows the materials of one study-material session to a student. setBasicData reads the session
 * id, teacher name and image URL from the fragment arguments and fills the header. If an id is
 * present and the device is online, init shows a progress dialog and materialDetail asks the API
 * for the materials, sending the stored JWT. The Retrofit callback closes the dialog and, when the
 * status is "success", binds the returned list to the recycler view. init has to find the views
 * and build the image options before setBasicData runs, because setBasicData writes into both.
 */
package com.melderio.example.student.view.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.MaterialResponseData;
import com.melderio.example.teacher.adapter.study_material.StudyMaterialDetailsAdapter;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentStudyMaterialDetail extends BaseFragment {
    private ArrayList<MaterialResponseData.Material> materialdata = new ArrayList<>();
    private APIInterface apiInterface;
    private StudyMaterialDetailsAdapter studyMaterialDetailsAdapter;
    private ImageView image_batch;
    private TextView txt_teacher_name;
    private TextView upload_time;
    private String sessionId, jwtPass;
    private DisplayImageOptions options;
    private RecyclerView download_data_recycler_view;

    public StudentStudyMaterialDetail() {
        // Required empty public constructor
    }


    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_student_study_material_detail, container, false);
        // runOnUiThread runs init at once when it is called on the main thread and posts it
        // otherwise, so the view lookups and widget calls always happen on the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });

        return view;
    }


    private void init(View view) {
        // Any exception during setup is caught and logged, so a missing view or argument leaves
        // the screen partly filled rather than crashing the host.
        try {
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
            apiInterface = APIClient.getClient().create(APIInterface.class);
            jwtPass = Config.getJwtToken();
            download_data_recycler_view = (RecyclerView) view.findViewById(R.id.download_data_recycler_view);
            txt_teacher_name = (TextView) view.findViewById(R.id.txt_teacher_name);
            upload_time = (TextView) view.findViewById(R.id.upload_time);
            image_batch = (ImageView) view.findViewById(R.id.image_batch);
            setBasicData();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            download_data_recycler_view.setLayoutManager(linearLayoutManager);
            // The request goes out only for a non-empty id. Without arguments sessionId stays null
            // and nothing is loaded.
            if (sessionId != null && !sessionId.equals("")) {
                if (Util.hasInternet(Env.currentActivity)) {
                    // Both callback branches in materialDetail dismiss this dialog. In the offline
                    // branch no dialog is shown, so there is nothing to close.
                    Util.showProDialog(Env.currentActivity);
                    materialDetail(jwtPass, sessionId);
                } else {
                    Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }

                LinearLayoutManager linearLayoutManager_ = new LinearLayoutManager(getActivity());
                download_data_recycler_view.setLayoutManager(linearLayoutManager_);
                download_data_recycler_view.setItemAnimator(new DefaultItemAnimator());

            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
                Log.i("jkbjkvbjkd", "lkfnvjkndvbkl error : " + e.getMessage());
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
    }


    @Override
    public void onClick(View view) {
    }

    private void setBasicData() {
        if (getArguments() != null) {
            // Missing keys fall back to "", which makes the id check in init skip the request and
            // leaves the image empty. The image extra is already the full URL.
            sessionId = getArguments().getString("student_side_batch_id_view", "");
            txt_teacher_name.setText(getArguments().getString("student_side_batch_view_teacher_name", ""));
            ImageLoader.getInstance().displayImage(getArguments().getString("student_side_batch_image_view", ""), image_batch, options);
        }
    }

    /**
     * enqueue runs the call in the background, and Retrofit on Android delivers the callback on
     * the main thread, so the callbacks can update views directly.
     */
    public void materialDetail(String token, String materialId) {

        Call<MaterialResponseData> call = apiInterface.studentMaterialResponse(token, materialId);
        call.enqueue(new Callback<MaterialResponseData>() {
            @Override
            public void onResponse(Call<MaterialResponseData> call, Response<MaterialResponseData> response) {
                Util.dismissProDialog();
                MaterialResponseData userLoginResponse = response.body();
                // A non-2xx reply gives a null body; only the status "success" fills the list, any
                // other leaves it unchanged.
                if (userLoginResponse != null && userLoginResponse.getStatus().equals("success")) {
                    materialdata = userLoginResponse.getMaterial();
                    // Each successful reply builds a new adapter over the returned list, replacing
                    // any earlier one.
                    studyMaterialDetailsAdapter = new StudyMaterialDetailsAdapter(getActivity(), materialdata, null);
                    download_data_recycler_view.setAdapter(studyMaterialDetailsAdapter);
                    studyMaterialDetailsAdapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onFailure(Call<MaterialResponseData> call, Throwable t) {
                // On a network error or a failed conversion, only the dialog is closed. The list
                // keeps its previous content and no message is shown.
                Util.dismissProDialog();

            }
        });
    }
}
