/*
 * Shows a searchable, selectable list of students loaded through ChatViewModel, marking rows whose
 * ids are already in the added set as selected. Creating the view runs init, which sets up the
 * RecyclerView and starts the load. The LiveData callback fills filterArrayList and classList and
 * installs a new adapter, and doSearch and closeSearch later rebuild filterArrayList from
 * classList. Tapping a row's image toggles that student between added and removed and, when the
 * current activity is CreateGroupChat, in its addedStudent set. The layout manager's scroll state
 * is saved with the instance state and reapplied on resume.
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

public class StudentEditListChatFragment extends BaseFragment {

    private SkeletonScreen skeletonScreen;
    private RecyclerView reports_recycler_view_student;
    private View.OnClickListener onClickListener;
    private TextView txtNoData;
    /**
     * Ids of selected students. The one-argument constructor replaces this set with the caller's
     * set, so later taps change that same set object.
     */
    public HashSet<String> added = new HashSet<>();
    private SearchView searchView;
    private CoordinatorLayout coordinatorLayout;
    private ChatStudentListAdapter chatStudentListAdapter;
    /**
     * Rows currently shown. It is rebuilt on each search, and the int tag on a clicked view is
     * used as an index into it.
     */
    private ArrayList<StudentData.StudentsBean> filterArrayList = new ArrayList<>();
    /**
     * Full result of the last successful load. It holds the same bean objects as filterArrayList,
     * so a select flag set while a search is active is still set after closeSearch.
     */
    private ArrayList<StudentData.StudentsBean> classList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    /**
     * Scroll state taken in onSaveInstanceState and reapplied by setLayout; it stays null until
     * the first save.
     */
    private Parcelable state = null;
    /**
     * Ids deselected on this screen. Each tap moves an id between this set and added, so after a
     * tap the id is in only one of them.
     */
    private HashSet<String> removed = new HashSet<>();

    public StudentEditListChatFragment() {
    }

    public StudentEditListChatFragment(HashSet<String> added) {
        this.added = added;

    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_student, container, false);
        // Activity.runOnUiThread runs the task at once when called on the main thread, so in that
        // case init finishes before the view is returned.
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
        // layoutManager is assigned only in init, so this line depends on init having run first.
        state = layoutManager.onSaveInstanceState();


    }
    private void init(View view) {
        //initializing
        try {
            // The fragment's own onClick handles row taps; this listener is passed to each adapter
            // built after a load.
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
            // Before the first save there is nothing to restore, so the restore is skipped while
            // state is null.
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
            // The tag is cast to an int position in filterArrayList, so during a search it points
            // to the filtered row, not to a row in the full list.
            int pos = (int) view.getTag();
            StudentData.StudentsBean studentsBean = filterArrayList.get(pos);
            // Example: an unselected student s1 goes into added and out of removed. A second tap
            // puts s1 into removed and takes it out of added and out of the activity's
            // addedStudent.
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
            // The flag is flipped only after the sets are updated, because the branch above reads
            // its old value.
            studentsBean.setSelect(!studentsBean.isSelect());
            chatStudentListAdapter.notifyDataSetChanged();

        }

    }

    private void syncWithServer() {
        try {


            if (Util.hasInternet(Env.currentActivity)) {
                // chatStudentListAdapter is still null on the first load, so the skeleton is bound
                // with no real adapter until the response replaces it.
                skeletonScreen = Skeleton.bind(reports_recycler_view_student)
                        .adapter(chatStudentListAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                // The ViewModel is scoped to this fragment, and init is called on it before its
                // LiveData is read.
                ChatViewModel viewModel = ViewModelProviders.of(this).get(ChatViewModel.class);
                viewModel.init();
                viewModel.getStudentFromServer().observe(this, dataResponseData -> {
                    // Every emission hides the skeleton first, whatever the response holds.
                    skeletonScreen.hide();
                    if (dataResponseData != null && dataResponseData.getCode() == 200) {
                        // An empty student list shows the no-data text and hides the list, leaving
                        // the previous rows in both lists untouched.
                        if (dataResponseData.getStudents().size() > 0) {
                            txtNoData.setVisibility(View.GONE);
                            reports_recycler_view_student.setVisibility(View.VISIBLE);
                            filterArrayList.clear();
                            classList.clear();
                            filterArrayList.addAll(dataResponseData.getStudents());
                            // mark students that are already added as selected
                            for (int i = 0; i < filterArrayList.size(); i++) {
                                String ids = filterArrayList.get(i).get_id();
                                for (String s : added) {
                                    // Ids are compared ignoring case, so an added entry ABC
                                    // selects a row whose id is abc. Rows with no match keep the
                                    // select flag they arrived with.
                                    if (ids.equalsIgnoreCase(s)) {
                                        filterArrayList.get(i).setSelect(true);
                                        break;

                                    }
                                }
                            }
                            classList.addAll(filterArrayList);
                            // A new adapter is built on each successful load. This also sets the
                            // field that onClick, doSearch and closeSearch use.
                            chatStudentListAdapter = new ChatStudentListAdapter(Env.currentActivity, filterArrayList, onClickListener);
                            reports_recycler_view_student.setAdapter(chatStudentListAdapter);
                        } else {
                            txtNoData.setVisibility(View.VISIBLE);
                            reports_recycler_view_student.setVisibility(View.GONE);
                        }
                    } else {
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
            // Restores every loaded row after a search, then replays the layout animation on the
            // refreshed list.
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
                // Only the stored name and phone are trimmed; the query is lowercased but not
                // trimmed. So the query "an" matches the name "Anna ", and an empty query matches
                // every row, since every string contains "". Any exception, such as one from a
                // null name, is printed, and filterArrayList keeps only the rows added before it.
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
