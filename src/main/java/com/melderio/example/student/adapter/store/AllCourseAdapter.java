/*
 * Lists store courses in a RecyclerView, each row showing a picture, name, description, like
 * count, an optional tag label and a price line. The row container carries its course bean as a
 * tag and forwards taps to the shared listener from the constructor. The price line is chosen in
 * order: a free course type, then the purchased flag, then a discounted price with the base struck
 * through, and otherwise Free when there is no positive base cost. An exception during binding is
 * printed and leaves the row as far as binding got.
 */
package com.melderio.example.student.adapter.store;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.student.dao.StoreStudentData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AllCourseAdapter extends RecyclerView.Adapter<AllCourseAdapter.QuestionMessageViewHolders> {

    private Context mContext;
    /**
     * Held by reference, so the adapter shows the caller's list as it is when rows bind.
     */
    private List<StoreStudentData.CoursesBean> list;
    private View.OnClickListener onClickListener;
    private DisplayImageOptions options;

    public AllCourseAdapter(Context mContext, View.OnClickListener onClickListener, List<StoreStudentData.CoursesBean> list) {

        this.mContext = mContext;
        this.onClickListener = onClickListener;
        this.list = list;

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public QuestionMessageViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {

        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_list_row, parent, false);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(layoutParams);

        QuestionMessageViewHolders rcv = new QuestionMessageViewHolders(layoutView);
        return rcv;
    }


    public class QuestionMessageViewHolders extends RecyclerView.ViewHolder {

        private TextView txtName;
        private TextView txtDescription;
        private TextView txtAmount;
        private TextView txtCount;
        private TextView txtTag;
        private LinearLayout llMain;
        private ImageView imvImage;

        public QuestionMessageViewHolders(View itemView) {
            super(itemView);

            imvImage = itemView.findViewById(R.id.imvImage);
            txtName = itemView.findViewById(R.id.txtName);
            txtDescription = itemView.findViewById(R.id.txtDescription);
            llMain = itemView.findViewById(R.id.llMain);
            txtTag = itemView.findViewById(R.id.txtTag);
            txtAmount= itemView.findViewById(R.id.txtAmount);
            txtCount = itemView.findViewById(R.id.txtCount);
        }
    }

    @Override
    public void onBindViewHolder(final QuestionMessageViewHolders holder, final int position) {

        try {

            StoreStudentData.CoursesBean bean = list.get(position);

            holder.txtName.setText(bean.getName());
            holder.txtDescription.setText(bean.getDescription());
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + bean.getPicture(), holder.imvImage, options);
            // The whole row is the tap target, and its tag is the course bean itself.
            holder.llMain.setOnClickListener(onClickListener);
            holder.llMain.setTag(bean);

            // Appending to "" makes this text. Passing the int alone would call setText(int),
            // which treats the number as a string resource id.
            holder.txtCount.setText(bean.getLikes() + "");

            // The label is shown only for enabled tags. GONE also clears a label a recycled row
            // showed for an earlier course, and takes no space.
            if (bean.getTags().isEnabled()) {

                holder.txtTag.setText(bean.getTags().getLink());
                holder.txtTag.setVisibility(View.VISIBLE);

            } else {
                holder.txtTag.setVisibility(View.GONE);
            }

            // Compared case-insensitively, so "FREE" and "Free" also count as free.
            if (bean.getType().equalsIgnoreCase("free")) {

                holder.txtAmount.setText(mContext.getResources().getString(R.string.Free));

            } else {

                // A purchased paid course shows Purchased instead of any price.
                if (bean.isPurchased()) {
                    holder.txtAmount.setText(mContext.getResources().getString(R.string.Purchased));

                } else {

                    // A missing cost or a base of zero or less falls through to Free.
                    if (bean.getCost() != null && bean.getCost().getBase() > 0) {

                        // The discount is a percentage of base. For a base of 500 and a discount
                        // of 20, this gives 100 and a cost of 400, and cost prints as "400.0"
                        // because it is a float.
                        float discount = ((bean.getCost().getDiscount() / 100f) * bean.getCost().getBase());
                        float cost = bean.getCost().getBase() - discount;

                        // Produces text shaped like "₹500  ₹400.0  20% OFF": base, then the
                        // discounted cost, then the discount, separated by two spaces.
                        String strOriginal = mContext.getResources().getString(R.string.rupee_symbol) + bean.getCost().getBase() + "  " +
                                mContext.getResources().getString(R.string.rupee_symbol) + cost + "  " +
                                bean.getCost().getDiscount() + "% " +
                                mContext.getResources().getString(R.string.OFF);


                        SpannableString spannableString = new SpannableString(strOriginal);

                        // Built from base the same way the text above is, so its length matches
                        // the base digits in the string. For "500", the span covers characters 1
                        // to 3, after the one-character currency symbol at index 0.
                        String price = String.valueOf(bean.getCost().getBase());

                        // Strike through the original price, right after the currency symbol
                        spannableString.setSpan(new StrikethroughSpan(), 1, price.length() + 1, 0);

                        holder.txtAmount.setText(spannableString);

                    } else {
                        holder.txtAmount.setText(mContext.getResources().getString(R.string.Free));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Reads the live size of the shared list.
        return this.list.size();
    }
}
