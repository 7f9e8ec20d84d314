/*
 * Lists students for a private chat picker, one row per student with a name, profile image and a
 * select marker. Admins also see the phone number. Each marker carries its row position as a tag
 * and shares the caller's click listener, so the listener can find the student in its own copy of
 * the list and toggle it. The marker's look follows each bean's select flag, so it updates when
 * the caller rebinds the rows.
 */
package com.melderio.example.teacher.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.teacher.dao.StudentData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChatStudentListAdapter extends RecyclerView.Adapter<ChatStudentListAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<StudentData.StudentsBean> userStudentsResponses;
    private Context context;
    private DisplayImageOptions options;
    private View.OnClickListener onClickListener;

    public ChatStudentListAdapter(Context context, ArrayList<StudentData.StudentsBean> userStudentsResponses, View.OnClickListener onClickListener) {
        inflater = LayoutInflater.from(context);
        this.userStudentsResponses = userStudentsResponses;
        this.context = context;
        this.onClickListener = onClickListener;
        // Images are cached in memory and on disk and rotated by their EXIF data; one options
        // object serves every row.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_private_student_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatStudentListAdapter.MyViewHolder holder, int position) {
        final StudentData.StudentsBean bean = userStudentsResponses.get(position);

        // view1 is hidden on every row.
        holder.view1.setVisibility(View.GONE);
        holder.txtName.setText(bean.getName());
        // The phone number is shown only when Config reports an admin. It is hidden otherwise, so
        // a recycled row never shows one to a non-admin.
        if(Config.getIsAdmin()) {
            holder.txtMobileNumber.setVisibility(View.VISIBLE);
            holder.txtMobileNumber.setText("+91 " + bean.getPhone_number());
        } else {
            holder.txtMobileNumber.setVisibility(View.GONE);
        }

        // The image URL is the API base URL with the profile image path appended directly.
        ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + bean.getProfileimage(), holder.cvImage, options);

        // The marker only shows the bean's select flag. Changing the flag is left to the click
        // listener, and the row shows the change only when it is rebound.
        if (bean.isSelect()) {
            holder.image.setBackground(context.getResources().getDrawable(R.drawable.ic_round_select));
        } else {
            holder.image.setBackground(context.getResources().getDrawable(R.drawable.ic_unselect));
        }

        // The tag is the position at bind time. It matches the item only until rows are inserted
        // or removed without the affected rows being bound again.
        holder.image.setTag(position);
        holder.image.setOnClickListener(onClickListener);

        // Unlike the other lists, this row is WRAP_CONTENT in both directions.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The last row gets a 65 dp bottom margin. Every other row's margin is reset to zero, so a
        // reused holder loses the earlier last-row margin.
        if (position == userStudentsResponses.size() - 1) {
            int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, context.getResources().getDisplayMetrics());
            params.setMargins(0, 0, 0, pixel);
        } else {
            params.setMargins(0, 0, 0, 0);
        }
        holder.rel_new.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return userStudentsResponses.size();
    }


    /**
     * Looks up the row's views once, when the holder is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        private ImageView image;
        private RelativeLayout rel_new;
        private CircleImageView cvImage;
        private View view1;
        private TextView txtMobileNumber;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            image = itemView.findViewById(R.id.image);
            cvImage = itemView.findViewById(R.id.cvImage);
            rel_new = itemView.findViewById(R.id.rel_new);
            view1 = itemView.findViewById(R.id.view1);
            txtMobileNumber = itemView.findViewById(R.id.txtMobileNumber);
        }
    }
}
