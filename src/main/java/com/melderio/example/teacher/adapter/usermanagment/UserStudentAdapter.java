/*
 * Renders a list of Student objects as tappable cards showing name, phone number, profile image
 * and a wrapping row of batch-name chips. Each card's root layout carries its Student as a tag and
 * forwards taps to the caller's listener. Images load through Universal Image Loader with memory
 * and disk caching, from a URL made by appending the student's stored image path to the API base
 * URL. The last card gets a large bottom margin, and every other card gets small even margins.
 */
package com.melderio.example.teacher.adapter.usermanagment;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.dao.enroll.Student;
import com.google.android.flexbox.FlexboxLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class UserStudentAdapter extends RecyclerView.Adapter<UserStudentAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<Student> userStudentsResponses;
    private DisplayImageOptions options;
    private Context context;
    private View.OnClickListener onClickListener;

    public UserStudentAdapter(Context context, ArrayList<Student> userStudentsResponses, View.OnClickListener onClickListener) {
        inflater = LayoutInflater.from(context);
        this.userStudentsResponses = userStudentsResponses;
        this.onClickListener = onClickListener;
        this.context = context;
        // Caches decoded images in memory and on disk, and applies EXIF orientation so rotated
        // photos display upright.
        this.options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reports_item_layout_student, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final Student current = userStudentsResponses.get(position);

        holder.studentName.setText(current.getName());

        holder.student_phone_number.setText(current.getPhone_number());

        // Only GONE is reset to VISIBLE; a phone view set to INVISIBLE stays hidden.
        if (holder.student_phone_number.getVisibility() == View.GONE) {
            holder.student_phone_number.setVisibility(View.VISIBLE);
        }

        // The path is concatenated with no separator, so the base URL or the stored path must
        // supply the slash between them.
        ImageLoader.getInstance()
                .displayImage(APIClient.getBaseUrl() + current.getProfileimage(), holder.batch_imageview,
                        options);

        holder.llMainLayout.setOnClickListener(onClickListener);
        holder.llMainLayout.setTag(current);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The last card gets 65 dp of bottom space and no side margins; at density 2.0 this is 130
        // px. Other cards get 8 raw pixels on every side, not dp.
        if (position == userStudentsResponses.size() - 1) {
            int pixelLast = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65,
                    context.getResources().getDisplayMetrics());
            params.setMargins(0, 0, 0, pixelLast);
        } else {
            params.setMargins(8, 8, 8, 8);
        }

        if (current.getBatches() != null && current.getBatches().size() > 0) {
            holder.flexLayout.setVisibility(View.VISIBLE);
            // Clearing first is required because a recycled holder still holds the previous
            // student's chips; without it, chips would pile up across binds.
            holder.flexLayout.removeAllViews();
            for (int j = 0; j < current.getBatches().size(); j++) {
                TextView textView = new TextView(context);
                textView.setText(current.getBatches().get(j));
                textView.setBackground(context.getResources().getDrawable(R.drawable.bg_primary_clr));
                textView.setTextColor(context.getResources().getColor(R.color.white));
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // These margins and the padding below are raw pixels, so chip spacing shrinks
                // visually on denser screens.
                params1.setMargins(10, 8, 10, 0);
                textView.setLayoutParams(params1);
                textView.setPadding(8, 5, 8, 5);
                holder.flexLayout.addView(textView);
            }
        } else {
            // Hidden when there are no batches, so a recycled card doesn't show the previous
            // student's chips.
            holder.flexLayout.setVisibility(View.GONE);
        }

        // A new params object is applied on every bind, so the margin chosen above follows the
        // row's current position after recycling.
        holder.llMainLayout.setLayoutParams(params);


    }

    @Override
    public int getItemCount() {
        return userStudentsResponses.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView studentName, student_phone_number;
        private CircleImageView batch_imageview;
        private LinearLayout llMainLayout;
        private FlexboxLayout flexLayout;

        /**
         * Resolves the card's views once; the name text view's id is student_name_info while the
         * field is studentName.
         */
        public MyViewHolder(View view) {
            super(view);

            this.studentName = view.findViewById(R.id.student_name_info);
            this.student_phone_number = view.findViewById(R.id.student_phone_number);
            this.batch_imageview = view.findViewById(R.id.batch_imageview);
            this.llMainLayout = view.findViewById(R.id.llMainLayout);
            this.flexLayout = view.findViewById(R.id.flexLayout);
        }
    }
}
