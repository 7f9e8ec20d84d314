/*
 * Shows a list of student actions in a RecyclerView, one row per student, with a checkbox, name,
 * phone number, profile image and an optional batch name. Each row's checkbox writes its state
 * straight back into the matching bean, so the list passed in also records which students were
 * ticked. The caller keeps that same list and can read the selections from it after the user is
 * done. Profile images load through the shared ImageLoader, using one set of display options built
 * in the constructor.
 */
package com.melderio.example.teacher.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.teacher.dao.NotificationActionData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ActionsListAdapter extends RecyclerView.Adapter<ActionsListAdapter.MyViewHolder> {

    private Context context;
    private View.OnClickListener onClickListener;
    private List<NotificationActionData.ActionsBean> list;
    private DisplayImageOptions options;

    public ActionsListAdapter(Context context, View.OnClickListener onClickListener, List<NotificationActionData.ActionsBean> list) {
        this.context = context;
        this.onClickListener = onClickListener;
        this.list = list;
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
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_action_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        final NotificationActionData.ActionsBean student = list.get(position);

        // The new listener is attached before setChecked below. Otherwise, on a recycled holder,
        // the previous row's listener would fire and write this row's state into the old bean. In
        // this order, setChecked only writes this bean's own value back into itself.
        holder.student_name_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                student.setChecked(isChecked);
            }
        });

        holder.student_name_checkbox.setChecked(student.isChecked());

        // Name, phone number and image are set only when the student object is present.
        if (student.getStudent_id() != null) {
            holder.txtName.setText(student.getStudent_id().getName());
            holder.txtMobileNumber.setText("+91 " + student.getStudent_id().getPhone_number());
            // The image URL is the API base URL with the profile image path appended directly,
            // with no separator added.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + student.getStudent_id().getProfileimage(), holder.student_image, options);
        }
        // The batch name is shown in the date view when a batch exists. The view is hidden
        // otherwise, so a recycled row never keeps an old batch name.
        if (student.getBatch_id() != null) {
            holder.txtDate.setText(student.getBatch_id().getName());
            holder.txtDate.setVisibility(View.VISIBLE);
        } else {
            holder.txtDate.setVisibility(View.GONE);
        }

        // Fresh layout params are built on every bind, so the last-row margin never sticks to a
        // holder that is later reused for another position.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The last row gets a 65 dp bottom margin so it can scroll clear of whatever overlaps the
        // bottom of the list. Every other row gets 8 raw pixels on each side, not 8 dp.
        if (position == list.size() - 1) {
            // applyDimension turns dp into pixels for the screen density; at a density of 2.0, 65
            // dp becomes 130 px.
            int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, context.getResources().getDisplayMetrics());
            params.setMargins(0, 0, 0, pixel);
        } else {
            params.setMargins(8, 8, 8, 8);
        }
        holder.llMainLayout.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each row's views once, when the holder is created, so binding does not repeat
     * findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        private TextView txtDate;
        private TextView txtMobileNumber;
        private CheckBox student_name_checkbox;
        private CircleImageView student_image;

        private LinearLayout llMainLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            student_name_checkbox = (CheckBox) itemView.findViewById(R.id.student_name_checkbox);
            student_image = (CircleImageView) itemView.findViewById(R.id.student_image);
            txtMobileNumber = itemView.findViewById(R.id.txtMobileNumber);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtName = itemView.findViewById(R.id.txtName);
            llMainLayout = itemView.findViewById(R.id.llMainLayout);

        }
    }
}
