/*
 * Lists students for starting a chat, with a name, a photo and a phone number that only admins
 * see. The whole row uses the host's click listener and carries the StudentsBean as its tag, so
 * the host learns which student was tapped from the view it receives. Photos load through the
 * shared ImageLoader with memory and disk caching, and EXIF orientation is applied.
 */
package com.melderio.example.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.teacher.dao.StudentData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class UserStudentChatAdapter extends RecyclerView.Adapter<UserStudentChatAdapter.MyViewHolder> {
    private ArrayList<StudentData.StudentsBean> userStudentsResponses;
    private DisplayImageOptions options;
    private LayoutInflater inflater;
    private View.OnClickListener onClickListener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView batch_imageview;
        private TextView studentName, student_phone_number;
        private LinearLayout llMain;

        public MyViewHolder(View itemView) {
            super(itemView);

            studentName = (TextView) itemView.findViewById(R.id.student_name_info);
            student_phone_number = (TextView) itemView.findViewById(R.id.student_phone_number);
            batch_imageview = (CircleImageView) itemView.findViewById(R.id.batch_imageview);
            llMain= itemView.findViewById(R.id.llMain);
        }
    }

    private Context context;

    public UserStudentChatAdapter(Context context, ArrayList<StudentData.StudentsBean> userStudentsResponses,
                                  View.OnClickListener onClickListener) {
        inflater = LayoutInflater.from(context);
        this.userStudentsResponses = userStudentsResponses;
        this.context = context;
        this.onClickListener = onClickListener;

        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_student_item_layout, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        StudentData.StudentsBean selerData = userStudentsResponses.get(position);
        holder.llMain.setOnClickListener(onClickListener);
        // The tag is the bean object itself, so the host's listener reads it back without needing
        // the position.
        holder.llMain.setTag(selerData);
        holder.studentName.setText(selerData.getName());
        holder.student_phone_number.setText(selerData.getPhone_number());
        // Visibility is set on every bind because a recycled row keeps its last state: admins see
        // the number, and everyone else has it hidden.
        if (Config.getIsAdmin()) {
            if (holder.student_phone_number.getVisibility() == View.GONE) {
                holder.student_phone_number.setVisibility(View.VISIBLE);
            }
        } else {
            holder.student_phone_number.setVisibility(View.GONE);
        }
        // The photo URL is the API base URL with the student's profileimage path appended.
        ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + selerData.getProfileimage(), holder.batch_imageview,
                options);
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the list given to the constructor, so the host must call a
        // notify method after it changes that list.
        return userStudentsResponses.size();
    }
}
