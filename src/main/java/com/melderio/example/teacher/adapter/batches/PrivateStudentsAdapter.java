/*
 * Lists students as selectable rows showing name, phone number and profile photo, with an icon
 * that reflects each student's selected flag. The icon carries its row position so a click
 * listener shared by all rows can find the student tapped; the adapter itself only displays the
 * flag. The first row shows a top divider view, and the last row gets a 65 dp bottom margin.
 */
package com.melderio.example.teacher.adapter.batches;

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
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.teacher.dao.StudentData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PrivateStudentsAdapter extends RecyclerView.Adapter<PrivateStudentsAdapter.ScheduledAdapterViewHolders> {
    private Context mContext;
    private View.OnClickListener onClickListener;
    private List<StudentData.StudentsBean> list;
    private DisplayImageOptions options;

    public PrivateStudentsAdapter(Context context, View.OnClickListener onClickListener, List<StudentData.StudentsBean> list) {
        this.mContext = context;
        this.onClickListener = onClickListener;
        this.list = list;
        // Shared by every image load: memory and disk caching, with EXIF orientation applied.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    @NonNull
    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_private_student_list, parent, false);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(lp);
        return new ScheduledAdapterViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull ScheduledAdapterViewHolders holder, final int position) {
        try {
            // Both cases are set because a recycled holder would otherwise keep the visibility
            // from its previous row.
            if (position == 0) {
                holder.view1.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.view1.setVisibility(View.GONE);
            }

            StudentData.StudentsBean testsBean=list.get(position);
            holder.txtName.setText(testsBean.getName());
            holder.txtMobileNumber.setText("+91 "+testsBean.getPhone_number());

            String profile_image = APIClient.getBaseUrl()+testsBean.getProfileimage();
            // Loading runs asynchronously through ImageLoader into the circular view.
            ImageLoader.getInstance().displayImage(profile_image, holder.cvImage, options);

            // The background, not the image source, is swapped, and both branches set it so
            // recycled rows follow the current flag.
            if (testsBean.isSelect()) {
                holder.image.setBackground(mContext.getResources().getDrawable(R.drawable.ic_round_select));
            }
            else
            {
                holder.image.setBackground(mContext.getResources().getDrawable(R.drawable.ic_unselect));
            }

            // The tag is the adapter position as an Integer; the listener must read it back to
            // find the student in the list.
            holder.image.setTag(position);
            holder.image.setOnClickListener(onClickListener);

            // Fresh params are built on every bind, so a margin never carries over from an earlier
            // row.
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

            if (position==list.size()-1)
            {
                // 65 dp is converted to pixels with the display density, so at density 2.0 the
                // last row gets a 130 px bottom margin.
                layoutParams.setMargins(0,0,0,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,65,mContext.getResources().getDisplayMetrics()));
            }
            else
            {
                layoutParams.setMargins(0,0,0,0);
            }

            // Replaces the container's params wholesale, which also sets its width and height to
            // wrap content.
            holder.rel_new.setLayoutParams(layoutParams);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {

        return list.size();
    }

    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder
    {

        private TextView txtName,txtMobileNumber;
        private ImageView image;
        private CircleImageView cvImage;
        private RelativeLayout rel_new;
        private View view1;

        public ScheduledAdapterViewHolders(View v)
        {
            super(v);
            txtName=(TextView)v.findViewById(R.id.txtName);
            image=(ImageView) v.findViewById(R.id.image);
            cvImage=(CircleImageView)v.findViewById(R.id.cvImage);
            rel_new=(RelativeLayout)v.findViewById(R.id.rel_new);
            view1=v.findViewById(R.id.view1);
            txtMobileNumber=(TextView)v.findViewById(R.id.txtMobileNumber);

        }

    }
}
