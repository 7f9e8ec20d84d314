/*
 * Renders batch students in the same row layout as the one-time list, but reports on the
 * per-student list of monthly entries read through getSub(). For a selected student, the status
 * line is taken from the first entry, and every entry becomes a coloured month chip inside a
 * FlexboxLayout. Unselected students get placeholder text and no chips. The phone line is filled
 * but hidden, only the first row shows a header, and each row's container carries its student
 * object for the shared click listener.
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
import com.melderio.example.teacher.dao.PaidSubStudentData;
import com.melderio.example.teacher.dao.StudentData;
import com.melderio.example.utils.Util;
import com.google.android.flexbox.FlexboxLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PaidSubStudentsAdapter extends RecyclerView.Adapter<PaidSubStudentsAdapter.ScheduledAdapterViewHolders> {
    private Context mContext;
    private View.OnClickListener onClickListener;
    private List<StudentData.StudentsBean> list;
    private DisplayImageOptions options;

    public PaidSubStudentsAdapter(Context context, View.OnClickListener onClickListener, List<StudentData.StudentsBean> list) {
        this.mContext = context;
        this.onClickListener = onClickListener;
        this.list = list;
        // One options object serves every image load, caching in memory and on disk and honouring
        // EXIF orientation.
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
            // Set in both branches because a recycled holder keeps the visibility it had for its
            // last row.
            if (position == 0) {
                holder.view1.setVisibility(View.VISIBLE);
                holder.llView1.setVisibility(View.VISIBLE);
            } else {
                holder.view1.setVisibility(View.GONE);
                holder.llView1.setVisibility(View.GONE);
            }

            StudentData.StudentsBean testsBean = list.get(position);

            holder.txtName.setText(testsBean.getName());
            holder.txtMobile.setText("+91 " + testsBean.getPhone_number());

            // The mobile line stays hidden for every row in this list.
            holder.txtMobile.setVisibility(View.GONE);

            String profile_image = APIClient.getBaseUrl() + testsBean.getProfileimage();
            ImageLoader.getInstance().displayImage(profile_image, holder.cvImage, options);

            // A selected student needs a non-empty sub list: get(0) runs before the null and size
            // check below, and an exception there skips the rest of the bind through the catch.
            if (testsBean.isSelect()) {

                // Only the first entry decides the status line, and an added entry wins over a
                // purchased one.
                if (testsBean.getSub().get(0).isAdded()) {
                    holder.txtMobileNumber.setTextColor(mContext.getResources().getColor(R.color.material_grey800));
                    // The added_at timestamp is handed to Util with an ISO-style UTC input pattern
                    // and an output pattern of a day and full month name.
                    holder.txtMobileNumber.setText("Added by " + testsBean.getSub().get(0).getAdded_by().getName() + " on " + Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMMM", testsBean.getSub().get(0).getAdded_at()));

                } else if (testsBean.getSub().get(0).isPurchased()) {
                    holder.txtMobileNumber.setText("Purchased on ");
                    holder.txtMobileNumber.setTextColor(mContext.getResources().getColor(R.color.material_blue800));
                }

                holder.llBatchTag.setVisibility(View.VISIBLE);
                // Old chips are cleared first, so a recycled row neither keeps the previous
                // student's months nor gains duplicates on rebind.
                holder.llBatchTag.removeAllViews();
                if (testsBean.getSub() != null && testsBean.getSub().size() > 0) {
                    addStudentBatchesTag(testsBean.getSub(), holder.llBatchTag);
                }

            } else {
                // Unselected rows hide the chip area and also empty it, so chips from a previous
                // student cannot reappear when the row is later shown.
                holder.llBatchTag.setVisibility(View.GONE);
                holder.llBatchTag.removeAllViews();
                holder.txtMobileNumber.setText("Not yet purchased or added");
                holder.txtMobileNumber.setTextColor(mContext.getResources().getColor(R.color.material_grey500));
            }

            holder.rel_new.setOnClickListener(onClickListener);
            // The row container carries the bean itself, so the shared listener reads the student
            // from the tag.
            holder.rel_new.setTag(testsBean);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends one TextView chip per entry to the given layout, in list order, so callers clear the
     * layout first. Purchased entries get the bg_clr background and others bg_grey_clr, all with
     * white text.
     */
    private void addStudentBatchesTag(List<PaidSubStudentData.EnrollmentsBean.SubBean> sub, FlexboxLayout llBatchTag) {
        try {
            for (PaidSubStudentData.EnrollmentsBean.SubBean subBean : sub) {
                TextView tv = new TextView(mContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // getDimension returns pixels as a float and the cast truncates, so a dimension of
                // 8.75 px becomes an 8 px margin.
                layoutParams.rightMargin = (int) mContext.getResources().getDimension(R.dimen._4sdp);
                layoutParams.topMargin = (int) mContext.getResources().getDimension(R.dimen._4sdp);
                tv.setLayoutParams(layoutParams);
                int dimens = (int) mContext.getResources().getDimension(R.dimen._3sdp);
                tv.setPadding(dimens, dimens, dimens, dimens);

                if (subBean.isPurchased()) {
                    tv.setBackground(mContext.getResources().getDrawable(R.drawable.bg_clr));
                } else {
                    tv.setBackground(mContext.getResources().getDrawable(R.drawable.bg_grey_clr));
                }


                // getDimension returns pixels, so the size is passed with the pixel unit to keep it
                // from being scaled a second time.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen._3ssp));
                tv.setTextColor(mContext.getResources().getColor(R.color.white));
                // The label is Util.getMonthYear of the entry's month, a space, then the year.
                tv.setText(Util.getMonthYear(subBean.getMonth()) + " " + subBean.getYear());
                llBatchTag.addView(tv);
            }
        } catch (Exception e) {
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
        private FlexboxLayout llBatchTag;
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
            llBatchTag = (FlexboxLayout) v.findViewById(R.id.llBatchTag);
            view1 = v.findViewById(R.id.view1);
            llView1 = (LinearLayout) v.findViewById(R.id.llView1);

        }

    }
}
