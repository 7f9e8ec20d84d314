/*
 * Shows store courses as rows with a circular picture, the course name and a formatted base cost.
 * Pictures load asynchronously through Universal Image Loader with one shared set of display
 * options. A click anywhere on a row goes to the caller's listener, which gets the course object
 * from the row's tag.
 */
package com.melderio.example.teacher.adapter.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.teacher.dao.StoreData;
import com.melderio.example.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StoreListAdapter extends RecyclerView.Adapter<StoreListAdapter.MyViewHolder> {

    private List<StoreData.CoursesBean> coursesBeans;
    private Context context;
    private int status;
    /**
     * Built once in the constructor and shared by all rows. Caching in memory and on disk lets
     * rows scrolled back into view reuse loaded pictures, and EXIF orientation is honoured.
     */
    private DisplayImageOptions options;
    private View.OnClickListener onClickListener;

    public StoreListAdapter(Context context, View.OnClickListener onClickListener, List<StoreData.CoursesBean> coursesBeans) {
        this.context = context;
        this.status = status;
        this.coursesBeans = coursesBeans;
        this.onClickListener = onClickListener;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher_store_list, parent, false);
        MyViewHolder vh = new MyViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        StoreData.CoursesBean coursesBean = coursesBeans.get(position);

        // The picture path is appended straight to the base URL with no separator added, so the
        // slash must come from one of the two parts.
        ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + coursesBean.getPicture(), holder.student_image, options);

        holder.txtName.setText(coursesBean.getName());
        // getCost() must be non-null. The base cost becomes text through String.valueOf before
        // Util.showInCurrency formats it, and the result goes into the txtDate view.
        holder.txtDate.setText(Util.showInCurrency(String.valueOf(coursesBean.getCost().getBase())));

        holder.rlMain.setOnClickListener(onClickListener);
        // The course is stored as an unkeyed tag, so the listener reads it with getTag() and casts
        // it to StoreData.CoursesBean.
        holder.rlMain.setTag(coursesBean);
    }

    @Override
    public int getItemCount() {
        return coursesBeans.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName, txtDate;
        private CircleImageView student_image;
        private RelativeLayout rlMain;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtDate = itemView.findViewById(R.id.txtDate);
            student_image = itemView.findViewById(R.id.student_image);
            rlMain = itemView.findViewById(R.id.rlMain);
        }


    }

}
