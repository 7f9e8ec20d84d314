/*
 * Lets a teacher edit an existing group chat: it reads the conversation passed in the "data"
 * extra, seeds two id sets with its student and teacher members, and shows them in a two-page
 * ViewPager built from those sets. The search bar sends query text and close events to whichever
 * page is current, page 0 being the student list and page 1 the teacher list. The pencil icon
 * opens a dialog that only changes the name shown on screen. The floating button sends that name
 * and both sets to the server and, on a 200 response, finishes with result code 105. init must run
 * after setContentView because it looks up every view by id.
 */
package com.melderio.example.teacher.views.activity.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.teacher.adapter.ChatEditViewPagerAdapter;
import com.melderio.example.teacher.dao.ChatTeacherData;
import com.melderio.example.teacher.dao.EditGroupRequest;
import com.melderio.example.teacher.model.ChatViewModel;
import com.melderio.example.teacher.views.fragment.chat.StudentEditListChatFragment;
import com.melderio.example.teacher.views.fragment.chat.TeacherEditListChatFragment;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashSet;

public class EditGroupChat extends BaseActivity {
    private TabLayout tabLiveClass;
    private ViewPager vpLiveClass;
    /**
     * Student ids in the group, seeded from the conversation; being a HashSet, repeated ids
     * collapse to one, and the set is read when the save button is pressed.
     */
    public HashSet<String> addedStudent = new HashSet<>();
    /**
     * Teacher ids in the group, kept the same way as addedStudent.
     */
    public HashSet<String> addedTeach = new HashSet<>();
    private ChatEditViewPagerAdapter chatViewPagerAdapter;
    /**
     * Stays null when the intent has no "data" extra; init then throws at its first use, the catch
     * prints the trace and the rest of the setup is skipped.
     */
    private ChatTeacherData chatTeacherData = null;
    private CoordinatorLayout coordinatorLayout;
    private ImageButton imbBack;
    private ImageButton imbSearch;
    private ImageView imvEdit;
    private SearchView searchView;
    private FloatingActionButton fbCreateNew;
    private TextView txtName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatTeacherData = getIntent().hasExtra("data") ? (ChatTeacherData) getIntent().getSerializableExtra("data") : null;
        setContentView(R.layout.activity_edit_group_chat);
        // onCreate already runs on the UI thread, so runOnUiThread runs init at once, after
        // setContentView has inflated the views it looks up.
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
            imvEdit  = findViewById(R.id.imvEdit);
            fbCreateNew = findViewById(R.id.fbCreateNew);
            txtName = findViewById(R.id.txtName);
            imbSearch = findViewById(R.id.imbSearch);
            searchView = findViewById(R.id.searchView);
            // The activity itself is the listener; onClick below dispatches on the clicked view's
            // id.
            imbSearch.setOnClickListener(this);
            txtName.setText(chatTeacherData.getConversation().getGroup_name());
            imbBack.setOnClickListener(this);
            fbCreateNew.setOnClickListener(this);
            imvEdit.setOnClickListener(this);
            // A null id list is skipped and leaves its set empty rather than throwing in addAll.
            if(chatTeacherData.getConversation().getStudent_ids() != null){
                addedStudent.addAll(chatTeacherData.getConversation().getStudent_ids());
            }
            if(chatTeacherData.getConversation().getTeacher_ids() != null){
                addedTeach.addAll(chatTeacherData.getConversation().getTeacher_ids());
            }

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    imbBack.setVisibility(View.VISIBLE);
                    imbSearch.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    // Only positions 0 (students) and 1 (teachers) are handled; the adapter's
                    // current fragment is cast to the matching type so its search can be reset.
                    int pos = vpLiveClass.getCurrentItem();
                    ChatEditViewPagerAdapter adapter = (ChatEditViewPagerAdapter) vpLiveClass.getAdapter();
                    if (pos == 0) {
                        StudentEditListChatFragment fragment = ((StudentEditListChatFragment) adapter.getCurrentFrag(pos));
                        fragment.closeSearch();
                    }
                    if (pos == 1) {
                        TeacherEditListChatFragment fragment = ((TeacherEditListChatFragment) adapter.getCurrentFrag(pos));
                        fragment.closeSearch();
                    }
                    // Returning false lets SearchView carry out its default close handling after
                    // the page is reset.
                    return false;
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    Util.hideKeyboard(EditGroupChat.this, searchView);
                    // Submitting only hides the keyboard, because filtering already happens on
                    // every text change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Each keystroke filters only the page that is showing; the other page is not
                    // told about the query.
                    int pos = vpLiveClass.getCurrentItem();
                    ChatEditViewPagerAdapter adapter = (ChatEditViewPagerAdapter) vpLiveClass.getAdapter();
                    if (pos == 0) {
                        StudentEditListChatFragment fragment = ((StudentEditListChatFragment) adapter.getCurrentFrag(pos));
                        fragment.doSearch(newText);
                    }
                    if (pos == 1) {
                        TeacherEditListChatFragment fragment = ((TeacherEditListChatFragment) adapter.getCurrentFrag(pos));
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
            // The adapter is given the two sets filled in init, so this has to run after they are
            // seeded.
            chatViewPagerAdapter = new ChatEditViewPagerAdapter(getSupportFragmentManager(),addedStudent,addedTeach);
            vpLiveClass.setAdapter(chatViewPagerAdapter);
            vpLiveClass.setOffscreenPageLimit(0);
            // Builds the tabs from the adapter's pages and keeps tab selection and swipes in step.
            tabLiveClass.setupWithViewPager(vpLiveClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fbCreateNew :
                // The request takes ArrayLists, so the sets are copied into lists; their order
                // follows HashSet iteration and is not fixed.
                ArrayList<String> studentIds = new ArrayList<>();
                ArrayList<String> teacherIds = new ArrayList<>();
                teacherIds.addAll(addedTeach);
                studentIds.addAll(addedStudent);
                // The name comes from the on-screen title, which is where an accepted rename from
                // the popup ends up.
                apiCallForCreateGroup(teacherIds, studentIds, txtName.getText().toString().trim());
                break;
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.imbSearch:
                imbBack.setVisibility(View.GONE);
                imbSearch.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                searchView.focusSearch(View.FOCUS_RIGHT);
                searchView.isEnabled();
                // Expanding the SearchView opens the text field in place of the back and search
                // buttons hidden just above.
                searchView.setIconified(false);
                break;
            case R.id.imvEdit :
                groupNamePopup(txtName.getText().toString().trim());
                break;
        }
    }

