/*
 * Builds the teacher home grid of feature tiles, each with a title, an icon loaded from the server
 * and an optional count badge. On a tap, the tile's title text decides everything: a switch on
 * that text picks which screen to open, after checking the permission flags and the selected batch
 * held in Config. When a check fails, a no-permission dialog or an error snackbar in the given
 * CoordinatorLayout is shown, and no screen starts. The title and imageID lists are read at the
 * same position, and the badge number is the size given at construction.
 */
package com.melderio.example.teacher.adapter;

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

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.views.activity.TeacherAnnouncementListActivity;
import com.melderio.example.teacher.views.activity.assignment.AssignmentTeacher;
import com.melderio.example.teacher.views.activity.attendance.AttendanceV2Activity;
import com.melderio.example.teacher.views.activity.chat.ChatListTeacherActivity;
import com.melderio.example.teacher.views.activity.doubt.DoubtTeacherActivity;
import com.melderio.example.teacher.views.activity.enquiry.EnquiryManagementActivity;
import com.melderio.example.teacher.views.activity.gallery.GalleryViewActivity;
import com.melderio.example.teacher.views.activity.money.FeeManagementActivity;
import com.melderio.example.teacher.views.activity.notification.NotificationTeacherActivity;
import com.melderio.example.teacher.views.activity.refer_and_earn.ReferNewTeacher;
import com.melderio.example.teacher.views.activity.usermanagement.StudentManagementActivity;
import com.melderio.example.teacher.views.activity.usermanagement.TeacherManagementActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.Env;
import com.melderio.example.views.activities.BiometricAttendance;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TeacherHomeGridAdapter extends RecyclerView.Adapter<TeacherHomeGridAdapter.ScheduledAdapterViewHolders> {
    private Context mContext;
    private DisplayImageOptions options;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Holds one icon path per tile, relative to the API base URL; its size sets how many tiles
     * exist.
     */
    private List<String> imageID;
    /**
     * Tile labels, read at the same position as imageID. A label must match a switch case exactly
     * for its tile to do anything when tapped.
     */
    private List<String> title;
    private Activity activity;
    /**
     * The number shown on the badge tile; zero or less hides the badge on every tile.
     */
    private int size = 0;
    private View.OnClickListener onClickListener;

    public TeacherHomeGridAdapter(Context context, View.OnClickListener onClickListener, List<String> title,
                                  List<String> imageID, Activity activity, int size,
                                  CoordinatorLayout coordinatorLayout) {
        this.mContext = context;
        this.imageID = imageID;
        this.onClickListener = onClickListener;
        this.title = title;
        this.activity = activity;
        this.coordinatorLayout = coordinatorLayout;
        this.size = size;

        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
    }

    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated tile is given MATCH_PARENT width and WRAP_CONTENT height, so it fills its
        // grid column and takes only its content's height.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.stundet_home_gridview_layout, parent, false);
        layoutView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ScheduledAdapterViewHolders rcv = new ScheduledAdapterViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(TeacherHomeGridAdapter.ScheduledAdapterViewHolders holder, int position) {
        try {
            holder.txtTitle.setText(title.get(position));
            // The badge tile is at position 7 when any attendance or admin flag is set, and at
            // position 6 otherwise. For example, size 4 with admin shows "4" on tile 7 and hides
            // the badge elsewhere; with none of those flags, tile 6 shows it. Every other tile
            // sets GONE so a recycled tile never keeps an old badge.
            if (Config.getIsAttendanceTake() || Config.getIsAdmin() || Config.getIsAttendanceReTake()) {
                if (position == 7 && size > 0) {
                    holder.txtNotificationCount.setVisibility(View.VISIBLE);
                    holder.txtNotificationCount.setText("" + size);
                } else {
                    holder.txtNotificationCount.setVisibility(View.GONE);
                }
            } else {
                if (position == 6 && size > 0) {
                    holder.txtNotificationCount.setVisibility(View.VISIBLE);
                    holder.txtNotificationCount.setText("" + size);
                } else {
                    holder.txtNotificationCount.setVisibility(View.GONE);
                }
            }


            // The icon URL is the API base URL with this tile's imageID entry appended.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + imageID.get(position),
                    holder.imvIcon, options);
            // A new listener is set on each bind and captures this position, so the title is read
            // again at the moment of the tap.
            holder.rlMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A switch on a String compares with equals, so a title must match a case
                    // exactly, including case and spaces; a title with no matching case does
                    // nothing.
                    switch (title.get(position)) {
                        case "Assignment":

                            Intent assignment = new Intent(mContext, AssignmentTeacher.class);
                            mContext.startActivity(assignment);
                            // Util.startAct is called with the current activity after each screen
                            // is started. Where a check fails, the break inside the else branch
                            // leaves the switch before reaching that call.
                            Util.startAct(Env.currentActivity);
                            break;

                        case "Fees":
                            // Fees opens only with the money permission or admin. Otherwise the
                            // dialog shows, and the inner break skips the startAct call below.
                            if (Config.getIsMoney() || Config.getIsAdmin())
                                mContext.startActivity(new Intent(Env.currentActivity, FeeManagementActivity.class));
                            else {
                                Util.showOKDialog(mContext.getResources().getString(R.string.no_permission));
                                break;
                            }
                            Util.startAct(Env.currentActivity);
                            break;

                        case "Announcement":
                            // Announcement needs a selected batch and passes its id and name under
                            // the keys "batch_id_announcement" and "batch_subject_name".
                            if (!TextUtils.isEmpty(Config.getSelectedBatchId())) {
                                Intent announcements = new Intent(mContext, TeacherAnnouncementListActivity.class);
                                announcements.putExtra("batch_id_announcement", Config.getSelectedBatchId());
                                announcements.putExtra("batch_subject_name", Config.getSelectedBatchName());
                                mContext.startActivity(announcements);
                                Util.startAct(Env.currentActivity);
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, "Please select your batch first", Env.currentActivity);
                            }
                            break;

                        case "Gallery":
                            Intent gallery = new Intent(Env.currentActivity, GalleryViewActivity.class);
                            mContext.startActivity(gallery);
                            Util.startAct(Env.currentActivity);
                            break;

                        case "Your enquiries":
                            // Enquiries need admin or the create-enquiry permission; there is no
                            // batch check.
                            if (Config.getIsAdmin() || Config.getIsCreateEnquiry()) {
                                Intent enquiry = new Intent(Env.currentActivity, EnquiryManagementActivity.class);
                                mContext.startActivity(enquiry);
                                Util.startAct(Env.currentActivity);
                            } else {
                                Util.showOKDialog(Env.currentActivity.getResources().getString(R.string.no_permission));
                                break;
                            }

                            break;

                        case "Attendance":
                            // Attendance needs both a selected batch and the take, retake or admin
                            // permission. It passes the batch id, the batch name and
                            // Util.getTodayDate. A missing batch shows the snackbar; a missing
                            // permission shows the dialog.
                            if (!TextUtils.isEmpty(Config.getSelectedBatchId())) {
                                if (Config.getIsAttendanceTake() || Config.getIsAdmin() || Config.getIsAttendanceReTake()) {
                                    Intent attendanceIntent = new Intent(mContext, AttendanceV2Activity.class);
                                    attendanceIntent.putExtra("batchId", Config.getSelectedBatchId());
                                    attendanceIntent.putExtra("batchName", Config.getSelectedBatchName());
                                    attendanceIntent.putExtra("date", Util.getTodayDate());
                                    mContext.startActivity(attendanceIntent);
                                    Util.startAct(Env.currentActivity);
                                } else {
                                    Util.showOKDialog(mContext.getResources().getString(R.string.no_permission));
                                    break;
                                }


                            } else
                                Util.showErrorSnackBar(coordinatorLayout, "Please select your batch first", Env.currentActivity);
                            break;
                        // Notifications opens with no batch or permission check.
                        case "Notifications":
                            mContext.startActivity(new Intent(mContext, NotificationTeacherActivity.class));
                            Util.startAct(Env.currentActivity);
                            break;

                        case "Chats":
                            // Chats needs only a selected batch and passes no extras.
                            if (!TextUtils.isEmpty(Config.getSelectedBatchId())) {
                                Intent chatIntent = new Intent(mContext, ChatListTeacherActivity.class);
                                mContext.startActivity(chatIntent);
                                Util.startAct(Env.currentActivity);
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, "Please select your batch first", Env.currentActivity);
                            }
                            break;

                        case "Your students":
                            // The student and faculty tiles share one rule, user-management
                            // permission or admin, and both start from Env.currentActivity rather
                            // than mContext.
                            if (Config.getIsUserManagement() || Config.getIsAdmin()) {
                                Intent studentsIntent = new Intent(Env.currentActivity, StudentManagementActivity.class);
                                Env.currentActivity.startActivity(studentsIntent);
                                Util.startAct(Env.currentActivity);
                            } else {
                                Util.showOKDialog(mContext.getResources().getString(R.string.no_permission));
                                break;
                            }

                            break;


                        case "Your faculty":
                            if (Config.getIsUserManagement() || Config.getIsAdmin()) {
                                Intent teacherManagementIntent = new Intent(Env.currentActivity, TeacherManagementActivity.class);
                                Env.currentActivity.startActivity(teacherManagementIntent);
                                Util.startAct(Env.currentActivity);
                            } else {
                                Util.showOKDialog(mContext.getResources().getString(R.string.no_permission));
                                break;
                            }
                            break;

                        // Refer & Earn opens with no check.
                        case "Refer & Earn":
                            Intent intent = new Intent(Env.currentActivity, ReferNewTeacher.class);
                            mContext.startActivity(intent);
                            Util.startAct(Env.currentActivity);
                            break;

                        case "Doubt Sessions":
                            // Doubt Sessions needs a selected batch and passes its id under
                            // "batch_id", a different key from the one Announcement uses.
                            if (!TextUtils.isEmpty(Config.getSelectedBatchId())) {
                                Intent doubtIntent = new Intent(mContext, DoubtTeacherActivity.class);
                                doubtIntent.putExtra("batch_id", Config.getSelectedBatchId());
                                doubtIntent.putExtra("batchName", Config.getSelectedBatchName());
                                mContext.startActivity(doubtIntent);
                                Util.startAct(Env.currentActivity);
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, "Please select your batch first", Env.currentActivity);
                            }
                            break;

                        case "Biometrics":
                            // Biometrics opens only in biometric mode or for an admin.
                            if (Config.getIsBiometricMode() || Config.getIsAdmin()) {
                                Intent bio = new Intent(mContext,
                                        BiometricAttendance.class);
                                mContext.startActivity(bio);
                                Util.startAct(Env.currentActivity);
                            } else {
                                Util.showOKDialog(mContext.getResources().getString(R.string.no_permission));
                                break;
                            }

                            break;
                    }
                }
            });
        } catch (Exception e) {
            // An exception while binding leaves the tile partly set. Exceptions thrown later
            // inside onClick happen outside this try.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The tile count is taken from imageID, so title must have at least as many entries;
        // otherwise title.get throws while binding, and the catch above handles it.
        return imageID.size();
    }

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
