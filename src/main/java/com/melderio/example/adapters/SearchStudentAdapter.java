/*
 * Shows a list of students in a RecyclerView with name, phone number, profile photo, batch tags,
 * and a plus or minus icon that reflects each student's selected flag. Click handling belongs to
 * the listener passed in. Each row's clickable layout gets that shared listener, with the row's
 * position as its tag, so the listener can read the tag to find the student. Batch tags are built
 * as TextViews at bind time, after the recycled row's previous tags are cleared.
 */
package com.melderio.example.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import java.util.List;

public class SearchStudentAdapter extends RecyclerView.Adapter<SearchStudentAdapter.MyViewHolder> {

    /**
     * Read at every bind, so a changed selected flag or batch list appears once the item is
     * rebound.
     */
    private ArrayList<Student> students;
    private DisplayImageOptions options;
    private Context context;
    private View.OnClickListener onClickListener;

    public SearchStudentAdapter(ArrayList<Student> students, Context context, View.OnClickListener onClickListener) {
        this.students = students;
        this.context = context;
        this.onClickListener = onClickListener;

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_student_list, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Any exception during the bind is printed and stops the bind at that point, so the views
        // after it keep whatever the recycled row last showed.
        try {
            Student student = students.get(position);
            holder.txtName.setText(student.getName());
            holder.txtMobileNumber.setText(student.getPhone_number());
            if (student.getSelect()){
                holder.chBox.setBackground(context.getResources().getDrawable(R.drawable.ic_minus_red));
            }else {
                holder.chBox.setBackground(context.getResources().getDrawable(R.drawable.ic_plus_green));
            }
            // The tag is the position as an Integer at bind time; the shared listener needs it
            // because one listener serves every row.
            holder.rel_new.setTag(position);
            holder.rel_new.setOnClickListener(onClickListener);

            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + student.getProfileimage(),
                    holder.cvImage, options);
            // A recycled holder still carries the tags of the student it showed before, so they
            // are removed first; null or empty batches leave the row with no tags.
            holder.llBatchTag.removeAllViews();
            if (student.getBatches() != null && student.getBatches().size() > 0) {
                addStudentBatchesTag(student.getBatches(), holder.llBatchTag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one TextView per batch string, with 4sdp right and top margins, 3sdp padding, a purple
     * background and white text; an exception stops at the tag being built.
     */
    private void addStudentBatchesTag(List<String> batches, FlexboxLayout llBatchTag) {
        try {
            for (String batch : batches) {
                TextView textView = new TextView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = (int) context.getResources().getDimension(R.dimen._4sdp);
                layoutParams.topMargin = (int) context.getResources().getDimension(R.dimen._4sdp);
                textView.setLayoutParams(layoutParams);

                int px = (int) context.getResources().getDimension(R.dimen._3sdp);
                textView.setPadding(px, px, px, px);
                textView.setBackgroundColor(context.getResources().getColor(R.color.material_purple300));
                // getDimension returns pixels, so the size is passed with the pixel unit to keep
                // it from being scaled a second time.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._3ssp));
                textView.setTextColor(context.getResources().getColor(R.color.white));
                textView.setText(batch);
                llBatchTag.addView(textView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    /**
     * The constructor is private, but the enclosing adapter can still call it because Java lets a
     * top-level class reach its nested classes' private members.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtName, txtMobileNumber;
        private CircleImageView cvImage;
        private ImageView chBox;
        private FlexboxLayout llBatchTag;
        private RelativeLayout rel_new;


        private MyViewHolder(View itemView) {
            super(itemView);
            this.txtName = itemView.findViewById(R.id.txtName);
            this.rel_new = itemView.findViewById(R.id.rel_new);
            this.txtMobileNumber = itemView.findViewById(R.id.txtMobileNumber);
            this.cvImage = itemView.findViewById(R.id.cvImage);
            this.chBox = itemView.findViewById(R.id.chBox);
            this.llBatchTag = itemView.findViewById(R.id.llBatchTag);
        }
    }

}
