/*
 * Lists the teacher of each Batch as a row with a profile picture and name. Dividers separate the
 * rows and are hidden under the last one. A tap sends that batch's teacher id and the row position
 * to the Listener's onRemovedBtnClicked. The tap does not move the highlight; only refreshList
 * does, redrawing all rows and coloring the selected one.
 */
package com.melderio.example.adapters.fingerprint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.dao.FingerPrint.Batch;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TeacherAdapter extends RecyclerView.Adapter<TeacherAdapter.MyViewHolder> {
    private Listener listener;
    private ArrayList<Batch> batchStudentList;
    private Context context;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedTile;
    private DisplayImageOptions options;



    public TeacherAdapter(Context mContext, ArrayList<Batch> batchStudentList) {
        this.batchStudentList = batchStudentList;
        this.context = mContext;
        this.listener = null;
        this.selectedTile=-1;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.teacherlistfingerprint, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // The divider is hidden only under the last row. Both branches are needed because a
        // recycled holder may arrive with either visibility.
        if (position == batchStudentList.size() - 1) {
            if(holder.divider.getVisibility() == View.VISIBLE) {
                holder.divider.setVisibility(View.GONE);
            }
        } else {
            if(holder.divider.getVisibility() == View.GONE) {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        // The image, name and tapped id all come from the batch's teacher rather than from the
        // batch itself.
        String url=APIClient.getBaseUrl()+batchStudentList.get(position).getTeacherId().getProfileimage();
        ImageLoader.getInstance().displayImage(url, holder.profileImg,options);

        // Both branches set a color, so a recycled row that was highlighted goes back to white.
        if (selectedTile == position) {
            holder.parent.setBackgroundColor(context.getResources().getColor(R.color.color_skipped_question));
        }else {
            holder.parent.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        holder.studentName.setText(batchStudentList.get(position).getTeacherId().getName());

        // The lambda keeps the bind-time position and reads the teacher id from the list at tap
        // time.
        holder.parent.setOnClickListener(view -> UserSletedFromList(batchStudentList.get(position).getTeacherId().getId(),position));
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView studentName;
        View divider;
        CircleImageView profileImg;
        ConstraintLayout parent;



        public MyViewHolder(View view) {
            super(view);
            // The layout ids differ from the field names: parent is the card that takes the
            // highlight and the tap, and studentName receives the teacher's name.
            parent=view.findViewById(R.id.seletedStudentCard);
            studentName = view.findViewById(R.id.remove_student_name);
            divider = view.findViewById(R.id.divider);
            profileImg = view.findViewById(R.id.studentProfileImage);
        }
    }

    public void setCustomObjectListener(Listener listener) {
        this.listener = listener;
    }


    /**
     * Stores the selected position and rebinds every row so the old highlight is cleared along
     * with the new one being drawn.
     */
    public void refreshList(int position) {
        selectedTile=position;
        notifyDataSetChanged();

    }


    /**
     * Passes the teacher id and position on, and does nothing when no listener is registered.
     */
    private void UserSletedFromList(String id, int position) {
        if (listener != null)
        {
            listener.onRemovedBtnClicked(id, position);
        }
    }

    @Override
    public int getItemCount() {
        return batchStudentList.size();
    }

    public interface Listener {
        public void onRemovedBtnClicked(String id, int position);
    }


}
