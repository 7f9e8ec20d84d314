/*
 * Reads the doubt from the intent and fills the screen from its updates list, where update 0 is
 * the question and any later entries are replies. Reply, Solved and Delete each start a call on
 * `DoubtViewModel` and hand the returned LiveData to `observe`, which drives every outcome. On
 * success the result is shown, and after a second the screen closes with result 105. On failure an
 * error snackbar appears and the screen stays open. The back button and the adapters share this
 * activity's `onClick` as their listener.
 */
package com.melderio.example.teacher.views.activity.doubt;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.melderio.example.R;
import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.adapter.doubt.DoubtsReplyAdapter;
import com.melderio.example.teacher.adapter.doubt.DoubtsTeacherAttachmentAdapter;
import com.melderio.example.teacher.dao.DoubtListData;
import com.melderio.example.teacher.model.DoubtViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;

import java.util.ArrayList;

/**
 * Shows one doubt of a batch to a teacher with its replies, and lets the teacher reply, mark it
 * solved or delete it. The doubt comes as the "data" extra; result 105 tells the list it changed.
 */
public class ViewDoubtsTeacherActivity extends BaseActivity {

    /**
     * Holds this activity so the attachment and reply adapters send their clicks to the same
     * onClick as the buttons.
     */
    private View.OnClickListener onClickListener;
    private ImageButton imbBack;
    private Toolbar toolbar;
    private LinearLayoutCompat llAddReply;
    private LinearLayoutCompat llReplyList;
    private TextView txtResolved;
    private CoordinatorLayout coordinatorLayout;
    private EditText edtRemarks;
    private MaterialButton mbReplay, mbSolved, mbDelete;
    private RecyclerView recycler_viewAttachment, recycler_viewReply;
    private DoubtListData.DoubtsBean doubtsBean;
    private TextView txtDescription;
    private TextView txtDate;
    private TextView txtAddedBy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra is absent; setDataOnUI's catch then swallows the exception and
        // leaves the views unfilled.
        doubtsBean = getIntent().hasExtra("data") ? (DoubtListData.DoubtsBean) getIntent().getSerializableExtra("data") : null;
        setContentView(R.layout.activity_view_doubts_teacher);
        // Called on the main thread, so init runs immediately rather than later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            onClickListener = this;
            imbBack = findViewById(R.id.imbBack);
            toolbar = findViewById(R.id.toolbar);
            llAddReply = findViewById(R.id.llAddReply);
            llReplyList = findViewById(R.id.llReplyList);
            txtResolved = findViewById(R.id.txtResolved);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            edtRemarks = findViewById(R.id.edtRemarks);
            txtDescription = findViewById(R.id.txtDescription);
            txtDate = findViewById(R.id.txtDate);
            txtAddedBy = findViewById(R.id.txtAddedBy);
            mbReplay = findViewById(R.id.mbReplay);
            mbSolved = findViewById(R.id.mbSolved);
            mbDelete = findViewById(R.id.mbDelete);
            recycler_viewAttachment = findViewById(R.id.recycler_viewAttachment);
            // Attachments scroll sideways in one row; replies below scroll vertically.
            recycler_viewAttachment.setLayoutManager(new LinearLayoutManager(Env.currentActivity, LinearLayoutManager.HORIZONTAL, false));
            recycler_viewReply = findViewById(R.id.recycler_viewReply);
            recycler_viewReply.setLayoutManager(new LinearLayoutManager(Env.currentActivity));
            toolbar.setTitle(getResources().getString(R.string.view_doubts));
            imbBack.setOnClickListener(this);
            mbReplay.setOnClickListener(this);
            mbSolved.setOnClickListener(this);
            mbDelete.setOnClickListener(this);
            // Everything shown comes from this one bean; nothing is fetched on opening.
            setDataOnUI(doubtsBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A closed doubt shows the solved banner and hides the reply box, so only open doubts can get
     * replies here.
     */
    private void setDataOnUI(DoubtListData.DoubtsBean doubtsBean) {
        try {
            if (doubtsBean.isClosed()) {
                txtResolved.setVisibility(View.VISIBLE);
                llAddReply.setVisibility(View.GONE);
                // Converts the server's UTC timestamp pattern into day, short month and 12-hour
                // time with AM/PM.
                txtResolved.setText("This question was marked as solved on " + Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM hh:mm aa", doubtsBean.getClosed_at()));
            } else {
                txtResolved.setVisibility(View.GONE);
                llAddReply.setVisibility(View.VISIBLE);
            }
            // Update 0 is the question; the replies follow it.
            recycler_viewAttachment.setAdapter(new DoubtsTeacherAttachmentAdapter(Env.currentActivity, onClickListener, doubtsBean.getUpdates().get(0).getAttachments()));
            // An empty updates list throws on get(0) above, and the catch skips every later line,
            // so description, author, date and replies stay blank.
            txtDescription.setText(doubtsBean.getUpdates().get(0).getRemarks());
            txtAddedBy.setText("Asked by: " + doubtsBean.getStudent_id().getName());
            txtDate.setText("On " + Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMM dd yyyy", doubtsBean.getCreated_at()));
            // More than one update means at least one reply; the adapter is handed the whole list,
            // question included.
            if (doubtsBean.getUpdates().size() > 1) {
                llReplyList.setVisibility(View.VISIBLE);
                recycler_viewReply.setAdapter(new DoubtsReplyAdapter(Env.currentActivity, onClickListener, doubtsBean.getUpdates()));
            } else {
                llReplyList.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.mbReplay:
                // Trimming makes a whitespace-only reply count as empty and get the error
                // snackbar.
                String reply = edtRemarks.getText().toString().trim();
                if (TextUtils.isEmpty(reply)) {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_remark), Env.currentActivity);
                } else if (Util.hasInternet(Env.currentActivity)) {
                    Util.showProDialog(Env.currentActivity);
                    // A reply keeps the doubt open; the Solved button closes it.
                    observe(model().doubtReply(doubtsBean.get_id(), reply, new ArrayList<>(), true));
                } else {
                    Util.showNoInternetToast();
                }
                break;
            case R.id.mbSolved:
                if (Util.hasInternet(Env.currentActivity)) {
                    Util.showProDialog(Env.currentActivity);
                    // Closing needs only the doubt's id; the outcome arrives through observe like
                    // the other actions.
                    observe(model().closeDoubt(doubtsBean.get_id()));
                } else {
                    Util.showNoInternetToast();
                }
                break;
            case R.id.mbDelete:
                // Nothing is sent until the Delete button in the dialog is pressed, and the
                // internet check happens at that moment, not when the dialog opens.
                new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.Are_you_sure_you_want_to_delete))
                        .setPositiveButton(getResources().getString(R.string.delete), (dialog, which) -> {
                            if (Util.hasInternet(Env.currentActivity)) {
                                Util.showProDialog(Env.currentActivity);
                                observe(model().deleteDoubt(doubtsBean.get_id()));
                            } else {
                                Util.showNoInternetToast();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), null)
                        .show();
                break;
        }
    }

    /**
     * Each action calls this; ViewModelProviders hands back the instance kept for this activity,
     * and init() runs on it again every time.
     */
    private DoubtViewModel model() {
        DoubtViewModel model = ViewModelProviders.of(this).get(DoubtViewModel.class);
        model.init();
        return model;
    }

    /**
     * A changed doubt shows the server's status, then the screen closes after a second with result
     * 105 so that the list reloads.
     */
    private void observe(LiveData<GenericData> result) {
        result.observe(this, data -> {
            Util.dismissProDialog();
            // A null result or any code other than 200 counts as failure; the server's status text
            // is shown only on success.
            if (data != null && data.getCode() == 200) {
                Util.showSuccessSnackBar(coordinatorLayout, data.getStatus(), Env.currentActivity);
                // A Handler made on the main thread posts back to it; the one-second delay leaves
                // the success snackbar visible before the screen closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Set before finish so the caller receives 105 in onActivityResult.
                        setResult(105);
                        finish();
                        Util.endAct(Env.currentActivity);
                    }
                }, 1000);
            } else {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
            }
        });
    }
}
