/*
 * Builds a group chat from members picked in two tabs: a ViewPager shows a student list fragment
 * at position 0 and a teacher list fragment at position 1. The public addedStudent and addedTeach
 * sets hold the chosen ids and are filled outside this class. A search view forwards each query
 * change and its close to the fragment on the current tab. The floating button copies both sets
 * into lists, asks for a group name in a dialog and sends a create-group request through
 * ChatViewModel. On a 200 response the activity finishes with result 105.
 */
package com.melderio.example.teacher.views.activity.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.teacher.adapter.ChatViewPagerAdapter;
import com.melderio.example.teacher.dao.CreateGroupRequest;
import com.melderio.example.teacher.model.ChatViewModel;
import com.melderio.example.teacher.views.fragment.chat.StudentListChatFragment;
import com.melderio.example.teacher.views.fragment.chat.TeacherListChatFragment;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashSet;

public class CreateGroupChat extends BaseActivity {
    private TabLayout tabLiveClass;
    private ViewPager vpLiveClass;
    private ChatViewPagerAdapter chatViewPagerAdapter;
    private CoordinatorLayout coordinatorLayout;
    private ImageButton imbBack, imbSearch;
    private FloatingActionButton fbCreateNew;
    private SearchView searchView;
    /**
     * Being sets, they drop duplicate ids, so a member chosen twice is sent once.
     */
    public HashSet<String> addedStudent = new HashSet<>();
    public HashSet<String> addedTeach = new HashSet<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group_chat);
        // Called from the main thread, runOnUiThread runs init immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            tabLiveClass = findViewById(R.id.tabLiveClass);
            vpLiveClass = findViewById(R.id.vpLiveClass);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            imbBack = findViewById(R.id.imbBack);
            imbSearch = findViewById(R.id.imbSearch);
            fbCreateNew = findViewById(R.id.fbCreateNew);
            searchView = findViewById(R.id.searchView);
            imbBack.setOnClickListener(this::onClick);
            fbCreateNew.setOnClickListener(this);
            imbSearch.setOnClickListener(this::onClick);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    imbBack.setVisibility(View.VISIBLE);
                    imbSearch.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    // Only positions 0 and 1 are handled; the fragment at each is cast to its list
                    // type and told to end its search. Returning false lets SearchView do its
                    // default close handling.
                    int position = vpLiveClass.getCurrentItem();
                    ChatViewPagerAdapter adapter = (ChatViewPagerAdapter) vpLiveClass.getAdapter();
                    if (position == 0) {

                        StudentListChatFragment fragment = (StudentListChatFragment) adapter.getCurrentFrag(position);
                        fragment.closeSearch();
                    }
                    if (position == 1) {
                        TeacherListChatFragment fragment = (TeacherListChatFragment) adapter.getCurrentFrag(position);
                        fragment.closeSearch();
                    }
                    return false;
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submit only hides the keyboard, since filtering already happens on every
                    // text change.
                    Util.hideKeyboard(CreateGroupChat.this, searchView);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Each change is passed to the fragment on the current tab, a student list at
                    // 0 and a teacher list at 1.
                    int position = vpLiveClass.getCurrentItem();
                    ChatViewPagerAdapter adapter = (ChatViewPagerAdapter) vpLiveClass.getAdapter();
                    if (position == 0) {

                        StudentListChatFragment fragment = (StudentListChatFragment) adapter.getCurrentFrag(position);
                        fragment.doSearch(newText);
                    }
                    if (position == 1) {
                        TeacherListChatFragment fragment = (TeacherListChatFragment) adapter.getCurrentFrag(position);
                        fragment.doSearch(newText);
                    }
                    return false;
                }
            });
            setViewPager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setViewPager() {
        try {
            chatViewPagerAdapter = new ChatViewPagerAdapter(getSupportFragmentManager());
            vpLiveClass.setAdapter(chatViewPagerAdapter);
            // ViewPager treats a limit below 1 as 1, so with two tabs both fragments stay created.
            vpLiveClass.setOffscreenPageLimit(0);
            tabLiveClass.setupWithViewPager(vpLiveClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fbCreateNew:
                // The sets are copied when the button is clicked, so the open dialog sends the
                // selection as it was at that moment.
                ArrayList<String> listOfT = new ArrayList<>();
                ArrayList<String> listOfS = new ArrayList<>();
                listOfT.addAll(addedTeach);
                listOfS.addAll(addedStudent);
                groupNamePopup(listOfT,listOfS);
                break;
            case R.id.imbSearch:
                imbBack.setVisibility(View.GONE);
                imbSearch.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                // The search view takes the place of the back and search buttons;
                // setIconified(false) expands it for typing.
                searchView.focusSearch(View.FOCUS_RIGHT);
                searchView.isEnabled();
                searchView.setIconified(false);
                break;
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
        }
    }

    private void groupNamePopup(ArrayList<String> listOfT,ArrayList<String> listOfS) {
        try {
            /*Show dialog for group name */
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog is stretched to fill the screen by copying its window attributes and
            // setting width and height to MATCH_PARENT before show.
            builder.setTitle("");
            View dialogView = getLayoutInflater().inflate(R.layout.pop_up_group_name, null);
            builder.setView(dialogView);

            AlertDialog helpDialog = builder.create();

            // Set params
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(helpDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(lp);

            // Show dialog
            helpDialog.show();

            // Get all view of dialog
            MaterialButton btnCancel = dialogView.findViewById(R.id.btnCancel);
            MaterialButton btnOk = dialogView.findViewById(R.id.btnOk);
            EditText edtName = dialogView.findViewById(R.id.edtName);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name =  edtName.getText().toString().trim();
                    // The name must be non-blank, and both lists must be non-empty: two students
                    // with no teacher, for example, shows the selection toast and keeps the dialog
                    // open.
                    if(!TextUtils.isEmpty(name))
                    {
                        if(listOfT.size()==0||listOfS.size()==0)
                            Util.showToast("Please select student or teacher");
                        else
                        {
                            Util.hideKeyboard(CreateGroupChat.this,edtName);
                            helpDialog.dismiss();
                            apiCallForCreateGroup(listOfT,listOfS,name);
                        }
                    }
                    else
                        Util.showToast("Please enter group name");
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.hideKeyboard(CreateGroupChat.this,edtName);
                    helpDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void apiCallForCreateGroup(ArrayList<String> listOfT,ArrayList<String> listOfS,String name) {
        try {

            /*Check phone internet connection */
            if (Util.hasInternet(Env.currentActivity)) {

                /*Show progress while doing server call */
                Util.showProDialog(Env.currentActivity);

                /*Call api to create group chat */
                ChatViewModel mChatViewModel = ViewModelProviders.of(this).get(ChatViewModel.class);
                mChatViewModel.init();
                CreateGroupRequest request = new CreateGroupRequest();
                // The typed group name is sent in the request's batch_id field.
                request.setBatch_id(name);
                request.setStudent(listOfS);
                request.setTeacher(listOfT);
                // On a 200 response a success snackbar shows the server status, the result is set
                // to 105 and the activity finishes. Any other code, or a null response, shows the
                // server error snackbar and leaves the picker open.
                mChatViewModel.createGroupChat(request).observe(this, data -> {
                    /*Stop dialog between api call */
                    Util.dismissProDialog();

                    if (data != null) {
                        if (data.getCode() == 200) {
                            Util.showSuccessSnackBar(coordinatorLayout, data.getStatus(), Env.currentActivity);
                            setResult(105);
                            finish();
                            Util.endAct(Env.currentActivity);
                        } else
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    } else
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                });
            } else {
                /*Hide progress */
                Util.dismissProDialog();
                /* Display network error*/
                Util.showNoInternetToast();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
