/*
 * Loads the user's teachers from the server into a list where tapping a row selects or deselects
 * that teacher, and narrows the list by a search query. Two lists share the same Teacher objects:
 * classList keeps every loaded teacher, and filterArrayList is the list handed to the adapter,
 * which doSearch and closeSearch rebuild in place. Each tap flips the teacher's select flag and
 * moves its id between added and removed. When CreateGroupChat is the current activity, the tap is
 * also copied into its addedTeach. Loading starts from init once the view is inflated, while
 * onResume only reapplies the saved scroll state.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.FingerPrint.Teacher;
import com.melderio.example.dao.UserTeachersResponseData;
import com.melderio.example.teacher.adapter.ChatTeacherListAdapter;
import com.melderio.example.teacher.views.activity.chat.CreateGroupChat;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;

import java.util.ArrayList;
import java.util.HashSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeacherListChatFragment extends BaseFragment {

    /**
     * Ids of teachers currently selected here. After each load this set decides every row's select
     * flag, so choices survive a refresh.
     */
    public HashSet<String> added = new HashSet<>();
    private CoordinatorLayout coordinatorLayout;
    private View.OnClickListener onClickListener;
    private RecyclerView reports_recycler_view_student;
    private LinearLayoutManager layoutManager;
    private TextView txtNoData;
    private ChatTeacherListAdapter chatTeacherListAdapter;
    private SearchView searchView;
    /**
     * Rows the adapter shows. The list is cleared and refilled rather than replaced, so the
     * adapter keeps pointing at the same list object.
     */
    private ArrayList<Teacher> filterArrayList = new ArrayList<>();
    /**
     * Every teacher from the last non-empty load, used as the source when searching or when
     * clearing the search.
     */
    private ArrayList<Teacher> classList = new ArrayList<>();
    private SkeletonScreen skeletonScreen;
    /**
     * Layout manager state captured in onSaveInstanceState and reapplied by setLayout. It stays
     * null until the first save.
     */
    private Parcelable state = null;
    /**
     * Ids deselected here, kept as the mirror image of added: each tap moves an id from one set to
     * the other.
     */
    private HashSet<String> removed = new HashSet<>();

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_chat_student, container, false);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The scroll position goes into a field, not into outState, so it only lasts while this
        // fragment instance lives.
        state = layoutManager.onSaveInstanceState();
    }

    private void init(View view) {
        try {
            // The fragment itself is the click listener passed to the adapter, so row taps arrive
            // in onClick below.
            onClickListener = this;
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            reports_recycler_view_student = view.findViewById(R.id.reports_recycler_view_student);
            txtNoData = view.findViewById(R.id.txtNoData);
            txtNoData.setText("No Teacher Please add");
            layoutManager = new LinearLayoutManager(Env.currentActivity);
            reports_recycler_view_student.setLayoutManager(layoutManager);
            if (Util.hasInternet(Env.currentActivity)) {
                syncWithServer();
            } else {
                Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setLayout();
    }

    private void setLayout() {
        try {
            // Restores only when a state was saved. On first show state is null and the list keeps
            // its default position.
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
            // The tag holds the row's position in filterArrayList, so it indexes the filtered list
            // and not classList.
            int pos = (int) view.getTag();
            Teacher teacherDetails = filterArrayList.get(pos);
            // Both branches update the sets before the flag is flipped. For example, a selected
            // teacher with id "t1" goes into removed and leaves added, then its flag becomes
            // false.
            if (teacherDetails.getSelect()) {
                removed.add(teacherDetails.getId());
                added.remove(teacherDetails.getId());
                if (Env.currentActivity instanceof CreateGroupChat) {
                    ((CreateGroupChat) Env.currentActivity).addedTeach.remove(teacherDetails.getId());
                }
            } else {
                added.add(teacherDetails.getId());
                removed.remove(teacherDetails.getId());
                if (Env.currentActivity instanceof CreateGroupChat) {
                    ((CreateGroupChat) Env.currentActivity).addedTeach.add(teacherDetails.getId());
                }
            }
            teacherDetails.setSelect(!teacherDetails.getSelect());

            // A full refresh redraws the tapped row. Because classList holds the same object, the
            // new flag also shows after closeSearch.
            chatTeacherListAdapter.notifyDataSetChanged();
        }
    }

    private void syncWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                // On the first load chatTeacherListAdapter is still null when the skeleton binds to
                // it.
                skeletonScreen = Skeleton.bind(reports_recycler_view_student)
                        .adapter(chatTeacherListAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                APIClient.getClient().create(APIInterface.class).userTeachersResponse(Config.getJwtToken()).enqueue(new Callback<UserTeachersResponseData>() {
                    @Override
                    public void onResponse(Call<UserTeachersResponseData> call, Response<UserTeachersResponseData> response) {
                        skeletonScreen.hide();

                        try {
                            UserTeachersResponseData dataToSend = response.body();
                            // A null body or any code other than 200 leaves the lists and adapter
                            // as they were, with only the skeleton hidden.
                            if (dataToSend != null && dataToSend.getCode() == 200) {
                                if (dataToSend.getTeachers().size() > 0) {
                                    txtNoData.setVisibility(View.GONE);
                                    reports_recycler_view_student.setVisibility(View.VISIBLE);
                                    // Both lists are emptied and refilled from the response, so
                                    // the search source and the shown rows start identical.
                                    filterArrayList.clear();
                                    classList.clear();
                                    filterArrayList.addAll(dataToSend.getTeachers());
                                    // Each row's select flag follows the current added set.
                                    for (Teacher teacher : filterArrayList) {
                                        teacher.setSelect(added.contains(teacher.getId()));
                                    }
                                    classList.addAll(filterArrayList);
                                    // A new adapter is built on each load and replaces the one the
                                    // skeleton was bound to.
                                    chatTeacherListAdapter = new ChatTeacherListAdapter(Env.currentActivity, filterArrayList, onClickListener);
                                    reports_recycler_view_student.setAdapter(chatTeacherListAdapter);
                                    // Reapplies any saved scroll position now that rows exist to
                                    // scroll through.
                                    setLayout();
                                } else {
                                    // An empty teacher list swaps the list for the no-data text,
                                    // but the previous rows stay in both lists.
                                    reports_recycler_view_student.setVisibility(View.GONE);
                                    txtNoData.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // On a network failure the skeleton is hidden and a message shown, so the view
                    // keeps whatever it showed before.
                    @Override
                    public void onFailure(Call<UserTeachersResponseData> call, Throwable t) {
                        skeletonScreen.hide();
                        Util.showNoInternetToast();
                    }
                });

            } else {
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes a search by copying every teacher back into the shown list. It expects a completed
     * load, since the adapter is created only then.
     */
    public void closeSearch() {
        try {
            filterArrayList.clear();
            filterArrayList.addAll(classList);
            chatTeacherListAdapter.notifyDataSetChanged();
            reports_recycler_view_student.scheduleLayoutAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doSearch(String q) {
        try {
            // Filtering always starts from classList, so each query runs against the full list and
            // not against the previous result.
            filterArrayList.clear();
            for (Teacher teacherDetails : classList) {
                // A teacher matches when the lowercased query appears in its trimmed, lowercased
                // name or phone number. For example, the query "98" keeps a teacher whose phone is
                // "9812345678", whatever the name.
                if (teacherDetails.getName().toLowerCase().trim().contains(q.toLowerCase()) || teacherDetails.getPhone_number().toLowerCase().trim().contains(q.toLowerCase())) {// name or phone number matches query
                    filterArrayList.add(teacherDetails);
                }
            }
            chatTeacherListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
