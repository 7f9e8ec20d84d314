/*
 * Shows a searchable, selectable list of students loaded through ChatViewModel, with each row's
 * selection taken from the public added set. Creating the view runs init, which prepares the
 * RecyclerView and starts the load. The LiveData callback fills filterArrayList and classList and
 * installs a new adapter, and doSearch and closeSearch later rebuild filterArrayList from
 * classList. Tapping a row's image toggles the student in added and removed and, under
 * CreateGroupChat, in the activity's addedStudent set. Scroll position is saved with the instance
 * state and reapplied in onResume.
 */
package com.melderio.example.teacher.views.fragment.chat;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.teacher.adapter.ChatStudentListAdapter;
import com.melderio.example.teacher.dao.StudentData;
import com.melderio.example.teacher.model.ChatViewModel;
import com.melderio.example.teacher.views.activity.chat.CreateGroupChat;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;

import java.util.ArrayList;
import java.util.HashSet;

public class StudentListChatFragment extends BaseFragment {

    private SkeletonScreen skeletonScreen;
    private RecyclerView reports_recycler_view_student;
    private TextView txtNoData;
    /**
     * Starts empty, since this class has no constructor that takes a set. Being public, it can be
     * filled from outside before the load arrives.
     */
    public HashSet<String> added = new HashSet<>();
    private SearchView searchView;
    private CoordinatorLayout coordinatorLayout;
    private ChatStudentListAdapter chatStudentListAdapter;
    /**
     * Rows now displayed; row click positions index into this list, including while a search is
     * active.
     */
    private ArrayList<StudentData.StudentsBean> filterArrayList = new ArrayList<>();
    /**
     * Unfiltered copy of the last successful load, holding the same bean objects as
     * filterArrayList, so select flags carry across searches.
     */
    private ArrayList<StudentData.StudentsBean> classList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    /**
     * Captured on save and restored by setLayout; it remains null until a save happens.
     */
    private Parcelable state = null;
    private View.OnClickListener onClickListener;
    /**
     * Ids deselected here. A tap moves an id between this set and added, so after a tap the id is
     * in only one of them.
     */
    private HashSet<String> removed = new HashSet<>();

    public StudentListChatFragment() {

    }
    @Override
    public View onCreateViewPost(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_student, container, false);
        // When called on the main thread, runOnUiThread runs init immediately, before the view is
        // returned.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });


        return view;
    }
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Requires init to have assigned layoutManager.
        state = layoutManager.onSaveInstanceState();


    }
    private void init(View view) {
        //initializing
        try {

            // The fragment handles taps itself in onClick; the adapter receives this listener when
            // it is created after a load.
            onClickListener = this;
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            reports_recycler_view_student = view.findViewById(R.id.reports_recycler_view_student);
            txtNoData = view.findViewById(R.id.txtNoData);
            layoutManager =    new LinearLayoutManager(Env.currentActivity);
            reports_recycler_view_student.setLayoutManager(layoutManager);

            if (Util.hasInternet(Env.currentActivity))
                syncWithServer();
                //sync with server
            else {
                Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        setLayout();
    }

    private void setLayout() {
        try {
            if (state != null) {
                layoutManager.onRestoreInstanceState(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.image) {
            // The int tag is a position in filterArrayList, the possibly filtered list, not in
            // classList.
            int pos = (int) view.getTag();
            StudentData.StudentsBean studentsBean = filterArrayList.get(pos);
            // Example: tapping unselected student s7 adds s7 to added and the activity's
            // addedStudent and drops it from removed. Tapping again reverses all three.
            if(studentsBean.isSelect()){
                removed.add(studentsBean.get_id());
                added.remove(studentsBean.get_id());
                if (Env.currentActivity instanceof CreateGroupChat) {
                    CreateGroupChat createGroupChat = (CreateGroupChat) Env.currentActivity;
                    createGroupChat.addedStudent.remove(studentsBean.get_id());
                }
            }
            else {
                added.add(studentsBean.get_id());
                removed.remove(studentsBean.get_id());
                if (Env.currentActivity instanceof CreateGroupChat) {
                    CreateGroupChat createGroupChat = (CreateGroupChat) Env.currentActivity;
                    createGroupChat.addedStudent.add(studentsBean.get_id());
                }
            }
            // Flipped after the branch above, which depends on the old flag value.
            studentsBean.setSelect(!studentsBean.isSelect());

            chatStudentListAdapter.notifyDataSetChanged();

        }

    }

    private void syncWithServer() {
        try {


            if (Util.hasInternet(Env.currentActivity)) {

                skeletonScreen = Skeleton.bind(reports_recycler_view_student)
                        .adapter(chatStudentListAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                // The ViewModel is scoped to this fragment, and its init runs before
                // getStudentFromServer is observed.
                ChatViewModel viewModel = ViewModelProviders.of(this).get(ChatViewModel.class);
                viewModel.init();
                viewModel.getStudentFromServer().observe(this, dataResponseData -> {
                    // The skeleton is hidden on every emission, whether it is a success or an
                    // error.
                    skeletonScreen.hide();
                    if (dataResponseData != null && dataResponseData.getCode() == 200) {
                        // Incoming rows are matched against added, so each row's select flag
                        // follows the current selection.
                        if (dataResponseData.getStudents().size() > 0) {
                            txtNoData.setVisibility(View.GONE);
                            reports_recycler_view_student.setVisibility(View.VISIBLE);
                            filterArrayList.clear();
                            classList.clear();
                            filterArrayList.addAll(dataResponseData.getStudents());
                            for (StudentData.StudentsBean studentsBean : filterArrayList) {
                                // Uses an exact, case-sensitive contains on added and sets the
                                // flag both ways. A row whose id is in added becomes selected, and
                                // every other row is cleared.
                                studentsBean.setSelect(added.contains(studentsBean.get_id()));
                            }
                            classList.addAll(filterArrayList);
                            // A new adapter is created for each successful load, which also sets
                            // the reference that onClick and the search methods use.
                            chatStudentListAdapter = new ChatStudentListAdapter(Env.currentActivity, filterArrayList, onClickListener);
                            reports_recycler_view_student.setAdapter(chatStudentListAdapter);
                        } else {
                            txtNoData.setVisibility(View.VISIBLE);
                            // With zero students, the no-data text replaces the list, and the
                            // earlier contents of both lists stay as they were.
                            reports_recycler_view_student.setVisibility(View.GONE);
                        }
                    } else {
                        // A null body or a code other than 200 shows an error snackbar, and the
                        // list is left as it was.
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                });

            } else {
                Util.showNoInternetToast();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeSearch() {
        try {
            filterArrayList.clear();
            // Puts every loaded row back after a search and replays the layout animation.
            filterArrayList.addAll(classList);
            chatStudentListAdapter.notifyDataSetChanged();
            reports_recycler_view_student.scheduleLayoutAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void doSearch(String query) {
        try {
            filterArrayList.clear();

            for (StudentData.StudentsBean studentsBean : classList) {
                // Each name and phone is lowercased and trimmed, while the query is only
                // lowercased, so "Ravi " matches the query "av". An empty query keeps every row.
                // An exception, for example from a null phone number, is printed, and
                // filterArrayList keeps the rows matched up to that point.
                if (studentsBean.getName().toLowerCase().trim().contains(query.toLowerCase()) || studentsBean.getPhone_number().toLowerCase().trim().contains(query.toLowerCase())) {
                    filterArrayList.add(studentsBean);
                }
            }
            chatStudentListAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
