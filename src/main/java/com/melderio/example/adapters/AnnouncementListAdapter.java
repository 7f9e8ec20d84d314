/*
 * RecyclerView adapter that shows one announcement per row: its text with web links made
 * clickable, the teacher's name, and the creation time reformatted for display. For teachers, a
 * "more" area is shown and wired to the caller's click listener. The announcement and its holder
 * are attached to that area as tags, so the listener can act on the row. The last row gets a
 * larger bottom margin than the others.
 */
package com.melderio.example.adapters;

import android.content.Context;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.dao.AnnouncementListResponseData;
import com.melderio.example.utils.Util;

import java.util.ArrayList;

public class AnnouncementListAdapter extends RecyclerView.Adapter<AnnouncementListAdapter.MyViewHolder> {

    /**
     * The caller's list is kept as given, so getItemCount and binding follow whatever the caller
     * puts in it.
     */
    private ArrayList<AnnouncementListResponseData.Announcement> announcementresponse;
    private LayoutInflater inflater;
    private Context context;
    private View.OnClickListener onClickListener;
    /**
     * Set from a primitive in the constructor, so unboxing it in onBindViewHolder never meets
     * null.
     */
    private Boolean isTeacher;

    public AnnouncementListAdapter(Context context, ArrayList<AnnouncementListResponseData.Announcement> announcementresponse,
                                   View.OnClickListener onClickListener, boolean isTeacher) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.onClickListener = onClickListener;
        this.isTeacher = isTeacher;
        this.announcementresponse = announcementresponse;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_annoucement_details, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        AnnouncementListResponseData.Announcement mData = announcementresponse.get(position);
        holder.announcement_msg.setText(mData.getAnnouncement());
        Linkify.addLinks(holder.announcement_msg, Linkify.WEB_URLS);
        Linkify.addLinks(holder.announcement_msg, Linkify.WEB_URLS);
        // Precondition: every announcement has a teacher object, since getName is called on it
        // directly.
        holder.txtTeacherName.setText(mData.getTeacherId().getName());
        // The input pattern quotes Z as a literal. The output is the month abbreviation, the day,
        // a dash, then 12-hour time with an AM/PM marker.
        String date = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMM dd-hh:mm aa", mData.getCreatedAt());
        holder.date.setText(date);
        if (isTeacher) {
            holder.llMore.setVisibility(View.VISIBLE);
            holder.llMore.setOnClickListener(onClickListener);
            // The view ids serve only as unique tag keys: the listener reads the announcement back
            // with R.id.txtDate and the holder with R.id.txtAmount.
            holder.llMore.setTag(R.id.txtDate, mData);
            holder.llMore.setTag(R.id.txtAmount, holder);
        } else {
            holder.llMore.setVisibility(View.GONE);
        }
        // Fresh params are set on every bind, so a recycled holder never keeps the last-row
        // margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The last row gets 70dp converted to pixels, for example 210 px at a density of 3. Other
        // rows get 10 raw pixels, not dp.
        if (position == announcementresponse.size() - 1) {
            layoutParams.setMargins(0, 0, 0, (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 70, context.getResources().getDisplayMetrics()));
        } else {
            layoutParams.setMargins(0, 0, 0, 10);
        }
        holder.llMainLayout.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return announcementresponse.size();
    }


    /**
     * Caches the row's views once per inflated row. llMore and llMainLayout are public, so code
     * holding the holder tag can reach them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView announcement_msg, txtTeacherName, date;
        public LinearLayout llMore, llMainLayout;

        public MyViewHolder(View view) {
            super(view);
            announcement_msg = view.findViewById(R.id.announcement_msg);
            txtTeacherName = view.findViewById(R.id.txtTeacherName);
            date = view.findViewById(R.id.date);
            llMore = view.findViewById(R.id.llMore);
            llMainLayout = view.findViewById(R.id.llMainLayout);
        }
    }
}