    /**
     * The parameter shadows the txtName field, which is why the OK handler reaches the title view
     * through EditGroupChat.this.txtName.
     */
    private void groupNamePopup(String txtName) {
        try{
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(EditGroupChat.this);
            localBuilder.setTitle("");
            View view = this.getLayoutInflater().inflate(R.layout.pop_up_group_name, null);
            localBuilder.setView(view);
            final AlertDialog helpDialog = localBuilder.create();
            // Copies the dialog window's current attributes and widens them to fill the screen,
            // applied before show so the first layout already uses them.
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(helpDialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(params);
            helpDialog.show();
            // The buttons and field live in the inflated popup view, so they are found on it
            // rather than on the activity.
            MaterialButton btnCancel = (MaterialButton) view.findViewById(R.id.btnCancel);
            MaterialButton btnOk = (MaterialButton) view.findViewById(R.id.btnOk);
            EditText edtName = (EditText) view.findViewById(R.id.edtName);
            edtName.setText(txtName);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String groupName = edtName.getText().toString().trim();
                    // A blank or whitespace-only name keeps the dialog open and shows a toast; for
                    // example "  " trims to an empty string and is refused.
                    if(!TextUtils.isEmpty(groupName))
                    {
                        Util.hideKeyboard(EditGroupChat.this,edtName);
                        helpDialog.dismiss();
                        // Only the displayed title changes here; the server sees the new name when
                        // the save button sends it.
                        EditGroupChat.this.txtName.setText(groupName);
                    }else
                        Util.showToast("Please enter group name");
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.hideKeyboard(EditGroupChat.this,edtName);
                    helpDialog.dismiss();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the edit for the current conversation: membership lists plus name, keyed by the
     * conversation id.
     */
    private void apiCallForCreateGroup(ArrayList<String> teacher_ids,ArrayList<String> student_ids,String group_name) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                // ViewModelProviders.of(this) hands back the same ChatViewModel for this activity
                // on every call; init is run again before each request.
                ChatViewModel mModel = ViewModelProviders.of(this).get(ChatViewModel.class);
                mModel.init();
                EditGroupRequest editGroupRequest = new EditGroupRequest();
                // The group name is sent in the request's batch_id field.
                editGroupRequest.setBatch_id(group_name);
                editGroupRequest.setConversation_id(chatTeacherData.getConversation().get_id());
                editGroupRequest.setStudent(student_ids);
                editGroupRequest.setTeacher(teacher_ids);
                // The callback is tied to this activity's lifecycle and closes the progress dialog
                // first, whatever the outcome.
                mModel.editGroupChat(editGroupRequest).observe(this, data -> {
                    Util.dismissProDialog();
                    if (data != null && data.getCode() == 200) {
                        Util.showSuccessSnackBar(coordinatorLayout, data.getStatus(), Env.currentActivity);
                        // Result code 105 tells the calling screen the edit succeeded before this
                        // activity closes.
                        setResult(105);
                        finish();
                        Util.endAct(Env.currentActivity);
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                });
            } else {
                // No request was sent in this branch, so only the toast matters; the dismiss
                // covers a dialog already showing.
                Util.dismissProDialog();
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
