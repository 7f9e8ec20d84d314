/*
 * Lists Teacher rows, each with a name, a picture, an optional phone number and a select/unselect
 * icon. A single click listener is attached to every row's icon, and each icon carries its
 * position as a tag so the listener can find the Teacher. The icon only reflects getSelect() at
 * bind time; the adapter itself never changes selection. The last row gets extra bottom space.
 */
package com.melderio.example.teacher.adapter;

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
import com.melderio.example.config.Config;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.dao.FingerPrint.Teacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChatTeacherListAdapter extends RecyclerView.Adapter<ChatTeacherListAdapter.MyViewHolder> {

    /**
     * Despite its name this holds Teacher items, stored by reference, and its size is the item
     * count.
     */
    private ArrayList<Teacher> userStudentsResponses;
    private Context context;
    private LayoutInflater inflater;
    private View.OnClickListener onClickListener;
    private DisplayImageOptions options;

    public ChatTeacherListAdapter(Context context, ArrayList<Teacher> userStudentsResponses, View.OnClickListener onClickListener) {
        inflater = LayoutInflater.from(context);
        this.userStudentsResponses = userStudentsResponses;
        this.context = context;
        this.onClickListener = onClickListener;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_private_student_list,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Teacher rowBean = userStudentsResponses.get(position);
        // view1 is hidden on every row.
        holder.view1.setVisibility(View.GONE);

        holder.txtName.setText(rowBean.getName());
        // The admin flag is read on each bind, and numbers are shown with a "+91 " prefix only to
        // admins; both branches set visibility because rows are recycled.
        if(Config.getIsAdmin()){
            holder.txtMobileNumber.setVisibility(View.VISIBLE);
            holder.txtMobileNumber.setText("+91 "+rowBean.getPhone_number());
        }else {
            holder.txtMobileNumber.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + rowBean.getProfileimage(), holder.cvImage, options);

         // Both branches set a background, so a recycled row never keeps another row's selection
         // icon.
         if(rowBean.getSelect()){
             holder.image.setBackground(context.getResources().getDrawable(R.drawable.ic_round_select));
         }else {
             holder.image.setBackground(context.getResources().getDrawable(R.drawable.ic_unselect));
         }

        // The tag is the bind-time adapter position, boxed as an Integer, which the shared
        // listener can use to index the list.
        holder.image.setTag(position);
        holder.image.setOnClickListener(onClickListener);

        // Fresh params are made on each bind so a recycled row never keeps the last row's margin.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        // Only the final row gets a 65dp bottom margin; for example at density 2.0 that is 130 px
        // after the float is cast to int. Every other row is reset to zero.
        if(position==userStudentsResponses.size()-1){
            layoutParams.setMargins(0,0,0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,65,context.getResources().getDisplayMetrics()));
        }else {
            layoutParams.setMargins(0,0,0,0);
        }
        holder.rel_new.setLayoutParams(layoutParams);

    }

    @Override
    public int getItemCount() {
        return userStudentsResponses.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtName;
        private TextView txtMobileNumber;
        private ImageView image;
        private CircleImageView cvImage;
        private RelativeLayout rel_new;
        private View view1;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            image = (ImageView) itemView.findViewById(R.id.image);
            cvImage = (CircleImageView) itemView.findViewById(R.id.cvImage);
            rel_new = (RelativeLayout) itemView.findViewById(R.id.rel_new);
            view1 = itemView.findViewById(R.id.view1);
            txtMobileNumber = (TextView) itemView.findViewById(R.id.txtMobileNumber);
        }
    }
}
