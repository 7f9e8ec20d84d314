/*
 * Backs the student home's menu grid. Each cell shows the title and server icon at one index, and
 * a tap sends that title to open, which matches it against fixed menu labels and starts the
 * matching screen. Most screens first need a batch chosen on the home screen, read from Config,
 * and some also need the student enrolled in it; failing either check shows a dialog instead.
 * Every launch goes through start, so all screens open the same way.
 */
package com.melderio.example.student.adapter.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.student.view.activity.AttendanceV2StudentActivity;
import com.melderio.example.student.view.activity.MoneyStudentActivity;
import com.melderio.example.student.view.activity.StudentAnnouncementListActivity;
import com.melderio.example.student.view.activity.assignment.AssignmentStudentActivity;
import com.melderio.example.student.view.activity.chat.ChatListStudentActivity;
import com.melderio.example.student.view.activity.doubt.DoubtStudentActivity;
import com.melderio.example.student.view.activity.download.StudyMaterialStudentDonwloadActivity;
import com.melderio.example.student.view.activity.enquiry.CreateNewStudentEnquiryActivity;
import com.melderio.example.student.view.activity.gallery.GalleryViewStudentActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.Env;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The student home's menu grid; each cell is a title and an icon path at the same index, and taps
 * are routed by the title text. The batch screens read the batch chosen on the home screen.
 */
public class HomeGridAdapter extends RecyclerView.Adapter<HomeGridAdapter.ScheduledAdapterViewHolders> {
    private Context mContext;
    private DisplayImageOptions options;
    private List<String> imageID;
    private List<String> title;
    private Activity activity;
    private View.OnClickListener onClickListener;

    /**
     * title and imageID are read at the same positions, so both lists must be the same length. The
     * grid's size is taken from imageID.
     */
    public HomeGridAdapter(Context context, View.OnClickListener onClickListener, List<String> title,
                           List<String> imageID, Activity activity) {
        this.mContext = context;
        this.imageID = imageID;
        this.onClickListener = onClickListener;
        this.title = title;
        this.activity = activity;
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
    }

    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.stundet_home_gridview_layout, parent, false);
        // The inflated row gets full width and wrap-content height as RecyclerView layout params.
        layoutView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ScheduledAdapterViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(ScheduledAdapterViewHolders holder, int position) {
        // Any exception while binding, such as an index past the end of title, is printed and
        // leaves the cell partly filled instead of stopping the list.
        try {
            holder.txtTitle.setText(title.get(position));
            holder.txtNotificationCount.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + imageID.get(position),
                    holder.imvIcon, options);
            // The label is looked up when the cell is tapped, using the position this cell was
            // bound with.
            holder.rlMain.setOnClickListener(v -> open(title.get(position)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes by exact label text, so a title spelled differently from the case labels opens
     * nothing. Fees, Gallery, Admission enquiry and Share App need no batch.
     */
    private void open(String tile) {
        switch (tile) {
            case "Announcement":
                // As the dashboard's announcement link: the student must be enrolled in the batch.
                if (!Config.getIsEnrolledInBatch()) {
                    Util.showOKDialog("You are not enrolled in this batch");
                } else if (batchChosen()) {
                    start(new Intent(mContext, StudentAnnouncementListActivity.class)
                            .putExtra("batchId", Config.getSelectedBatchId()));
                }
                break;
            case "Downloaded":
                if (batchChosen()) {
                    // The key names differ between screens (batchid_view here, batchId and
                    // batch_id elsewhere), and each must match what its receiving screen reads.
                    start(new Intent(mContext, StudyMaterialStudentDonwloadActivity.class)
                            .putExtra("batchid_view", Config.getSelectedBatchId())
                            .putExtra("batch_name", Config.getSelectedBatchName()));
                }
                break;
            case "Assignment":
                if (batchChosen()) {
                    // Only the batch check applies here, and no batch value is put in the intent.
                    start(new Intent(mContext, AssignmentStudentActivity.class));
                }
                break;
            case "Attendance":
                if (batchChosen()) {
                    // Attendance opens on today's date from Util.getTodayDate, alongside the
                    // chosen batch id and name.
                    start(new Intent(mContext, AttendanceV2StudentActivity.class)
                            .putExtra("batchId", Config.getSelectedBatchId())
                            .putExtra("batchName", Config.getSelectedBatchName())
                            .putExtra("date", Util.getTodayDate()));
                }
                break;
            case "Doubt Sessions":
                if (batchChosen()) {
                    start(new Intent(mContext, DoubtStudentActivity.class)
                            .putExtra("batch_id", Config.getSelectedBatchId())
                            .putExtra("batchName", Config.getSelectedBatchName()));
                }
                break;
            case "Fees":
                start(new Intent(mContext, MoneyStudentActivity.class));
                break;
            case "Chats":
                // As with Announcement, the enrollment check runs before the batch check, so an
                // unenrolled student sees only the enrollment dialog.
                if (!Config.getIsEnrolledInBatch()) {
                    Util.showOKDialog("You are not enrolled in this batch");
                } else if (batchChosen()) {
                    start(new Intent(mContext, ChatListStudentActivity.class));
                }
                break;
            case "Gallery":
                start(new Intent(mContext, GalleryViewStudentActivity.class));
                break;
            case "Admission enquiry":
                start(new Intent(mContext, CreateNewStudentEnquiryActivity.class));
                break;
            case "Share App":
                Util.shareApplication();
                break;
        }
    }

    /**
     * Returns whether Config holds a batch id. When the id is null or empty, it shows the
     * select-batch dialog and returns false so the caller skips the launch.
     */
    private boolean batchChosen() {
        if (TextUtils.isEmpty(Config.getSelectedBatchId())) {
            Util.showOKDialog("Please select your batch first");
            return false;
        }
        return true;
    }

    /**
     * Starts the screen from the adapter's context, then passes the activity held in
     * Env.currentActivity to Util.startAct.
     */
    private void start(Intent intent) {
        mContext.startActivity(intent);
        Util.startAct(Env.currentActivity);
    }

    @Override
    public int getItemCount() {
        return imageID.size();
    }

    /**
     * Holds the cell's views, found once when the row is inflated so that binding does not search
     * the layout again.
     */
    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {
        private TextView txtTitle;
        private ImageView imvIcon;
        private RelativeLayout rlMain;
        private TextView txtNotificationCount;

        public ScheduledAdapterViewHolders(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            imvIcon = itemView.findViewById(R.id.imvIcon);
            rlMain = itemView.findViewById(R.id.rlMain);
            txtNotificationCount = itemView.findViewById(R.id.txtNotificationCount);
        }
    }
}
