/*
 * Shows a list of Teacher records in a RecyclerView, one row per teacher with a name, a profile
 * picture and a role tag. onCreateViewHolder inflates reports_item_layout, and MyViewHolder looks
 * up the row's four views once. onBindViewHolder then fills them from the teacher at that
 * position, loads the picture through Universal Image Loader and sets the row margins. Tapping a
 * row opens TeacherReportDetail with that teacher attached. The adapter keeps the caller's list by
 * reference, so the caller must notify the adapter after changing that list.
 */
package com.melderio.example.teacher.adapter.usermanagment;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.dao.FingerPrint.Teacher;
import com.melderio.example.teacher.views.activity.usermanagement.TeacherReportDetail;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.Env;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class UserTeacherAdapter extends RecyclerView.Adapter<UserTeacherAdapter.MyViewHolder> {

    /**
     * This is the list object the caller passed in, not a copy; getItemCount and every bind read
     * it directly, so its size and order decide the rows.
     */
    private ArrayList<Teacher> userTeachersResponses;
    private DisplayImageOptions options;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView teachername, tvTag;
        private CircleImageView batch_imageview;
        private LinearLayout llMainLayout;

        public MyViewHolder(View view) {
            super(view);
            tvTag = view.findViewById(R.id.tvTag);
            teachername = view.findViewById(R.id.student_name_info);
            batch_imageview = view.findViewById(R.id.batch_imageview);
            llMainLayout = view.findViewById(R.id.llMainLayout);
        }
    }


    public UserTeacherAdapter(Context context, ArrayList<Teacher> userTeachersResponses) {
        this.userTeachersResponses = userTeachersResponses;
        this.context = context;
        // Built once and shared by every row: images are cached in memory and on disk, and their
        // EXIF orientation is applied, so rows that scroll back into view can be served from
        // cache.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    @NonNull
    @Override
    public UserTeacherAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reports_item_layout, parent, false);

        return new UserTeacherAdapter.MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(@NonNull final UserTeacherAdapter.MyViewHolder holder, final int position) {
        final Teacher teacher = userTeachersResponses.get(position);

        holder.teachername.setText(teacher.getName());
        // Holders are recycled, so each bind sets the tag's visibility, text and colour again
        // instead of relying on what the reused view last showed.
        if (holder.tvTag.getVisibility() == View.GONE) {
            holder.tvTag.setVisibility(View.VISIBLE);
        }
        // A teacher with no allow data is treated as not admin and gets the teacher label and the
        // chart_circle colour.
        if (teacher.getAllow() != null && teacher.getAllow().isAdmin()) {
            holder.tvTag.setText(context.getResources().getString(R.string.Admin));
            holder.tvTag.setBackgroundColor(context.getResources().getColor(R.color.colorRed));
        } else {
            holder.tvTag.setText(context.getResources().getString(R.string.teacher));
            holder.tvTag.setBackgroundColor(context.getResources().getColor(R.color.chart_circle));
        }

        // The stored profile image path is appended to APIClient.getBaseUrl() with no separator
        // added, so any slash between them has to come from one of the two strings.
        String imageurl = APIClient.getBaseUrl() + teacher.getProfileimage();
        ImageLoader.getInstance().displayImage(imageurl, holder.batch_imageview, options);


        // The listener captures the teacher bound at this moment; binding the holder again
        // replaces the listener, so a tap opens the row's current teacher.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callReportDetailClass(teacher);
            }
        });

        LinearLayout.LayoutParams llCallParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The last item gets extra bottom space so it isn't hidden behind overlaying views
        if (position == (userTeachersResponses.size() - 1)) {
            // 65 dp is converted to pixels for this screen and truncated by the cast, e.g. 65 ×
            // density 2.0 gives 130 px. Only the bottom margin is set, so the last row has no side
            // or top margin.
            llCallParams.setMargins(0, 0, 0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65,
                            context.getResources().getDisplayMetrics()));
        } else {
            // Other rows get 8 on every side; setMargins takes pixels, so this value is not scaled
            // by density.
            int margin = 8;
            llCallParams.setMargins(margin, margin, margin, margin);
        }
        // Params are replaced on every bind, in both branches, so a recycled holder that was the
        // last row loses its large bottom margin.
        holder.llMainLayout.setLayoutParams(llCallParams);

    }

    /**
     * Sends the tapped teacher to TeacherReportDetail under the key "TeacherData", which the
     * receiving screen has to use to read it back, then calls Util.startAct with the activity held
     * in Env.currentActivity.
     */
    private void callReportDetailClass(Teacher userTeachersResponse) {
        Intent i = new Intent(context, TeacherReportDetail.class);
        i.putExtra("TeacherData", userTeachersResponse);
        context.startActivity(i);
        Util.startAct(Env.currentActivity);
    }

    @Override
    public int getItemCount() {
        return userTeachersResponses.size();
    }
}
