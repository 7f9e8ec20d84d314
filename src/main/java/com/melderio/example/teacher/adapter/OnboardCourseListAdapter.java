/*
 * Lists offered courses, each row showing the course name, its batch name and an edit icon. One
 * shared click listener is set on every edit icon, and each icon is tagged with its bean so the
 * listener knows which course to edit. The list is stored by reference and its size is the item
 * count.
 */
package com.melderio.example.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.CourseOfferedData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class OnboardCourseListAdapter extends RecyclerView.Adapter<OnboardCourseListAdapter.MyViewHolder> {

    private Context context;
    private List<CourseOfferedData.CoursesOfferedBean> coursesOfferedBeanList;
    private View.OnClickListener onClickListener;
    private DisplayImageOptions options;
    private int status;

    public OnboardCourseListAdapter(Context context,  View.OnClickListener onClickListener,  List<CourseOfferedData.CoursesOfferedBean> coursesOfferedBeanList) {
        this.context = context;
        this.coursesOfferedBeanList = coursesOfferedBeanList;
        this.onClickListener = onClickListener;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.onboarding_list_row,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Any exception while binding is printed and swallowed, and the steps before it stay
        // applied, so the listener and tag are set before the text.
        try {
            CourseOfferedData.CoursesOfferedBean rowBean = coursesOfferedBeanList.get(position);
            holder.imvEdit.setOnClickListener(onClickListener);
            holder.imvEdit.setTag(rowBean);
            holder.txtCourseName.setText(rowBean.getName());
            // The batch name comes from the nested object returned by getBatch_id().
            holder.txtBatchName.setText(rowBean.getBatch_id().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return coursesOfferedBeanList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtCourseName;
        private TextView txtBatchName;
        private ImageView imvEdit;

        /**
         * The three views are looked up once here and reused on every bind of this holder.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            txtCourseName = (TextView) itemView.findViewById(R.id.txtCourseName);
            txtBatchName = (TextView) itemView.findViewById(R.id.txtBatchName);
            imvEdit = (ImageView) itemView.findViewById(R.id.imvEdit);
        }
    }
}
