/*
 * Shows one row per student for marking attendance, with a photo, a name and a round toggle that
 * reads P on green or A on red. Each tap flips the selected flag on the Student object itself, and
 * the adapter keeps no separate record, so whoever holds the same Student objects can read the
 * marks straight from them when saving. Every bind sets the row again from isSelected, so a
 * recycled row always matches the student it now shows. All photos load through the shared
 * ImageLoader using one set of caching options built in the constructor.
 */
package com.melderio.example.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.dao.batches.Student;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TakeAttendanceV2ListAdapter extends RecyclerView.Adapter<TakeAttendanceV2ListAdapter.MyViewHolder> {

    private Context context;
    private DisplayImageOptions options;
    private List<Student> students;
    /**
     * Decides who may use the toggle in onBindViewHolder: at 1 only admins can tap it, and at any
     * other value everyone can.
     */
    private int status;
    private View.OnClickListener onClickListener;

    public TakeAttendanceV2ListAdapter(Context context, View.OnClickListener onClickListener,
                                       List<Student> students) {
        this.context = context;
        this.students = students;
        this.onClickListener = onClickListener;
        // These options are reused for every row: images are cached in memory and on disk, and
        // EXIF orientation is applied when they are decoded.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_attandance_v2_list,
                parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // A student whose getId() is null gets a blank name and image, so the recycled row shows
        // nothing of the student it last showed.
        Student student = students.get(position);
        if (student.getId() == null) {
            // Cancelling first stops a load still running for this view from drawing the previous
            // student's photo after the view has been cleared.
            ImageLoader.getInstance().cancelDisplayTask(holder.civProfileImage);
            holder.civProfileImage.setImageDrawable(null);
            holder.txtName.setText("");
        } else {
            //set data
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + student.getId().profileimage,
                    holder.civProfileImage, options);
            holder.txtName.setText(student.getId().name);
        }
        // Enabled state is set on every bind, not just once, because a recycled row keeps whatever
        // state it last had; status 1 with a non-admin gives a disabled toggle, and any other
        // status gives an enabled one.
        if (status == 1) {
            if (Config.getIsAdmin()) {
                holder.txtIsPresent.setEnabled(true);
            } else {
                holder.txtIsPresent.setEnabled(false);
            }
        } else {
            holder.txtIsPresent.setEnabled(true);
        }
        // The toggle's colour and letter come from the model, so a recycled row never shows the
        // mark of the student it showed before.
        if (student.isSelected()) {
            holder.txtIsPresent.setBackground(context.getResources().getDrawable(R.drawable.ic_round_green));
            holder.txtIsPresent.setText("P");
        } else {
            holder.txtIsPresent.setBackground(context.getResources().getDrawable(R.drawable.ic_round_red));
            holder.txtIsPresent.setText("A");
        }
        //click listeners
        holder.txtIsPresent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag on the shared Student and repaints the toggle straight away,
                // without a notify call. The student and holder are the ones captured at this
                // bind, and a later bind of the same holder sets a new listener for its new
                // student.
                if (!student.isSelected()) {
                    student.setSelected(true);
                    holder.txtIsPresent.setBackground(context.getResources().getDrawable(R.drawable.ic_round_green));
                    holder.txtIsPresent.setText("P");
                } else {
                    student.setSelected(false);
                    holder.txtIsPresent.setBackground(context.getResources().getDrawable(R.drawable.ic_round_red));
                    holder.txtIsPresent.setText("A");
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        // The row count follows the list reference given to the constructor, so the host must call
        // a notify method after it changes that list.
        return students.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView civProfileImage;
        private TextView txtName;
        private TextView txtIsPresent;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtIsPresent = itemView.findViewById(R.id.txtIsPresent);
            civProfileImage = itemView.findViewById(R.id.civProfileImage);
            txtName = itemView.findViewById(R.id.txtName);

        }
    }
}
