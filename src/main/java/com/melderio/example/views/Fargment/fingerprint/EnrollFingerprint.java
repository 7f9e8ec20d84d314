/*
 * Hosts a two-tab pager of students and teachers, loads both lists from the server with the stored
 * JWT, and sends each tab's search text to the pager adapter. onViewCreated fixes the order:
 * search bars first, then tabs and pager, then the adapter, and only then the two requests. The
 * search listeners and the response callbacks read the adapter field when they run, not when they
 * are registered, so they use the adapter that setAdaptor created. The selected tab decides which
 * search bar is visible, and a registered listener can receive a teacher through dispatchTeacher.
 */
package com.melderio.example.views.Fargment.fingerprint;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.adapters.fingerprint.StudentTeacherViewPager;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.FingerPrint.Teacher;
import com.melderio.example.dao.UserTeachersResponseData;
import com.melderio.example.dao.enroll.EnrollStudentResponseData;
import com.melderio.example.dao.enroll.Student;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.tabs.TabLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnrollFingerprint extends BaseFragment {

    private APIInterface apiInterface;
    private SearchView searchViewStudend, searchViewTeacher;
    private CoordinatorLayout coordinatorLayout;
    private StudentTeacherViewPager adapter;
    /**
     * The JWT, read from Config once in onViewCreated and sent with both list requests.
     */
    private String jwtPass;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Stays null until setbatchobjectlistner is called; until then dispatchTeacher does nothing.
     */
    private OnFragmentInteractionListener listener = null;


    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enroll_fingerprint, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View views, Bundle savedInstanceState) {
        super.onViewCreated(views, savedInstanceState);
        jwtPass = Config.getJwtToken();
        apiInterface = APIClient.getClient().create(APIInterface.class);
        coordinatorLayout = views.findViewById(R.id.coordinatorLayout);
        setSearchViewLayout(views);
        init(views);
        setAdaptor();
        // One progress dialog covers both requests. Each request's reply or failure calls
        // dismissProDialog, so whichever arrives first closes it. Without internet only a toast
        // appears, no request runs and nothing is sent to the pager.
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            getStudentList();
            getTeacherList();
        } else {
            Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void init(View views) {
        try {
            tabLayout = views.findViewById(R.id.tab_layout);
            viewPager = views.findViewById(R.id.pager);
            tabLayout.addTab(tabLayout.newTab().setText(R.string.students));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.teachers));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            // These two listeners keep tabs and pages in step in both directions: swiping moves
            // the tab indicator, and tapping a tab moves the pager.
            viewPager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
            // Show only the search bar belonging to the selected tab
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Position 0 is the students tab, the first one added above, and any other
                    // position is teachers. Visibility is swapped only when the wanted bar is
                    // hidden, so the bars change only when the other tab's bar is showing.
                    if (tabLayout.getSelectedTabPosition() == 0) {
                        if (searchViewStudend.getVisibility() == View.GONE) {
                            searchViewStudend.setVisibility(View.VISIBLE);
                            searchViewTeacher.setVisibility(View.GONE);
                        }
                    } else {
                        if (searchViewTeacher.getVisibility() == View.GONE) {
                            searchViewStudend.setVisibility(View.GONE);
                            searchViewTeacher.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSearchViewLayout(View views) {
        try {
            searchViewStudend = views.findViewById(R.id.searchBar_Styudentenroll);
            searchViewTeacher = views.findViewById(R.id.searchBar_Teacherenroll);
            searchViewStudend.setOnClickListener(this);
            // setIconified(false) opens each search bar as an expanded text field instead of an
            // icon.
            searchViewStudend.setIconified(false);
            searchViewTeacher.setOnClickListener(this);
            searchViewTeacher.setIconified(false);
            searchViewStudend.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String newText) {
                    // Submitting filters the list and also hides the keyboard. Returning false
                    // leaves the SearchView's default handling in place.
                    adapter.moveStudentList(newText);
                    Util.hideKeyboard(getActivity(), coordinatorLayout);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filters on every keystroke, so clearing the text passes an empty query.
                    adapter.moveStudentList(newText);
                    return false;
                }
            });

            searchViewTeacher.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String newText) {
                    // Same as the student bar, but the query goes to the teachers page.
                    adapter.moveTecherList(newText);
                    Util.hideKeyboard(getActivity(), coordinatorLayout);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    adapter.moveTecherList(newText);
                    return false;
                }
            });
        } catch (Exception e) {
                 e.printStackTrace();
        }
    }


    private void getTeacherList() {
        apiInterface = APIClient.getClient().create(APIInterface.class);
        // enqueue sends the request without waiting; the callbacks below run once it finishes.
        Call<UserTeachersResponseData> call = apiInterface.userTeachersResponse(jwtPass);
        call.enqueue(new Callback<UserTeachersResponseData>() {
            @Override
            public void onResponse(Call<UserTeachersResponseData> call, Response<UserTeachersResponseData> response) {
                Util.dismissProDialog();
                UserTeachersResponseData teachersResponseData = response.body();
                // Teachers are forwarded even when the list is empty, as long as it is not null. A
                // null body or list, or an adapter not yet set, leaves the pager untouched.
                if(teachersResponseData!=null&&teachersResponseData.getTeachers()!=null){
                    if (adapter != null) {
                        adapter.sendTeachArray(teachersResponseData.getTeachers());
                    }
                }

                    }

            @Override
            public void onFailure(Call<UserTeachersResponseData> call, Throwable t) {
                // A failed request only closes the dialog, so no teacher data reaches the pager.
                Util.dismissProDialog();
               }
        });
    }

    private void getStudentList() {
        apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<EnrollStudentResponseData> call = apiInterface.userStudentsResponse(jwtPass);
        call.enqueue(new Callback<EnrollStudentResponseData>() {
            @Override
            public void onResponse(Call<EnrollStudentResponseData> call, Response<EnrollStudentResponseData> response) {

                Util.dismissProDialog();
                EnrollStudentResponseData data = response.body();
                Log.i("officialDoc", "start work:");


                // Unlike teachers, an empty student list is not forwarded, so the pager receives
                // students only when at least one student exists.
                if (data != null && data.getStudents() != null && data.getStudents().size() > 0) {
                    Log.i("officialDoc", "start code :");
                    if (adapter != null) {
                        adapter.sendStudentArray(data.getStudents());
                    }
                    Log.i("officialDoc", "the data is====by newBatchClass====eddddddd===1111111=");
                } else {
                    Log.i("officialDoc", "the data is====by newBatchClass====eddddddd==2222222222==");
                }
            }

            @Override
            public void onFailure(Call<EnrollStudentResponseData> call, Throwable t) {
                // A failure closes the dialog and logs the error, and no student data reaches the
                // pager.
                Util.dismissProDialog();
                t.printStackTrace();
                Log.i("officialDoc", "the data is====by newBatchClass====eddddddd==333333333==" + t.getMessage());
                Log.i("akkkkkkkkkkkk", "error stu " + t.getMessage());

            }
        });
        // This runs straight after enqueue returns, before either callback above.
        Log.i("officialDoc", "the data is====by newBatchClass====eddddddd==4444444==");


    }

    private void setAdaptor() {
        try {
            // The page count comes from the tab count, so init must have added the tabs before
            // this runs; the pages belong to this fragment's child fragment manager.
            adapter = new StudentTeacherViewPager(getChildFragmentManager(), tabLayout.getTabCount());
            viewPager.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the teacher to the registered listener; with no listener registered the call is
     * ignored.
     */
    public void dispatchTeacher(Teacher teacher) {

        if (listener != null) {
            listener.setTeacher(teacher);
        }

    }

    public void setbatchobjectlistner(OnFragmentInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Tapping a search bar expands it again, the same state setSearchViewLayout gave it.
        switch (v.getId()) {
            case R.id.searchBar_Styudentenroll:
                searchViewStudend.setIconified(false);
                break;

            case R.id.searchBar_Teacherenroll:
                searchViewTeacher.setIconified(false);
                break;

            default:
                break;

        }
    }

    /**
     * Callback contract for the host of this fragment. Within this class only setTeacher is
     * called, and only through dispatchTeacher.
     */
    public interface OnFragmentInteractionListener {
        void setStudent(Student quoteModel);

        void setTeacher(Teacher quoteModel);
    }
}
