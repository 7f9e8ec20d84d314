/*
 * Shows a searchable, selectable list of teachers fetched with a Retrofit call, marking rows whose
 * ids are in the added set as selected. Creating the view runs init, which prepares the
 * RecyclerView, sets the no-data text and starts the request. The response callback fills
 * filterArrayList and classList and installs a new adapter, and doSearch and closeSearch later
 * rebuild filterArrayList from classList. Tapping a row's image toggles the teacher in added and
 * removed and, under CreateGroupChat, in that activity's addedTeach set. Scroll position is saved
 * with the instance state and reapplied on resume and after each load.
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

public class TeacherEditListChatFragment extends BaseFragment {

    private SkeletonScreen skeletonScreen;
    private RecyclerView reports_recycler_view_student;
    private View.OnClickListener onClickListener;
    private TextView txtNoData;
    /**
     * Ids of selected teachers. The one-argument constructor stores the caller's set here, so taps
     * change that same set object.
     */
    public HashSet<String> added = new HashSet<>();
    private SearchView searchView;
    private CoordinatorLayout coordinatorLayout;
    private ChatTeacherListAdapter chatTeacherListAdapter;
    /**
     * Teachers now shown. The int tag on a clicked view indexes this list, which search rebuilds.
     */
    private ArrayList<Teacher> filterArrayList = new ArrayList<>();
    /**
     * Full result of the last successful load, sharing bean objects with filterArrayList, so
     * selection flags survive a search.
     */
    private ArrayList<Teacher> classList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    /**
     * Scroll state from the last save; setLayout skips the restore while this is null.
     */
    private Parcelable state = null;
    /**
     * Ids deselected on this screen. A tap moves an id between this set and added, never leaving
     * it in both.
     */
    private HashSet<String> removed = new HashSet<>();

    public TeacherEditListChatFragment(HashSet<String> added) {
        this.added = added;

    }

    public TeacherEditListChatFragment() {
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_student, container, false);
        // runOnUiThread runs init at once when already on the main thread, so in that case the
        // view is set up before it is returned.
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
        // Depends on init having assigned layoutManager.
        state = layoutManager.onSaveInstanceState();


    }
    private void init(View view) {
        //initializing
        try {
            // Taps reach this fragment's onClick through the listener passed to each adapter built
            // after a load.
            onClickListener = this;
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            reports_recycler_view_student = view.findViewById(R.id.reports_recycler_view_student);
            txtNoData = view.findViewById(R.id.txtNoData);
            // This fixed text is shown only when the server returns an empty teacher list.
            txtNoData.setText("No Teacher Please add");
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
            // The tag is read as a position in filterArrayList, so while a search is active it
            // refers to a filtered row.
            int pos = (int) view.getTag();
            Teacher teacherBean = filterArrayList.get(pos);
            // Example: tapping unselected teacher t2 puts t2 into added and the activity's
            // addedTeach and drops it from removed. A second tap reverses all three.
            if(teacherBean.getSelect()){
                removed.add(teacherBean.getId());
                added.remove(teacherBean.getId());
                if (Env.currentActivity instanceof CreateGroupChat) {
                    CreateGroupChat createGroupChat = (CreateGroupChat) Env.currentActivity;
                    createGroupChat.addedTeach.remove(teacherBean.getId());
                }
            }
            else {
                added.add(teacherBean.getId());
                removed.remove(teacherBean.getId());
                if (Env.currentActivity instanceof CreateGroupChat) {
                    CreateGroupChat createGroupChat = (CreateGroupChat) Env.currentActivity;
                    createGroupChat.addedTeach.add(teacherBean.getId());
                }
            }
            // Flipped only after the set updates, which branch on the old value.
            teacherBean.setSelect(!teacherBean.getSelect());

            chatTeacherListAdapter.notifyDataSetChanged();

        }

    }

    private void syncWithServer() {
        try {


            if (Util.hasInternet(Env.currentActivity)) {
                skeletonScreen = Skeleton.bind(reports_recycler_view_student)
                        .adapter(chatTeacherListAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                // The request carries the JWT from Config. With Retrofit on Android, enqueue
                // delivers onResponse and onFailure on the main thread, so the callbacks can
                // update views directly.
                Call<UserTeachersResponseData> teacherStudentsDataCall = APIClient.getClient().create(APIInterface.class).userTeachersResponse(Config.getJwtToken());

                teacherStudentsDataCall.enqueue(new Callback<UserTeachersResponseData>() {
                    @Override
                    public void onResponse(Call<UserTeachersResponseData> call, Response<UserTeachersResponseData> response) {
                        // Hidden before the body is read, so the skeleton also disappears for a
                        // null body or a non-200 code; in those cases nothing else is shown.
                        skeletonScreen.hide();

                        try {
                            UserTeachersResponseData dataResponseData = response.body();
                            if (dataResponseData != null && dataResponseData.getCode() == 200) {
                                if (dataResponseData.getTeachers().size() > 0) {
                                    txtNoData.setVisibility(View.GONE);
                                    reports_recycler_view_student.setVisibility(View.VISIBLE);
                                    filterArrayList.clear();
                                    classList.clear();
                                    filterArrayList.addAll(dataResponseData.getTeachers());
                                    // mark teachers that are already added as selected
                                    for (int i = 0; i < filterArrayList.size(); i++) {
                                        String ids = filterArrayList.get(i).getId();
                                        for (String s : added) {
                                            // Ids are compared ignoring case, so an added entry T2
                                            // selects the row with id t2. Unmatched rows keep the
                                            // select flag they arrived with.
                                            if (ids.equalsIgnoreCase(s)) {
                                                filterArrayList.get(i).setSelect(true);
                                                break;

                                            }
                                        }
                                    }
                                    classList.addAll(filterArrayList);
                                    // A new adapter is built on each successful load, which also
                                    // sets the field that onClick and the search methods use.
                                    chatTeacherListAdapter = new ChatTeacherListAdapter(Env.currentActivity, filterArrayList, onClickListener);
                                    reports_recycler_view_student.setAdapter(chatTeacherListAdapter);
                                    // Reapplies any saved scroll state now that the list has rows,
                                    // since the restore in onResume can run before the response
                                    // arrives.
                                    setLayout();

                                }
                                else {
                                    // With zero teachers, the no-data text replaces the list, and
                                    // both lists keep their earlier contents.
                                    reports_recycler_view_student.setVisibility(View.GONE);
                                    txtNoData.setVisibility(View.VISIBLE);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onFailure(Call<UserTeachersResponseData> call, Throwable t) {
                        // A failed call hides the skeleton and shows the same toast used when
                        // there is no connection.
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

    public void closeSearch() {
        try {
            filterArrayList.clear();
            // Restores every loaded teacher after a search, then replays the layout animation.
            filterArrayList.addAll(classList);
            chatTeacherListAdapter.notifyDataSetChanged();
            reports_recycler_view_student.scheduleLayoutAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void doSearch(String query) {
        try {
            filterArrayList.clear();

            for (Teacher teacherBean : classList) {
                // Only the stored name and phone are trimmed; the query is only lowercased. So
                // "sha" matches "Asha " and an empty query keeps every teacher. An exception, such
                // as one from a null name, is printed, and filterArrayList keeps only the matches
                // found before it.
                if (teacherBean.getName().toLowerCase().trim().contains(query.toLowerCase()) || teacherBean.getPhone_number().toLowerCase().trim().contains(query.toLowerCase())) {
                    filterArrayList.add(teacherBean);
                }
            }
            chatTeacherListAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
