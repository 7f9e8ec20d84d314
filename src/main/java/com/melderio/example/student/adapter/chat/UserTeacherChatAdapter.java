/*
 * Shows a list of teachers as RecyclerView rows, each with a name and a circular profile image,
 * and hides the phone-number field of the row layout. The constructor keeps the caller's list by
 * reference and builds image options that every row reuses. onBindViewHolder and getItemCount both
 * read that list, so changes to it need an adapter notification. Every row shares one click
 * listener and carries its TeachersBean as the tag of the clickable layout.
 */
package com.melderio.example.student.adapter.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.student.dao.TeacherData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class UserTeacherChatAdapter extends RecyclerView.Adapter<UserTeacherChatAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<TeacherData.TeachersBean> userStudentsResponses;
    private Context context;
    private View.OnClickListener onClickListener;

    private DisplayImageOptions options;

    public UserTeacherChatAdapter(Context context, ArrayList<TeacherData.TeachersBean> userStudentsResponses, View.OnClickListener onClickListener) {
        inflater = LayoutInflater.from(context);
        this.userStudentsResponses = userStudentsResponses;
        this.context = context;
        this.onClickListener = onClickListener;
        // Images are cached in memory and on disk, and EXIF orientation is applied so rotated
        // photos appear upright.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.chat_student_item_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TeacherData.TeachersBean conversationsBean = userStudentsResponses.get(position);
        // The tag carries the teacher bean, so the one shared listener can tell which row was
        // clicked.
        holder.llMain.setOnClickListener(onClickListener);
        holder.llMain.setTag(conversationsBean);
        holder.studentName.setText(conversationsBean.getName());

        // Hidden on every bind, so neither new nor recycled rows ever show it.
        holder.student_phone_number.setVisibility(View.GONE);

        // The image URL is the base URL followed by the teacher's profile image value.
        ImageLoader.getInstance().displayImage(APIClient.getBaseUrl()+conversationsBean.getProfileimage(), holder.batch_imageview, options);
    }

    @Override
    public int getItemCount() {
        return userStudentsResponses.size();
    }


    /**
     * Caches the four row views once per inflated layout; studentName is found through the id
     * student_name_info.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView studentName;
        private TextView student_phone_number;
        private CircleImageView batch_imageview;
        private LinearLayout llMain;

        public MyViewHolder(View itemView) {
            super(itemView);
            studentName = itemView.findViewById(R.id.student_name_info);
            student_phone_number = itemView.findViewById(R.id.student_phone_number);
            batch_imageview = itemView.findViewById(R.id.batch_imageview);
            llMain = itemView.findViewById(R.id.llMain);
        }
    }
}
