/*
 * Builds the student's study-material home screen. Argument strings hold a batch and a profile as
 * JSON. They are parsed to show the student's name and photo and to list the batch's entries for
 * today. A bottom sheet of sections opens from the drawer button. A tap on a section sends a label
 * to the host through OnFragmentInteractionListener, which onAttach requires the host context to
 * implement. Timetable instead starts the dashboard activity and finishes the current one. The
 * sheet starts hidden, and each handled tap hides it again.
 */
package com.melderio.example.student.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.EnumLabel;
import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.dao.student_data_models.BatchesResponseStudent;
import com.melderio.example.student.dao.userProfile.profile.StudentProfileResponse;
import com.melderio.example.student.adapter.batch.StudentStudyMaterialAdapter;
import com.melderio.example.student.view.activity.StudentDashboardActivity;
import com.melderio.example.views.BaseView.BaseFragment;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class StudyMaterialStudent extends BaseFragment {
    private TextView user_name;
    private OnFragmentInteractionListener listener = null;
    public BatchesResponseStudent batch;
    private RecyclerView recyclerView_study_material_student;
    private StudentStudyMaterialAdapter studyMaterialAdapter;
    private DisplayImageOptions options;
    private String jwtPass;
    private APIInterface apiInterface;
    private CircleImageView student_image;
    private LinearLayout coursesLinearLayout, studymaterialLinearLayout, feemanagementLinearLayout, reportsLinearLayout, chatsLinearLayout, testsLinearLayout, timetableLinearLayout, announcementLinearLayout, attendanceLinearLayout;
    private BottomSheetBehavior bottomSheetBehavior;
    private BottomAppBar bottomAppBar;
    private ImageButton open_drawer;
    private StudentProfileResponse profiledata;

    public StudyMaterialStudent() {
        // Required empty public constructor

    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_study_material_student, container, false);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(rootView);
            }
        });
        return rootView;

    }

    private void init(View view) {
        try {
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
            apiInterface = APIClient.getClient().create(APIInterface.class);
            jwtPass = Config.getJwtToken();

            Gson gson = new Gson();
            // When an extra is missing, Gson returns null for a null string and the first
            // dereference below throws. The catch then skips the rest of init, so the click
            // listeners and the list stay unset.
            batch = gson.fromJson(getArguments().getString("student_data_bundle"), BatchesResponseStudent.class);
            profiledata = gson.fromJson(getArguments().getString("student_profile_data"), StudentProfileResponse.class);

            student_image = view.findViewById(R.id.student_image);
            user_name = view.findViewById(R.id.user_name);
            user_name.setText(profiledata.getUser().getName());
            // The profile image field is a path relative to the API, so it is prefixed with the
            // base URL before loading.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + profiledata.getUser().getProfileimage(), student_image, options);
            coursesLinearLayout = view.findViewById(R.id.courses_layout_student);
            open_drawer = view.findViewById(R.id.open_drawer);
            recyclerView_study_material_student = (RecyclerView) view.findViewById(R.id.recyclerView_study_material_student);
            studymaterialLinearLayout = view.findViewById(R.id.study_material_layout_student);
            feemanagementLinearLayout = view.findViewById(R.id.fee_management_layout_student);
            reportsLinearLayout = view.findViewById(R.id.reports_layout_student);
            chatsLinearLayout = view.findViewById(R.id.chats_layout_student);
            testsLinearLayout = view.findViewById(R.id.tests_layout_student);
            timetableLinearLayout = view.findViewById(R.id.timetable_layout_student);
            announcementLinearLayout = view.findViewById(R.id.announcement_layout_student);
            attendanceLinearLayout = view.findViewById(R.id.attendance_layout_student);
            bottomAppBar = (BottomAppBar) view.findViewById(R.id.bottom_app_bar_student);
            // Every section row sends its taps to onClick below. Courses, chats and tests have no
            // case there, so they reach the default branch and nothing happens.
            timetableLinearLayout.setOnClickListener(this);
            coursesLinearLayout.setOnClickListener(this);
            studymaterialLinearLayout.setOnClickListener(this);
            feemanagementLinearLayout.setOnClickListener(this);
            reportsLinearLayout.setOnClickListener(this);
            chatsLinearLayout.setOnClickListener(this);
            testsLinearLayout.setOnClickListener(this);
            announcementLinearLayout.setOnClickListener(this);
            attendanceLinearLayout.setOnClickListener(this);
            bottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.nestedScrollView_Student));
            open_drawer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });
            bottomSheetBehavior.setPeekHeight(400);
            // The sheet starts hidden and only becomes visible through the open_drawer button,
            // which expands it fully.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView_study_material_student.setLayoutManager(linearLayoutManager);
            recyclerView_study_material_student.setItemAnimator(new DefaultItemAnimator());
            recyclerView_study_material_student.setAdapter(studyMaterialAdapter);
            // The list shows batch.getToday(). This adapter replaces the one set on the line
            // above.
            recyclerView_study_material_student.setAdapter(new StudentStudyMaterialAdapter(getActivity(), batch.getToday()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Each handled case except timetable hides the sheet, and every case but study material
        // and timetable also forwards a section label to the host.
        switch (view.getId()) {
            case R.id.announcement_layout_student:
                openSection(EnumLabel.student_announcement);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            case R.id.attendance_layout_student:
                openSection(EnumLabel.student_attendance);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            case R.id.fee_management_layout_student:
                openSection(EnumLabel.student_fee_management);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            case R.id.reports_layout_student:
                openSection(EnumLabel.student_reports);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            // This screen already is study material, so the tap only closes the sheet.
            case R.id.study_material_layout_student:
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            case R.id.timetable_layout_student:
                // Timetable leaves this screen: it opens the dashboard and finishes the host
                // activity. The sheet is hidden afterwards on a closing screen.
                startActivity(new Intent(getContext(), StudentDashboardActivity.class));
                getActivity().finish();
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface makes attach fail at once, rather than
        // failing later when a section is tapped.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString() + "must implement OnFragmentCommunicationListener");
        }
        listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes openSection do nothing after detach, instead of calling into
        // an activity that is gone.
        listener = null;
    }

    public void openSection(EnumLabel label) {
        if (listener != null) {
            // Every label is sent with the fixed source tag "studyMaterial", so the host can tell
            // which screen made the request.
            listener.batch("studyMaterial",label);
        }
    }

    /**
     * Replaces the listener set in onAttach. A later onAttach sets the host back as the listener.
     */
    public void setbatchobjectlistner(OnFragmentInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Callback the host uses to open a section. It receives the source tag and the chosen section
     * label.
     */
    public interface OnFragmentInteractionListener {
        void batch(String text, EnumLabel label);
    }
}
