/*
 * Renders a selectable student list from row_private_student_list, showing each student's name,
 * phone number, photo and a select or unselect icon. Selection lives in each bean's isSelect flag,
 * and the adapter only reads it when binding. The icon carries the row position as its tag
 * together with the shared click listener, so the handler receives an index rather than the bean.
 * A divider view appears only on the first row, and the last row gets extra bottom space.
 */
package com.melderio.example.teacher.adapter.fee;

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
import com.melderio.example.teacher.dao.StudentData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FeeStudentsAdapter extends RecyclerView.Adapter<FeeStudentsAdapter.ScheduledAdapterViewHolders> {
    private View.OnClickListener onClickListener;
    private List<StudentData.StudentsBean> list;
    private Context mContext;
    private DisplayImageOptions options;
    public FeeStudentsAdapter(Context mContext, View.OnClickListener onClickListener, List<StudentData.StudentsBean> mContacts){
        this.mContext = mContext;
        this.onClickListener = onClickListener;
        list = mContacts;
        // One set of image options is shared by all rows: caching in memory and on disk, with EXIF
        // orientation applied.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {

        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_private_student_list, parent, false);
        layoutView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ScheduledAdapterViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(final ScheduledAdapterViewHolders holder, int position) {
        // Any exception during binding is caught and printed, leaving the rest of that row as it
        // was.
        try {
            // view1 is shown only for position 0. Both branches are needed because a holder that
            // showed the first row may later be rebound to another position.
            if (position == 0){
                holder.view1.setVisibility(View.VISIBLE);
            }else {
                holder.view1.setVisibility(View.GONE);
            }
            final StudentData.StudentsBean resultBean = list.get(position);

            holder.txtName.setText(resultBean.getName());

            // Visibility is set on every bind, whether or not the phone number is empty.
            holder.txtMobileNumber.setVisibility(View.VISIBLE);
            holder.txtMobileNumber.setText(resultBean.getPhone_number());

            // The photo URL is the API base URL followed by the student's profile image path,
            // loaded asynchronously into cvImage.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl()+resultBean.getProfileimage(), holder.cvImage, options);

            // The icon is chosen from the bean's flag each time the row binds, so a changed flag
            // shows only once the row is bound again.
            if (resultBean.isSelect()){
                holder.image.setBackground(mContext.getResources().getDrawable(R.drawable.ic_select));
            }else {
                holder.image.setBackground(mContext.getResources().getDrawable(R.drawable.ic_unselect));
            }

            // The tag is the Integer position at bind time, not the bean. It matches the list only
            // until entries move and the row is rebound.
            holder.image.setTag(position);
            holder.image.setOnClickListener(onClickListener);

            // Unlike the other fee rows, these params wrap the width as well as the height and are
            // applied to rel_new. The last row gets 65dp of bottom margin, about 195px at density
            // 3.0, and other rows are reset to zero.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            if(position == list.size()-1) {
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65,
                        mContext.getResources().getDisplayMetrics());
                params.setMargins(0, 0, 0, px);
            }else {
                params.setMargins(0, 0, 0, 0);
            }
            holder.rel_new.setLayoutParams(params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return this.list.size();
    }

    /**
     * Holds the row's views looked up once when the layout is inflated.
     */
    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {

        private TextView txtName,txtMobileNumber;
        private CircleImageView cvImage;
        private ImageView image;
        private View view1;
        private RelativeLayout rel_new;

        public ScheduledAdapterViewHolders(View itemView) {

            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtMobileNumber = itemView.findViewById(R.id.txtMobileNumber);
            image = itemView.findViewById(R.id.image);
            cvImage = itemView.findViewById(R.id.cvImage);
            rel_new =itemView.findViewById(R.id.rel_new);
            view1 =itemView.findViewById(R.id.view1);
        }
    }
}
