/*
 * Renders batch students as rows with name, phone number, profile photo and a status line about
 * the item read through getOt(). The status line says who added it and when, or when it was
 * purchased, with both of those underlined; otherwise it says neither happened. Only the first row
 * shows a header block. Each row's container carries its student object, so a single click
 * listener shared by all rows can act on the student tapped.
 */
package com.melderio.example.teacher.adapter.batches;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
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
import com.melderio.example.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PaidOtStudentsAdapter extends RecyclerView.Adapter<PaidOtStudentsAdapter.ScheduledAdapterViewHolders> {
    private Context mContext;
    private View.OnClickListener onClickListener;
    private List<StudentData.StudentsBean> list;
    /**
     * Built once and reused for every image load; it caches in memory and on disk and applies EXIF
     * orientation.
     */
    private DisplayImageOptions options;

    public PaidOtStudentsAdapter(Context context, View.OnClickListener onClickListener, List<StudentData.StudentsBean> list) {
        this.mContext = context;
        this.onClickListener = onClickListener;
        this.list = list;
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    @NonNull
    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_paid_student_list, parent, false);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(lp);
        return new ScheduledAdapterViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull ScheduledAdapterViewHolders holder, final int position) {
        try {
            // Both branches set visibility because holders are recycled: a holder that once bound
            // row 0 would otherwise keep the header on a later row.
            if (position == 0) {
                holder.view1.setVisibility(View.VISIBLE);
                holder.llView1.setVisibility(View.VISIBLE);
            } else {
                holder.view1.setVisibility(View.GONE);
                holder.llView1.setVisibility(View.GONE);
            }

            StudentData.StudentsBean testsBean = list.get(position);

            holder.txtName.setText(testsBean.getName());

            // The country code is prefixed as fixed text to whatever phone value the bean holds.
            holder.txtMobile.setText("+91 " + testsBean.getPhone_number());

            // The profile path is appended to the base URL; a null path gives a URL ending in
            // "null".
            String profile_image = APIClient.getBaseUrl() + testsBean.getProfileimage();
            // ImageLoader loads asynchronously into the circular view, using the caching options
            // set up in the constructor.
            ImageLoader.getInstance().displayImage(profile_image, holder.cvImage, options);

            // Unselected students get the grey placeholder text. For selected ones an added record
            // takes precedence over a purchase, so a student both added and purchased shows the
            // added line.
            if (testsBean.isSelect()) {

                if (testsBean.getOt().isAdded()) {
                    holder.txtMobileNumber.setTextColor(mContext.getResources().getColor(R.color.material_grey800));
                    // The added_at timestamp is handed to Util with an ISO-style UTC input pattern
                    // and an output pattern of a two-digit day and full month name.
                    SpannableString content = new SpannableString("Added by " + testsBean.getOt().getAdded_by().getName() + " on " + Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMMM", testsBean.getOt().getAdded_at()));
                    // Underlines the whole message, from index 0 to its length.
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    holder.txtMobileNumber.setText(content);

                } else if (testsBean.getOt().isPurchased()) {
                    SpannableString content = new SpannableString("Purchased on " + Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMMM", testsBean.getOt().getPurchased_at()));
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    holder.txtMobileNumber.setText(content);
                    holder.txtMobileNumber.setTextColor(mContext.getResources().getColor(R.color.material_blue800));
                }

            } else {
                holder.txtMobileNumber.setText("Not yet purchased or added");
                holder.txtMobileNumber.setTextColor(mContext.getResources().getColor(R.color.material_grey500));

            }

            holder.rel_new.setOnClickListener(onClickListener);
            // The tag is the bean itself rather than the position, so the listener gets the
            // student directly from getTag.
            holder.rel_new.setTag(testsBean);

        } catch (Exception e) {
            // Any exception, such as a null ot object, is printed and the rest of this bind is
            // skipped, leaving the row partly filled.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {

        return list.size();
    }

    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {

        private TextView txtName, txtMobile, txtMobileNumber;
        private ImageView image;
        private CircleImageView cvImage;
        private RelativeLayout rel_new;
        private View view1;
        private LinearLayout llView1;

        public ScheduledAdapterViewHolders(View v) {
            super(v);
            txtName = (TextView) v.findViewById(R.id.txtName);
            txtMobile = (TextView) v.findViewById(R.id.txtMobile);
            txtMobileNumber = (TextView) v.findViewById(R.id.txtMobileNumber);
            image = (ImageView) v.findViewById(R.id.image);
            cvImage = (CircleImageView) v.findViewById(R.id.cvImage);
            rel_new = (RelativeLayout) v.findViewById(R.id.rel_new);
            view1 = v.findViewById(R.id.view1);
            llView1 = (LinearLayout) v.findViewById(R.id.llView1);

        }

    }
}
